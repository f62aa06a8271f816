package com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Service of a case as Gson fills it from the "service" object: its status text, its name, the
 * name to display and the provider carrying it out.
 */
public class Service implements Parcelable, Serializable {

    @SerializedName("status")
    private String status;
    @SerializedName("name")
    private String name;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("providerName")
    private String providerName;

    public Service() {
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Service(Parcel in) {
        this.status = in.readString();
        this.name = in.readString();
        this.displayName = in.readString();
        this.providerName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.providerName);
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
