/*
 * Holds a colour's code, id and name and is Parcelable, so it can be passed between Android
 * components; only name is read through a getter.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vehicle colour. Gson fills the fields from the JSON keys code, id and name.
 */
public class Color implements Parcelable {
    private String code;
    private int id;
    private String name;

    public Color() {
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here, code then id then name, must match the reads in the Parcel
        // constructor.
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected Color(Parcel in) {
        this.code = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Rebuilds Color objects from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };
}
