/*
 * Holds a breakdown location's id, name, address and coordinates, filled by Gson from the
 * SerializedName keys, and carries them between Android components as a Parcelable. Only the
 * address is exposed, which CaseToDispatchViewModel reads to build its breakdown address string.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.data.Address;
import com.peldetra.hexalitepa.data.Location;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BreakdownLocationActual implements Parcelable, Serializable {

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
     * Must read the fields in the same order and with the same types that writeToParcel writes
     * them. Otherwise every later field is read from the wrong bytes.
     */
    protected BreakdownLocationActual(Parcel in) {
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
     * Android finds this static field by name to rebuild instances from a Parcel, including arrays
     * of them.
     */
    public static final Creator<BreakdownLocationActual> CREATOR = new Creator<BreakdownLocationActual>() {
        @Override
        public BreakdownLocationActual createFromParcel(Parcel in) {
            return new BreakdownLocationActual(in);
        }

        @Override
        public BreakdownLocationActual[] newArray(int size) {
            return new BreakdownLocationActual[size];
        }
    };
}
