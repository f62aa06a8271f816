/*
 * Holds a postal address (a free-text line, district, city and province each as a numeric id plus
 * a name, country and zip code) and fills it from two sources: a remote JSON object through
 * bindRemoteData, and an Android Parcel through the Parcel constructor and CREATOR. writeToParcel
 * produces the matching parcel form. Lombok generates the getters and setters that all three paths
 * go through. A Parcel carries no field names, so the read order must match the write order
 * exactly.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
public class AddressVO extends BaseValueObject implements Parcelable, Serializable {

    /**
     * JSON keys read by bindRemoteData; BreakdownLocationVO also uses COL_ADDRESS as the key of
     * its nested address object.
     */
    public static final String COL_ADDRESS = "address";
    public static final String COL_DISTRICT_ID = "districtId";
    public static final String COL_DISTRICT_NAME = "districtName";
    public static final String COL_CITIY_ID = "cityId";
    public static final String COL_CITIY_NAME = "citiyName";
    public static final String COL_PROVICE_ID = "provinceId";
    public static final String COL_PROVICE_NAME = "provinceName";
    public static final String COL_COUNTRY = "country";
    public static final String COL_ZIP_CODE = "zipCode";


    private String address;
    private int districtId;
    private String districtName;
    private int cityId;
    private String cityName;
    private int provinceId;
    private String provinceName;
    private String country;
    private String zipCode;

    public AddressVO() {
    }

    /**
     * Reads in the same order writeToParcel writes: address, district id and name, city id and
     * name, province id and name, country, zip code. Adding or moving a field means changing both
     * methods in step. BreakdownLocationVO calls this first through super(in), so its own fields
     * are read after these nine.
     */
    public AddressVO(Parcel in) {
        setAddress(in.readString());
        setDistrictId(in.readInt());
        setDistrictName(in.readString());
        setCityId(in.readInt());
        setCityName(in.readString());
        setProvinceId(in.readInt());
        setProvinceName(in.readString());
        setCountry(in.readString());
        setZipCode(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved here, and the constructor above must mirror this
        // sequence one for one.
        dest.writeString(getAddress());
        dest.writeInt(getDistrictId());
        dest.writeString(getDistrictName());
        dest.writeInt(getCityId());
        dest.writeString(getCityName());
        dest.writeInt(getProvinceId());
        dest.writeString(getProvinceName());
        dest.writeString(getCountry());
        dest.writeString(getZipCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every address field from the key of the same name, using the extract helpers
     * inherited from BaseValueObject.
     */
    public void bindRemoteData(JSONObject data) {
        setAddress(extractStringValue(data, COL_ADDRESS));
        setDistrictId(extractIntValue(data, COL_DISTRICT_ID));
        setDistrictName(extractStringValue(data, COL_DISTRICT_NAME));
        setCityId(extractIntValue(data, COL_CITIY_ID));
        setCityName(extractStringValue(data, COL_CITIY_NAME));
        setProvinceId(extractIntValue(data, COL_PROVICE_ID));
        setProvinceName(extractStringValue(data, COL_PROVICE_NAME));
        setCountry(extractStringValue(data, COL_COUNTRY));
        setZipCode(extractStringValue(data, COL_ZIP_CODE));
    }

    /**
     * Android uses this to rebuild an AddressVO from a parcel written by writeToParcel.
     */
    public static final Creator<AddressVO> CREATOR = new Creator<AddressVO>() {
        @Override
        public AddressVO createFromParcel(Parcel in) {
            return new AddressVO(in);
        }

        @Override
        public AddressVO[] newArray(int size) {
            return new AddressVO[size];
        }
    };
}
