/*
 * Holds a geo service type's code and name, filled by Gson from the JSON keys "code" and "name"
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same order: code first, then name.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GeoServiceType implements Parcelable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    /**
     * Android calls this to rebuild instances through the protected Parcel constructor when it
     * unparcels them.
     */
    public static final Parcelable.Creator<GeoServiceType> CREATOR = new Parcelable.Creator<GeoServiceType>() {

        @Override
        public GeoServiceType createFromParcel(Parcel source) {
            return new GeoServiceType(source);
        }

        @Override
        public GeoServiceType[] newArray(int size) {
            return new GeoServiceType[size];
        }

    };

    public GeoServiceType() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    protected GeoServiceType(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }
}
