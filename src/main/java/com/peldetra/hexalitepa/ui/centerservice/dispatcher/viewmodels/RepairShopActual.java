/*
 * Holds a repair shop's id, name, address and coordinates, filled by Gson from the SerializedName
 * keys, and carries them between Android components as a Parcelable. Only the address is exposed,
 * which CaseToDispatchViewModel reads to produce the repair shop address string.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.data.Address;
import com.peldetra.hexalitepa.data.Location;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RepairShopActual implements Parcelable, Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private Address address;

    @SerializedName("location")
    private Location location;

    public Address getAddress() {
        return address;
    }

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. Any mismatch
     * shifts every later field.
     */
    protected RepairShopActual(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to recreate instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<RepairShopActual> CREATOR = new Creator<RepairShopActual>() {
        @Override
        public RepairShopActual createFromParcel(Parcel in) {
            return new RepairShopActual(in);
        }

        @Override
        public RepairShopActual[] newArray(int size) {
            return new RepairShopActual[size];
        }
    };
}
