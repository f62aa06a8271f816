/*
 * Holds one driver entry parsed from JSON under the Gson field names and carries it between
 * Android components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together. getDistanceKm turns the stored metre
 * count into a short kilometre string for display, and the other getters return the parsed fields
 * unchanged.
 */
package com.peldetra.hexalitepa.ui.driverlist.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.data.Location;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public class DriverViewModel implements Parcelable {

    private static final String TAG = DriverViewModel.class.getSimpleName();

    @SerializedName("driverId")
    private String id;

    @SerializedName("driverName")
    private String name;

    @SerializedName("truckPlateNumber")
    private String truckPlateNo;

    @SerializedName("etaInMinute")
    private String eta;

    @SerializedName("distanceInMeters")
    private int distanceInMeters;

    @SerializedName("driverLocation")
    private Location driverLocation;

    @SerializedName("driverStatus")
    private DriverStatus driverStatus;

    public DriverViewModel() {
    }

    /**
     * Divides metres by 1000 and formats with at most one decimal and no trailing zero, so 2340
     * gives "2.3" and 3000 gives "3". A distance of -1 means no distance and gives "-".
     */
    public String getDistanceKm() {

        String distanceKmStr;
        if (distanceInMeters != -1) {
            DecimalFormat df = new DecimalFormat("#.#");
            // Locales with a comma decimal separator would produce "2,3", so the comma is replaced
            // to always show a dot.
            distanceKmStr = df.format((float) (distanceInMeters / 1000.0)).replace(",", ".");
        } else {
            distanceKmStr = "-";
        }

        return distanceKmStr;
    }

    public Location getDriverLocation() {
        return driverLocation;
    }

    public DriverStatus getDriverStatus() {
        return driverStatus;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTruckPlateNo() {
        return truckPlateNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.truckPlateNo);
        dest.writeString(this.eta);
        dest.writeInt(this.distanceInMeters);
        dest.writeParcelable(this.driverLocation, flags);
        // The enum is written as its ordinal, with -1 for null, and read back through values(), so
        // both sides depend on the declaration order of DriverStatus.
        dest.writeInt(this.driverStatus == null ? -1 : this.driverStatus.ordinal());
    }

    /**
     * Must read in the same order and with the same types as writeToParcel, or every later field
     * shifts.
     */
    protected DriverViewModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.truckPlateNo = in.readString();
        this.eta = in.readString();
        this.distanceInMeters = in.readInt();
        this.driverLocation = in.readParcelable(Location.class.getClassLoader());
        int tmpDriverStatus = in.readInt();
        this.driverStatus = tmpDriverStatus == -1 ? null : DriverStatus.values()[tmpDriverStatus];
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DriverViewModel> CREATOR = new Parcelable.Creator<DriverViewModel>() {
        @Override
        public DriverViewModel createFromParcel(Parcel source) {
            return new DriverViewModel(source);
        }

        @Override
        public DriverViewModel[] newArray(int size) {
            return new DriverViewModel[size];
        }
    };
}
