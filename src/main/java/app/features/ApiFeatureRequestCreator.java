/*
 * Rebuilds ApiFeatureRequest objects from a Parcel written in the SafeParcel layout, for use by
 * Android's Parcelable machinery. createFromParcel reads the object header to find where this
 * object's data ends. It then reads tagged fields until it reaches that end, checks the final
 * position, and constructs the request. newArray supplies typed arrays of ApiFeatureRequest.
 */
package app.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override 
    public final Object createFromParcel(Parcel parcel) {
        // Any field that the parcel does not contain keeps its default value: null for the strings
        // and the list, and false for the flag.
        String fourthField = null;
        String thirdField = null;
        ArrayList features = null;
        // The returned end position bounds the loop, so reading stops before any data that follows
        // this object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int v = SafeParcelReader.getFieldId(header);
            // Ids 1 to 4 fill the constructor arguments in that order; any other id is passed to
            // skipUnknownField.
            if (v != 1) {
                if (v != 2) {
                    if (v != 3) {
                        if (v != 4) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            fourthField = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        thirdField = SafeParcelReader.createString(parcel, header);
                    }
                } else {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                }
            } else {
                features =  SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
            }
        }
        // Checks that reading stopped exactly at the end position and throws if it did not.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ApiFeatureRequest(features, flag, thirdField, fourthField);
    }

    @Override 
    public final Object[] newArray(int size) {
        // The elements of the new array start out as null.
        return new ApiFeatureRequest[size];
    }
}
