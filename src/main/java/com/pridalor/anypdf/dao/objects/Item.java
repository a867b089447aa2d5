package com.pridalor.anypdf.dao.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File entry for lists. Sorts by name, case-insensitively, and travels between components as a
 * Parcelable.
 */
public class Item implements Comparable<Item>, Parcelable {

    private String name;
    private long lastModified;
    private String path;
    private String mimeType;
    private String uri;

    /**
     * Free-form extra text; it is parcelled like the other strings.
     */
    private String extra;

    /**
     * Defaults to shown and unselected. This also holds after unparcelling, because neither flag
     * is written to the Parcel.
     */
    private boolean visible = true;
    private boolean selected;

    public Item(String name, long lastModified, String path, String mimeType, String uri) {
        this.name = name;
        this.lastModified = lastModified;
        this.path = path;
        this.mimeType = mimeType;
        this.uri = uri;
    }

    @Override
    public int compareTo(Item item) {
        // Both items need a non-null name. A null name here throws IllegalArgumentException. A
        // null name on the other item fails inside toLowerCase.
        if (this.name != null) {
            return this.name.toLowerCase().compareTo(item.getName().toLowerCase());
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Boxes the stored primitive into a Long on every call.
     */
    public Long getLastModified() {
        return lastModified;
    }
    public String getPath() {
        return path;
    }
    public String getUri() { return uri; }
    public String getExtra() { return extra; }
    public String getName(){
        return name;
    }
    public String getMimeType(){
        return mimeType;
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
        // Reads must follow writeToParcel's order exactly: name, lastModified, path, mimeType,
        // uri, extra.
        name = in.readString();
        lastModified = in.readLong();
        path = in.readString();
        mimeType = in.readString();
        uri = in.readString();
        extra = in.readString();
    }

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with Item(Parcel). Adding a field means adding it to both, in
        // the same position.
        dest.writeString(name);
        dest.writeLong(lastModified);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(uri);
        dest.writeString(extra);
    }
}
