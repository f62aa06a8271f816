/*
 * Holds the identifiers of one truck, its model and type, its driver and provider links, its plate
 * and VIN, and two date fields, and passes them between Android components as a Parcel.
 * writeToParcel and the Parcel constructor handle all thirteen fields in one fixed order, so they
 * must change together. The COL_ constants hold the column names declared for the TRUCK_INFO
 * table, and the date values stay plain strings with no parsing here.
 */
package com.peldetra.hexalitepa.vo;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.database.ContentValuesSource;

import java.io.Serializable;

public class TruckInfoVO extends BaseValueObject implements Parcelable, ContentValuesSource, Cloneable, Serializable {

    public static final String TABLE_NAME = "TRUCK_INFO";

    /**
     * The id column pairs with truckId, and COL_VIN_NO and COL_PLATE_NO spell out vinNumber and
     * plateNumber.
     */
    public static final String COL_ID = "id";
    public static final String COL_MODEL_ID = "modelId";
    public static final String COL_MODEL_NAME = "modelName";
    public static final String COL_IN_USE_DATE = "inUseDate";
    public static final String COL_TRUCK_NAME = "truckName";
    public static final String COL_TRUCK_TYPE_NAME = "truckTypeName";
    public static final String COL_VIN_NO = "vinNumber";
    public static final String COL_DRIVER_ID = "driverId";
    public static final String COL_TRUCK_TYPE_ID = "truckTypeId";
    public static final String COL_PROVIDER_ID = "providerId";
    public static final String COL_PLATE_NO = "plateNumber";
    public static final String COL_AUTHORIZATION_CERT_EXP_DATE = "authorizationCertificateExpirationDate";
    public static final String COL_NEXT_ROUTE_INSPECTION_DATE = "nextRoutineInspectionDate";

    private int truckId;                                        // 編號
    private int modelId;                                        // 模式ID
    private String modelName;                                   // 模型名稱
    /**
     * Dates stay as the strings received, and this class neither checks nor parses their format.
     */
    private String inUseDate;                                   // 在使用日期
    private String truckName;                                   // 卡車名稱
    private String truckTypeName;                               // 卡車類型名稱
    private String vinNumber;                                   // VIN 號碼
    private int driverId;                                       // 司機編號
    private int truckTypeId;                                    // 卡車類型編號
    private int providerId;                                     // 供應者編號
    private String plateNumber;                                 // 車牌號碼
    private String authorizationCertificateExpirationDate;      // 授權 Cert 到期日
    private String nextRoutineInspectionDate;                   // 下次巡檢日期

    /**
     * plateNumber is the only field with a getter in this class.
     */
    public String getPlateNumber() {
        return plateNumber;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved, so the Parcel constructor must read each with the
        // matching type in this exact order, or every later field shifts.
        dest.writeInt(this.truckId);
        dest.writeInt(this.modelId);
        dest.writeString(this.modelName);
        dest.writeString(this.inUseDate);
        dest.writeString(this.truckName);
        dest.writeString(this.truckTypeName);
        dest.writeString(this.vinNumber);
        dest.writeInt(this.driverId);
        dest.writeInt(this.truckTypeId);
        dest.writeInt(this.providerId);
        dest.writeString(this.plateNumber);
        dest.writeString(this.authorizationCertificateExpirationDate);
        dest.writeString(this.nextRoutineInspectionDate);
    }

    /**
     * Leaves all ints at 0 and all strings null.
     */
    public TruckInfoVO() {
    }

    /**
     * Public so the Creator can call it; it mirrors writeToParcel field for field.
     */
    public TruckInfoVO(Parcel in) {
        this.truckId = in.readInt();
        this.modelId = in.readInt();
        this.modelName = in.readString();
        this.inUseDate = in.readString();
        this.truckName = in.readString();
        this.truckTypeName = in.readString();
        this.vinNumber = in.readString();
        this.driverId = in.readInt();
        this.truckTypeId = in.readInt();
        this.providerId = in.readInt();
        this.plateNumber = in.readString();
        this.authorizationCertificateExpirationDate = in.readString();
        this.nextRoutineInspectionDate = in.readString();
    }

    /**
     * Android finds this field by name to rebuild a TruckInfoVO from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TruckInfoVO createFromParcel(Parcel source) {
            return new TruckInfoVO(source);
        }

        @Override
        public TruckInfoVO[] newArray(int size) {
            return new TruckInfoVO[size];
        }
    };
}
