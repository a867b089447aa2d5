/*
 * Models one file entry with name, size, date, path, icon and an optional extra string, plus UI
 * flags for visibility and selection. Items sort by name ignoring case and can be passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order, and neither of them carries the two flags.
 */
package com.pridalor.anypdf.dao.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Comparable<Item>, Parcelable {

    private String name;
    private long size;
    private String date;
    private String path;
    private String icon;

    private String extra;

    /**
     * Starts true and is not parceled, so an Item rebuilt from a Parcel is always visible and
     * unselected.
     */
    private boolean visible = true;
    private boolean selected;

    public Item(String name, long size, String date, String path, String icon) {
        this.name = name;
        this.size = size;
        this.date = date;
        this.path = path;
        this.icon = icon;
    }

    @Override
    public int compareTo(Item item) {
        // Compares lower-cased names, e.g. "Report.pdf" sorts before "summary.pdf". A null name on
        // this item throws IllegalArgumentException, while a null name on the other item throws
        // NullPointerException.
        if (this.name != null) {
            return this.name.toLowerCase().compareTo(item.getName().toLowerCase());
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Boxes the primitive size into a Long.
     */
    public Long getSize() {
        return size;
    }
    public String getDate() {
        return date;
    }
    public String getIcon() { return icon; }
    public String getExtra() { return extra; }
    public String getName(){
        return name;
    }
    public String getPath(){
        return path;
    }

    public boolean isSelected() {
        return selected;
    }
    public boolean isVisible() {
        return visible;
    }

    public void setExtra(String extra) { this.extra = extra; }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /*
    Parcel
     */
    protected Item(Parcel in) {
        // Reads must follow writeToParcel's order exactly: name, size, date, path,
        // icon, extra.
        name = in.readString();
        size = in.readLong();
        date = in.readString();
        path = in.readString();
        icon = in.readString();
        extra = in.readString();
    }

    /**
     * Android reads this static CREATOR field to rebuild Items and arrays of Items from a Parcel.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are in the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor; selection and visibility are not
        // written.
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(date);
        dest.writeString(path);
        dest.writeString(icon);
        dest.writeString(extra);
    }
}
