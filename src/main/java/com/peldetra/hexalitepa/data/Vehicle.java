/*
 * Vehicle description that Gson fills from JSON: plate, vin and oem use explicit keys, and the
 * rest use their field names under Gson's default naming. It passes between Android components as
 * a Parcelable. The nested objects, such as brand, model and color, are Parcelable themselves and
 * are written and read through their CREATORs. writeToParcel and the Parcel constructor must keep
 * one shared field order.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vehicle implements Parcelable {
    @SerializedName("plate")
    private String plate;
    @SerializedName("vin")
    private String vin;
    /**
     * gearType, fuelType and serie all have the type BaseObject, so their position in the parcel
     * is the only thing that keeps them apart.
     */
    private BaseObject gearType;
    private Brand brand;
    private Model model;
    private BaseObject fuelType;
    private Color color;
    private BaseObject serie;
    private String engine;
    @SerializedName(value = "oem")
    private VehicleOem oem;
    private int id;

    public Vehicle() {
    }

    public Brand getBrand() {
        return brand;
    }

    public Color getColor() {
        return color;
    }

    public BaseObject getFuelType() {
        return fuelType;
    }

    public BaseObject getGearType() {
        return gearType;
    }

    public Model getModel() {
        return model;
    }

    public String getPlate() {
        return plate;
    }

    public BaseObject getSerie() {
        return serie;
    }

    public String getVin() {
        return vin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is plate, vin, six nested objects, engine, oem, then id. Moving any write
        // without its matching read shifts every later field.
        dest.writeString(this.plate);
        dest.writeString(this.vin);
        dest.writeParcelable(this.gearType, flags);
        dest.writeParcelable(this.brand, flags);
        dest.writeParcelable(this.model, flags);
        dest.writeParcelable(this.fuelType, flags);
        dest.writeParcelable(this.color, flags);
        dest.writeParcelable(this.serie, flags);
        dest.writeString(this.engine);
        dest.writeParcelable(this.oem, flags);
        dest.writeInt(this.id);
    }

    protected Vehicle(Parcel in) {
        this.plate = in.readString();
        this.vin = in.readString();
        // Each readParcelable call uses the declared class's loader to find that class's CREATOR.
        this.gearType = in.readParcelable(BaseObject.class.getClassLoader());
        this.brand = in.readParcelable(Brand.class.getClassLoader());
        this.model = in.readParcelable(Model.class.getClassLoader());
        this.fuelType = in.readParcelable(BaseObject.class.getClassLoader());
        this.color = in.readParcelable(Color.class.getClassLoader());
        this.serie = in.readParcelable(BaseObject.class.getClassLoader());
        this.engine = in.readString();
        this.oem = in.readParcelable(VehicleOem.class.getClassLoader());
        this.id = in.readInt();
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
