/*
 * Rebuilds a CloudMessage from a safe-parcel encoded Parcel by reading field 1 as an Intent, and
 * makes typed arrays as Parcelable.Creator requires.
 */
package app.messaging;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CloudMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Reads fields up to end. Headers whose field id is not 1 are skipped, and if none match,
        // intent stays null.
        int end = SafeParcelReader.validateObjectHeader(in);
        Intent intent = null;
        while (in.dataPosition() < end) {
            int h = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(h) != 1) {
                SafeParcelReader.skipUnknownField(in, h);
            } else {
                // If field 1 appears more than once, each read overwrites the last, so the final
                // Intent wins.
                intent = (Intent) SafeParcelReader.createParcelable(in, h, Intent.CREATOR);
            }
        }
        // Checks that reading stopped exactly at end and throws if the fields ran past it.
        SafeParcelReader.ensureAtEnd(in, end);
        return new CloudMessage(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        // The slots start as null, for the caller to fill.
        return new CloudMessage[size];
    }
}
