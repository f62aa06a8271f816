/*
 * Carries a vehicle model's code, id and name as a Parcelable value; only name has a getter.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vehicle model. Gson fills the fields from the JSON keys code, id and name.
 */
public class Model implements Parcelable {
    private String code;
    private int id;
    private String name;

    public Model() {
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
        // The order code, id, name must match the Parcel constructor's reads, since a Parcel holds
        // values by position, not by name.
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected Model(Parcel in) {
        this.code = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * The CREATOR that Parcelable needs to rebuild Model objects and arrays.
     */
    public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel source) {
            return new Model(source);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
}
