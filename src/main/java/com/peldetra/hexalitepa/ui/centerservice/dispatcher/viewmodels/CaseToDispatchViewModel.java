/*
 * Holds one case awaiting dispatch, filled by Gson from the SerializedName keys, and extends
 * BaseObservable. Derived getters turn nested objects into display values: a title from the
 * service's display name or the case type id, times formatted through DateUtil, and the address
 * strings of the breakdown location and the repair shop. Each address or time getter returns null
 * when a link in its chain is missing. The object crosses component boundaries as a Parcelable,
 * with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;

import com.peldetra.hexalitepa.ui.centerservice.dispatchlist.DriverResponseStatus;
import com.peldetra.hexalitepa.vo.GeoServiceType;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.Service;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.vo.ServiceType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CaseToDispatchViewModel extends BaseObservable implements Serializable, Parcelable {

    /**
     * Fixes the Java serialization version; changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -3982981399408773163L;

    @SerializedName("caseId")
    private int caseId;

    @SerializedName("externalCaseNumber")
    private String externalCaseNumber;

    @SerializedName("scheduleTime")
    private Date scheduleTime;

    @SerializedName("time")
    private Date time;

    /**
     * Travels through a Parcel with writeSerializable, so ServiceType has to be Serializable.
     */
    @SerializedName("caseType")
    private ServiceType caseType;

    @SerializedName("faultTypeId")
    private int faultTypeId;

    @SerializedName("faultTypeName")
    private String faultTypeName;

    @SerializedName("service")
    private Service service;

    @SerializedName("geoServiceType")
    private GeoServiceType geoServiceType;

    @SerializedName("breakdownLocationActual")
    private BreakdownLocationActual breakdownLocationActual;

    @SerializedName("repairShopActual")
    private RepairShopActual repairShopActual;

    @SerializedName("comment")
    private String comment;

    @SerializedName("caseCategory")
    private String caseCategory;

    @SerializedName("specialCaseType")
    private String specialCaseType;

    @SerializedName("requesterDriverName")
    private String requesterDriverName;

    @SerializedName("requesterDriverPhoneNumber")
    private String requesterDriverPhoneNumber;

    @SerializedName("status")
    private DriverResponseStatus status;


    public Service getService() {
        return service;
    }

    public String getServiceName() {
        // Null-safe, unlike getService().getName(): a case without a service yields null.
        if (service != null) {
            return service.getName();
        }
        return null;
    }

    public String getDisplayTitle() {
        // Falls back to the case type's id when there is no service or its display name has zero
        // length. For example, a service whose display name has no characters gives the title from
        // getCaseType().getServiceTypeId().
        if (getService() != null && getService().getDisplayName().length() > 0) {
            return getService().getDisplayName();
        } else {
            return getCaseType().getServiceTypeId();
        }
    }

    public String getSpecialCaseType() {
        return specialCaseType;
    }

    public String getFormattedTime() {
        // No time gives null rather than a formatted string.
        if (time == null) {
            return null;
        }
        return DateUtil.formatDate(time);
    }

    public boolean isTowing() {
        // True only when a service is attached and the case type id matches the towing id,
        // ignoring case. A towing case type with no service still gives false.
        return service != null && caseType != null && ServiceType.TOWING.getServiceTypeId().equalsIgnoreCase(caseType.getServiceTypeId());
    }

    public void setCaseType(ServiceType caseType) {
        this.caseType = caseType;
    }

    public String getBreakdownLocationAddress() {
        // Both the location and its address are checked, so either one missing yields null instead
        // of an exception.
        if (breakdownLocationActual != null && breakdownLocationActual.getAddress() != null) {
            return breakdownLocationActual.getAddress().getAddress();
        }
        return null;
    }

    public BreakdownLocationActual getBreakdownLocationActual() {
        return breakdownLocationActual;
    }

    public String getCaseCategory() {
        return caseCategory;
    }

    public int getCaseId() {
        return caseId;
    }

    public ServiceType getCaseType() {
        return caseType;
    }

    public String getComment() {
        return comment;
    }

    public String getExternalCaseNumber() {
        return externalCaseNumber;
    }

    public String getFaultTypeName() {
        return faultTypeName;
    }

    public RepairShopActual getRepairShopActual() {
        return repairShopActual;
    }

    public String getRepairShopAddress() {
        // Same chain check as for the breakdown location: no repair shop or no address gives null.
        if (repairShopActual != null && repairShopActual.getAddress() != null) {
            return repairShopActual.getAddress().getAddress();
        }
        return null;
    }

    public String getRequesterDriverName() {
        return requesterDriverName;
    }

    public String getRequesterDriverPhoneNumber() {
        return requesterDriverPhoneNumber;
    }

    public String getFormattedScheduleTime() {
        // No schedule time gives null.
        if (scheduleTime == null) {
            return null;
        }
        return DateUtil.formatDate(scheduleTime);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Only these seventeen fields cross a
     * Parcel.
     */
    protected CaseToDispatchViewModel(Parcel in) {
        caseId = in.readInt();
        externalCaseNumber = in.readString();
        faultTypeId = in.readInt();
        faultTypeName = in.readString();
        service = in.readParcelable(Service.class.getClassLoader());
        geoServiceType = in.readParcelable(GeoServiceType.class.getClassLoader());
        breakdownLocationActual = in.readParcelable(BreakdownLocationActual.class.getClassLoader());
        repairShopActual = in.readParcelable(RepairShopActual.class.getClassLoader());
        comment = in.readString();
        caseCategory = in.readString();
        specialCaseType = in.readString();
        requesterDriverName = in.readString();
        requesterDriverPhoneNumber = in.readString();
        // writeSerializable and writeParcelable both accept null, so an unset date or nested
        // object comes back as null here.
        scheduleTime = (Date) in.readSerializable();
        time = (Date) in.readSerializable();
        caseType = (ServiceType) in.readSerializable();
        status = (DriverResponseStatus) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write needs a read at the same position in the Parcel constructor. For example,
        // swapping comment and caseCategory here without doing the same there would load each
        // value into the other's field.
        dest.writeInt(caseId);
        dest.writeString(externalCaseNumber);
        dest.writeInt(faultTypeId);
        dest.writeString(faultTypeName);
        dest.writeParcelable(service, flags);
        dest.writeParcelable(geoServiceType, flags);
        dest.writeParcelable(breakdownLocationActual, flags);
        dest.writeParcelable(repairShopActual, flags);
        dest.writeString(comment);
        dest.writeString(caseCategory);
        dest.writeString(specialCaseType);
        dest.writeString(requesterDriverName);
        dest.writeString(requesterDriverPhoneNumber);
        dest.writeSerializable(scheduleTime);
        dest.writeSerializable(time);
        dest.writeSerializable(caseType);
        dest.writeSerializable(status);
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<CaseToDispatchViewModel> CREATOR = new Parcelable.Creator<CaseToDispatchViewModel>() {
        @Override
        public CaseToDispatchViewModel createFromParcel(Parcel in) {
            return new CaseToDispatchViewModel(in);
        }

        @Override
        public CaseToDispatchViewModel[] newArray(int size) {
            return new CaseToDispatchViewModel[size];
        }
    };

    /**
     * Leaves every field at zero or null; Gson then fills in the fields present in the JSON.
     */
    public CaseToDispatchViewModel(){

    }

}
