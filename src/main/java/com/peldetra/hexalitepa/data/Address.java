/*
 * Holds a postal address as four strings that Gson fills from the JSON keys address, zipCode,
 * country and address2. It can pass between Android components as a Parcelable, or be written by
 * Java serialization. CREATOR calls the Parcel constructor, which must read the strings in the
 * same order writeToParcel wrote them.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Parcelable, Serializable {
    @SerializedName("address")
    private String address;
    @SerializedName("zipCode")
    private String zipCode;
    @SerializedName("country")
    private String country;
    @SerializedName("address2")
    private String address2;

    public Address() {
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is address, country, zipCode, address2, which is not declaration order. The
        // reading constructor must keep this exact sequence, or the values land in the wrong
        // fields.
        dest.writeString(this.address);
        dest.writeString(this.country);
        dest.writeString(this.zipCode);
        dest.writeString(this.address2);
    }

    protected Address(Parcel in) {
        this.address = in.readString();
        this.country = in.readString();
        this.zipCode = in.readString();
        this.address2 = in.readString();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
