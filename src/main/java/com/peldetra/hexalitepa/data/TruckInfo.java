/*
 * Holds one truck record decoded by Gson.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.SerializedName;

public class TruckInfo {

    /**
     * The int fields default to 0 when their keys are missing. The String fields stay null.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("plateNumber")
    public String plateNumber;

    @SerializedName("brandName")
    public String brandName;

    @SerializedName("modelName")
    public String modelName;

    @SerializedName("truckTypeId")
    public int truckTypeId;

    @SerializedName("truckTypeName")
    public String truckTypeName;

    @SerializedName("truckName")
    public String truckName;

    @SerializedName("vinNumber")
    public String vinNumber;

}
