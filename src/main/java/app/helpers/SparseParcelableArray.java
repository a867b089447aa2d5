package app.helpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

/**
 * A {@link android.os.Parcelable} implementation of {@link android.util.SparseArray}
 */
public class SparseParcelableArray<T>
        extends SparseArray<T> implements Parcelable {

    public SparseParcelableArray() {
    }

    /**
     * Adds all the elements from a list to this array, keyed by their list index
     */
    public void appendAll(List<T> items) {
        // Keys are the list positions 0..n-1. Existing entries at those keys are replaced.
        for (int i = 0; i < items.size(); i++) {
            append(i, items.get(i));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        // Contents are not written to the parcel
    }

    /**
     * Only the empty shell survives parceling. Any array restored from a Parcel is always empty,
     * whatever it held before being written.
     */
    public static final Parcelable.Creator<SparseParcelableArray> CREATOR
            = new Parcelable.Creator<SparseParcelableArray>() {
        public SparseParcelableArray createFromParcel(Parcel in) {
            return new SparseParcelableArray(in);
        }

        public SparseParcelableArray[] newArray(int size) {
            return new SparseParcelableArray[size];
        }
    };

    protected SparseParcelableArray(Parcel in) {
        // Contents are not read from the parcel
    }
}
