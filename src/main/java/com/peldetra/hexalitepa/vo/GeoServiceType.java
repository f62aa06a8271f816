/*
 * A code-and-name pair. Gson fills it from the JSON keys "code" and "name" through
 * @SerializedName, and an Android Parcel carries it as code then name. Lombok generates only
 * setters here.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Setter;

@Setter
public class GeoServiceType implements Parcelable, Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    public GeoServiceType() {
    }

    /**
     * Reads code before name, matching writeToParcel.
     */
    protected GeoServiceType(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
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

    public static final Creator<GeoServiceType> CREATOR = new Creator<GeoServiceType>() {
        @Override
        public GeoServiceType createFromParcel(Parcel source) {
            return new GeoServiceType(source);
        }

        @Override
        public GeoServiceType[] newArray(int size) {
            return new GeoServiceType[size];
        }
    };
}
