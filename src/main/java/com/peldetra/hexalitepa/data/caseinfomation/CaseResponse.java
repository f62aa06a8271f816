/*
 * Holds one case decoded by Gson from a case response, and lets it travel between Android
 * components as a Parcelable. Read methods derive display values from the raw fields. Dates are
 * parsed and formatted through DateUtil. The service name falls back to the case type. An upload
 * is required only for finished or cancelled cases whose documents are not yet uploaded.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 * A field added to one must be added at the same position in the other, or every later field is
 * read wrong.
 */
package com.peldetra.hexalitepa.data.caseinfomation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.peldetra.hexalitepa.data.DriverRefuseReason;
import com.peldetra.hexalitepa.data.Location;
import com.peldetra.hexalitepa.data.LocationActual;
import com.peldetra.hexalitepa.data.Vehicle;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.vo.CaseDocumentVO;
import com.peldetra.hexalitepa.vo.GeoServiceType;
import com.peldetra.hexalitepa.vo.Service;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class CaseResponse implements Parcelable {

    /**
     * Tag used by the log call in isUploadRequired.
     */
    private static final String TAG = "CaseResponse";

     @SerializedName("caseId")
    public int caseId;
     @SerializedName("clientUserId")
    public int clientUserId;

     /**
      * Private, so callers read it through getCaseCategory. It is written near the end of the
      * parcel.
      */
     @SerializedName("caseCategory")
     private String caseCategory;


     @SerializedName("clientId")
    public int clientId;

     @SerializedName("providerId")
    public int providerId;
     @SerializedName("caseNumber")
    public String caseNumber;
     @SerializedName("externalCaseNumber")
    public String externalCaseNumber;
     @SerializedName("externalCaseNumber2")
    public String externalCaseNumber2;

     @SerializedName("applicationSourceId")
    public int applicationSourceId;
     @SerializedName("caseType")
    public String caseType;
     @SerializedName("caseStatus")
    public String caseStatus;
     @SerializedName("caseSource")
    public String caseSource;
     @SerializedName("faultTypeActualName")
    public String faultTypeActualName;
     @SerializedName("subFaultTypeActualName")
    public String subFaultTypeActualName;

     @SerializedName("product")
    public ProductEntity product;
     @SerializedName("driver")
    public DriverEntity driver;
     @SerializedName("vehicle")
    public Vehicle vehicle;
     @SerializedName("truckId")
    public int truckId;
     @SerializedName("dispatchSystem")
    public String dispatchSystem;
     @SerializedName("breakdownLocationRequest")
    public LocationActual breakdownLocationRequest;
     @SerializedName("breakdownLocationActual")
    public LocationActual breakdownLocationActual;
     @SerializedName("repairShopActual")
    public LocationActual repairShopActual;

    /**
     * The empty-string default survives when the JSON lacks the key, because Gson builds this
     * class through its no-arg constructor. An explicit JSON null still overwrites it.
     */
    @SerializedName("etaExpectedByGeo")
    public String etaExpectedByGeo="";
    @SerializedName("etaDatetime")
    public String etaDatetime;
    @SerializedName("receivedDateTime")
    public String receivedDateTime;
    @SerializedName("npsScore")
    public int npsScore;

    @SerializedName("comment")
    public String comment;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("lastModifiedBy")
    public String lastModifiedBy;
    @SerializedName("lastModifiedDate")
    public String lastModifiedDate;
    /**
     * Private, so callers go through hasScheduleTime and getFormattedScheduleTime. It is stored in
     * the parcel as a Serializable Date.
     */
    @SerializedName("scheduleTime")
    private Date scheduleTime;
    private List<CaseDocumentVO> caseDocument;
    @SerializedName("driverRefuseReason")
    public DriverRefuseReason driverRefuseReason;
    @SerializedName("ticketId")
    public String ticketId;
    @SerializedName("transactionId")
    public String transactionId;

    @SerializedName("providerFaultTypeId")
    public int providerFaultTypeActualId;
    @SerializedName("providerFaultTypeName")
    public String providerFaultTypeName;

    @SerializedName("uploadDocCompleted")
    private boolean uploadDocCompleted;

    @SerializedName("geoServiceType")
    private GeoServiceType geoServiceTypeName;

    @SerializedName("service")
    private Service service;

    @SerializedName("driverLocation")
    private Location driverLocation;

    @SerializedName("uploadFailBefore")
    public boolean uploadFailBefore;

    @SerializedName("specialCaseType")
    public String specialCaseType;

    /**
     * Boxed so a missing "alert" key leaves null instead of false.
     */
    @SerializedName("alert")
    private Boolean isAlertCase;

    public String getCaseCategory() {
        return caseCategory;
    }

    public String getCaseStatus() {return caseStatus;}

    public String getCaseType() {return caseType;}

    /**
     * The no-arg constructor lets Gson run the field initializers, such as the empty
     * etaExpectedByGeo.
     */
    public CaseResponse() {
    }

    public String getFormattedCreatedDate(){
        // Parses the raw createdDate string with DateUtil, then re-formats it as a date for
        // display.
        Date due = DateUtil.parseDate(createdDate);
        String strDeDate = DateUtil.formatDate(due);
        return strDeDate;
    }

    public String getFormattedEtaDatetime(){
        String str="";
        // A null ETA yields an empty string, so the caller never receives null here.
        if (etaDatetime!=null){
            Date due = DateUtil.parseDate(etaDatetime);
            str = DateUtil.formatDateTime(due);
        }

        return str;
    }
    /**
     * True only when the status, ignoring case, is completed, cancelled or CANCELLED_BY_AGA and
     * uploadDocCompleted is false. For example, "COMPLETED" with uploadDocCompleted false gives
     * true. A null status gives false, because equalsIgnoreCase(null) is false.
     */
    public boolean isUploadRequired() {
        // Logs the status at error level on every call.
        Log.e(TAG, "getMediaUpload: "+caseStatus );
        return ("completed".equalsIgnoreCase(caseStatus)
                ||("cancelled".equalsIgnoreCase(caseStatus))
                || ("CANCELLED_BY_AGA".equalsIgnoreCase(caseStatus)) )
                && (!uploadDocCompleted);
    }

    /**
     * Returns null, not an empty string, when there is no schedule time. Use hasScheduleTime to
     * check first.
     */
    public String getFormattedScheduleTime() {
        if(scheduleTime == null)
            return null;

        return DateUtil.formatDate(scheduleTime);
    }

    public Service getService() {
        return service;
    }

    /**
     * Prefers the service name when a service is present and its name is non-empty, otherwise uses
     * caseType. For example, a service named "Towing" gives "Towing", and an empty name gives the
     * caseType value.
     */
    public String getServiceName() {
        return service != null && service.getName().length() > 0?service.getName() : caseType;
    }

    /**
     * May return null for an instance decoded from JSON without "alert". After a parcel round trip
     * it is never null.
     */
    public Boolean getAlertCase() {
        return isAlertCase;
    }

    public boolean hasScheduleTime() {
        return scheduleTime != null;
    }

    public boolean hasUploadFailedBefore(){
        return uploadFailBefore;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.caseId);
        dest.writeInt(this.clientId);
        dest.writeInt(this.clientUserId);
        dest.writeInt(this.providerId);
        dest.writeString(this.caseNumber);
        dest.writeString(this.externalCaseNumber);
        dest.writeString(this.externalCaseNumber2);
        dest.writeInt(this.applicationSourceId);
        dest.writeString(this.caseType);
        dest.writeString(this.caseStatus);
        dest.writeString(this.caseSource);
        dest.writeString(this.faultTypeActualName);
        dest.writeString(this.subFaultTypeActualName);
        dest.writeParcelable(this.product, flags);
        dest.writeParcelable(this.driver, flags);
        dest.writeParcelable(this.vehicle, flags);
        dest.writeInt(this.truckId);
        dest.writeString(this.dispatchSystem);
        dest.writeParcelable(this.breakdownLocationRequest, flags);
        dest.writeParcelable(this.breakdownLocationActual, flags);
        dest.writeParcelable(this.repairShopActual, flags);
        dest.writeString(this.etaExpectedByGeo);
        dest.writeString(this.etaDatetime);
        dest.writeString(this.receivedDateTime);
        dest.writeInt(this.npsScore);
        dest.writeString(this.comment);
        dest.writeString(this.createdBy);
        dest.writeString(this.createdDate);
        dest.writeString(this.lastModifiedBy);
        dest.writeString(this.lastModifiedDate);
        // Written as a typed list, so the constructor must rebuild it with CaseDocumentVO.CREATOR.
        dest.writeTypedList(this.caseDocument);
        dest.writeParcelable(this.driverRefuseReason, flags);
        dest.writeString(this.ticketId);
        dest.writeString(this.transactionId);
        dest.writeInt(this.providerFaultTypeActualId);
        dest.writeString(this.providerFaultTypeName);
        // Parcel has no plain boolean write here, so true/false is stored as byte 1/0.
        dest.writeByte(this.uploadDocCompleted ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.geoServiceTypeName, flags);
        dest.writeParcelable(this.service, flags);
        dest.writeParcelable(this.driverLocation, flags);
        dest.writeByte((byte) (uploadFailBefore?1:0));
        dest.writeString(this.specialCaseType);
        // "alert" may be missing from the response
        dest.writeByte((byte)(isAlertCase != null && isAlertCase?1:0));
        dest.writeString(this.caseCategory);
        // Written last as a Serializable, so it must also be the last value read.
        dest.writeSerializable(this.scheduleTime);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping two reads shifts
     * every value that follows.
     */
    protected CaseResponse(Parcel in) {
        this.caseId = in.readInt();
        this.clientId = in.readInt();
        this.clientUserId = in.readInt();
        this.providerId = in.readInt();
        this.caseNumber = in.readString();
        this.externalCaseNumber = in.readString();
        this.externalCaseNumber2 = in.readString();
        this.applicationSourceId = in.readInt();
        this.caseType = in.readString();
        this.caseStatus = in.readString();
        this.caseSource = in.readString();
        this.faultTypeActualName = in.readString();
        this.subFaultTypeActualName = in.readString();
        // Each nested Parcelable is read with its own class loader, so the platform can find its
        // CREATOR.
        this.product = in.readParcelable(ProductEntity.class.getClassLoader());
        this.driver = in.readParcelable(DriverEntity.class.getClassLoader());
        this.vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        this.truckId = in.readInt();
        this.dispatchSystem = in.readString();
        this.breakdownLocationRequest = in.readParcelable(LocationActual.class.getClassLoader());
        this.breakdownLocationActual = in.readParcelable(LocationActual.class.getClassLoader());
        this.repairShopActual = in.readParcelable(LocationActual.class.getClassLoader());
        this.etaExpectedByGeo = in.readString();
        this.etaDatetime = in.readString();
        this.receivedDateTime = in.readString();
        this.npsScore = in.readInt();
        this.comment = in.readString();
        this.createdBy = in.readString();
        this.createdDate = in.readString();
        this.lastModifiedBy = in.readString();
        this.lastModifiedDate = in.readString();
        // Rebuilds the document list with the element CREATOR, which pairs with writeTypedList.
        this.caseDocument = in.createTypedArrayList(CaseDocumentVO.CREATOR);
        this.driverRefuseReason = in.readParcelable(DriverRefuseReason.class.getClassLoader());
        this.ticketId = in.readString();
        this.transactionId = in.readString();
        this.providerFaultTypeActualId = in.readInt();
        this.providerFaultTypeName = in.readString();
        this.uploadDocCompleted = in.readByte() != 0;
        this.geoServiceTypeName = in.readParcelable(GeoServiceType.class.getClassLoader());
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.driverLocation = in.readParcelable(Location.class.getClassLoader());
        this.uploadFailBefore = in.readByte()!=0;
        this.specialCaseType= in.readString();
        // A null alert flag was written as 0, so it comes back as false here, not null.
        this.isAlertCase = in.readByte() != 0;
        this.caseCategory = in.readString();
        // The cast pairs with the writeSerializable call for the Date.
        this.scheduleTime = (Date) in.readSerializable();
    }

    /**
     * The platform uses this CREATOR to rebuild single instances and to size arrays when
     * unparcelling.
     */
    public static final Creator<CaseResponse> CREATOR = new Creator<CaseResponse>() {
        @Override
        public CaseResponse createFromParcel(Parcel source) {
            return new CaseResponse(source);
        }

        @Override
        public CaseResponse[] newArray(int size) {
            return new CaseResponse[size];
        }
    };
}
