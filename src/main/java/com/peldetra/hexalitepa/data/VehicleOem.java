/*
 * Holds the code, id and name of an OEM and can be passed between Android components as a
 * Parcelable; name is its only getter.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OEM (manufacturer programme) of a vehicle or product. Gson fills the fields from the JSON keys code, id and name.
 */
public class VehicleOem implements Parcelable {
    private String code;
    private int id;
    private String name;

    public VehicleOem() {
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
        // Written in the order code, id, name; the protected Parcel constructor reads the same
        // order back.
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected VehicleOem(Parcel in) {
        this.code = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Static CREATOR that Parcelable looks up to rebuild VehicleOem instances.
     */
    public static final Parcelable.Creator<VehicleOem> CREATOR = new Parcelable.Creator<VehicleOem>() {
        @Override
        public VehicleOem createFromParcel(Parcel source) {
            return new VehicleOem(source);
        }

        @Override
        public VehicleOem[] newArray(int size) {
            return new VehicleOem[size];
        }
    };
}
