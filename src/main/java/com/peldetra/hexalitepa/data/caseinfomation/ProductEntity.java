/*
 * Holds a product's id, code, name, vehicle OEM and type from the case JSON, parcelled as a nested
 * part of CaseResponse. The OEM is itself a nested Parcelable. So this class's write and read
 * order must match both here and inside VehicleOem.
 */
package com.peldetra.hexalitepa.data.caseinfomation;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.data.VehicleOem;
import com.google.gson.annotations.SerializedName;

public class ProductEntity implements Parcelable {

    /**
     * A primitive int, so a missing key decodes as 0.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("oem")
    public VehicleOem oem;
    @SerializedName("type")
    public String type;
    public ProductEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        // writeParcelable also records the OEM's class, so a null or concrete VehicleOem can be
        // restored.
        dest.writeParcelable(this.oem, flags);
        dest.writeString(this.type);
    }

    /**
     * Reads id, code, name, OEM and type in the exact order written. The OEM read needs
     * VehicleOem's class loader to find its CREATOR.
     */
    protected ProductEntity(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.oem = in.readParcelable(VehicleOem.class.getClassLoader());
        this.type = in.readString();
    }

    /**
     * CaseResponse rebuilds the product through this CREATOR when it reads its parcel.
     */
    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel source) {
            return new ProductEntity(source);
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };
}
