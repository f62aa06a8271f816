/*
 * Holds a provider's profile: ids, name, push registration id, position, driver status, personal
 * details, regular and actual working hours, and an address. The COL_ constants name the keys for
 * these values, and TABLE_NAME names the database table. ContentValuesSource ties the class into
 * the database layer through toContentValues. No method in this class assigns its fields.
 */
package com.peldetra.hexalitepa.vo;

import android.content.ContentValues;

import com.peldetra.hexalitepa.database.ContentValuesSource;

import java.io.Serializable;

public class ProviderProfileVO extends BaseValueObject implements ContentValuesSource, Serializable {
    /**
     * Hides the inherited TAG, so log calls made here use the simple class name.
     */
    public static final String TAG = ProviderProfileVO.class.getSimpleName();
    public static final String TABLE_NAME = "PROVIDER_PROFILE";

    /**
     * The key is "driverId" while the field is objectId.
     */
    public static final String COL_OBJECT_ID = "driverId";
    public static final String COL_PROVIDER_ID = "providerId";
    public static final String COL_PROVIDER_NAME = "name";
    public static final String COL_JPUSH_ID = "jpushRegistrationId";
    /**
     * Same text as the inherited break-down location keys.
     */
    public static final String COL_LAT = "latitude";
    public static final String COL_LON = "longitude";
    public static final String COL_DRIVER_STATUS = "driverStatus";
    public static final String COL_PHONE_NO = "phoneNumber";
    public static final String COL_FIRST_NAME = "firstName";
    public static final String COL_LAST_NAME = "lastName";
    public static final String COL_BIRTH_DATE = "birthDate";
    public static final String COL_REGULAR_START_HOUR = "regularStartHour";
    public static final String COL_REGULAR_FINISH_HOUR = "regularFinishHour";
    public static final String COL_ACTUAL_START_HOUR = "actualStartHour";
    public static final String COL_ACTUAL_FINISH_HOUR = "actualFinishHour";

    private int objectId;
    private int providerId;
    private String name;
    private String jpushRegistrationId;
    private float geoLat;
    private float geoLon;
    private String driverStatus;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String birthDate;
    private String regularStartHour;
    private String regularFinishHour;
    private String actualStartHour;
    private String actualFinishHour;
    private AddressVO address;

    public ProviderProfileVO() {
    }

    public String getActualFinishHour() {
        return actualFinishHour;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegularFinishHour() {
        return regularFinishHour;
    }

    /**
     * Puts no columns, so the returned ContentValues is always empty.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues args = new ContentValues();
        return args;
    }
}
