/*
 * Carries one monitored case as Gson reads it from JSON (note the "alert" and "exCaseNumber2"
 * keys) and turns raw fields into display text: formatted times, ETA hours and minutes split from
 * an "HH:MM" string, and a service name. The whole object, including the nested driver, service,
 * fault type, geo service type and case response, can be sent through a Parcel. writeToParcel and
 * the Parcel constructor share one fixed field order, and null dates travel as -1.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.vo.GeoServiceType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MonitorCaseViewModel implements Parcelable {

    @SerializedName("caseId")
    private String caseId;
    @SerializedName("alert")
    private Boolean isAlertCase;
    @SerializedName("inCaseNumber")
    private String inCaseNumber;
    @SerializedName("exCaseNumber2")
    private String exCaseNumber;
    @SerializedName("time")
    private Date time;
    @SerializedName("scheduleTime")
    private Date scheduleTime;
    @SerializedName("etaMinute")
    private String etaMinute;

    @SerializedName("driver")
    private Driver driver;

    @SerializedName("service")
    private Service service;

    @SerializedName("driverCase")
    private CaseResponse caseResponse;

    @SerializedName("caseCategory")
    private String caseCategory;

    @SerializedName("faultTypeActual")
    private FaultTypeActualViewModel faultTypeActual;

    @SerializedName("geoServiceType")
    private GeoServiceType geoServiceType;


    public MonitorCaseViewModel() {
        super();
    }

    public String getCaseCategory() {
        return caseCategory;
    }

    public String getCaseId() {
        return caseId;
    }

    public CaseResponse getCaseResponse() {
        return this.caseResponse;
    }

    /**
     * Returns an empty string when no time is set, unlike getScheduleTimeText, which returns null,
     * so callers of the two must handle different empty values.
     */
    public String getTimeText() {
        return this.time != null ? DateUtil.formatDate(this.time) : "";
    }

    public Driver getDriver() {
        return this.driver;
    }

    /**
     * Takes the part before the colon of etaMinute. "02:15" gives "02", while "00:15", null, or
     * text without exactly one colon such as "" or "15" gives "0".
     */
    public String getEtaHours() {
        if (this.etaMinute != null) {
            String[] strDates = this.etaMinute.split(":");
            if (strDates.length == 2) {
                String hours = strDates[0];
                if (!hours.equalsIgnoreCase("00")) {
                    return hours;
                }
            }
        }
        return "0";
    }

    /**
     * Takes the part after the colon, so "01:05" gives "05" and "01:00" gives "0". The matches("")
     * test rejects an empty string up front; the split length check would also reject it, because
     * "" splits into one element.
     */
    public String getEtaMinutes() {
        if (this.etaMinute != null && !this.etaMinute.matches("")) {
            String[] strDates = this.etaMinute.split(":");
            if (strDates.length == 2) {
                String minutes = strDates[1];
                if (!minutes.equalsIgnoreCase("00")) {
                    return minutes;
                }
            }
        }
        return "0";
    }

    public String getExCaseNumber() {
        return this.exCaseNumber;
    }

    public FaultTypeActualViewModel getFaultTypeActual() {
        return this.faultTypeActual;
    }

    public String getScheduleTimeText() {
        return this.scheduleTime == null ? null : DateUtil.formatDate(this.scheduleTime);
    }

    public Service getService() {
        return this.service;
    }

    /**
     * Falls back to an empty string when there is no service or its name is empty.
     */
    public String getServiceName() {
        return this.service != null && this.service.getName().length() > 0 ? this.service.getName() : "";
    }

    public Date getTime() {
        return this.time;
    }

    public Boolean isAlertCase() {
        return this.isAlertCase;
    }

    public static final Parcelable.Creator<MonitorCaseViewModel> CREATOR = new Parcelable.Creator<MonitorCaseViewModel>() {

        @Override
        public MonitorCaseViewModel createFromParcel(Parcel source) {
            return new MonitorCaseViewModel(source);
        }

        @Override
        public MonitorCaseViewModel[] newArray(int size) {
            return new MonitorCaseViewModel[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, so a new field must go
        // at the same position in both. Dates are written as epoch milliseconds, with -1 standing
        // for null.
        dest.writeString(this.caseId);
        dest.writeString(this.inCaseNumber);
        dest.writeString(this.exCaseNumber);
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
        dest.writeLong(this.scheduleTime != null ? this.scheduleTime.getTime() : -1);
        dest.writeParcelable(this.service, flags);
        dest.writeParcelable(this.driver, flags);
        dest.writeParcelable(this.faultTypeActual, flags);
        dest.writeString(this.etaMinute);
        dest.writeParcelable(this.geoServiceType, flags);
        dest.writeString(this.caseCategory);
        // A null isAlertCase is written as 0, so after unparcelling it reads back as false, not
        // null.
        dest.writeInt(Boolean.TRUE.equals(this.isAlertCase) ? 1 : 0);
        dest.writeParcelable(this.caseResponse, flags);

    }

    /**
     * Lets callers test for a schedule time without formatting it; it uses the same null test as
     * getScheduleTimeText.
     */
    public boolean hasScheduleTime() {
        return this.scheduleTime != null;
    }

    protected MonitorCaseViewModel(Parcel in) {
        this.caseId = in.readString();
        this.inCaseNumber = in.readString();
        this.exCaseNumber = in.readString();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        long tmpScheduleTime = in.readLong();
        this.scheduleTime = tmpScheduleTime == -1 ? null : new Date(tmpScheduleTime);
        // Each nested Parcelable is read with its own class's loader so the Parcel can create it.
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.driver = in.readParcelable(Driver.class.getClassLoader());
        this.faultTypeActual = in.readParcelable(FaultTypeActualViewModel.class.getClassLoader());
        this.etaMinute = in.readString();
        this.geoServiceType = in.readParcelable(GeoServiceType.class.getClassLoader());
        this.caseCategory = in.readString();
        this.isAlertCase = in.readInt() == 1;
        this.caseResponse = in.readParcelable(CaseResponse.class.getClassLoader());
    }
}
