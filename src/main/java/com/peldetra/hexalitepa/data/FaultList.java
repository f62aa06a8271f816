/*
 * One fault entry from a flat list, which Gson fills from the JSON keys id, caseType, parentId,
 * name and code. It passes between Android components as a Parcelable. FaultTree uses the parentId
 * link to rebuild a hierarchy, where 0 marks a top-level fault.
 */
package com.peldetra.hexalitepa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FaultList implements Parcelable {

    @SerializedName(value = "id")
    private int faultId;
    @SerializedName(value = "caseType")
    private String serviceType;
    /**
     * Holds the id of the parent fault; FaultTree.findRoots treats 0 as having no parent.
     */
    @SerializedName(value = "parentId")
    private int faultParentId;
    @SerializedName(value = "name")
    private String faultName;
    @SerializedName(value = "code")
    private String faultCode;


    /**
     * Reads both ints, then name, then code, then service type, the same order writeToParcel writes.
     */
    protected FaultList(Parcel in) {
        faultId = in.readInt();
        faultParentId = in.readInt();
        faultName = in.readString();
        faultCode = in.readString();
        serviceType = in.readString();
    }

    public static final Creator<FaultList> CREATOR = new Creator<FaultList>() {
        @Override
        public FaultList createFromParcel(Parcel in) {
            return new FaultList(in);
        }

        @Override
        public FaultList[] newArray(int size) {
            return new FaultList[size];
        }
    };

    public int getFaultId() {
        return faultId;
    }

    public String getFaultName() {
        return faultName;
    }

    public int getFaultParentId() {
        return faultParentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // serviceType is written last even though it is declared second. Reordering this without
        // the constructor would put the code text into serviceType.
        parcel.writeInt(faultId);
        parcel.writeInt(faultParentId);
        parcel.writeString(faultName);
        parcel.writeString(faultCode);
        parcel.writeString(serviceType);
    }
}
