/*
 * Adds a contact (first name, last name, phone number, comment) and map coordinates to an address.
 * The remote JSON nests the address fields under "address" and the coordinates under "location",
 * while the contact fields sit at the top level; bindRemoteData reads each from its own place. In
 * a parcel the inherited address fields come first, then the four contact strings, then latitude
 * and longitude.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.peldetra.hexalitepa.util.AnalyticsTracker;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
public class BreakdownLocationVO extends AddressVO implements Parcelable, Cloneable, Serializable {

    /**
     * Set only from the nested "location" object; if that object is absent or fails to parse they
     * keep their previous value, which is 0.0 on a fresh instance.
     */
    private double latitude;
    private double longitude;

    public static final String COL_BREAK_DOWN_LOCATION_COMMENT = "comment";
    public static final String COL_BREAK_DOWN_LOCATION_FIRST_NAME = "firstName";
    public static final String COL_BREAK_DOWN_LOCATION_LAST_NAME = "lastName";
    public static final String COL_BREAK_DOWN_LOCATION_PHONE_NO = "phoneNumber";

    private String firstName;
    private String lastName;
    private String comment;
    private String phoneNumber;

    public BreakdownLocationVO() {
    }

    /**
     * super(in) has to run first because writeToParcel writes the parent's fields before this
     * class's. The reads after it follow the same order as the writes below.
     */
    public BreakdownLocationVO(Parcel in) {
        super(in);
        setFirstName(in.readString());
        setLastName(in.readString());
        setComment(in.readString());
        setPhoneNumber(in.readString());
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so that the parent's Parcel constructor, called through
        // super(in), reads them in place.
        super.writeToParcel(dest, flags);
        dest.writeString(getFirstName());
        dest.writeString(getLastName());
        dest.writeString(getComment());
        dest.writeString(getPhoneNumber());
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
    }

    /**
     * Hands the object under "address" to the parent's binder instead of reading address keys at
     * the top level. Each nested block has its own try, so if for example "address" holds a plain
     * string, getJSONObject throws, the error is logged and sent to analytics, and binding
     * continues with "location" and the contact fields.
     */
    @Override
    public void bindRemoteData(JSONObject data) {
        if (data.has(COL_ADDRESS)) {
            try {
                super.bindRemoteData(data.getJSONObject(COL_ADDRESS));
            } catch (Exception e) {
                Log.e("BaseValueObject", "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }
        if (data.has("location")) {
            try {
                JSONObject location = data.getJSONObject("location");
                // Both coordinates share one try, so if reading latitude throws, longitude is not
                // set either.
                setLatitude(super.extractDoubleValue(location, "latitude"));
                setLongitude(super.extractDoubleValue(location, "longitude"));
            } catch (Exception e) {
                Log.e("BaseValueObject", "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        // These run whatever happened in the nested blocks above.
        setFirstName(super.extractStringValue(data, COL_BREAK_DOWN_LOCATION_FIRST_NAME));
        setLastName(super.extractStringValue(data, COL_BREAK_DOWN_LOCATION_LAST_NAME));
        setPhoneNumber(super.extractStringValue(data, COL_BREAK_DOWN_LOCATION_PHONE_NO));
        setComment(super.extractStringValue(data, COL_BREAK_DOWN_LOCATION_COMMENT));
    }

    /**
     * Declared again here so that parcels are rebuilt as BreakdownLocationVO rather than through
     * the parent's AddressVO creator.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BreakdownLocationVO createFromParcel(Parcel in) {
            return new BreakdownLocationVO(in);
        }

        @Override
        public BreakdownLocationVO[] newArray(int size) {
            return new BreakdownLocationVO[size];
        }
    };
}
