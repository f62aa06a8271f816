/*
 * Vehicle details read from a JSON object by populateFromJson, then carried between Android
 * components as a Parcelable. Plain keys such as vin and plate are read as strings. Brand, model,
 * color, series, fuel type and gear type are nested objects whose "name" is taken, and the oem
 * object yields its "code". Missing or unreadable values become empty strings.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.peldetra.hexalitepa.util.AnalyticsTracker;

import java.io.Serializable;

import org.json.JSONObject;

public class VehicleVO extends BaseValueObject implements Cloneable, Serializable, Parcelable {

    public static final String COL_VEHICLE_PLATE_NO = "plate";
    public static final String COL_VEHICLE_VIN_NO = "vin";
    public static final String COL_VEHICLE_GEAR_TYPE = "gearType";
    public static final String COL_VEHICLE_IN_USE_DATE = "inUseDate";
    public static final String COL_VEHICLE_FUEL_TYPE = "fuelType";
    public static final String COL_VEHICLE_BRAND = "brand";
    public static final String COL_VEHICLE_MODEL = "model";
    public static final String COL_VEHICLE_COLOR = "color";
    public static final String COL_VEHICLE_ENGINE = "engine";
    public static final String COL_VEHICLE_SERIE = "serie";
    public static final String COL_VEHICLE_OEM_TYPE = "oem";
    public static final String COL_VEHICLE_OEM_CODE = "code";
    public static final String TAG = "VehicleVO";

    /**
     * Eleven string fields; writeToParcel and the Parcel constructor must keep this same order.
     */
    private String plateNumber;
    private String vinNumber;
    private String gearType;
    private String fuelType;
    private String inUseDate;
    private String brand;
    private String model;
    private String color;
    private String serie;
    private String engine;
    private String oemCode;

    public VehicleVO() {
    }

    /**
     * Reads the "name" entry of the nested object under key.
     */
    private String extractNameValue(JSONObject jsonObject, String key) {
        return extractNestedStringValue(jsonObject, key, "name");
    }

    /**
     * Returns "" when key is absent. If the value under key is not an object, getJSONObject
     * throws; the exception is logged, reported to AnalyticsTracker and turned into "". A present
     * object without forKey also gives "", via the base reader.
     */
    private String extractNestedStringValue(JSONObject jsonObject, String key, String forKey) {
        try {
            if (jsonObject.has(key)) {
                JSONObject object = jsonObject.getJSONObject(key);
                return super.extractStringValue(object, forKey);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onBindRemoteData: ", ex);
            AnalyticsTracker.trackError(ex);
        }
        return "";
    }

    public String getBrand() {
        return brand;
    }

    public String getColor() {
        return color;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getGearType() {
        return gearType;
    }

    public String getModel() {
        return model;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getSerie() {
        return serie;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    /**
     * Example: {"vin":"V1","model":{"name":"Sedan"},"oem":{"code":"C7"}} sets vinNumber "V1",
     * model "Sedan" and oemCode "C7". Every other field becomes "". Absent flat keys are logged;
     * absent nested ones are not. Each call overwrites every field.
     */
    public void populateFromJson(JSONObject jsonObject) {
        vinNumber = super.extractStringValue(jsonObject, COL_VEHICLE_VIN_NO);
        plateNumber = super.extractStringValue(jsonObject, COL_VEHICLE_PLATE_NO);
        engine = super.extractStringValue(jsonObject, COL_VEHICLE_ENGINE);
        brand = extractNameValue(jsonObject, COL_VEHICLE_BRAND);
        model = extractNameValue(jsonObject, COL_VEHICLE_MODEL);
        color = extractNameValue(jsonObject, COL_VEHICLE_COLOR);
        serie = extractNameValue(jsonObject, COL_VEHICLE_SERIE);
        fuelType = extractNameValue(jsonObject, COL_VEHICLE_FUEL_TYPE);
        gearType = extractNameValue(jsonObject, COL_VEHICLE_GEAR_TYPE);
        inUseDate = super.extractStringValue(jsonObject, COL_VEHICLE_IN_USE_DATE);
        oemCode = extractNestedStringValue(jsonObject, COL_VEHICLE_OEM_TYPE, COL_VEHICLE_OEM_CODE);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VehicleVO> CREATOR = new Parcelable.Creator<VehicleVO>() {
        @Override
        public VehicleVO createFromParcel(Parcel source) {
            return new VehicleVO(source);
        }

        @Override
        public VehicleVO[] newArray(int size) {
            return new VehicleVO[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in VehicleVO(Parcel). A mismatch shifts every
     * later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plateNumber);
        dest.writeString(vinNumber);
        dest.writeString(gearType);
        dest.writeString(fuelType);
        dest.writeString(inUseDate);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(color);
        dest.writeString(serie);
        dest.writeString(engine);
        dest.writeString(oemCode);
    }

    /**
     * Reads in the order writeToParcel wrote; readString returns null where a null was written.
     */
    protected VehicleVO(Parcel in) {
        this.plateNumber = in.readString();
        this.vinNumber = in.readString();
        this.gearType = in.readString();
        this.fuelType = in.readString();
        this.inUseDate = in.readString();
        this.brand = in.readString();
        this.model = in.readString();
        this.color = in.readString();
        this.serie = in.readString();
        this.engine = in.readString();
        this.oemCode = in.readString();
    }
}
