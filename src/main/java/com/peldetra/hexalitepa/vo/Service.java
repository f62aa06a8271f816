/*
 * Holds a case's service as Gson reads it from JSON, and carries it between Android components as
 * a Parcel: writeToParcel and the Parcel constructor, reached through CREATOR, move id, name and
 * status.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The service of a case: its name and its status text.
 */
public class Service implements Parcelable {
    /**
     * Has no getter but is still written to and read from the Parcel.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;

    public Service() {
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor, or values land in the wrong fields.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.status);
    }

    protected Service(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.status = in.readString();
    }

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
