/*
 * Holds the id, name and coordinates of a repair shop on top of the address fields inherited from
 * AddressVO. bindRemoteData fills the address from a nested address object and the rest from the
 * top level and a nested location object. The parcel methods add the four shop fields after the
 * parent's fields, so both sides must keep parent-first order.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.peldetra.hexalitepa.util.AnalyticsTracker;

import java.io.Serializable;

import org.json.JSONObject;

public class RepairShopVO extends AddressVO implements Parcelable, Cloneable, Serializable {

    public static final String COL_REPAIR_SHOP_ID = "id";
    public static final String COL_REPAIR_SHOP_NAME = "name";

    private int repairShopId;
    private String repairShopName;
    /**
     * 0.0 until a location object is bound; a failed location read leaves the coordinates at their
     * earlier values.
     */
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRepairShopId() {
        return repairShopId;
    }

    public String getRepairShopName() {
        return repairShopName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRepairShopId(int repairShopId) {
        this.repairShopId = repairShopId;
    }

    public void setRepairShopName(String repairShopName) {
        this.repairShopName = repairShopName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent fields first, then id, name, latitude and longitude; the Parcel constructor reads
        // them in the same order after super(in).
        super.writeToParcel(out, flags);
        out.writeInt(getRepairShopId());
        out.writeString(getRepairShopName());
        out.writeDouble(getLatitude());
        out.writeDouble(getLongitude());
    }

    @Override
    public void bindRemoteData(JSONObject remoteData) {
        // The address is optional; when present it goes to AddressVO's binding, and a failure
        // there is logged and reported without stopping the shop fields.
        if(  remoteData.has("address") ) {
            try {
                super.bindRemoteData(remoteData.getJSONObject("address"));
            }
            catch (Exception any) {
                Log.e("BaseValueObject", "onBindRemoteData: ", any);
                AnalyticsTracker.trackError(any);
            }
        }

        // Read from the top-level object whether or not the address step succeeded.
        setRepairShopId( super.extractIntValue(remoteData, "id") );
        setRepairShopName( super.extractStringValue(remoteData, "name") );

        if( remoteData.has("location") ) {
            if( remoteData.has("location") ) {
                try {
                    // If getJSONObject throws, for example because location is not an object,
                    // neither coordinate is set; if only the longitude extract throws, latitude is
                    // already updated.
                    JSONObject location = remoteData.getJSONObject("location");
                    setLatitude( super.extractDoubleValue(location, "latitude") );
                    setLongitude( super.extractDoubleValue(location, "longitude") );
                } catch (Exception any) {
                    Log.e("BaseValueObject", "onBindRemoteData: ", any);
                    AnalyticsTracker.trackError(any);
                }

            }
        }
    }

    public static final Creator<RepairShopVO> CREATOR = new Creator<RepairShopVO>() {
        @Override public RepairShopVO createFromParcel(Parcel parcel) { return new RepairShopVO(parcel); }
        @Override public RepairShopVO[] newArray(int i) {return new RepairShopVO[i];}
    };

    public RepairShopVO(Parcel in) {
        super(in);
        setRepairShopId( in.readInt() );
        setRepairShopName( in.readString() );
        setLatitude( in.readDouble() );
        setLongitude( in.readDouble() );
    }

    public RepairShopVO() {}

}
