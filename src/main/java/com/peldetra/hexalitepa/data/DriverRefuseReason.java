/*
 * A driver's refusal reason, carrying an id, a name, a value and a repair reason. It moves between
 * Android components as a Parcelable through CREATOR and the Parcel constructor.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverRefuseReason implements Parcelable {
    private int id;
    private String name;
    private String value;
    private String repairReason;

    public DriverRefuseReason() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first, then name, value and repairReason. The Parcel constructor reads in
        // this same order, and that order alone ties each value to its field.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.repairReason);
    }

    protected DriverRefuseReason(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        this.repairReason = in.readString();
    }

    public static final Parcelable.Creator<DriverRefuseReason> CREATOR = new Parcelable.Creator<DriverRefuseReason>() {
        @Override
        public DriverRefuseReason createFromParcel(Parcel source) {
            return new DriverRefuseReason(source);
        }

        @Override
        public DriverRefuseReason[] newArray(int size) {
            return new DriverRefuseReason[size];
        }
    };
}
