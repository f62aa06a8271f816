/*
 * Holds the fault type's name for a monitored case, filled by Gson through the field annotation
 * and rebuilt across screens from a Parcel that carries that single string.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Fault type of a monitored case, as Gson fills it from the "faultTypeActual" object.
 */
public class FaultTypeActualViewModel implements Parcelable {

    /**
     * Stays null when the JSON object has no "name" key, since Gson then leaves the field unset.
     */
    @SerializedName("name")
    private String name;

    public FaultTypeActualViewModel() {
    }

    public String getName() {
        return name;
    }

    /**
     * Reads back the one string writeToParcel writes, so any added field must be written and read
     * in the same order.
     */
    protected FaultTypeActualViewModel(Parcel in) {
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    /**
     * Android finds this through the public static field named CREATOR when it rebuilds instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<FaultTypeActualViewModel> CREATOR = new Parcelable.Creator<FaultTypeActualViewModel>() {
        @Override
        public FaultTypeActualViewModel createFromParcel(Parcel source) {
            return new FaultTypeActualViewModel(source);
        }

        @Override
        public FaultTypeActualViewModel[] newArray(int size) {
            return new FaultTypeActualViewModel[size];
        }
    };
}
