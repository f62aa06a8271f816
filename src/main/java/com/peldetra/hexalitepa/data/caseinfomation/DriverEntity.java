/*
 * Holds a driver's id, first name, last name and phone number from the case JSON. It crosses
 * component boundaries as a Parcelable, nested inside CaseResponse.
 */
package com.peldetra.hexalitepa.data.caseinfomation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriverEntity implements Parcelable {

    /**
     * A primitive int, so it becomes 0 when the key is missing.
     */
    @SerializedName("driverId")
    public int driverId;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    public DriverEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, first name, last name, phone. The Parcel constructor must read in
        // that same order, or the names and phone shift fields.
        dest.writeInt(this.driverId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNumber);
    }

    /**
     * Mirrors writeToParcel one read per write. readString returns null where null was written.
     */
    protected DriverEntity(Parcel in) {
        this.driverId = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
    }

    /**
     * CaseResponse rebuilds the driver through this CREATOR when it reads its nested parcelable.
     */
    public static final Creator<DriverEntity> CREATOR = new Creator<DriverEntity>() {
        @Override
        public DriverEntity createFromParcel(Parcel source) {
            return new DriverEntity(source);
        }

        @Override
        public DriverEntity[] newArray(int size) {
            return new DriverEntity[size];
        }
    };
}
