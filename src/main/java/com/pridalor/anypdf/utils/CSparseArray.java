/*
 * SparseArray that is also Parcelable and can be filled from a List, with each element keyed by
 * its position in that list.
 */
package com.pridalor.anypdf.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

public class CSparseArray<T> extends SparseArray implements Parcelable {

    public CSparseArray() {
    }

    // Constructor with Parcel
    protected CSparseArray(Parcel in) {
    }

    public static final Creator<CSparseArray> CREATOR = new Creator<CSparseArray>() {
        @Override
        public CSparseArray createFromParcel(Parcel in) {
            return new CSparseArray(in);
        }

        @Override
        public CSparseArray[] newArray(int size) {
            return new CSparseArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Keys run from 0 to size-1. SparseArray.append becomes a plain put when a key is not above
     * the largest key already held, so entries already stored at these keys are replaced.
     */
    public void appendAll(List list){

        for (int i = 0; i < list.size(); i++) {
            append(i, list.get(i));
        }
    }
}
