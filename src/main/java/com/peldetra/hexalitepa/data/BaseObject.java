/*
 * Carries one coded value, made of code, id and name, that can be passed between Android
 * components as a Parcelable; only name has a getter.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coded vehicle attribute (gear type, fuel type, serie). Gson fills the fields from the JSON keys code, id and name.
 */
public class BaseObject implements Parcelable {
    private String code;
    private int id;
    private String name;

    public BaseObject() {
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
        // Written as code, id, name; the Parcel constructor must read in this same order, or
        // values land in the wrong fields.
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected BaseObject(Parcel in) {
        this.code = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BaseObject> CREATOR = new Parcelable.Creator<BaseObject>() {
        @Override
        public BaseObject createFromParcel(Parcel source) {
            return new BaseObject(source);
        }

        @Override
        public BaseObject[] newArray(int size) {
            return new BaseObject[size];
        }
    };
}
