package app.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

/**
 * Rebuilds an ApiFeatureRequest from a parcel by field id; fields never seen stay null or false.
 */
public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override 
    public final Object createFromParcel(Parcel parcel) {
        String fourthField = null;
        String thirdField = null;
        ArrayList features = null;
        int end = SafeParcelReader.L(parcel);
        boolean flag = false;
        // Reads field headers until the data position reaches end.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int v = SafeParcelReader.v(header);
            // Ids 1 to 4 fill the constructor arguments in that order; any other id is passed to
            // K.
            if (v != 1) {
                if (v != 2) {
                    if (v != 3) {
                        if (v != 4) {
                            SafeParcelReader.K(parcel, header);
                        } else {
                            fourthField = SafeParcelReader.p(parcel, header);
                        }
                    } else {
                        thirdField = SafeParcelReader.p(parcel, header);
                    }
                } else {
                    flag = SafeParcelReader.w(parcel, header);
                }
            } else {
                features =  SafeParcelReader.t(parcel, header, Feature.CREATOR);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new ApiFeatureRequest(features, flag, thirdField, fourthField);
    }

    @Override 
    public final Object[] newArray(int size) {
        // Array typed as ApiFeatureRequest, as the Parcelable.Creator contract expects.
        return new ApiFeatureRequest[size];
    }
}
