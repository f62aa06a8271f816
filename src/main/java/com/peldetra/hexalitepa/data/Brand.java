/*
 * Car brand with a code, a numeric id and a name, passed between Android components as a
 * Parcelable; getName is its only accessor.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Brand implements Parcelable {
    private String code;
    private int id;
    private String name;

    public Brand() {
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
        // Writes code, id, then name, and the Parcel constructor reads in that same order.
        // Changing one side alone shifts the values into the wrong fields.
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected Brand(Parcel in) {
        this.code = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
