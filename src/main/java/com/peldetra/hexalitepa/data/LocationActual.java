/*
 * Location record for a breakdown or a repair shop, which Gson fills from JSON, including a nested
 * Address and Location. It passes between Android components as a Parcelable. The nested objects
 * travel through writeParcelable and readParcelable, so both must be Parcelable, and their own
 * CREATORs rebuild them. writeToParcel and the Parcel constructor share one field order.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationActual implements Parcelable {
    @SerializedName("id")
    private int breakdonwnId;
    @SerializedName("street")
    private String street;
    @SerializedName("town")
    private String town;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("eventLocation")
    private String eventLocation;
    /**
     * Starts as an empty string. An instance built through the no-argument constructor, from JSON
     * without firstName, therefore returns non-null; after a parcel round trip the field holds
     * whatever was written.
     */
    @SerializedName("firstName")
    private String firstName="";
    @SerializedName("lastName")
    private String lastName="";
    /**
     * Filled from the JSON key name and exposed through getRepairShopName.
     */
    @SerializedName(value = "name")
    private String repairShopName;

    @SerializedName("location")
    private Location location;
    @SerializedName(value = "address")
    private Address address;
    @SerializedName("comment")
    private String comment;

    public LocationActual() {
    }

    public Address getAddress() {
        return address;
    }

    public int getBreakdownId() {
        return breakdonwnId;
    }

    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }


    public Location getLocation() {
        return location;
    }

    public String getRepairShopName() {
        return repairShopName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.breakdonwnId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.eventLocation);
        dest.writeString(this.town);
        dest.writeString(this.street);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.repairShopName);

        // writeParcelable records the nested object's class name before its data. A null value is
        // written as a null marker and reads back as null.
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.comment);
    }

    protected LocationActual(Parcel in) {
        this.breakdonwnId = in.readInt();
        this.phoneNumber = in.readString();
        this.eventLocation = in.readString();
        this.town = in.readString();
        this.street = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.repairShopName = in.readString();
        // The class loader lets readParcelable find Address's CREATOR. This read must keep the
        // same position as its matching writeParcelable call.
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.comment = in.readString();
    }

    public static final Parcelable.Creator<LocationActual> CREATOR = new Parcelable.Creator<LocationActual>() {
        @Override
        public LocationActual createFromParcel(Parcel source) {
            return new LocationActual(source);
        }

        @Override
        public LocationActual[] newArray(int size) {
            return new LocationActual[size];
        }
    };
}
