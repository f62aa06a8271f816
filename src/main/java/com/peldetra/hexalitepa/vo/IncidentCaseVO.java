/*
 * Holds one service case as a mutable value object, filled from a JSON payload by bindRemoteData
 * and passed between Android components as a Parcelable. bindRemoteData reads each flat field
 * under a COL_ key, builds the nested vehicle, location, repair-shop and geo-service objects, and
 * turns the raw status text into a RequestStatus and then a ServiceStatus through
 * updateCaseStatus. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, with enums sent as ordinals. toJsonObject turns the current fields into a Gson tree,
 * and copy returns a clone or null when cloning fails.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits extractIntValue and extractStringValue from BaseValueObject, which bindRemoteData uses
 * for every flat field; implementing Cloneable is what lets copy() call clone().
 */
public class IncidentCaseVO extends BaseValueObject implements Cloneable, Parcelable {
    /**
     * JSON keys read by bindRemoteData. Several differ from the field they fill:
     * COL_EXTERNAL_REQUEST_ID is "externalCaseNumber" and COL_PROVIDER_FAULT_TYPE_ACTUAL_ID is
     * "providerFaultTypeId". Match payloads by the key value, not by the constant or field name.
     */
    public static final String COL_ACTUAL_FINISHED_DATE_TIME = "actualFinishedDateTime";
    public static final String COL_APPLICATION_SOURCE_ID = "applicationSourceId";
    public static final String COL_CASE_DOCUMENT = "caseDocument";
    public static final String COL_CASE_ID = "caseId";
    public static final String COL_CASE_NO = "caseNumber";
    public static final String COL_CASE_SOURCE = "caseSource";
    public static final String COL_CASE_STATUS = "caseStatus";
    public static final String COL_CASE_TYPE = "caseType";
    public static final String COL_CLIENT_ID = "clientId";
    public static final String COL_CLIENT_USER_ID = "clientUserId";
    public static final String COL_COMMENT = "comment";
    public static final String COL_CREATED_DATE = "createdDate";
    public static final String COL_DISPATCH_SYSTEM = "dispatchSystem";
    public static final String COL_DISTANCE_DRIVER = "distanceDriver";
    public static final String COL_DRIVER_ID = "driverId";
    public static final String COL_DRIVER_LOCATION_BY_GEO = "driverLocationByGeo";
    public static final String COL_ESTIMATION_FINISH_DATE_TIME = "estimationFinishDateTime";
    public static final String COL_ETA_ACCEPTED_BY_DRIVER = "etaAcceptedByDriver";
    public static final String COL_ETA_ACTUAL_TIME = "etaActualTime";
    public static final String COL_ETA_ASSIGNED_TO_DRIVER = "etaAssignedToDriver";
    public static final String COL_ETA_DATE_TIME = "etaDatetime";
    public static final String COL_ETA_EXPECTED_BY_GEO = "etaExpectedByGeo";
    public static final String COL_EXTERNAL_REQUEST_ID = "externalCaseNumber";
    public static final String COL_EXTERNAL_REQUEST_ID2 = "externalCaseNumber2";
    public static final String COL_FAULT_TYPE_ACTUAL_ID = "faultTypeActualId";
    public static final String COL_FAULT_TYPE_ACTUAL_NAME = "faultTypeActualName";
    public static final String COL_FAULT_TYPE_REQUEST_ID = "faultTypeReqId";
    public static final String COL_FAULT_TYPE_REQUEST_NAME = "faultTypeReqName";
    public static final String COL_GEO_LOCATIONS = "geoLocations";
    public static final String COL_JPUSH_ID = "jPushId";
    public static final String COL_NPS_SCORE = "npsScore";
    public static final String COL_PROVIDER_FAULT_TYPE_ACTUAL_ID = "providerFaultTypeId";
    public static final String COL_PROVIDER_FAULT_TYPE_ACTUAL_NAME = "providerFaultTypeName";
    public static final String COL_PROVIDER_ID = "providerId";
    public static final String COL_REASON = "reason";
    public static final String COL_REASON_BY_GEO = "reasonByGeo";
    public static final String COL_RECEIVED_DATE_TIME = "receivedDateTime";
    public static final String COL_REJECT_TYPE = "rejectType";
    public static final String COL_REQUESTOR_DRIVER_NAME = "requestorDriverName";
    public static final String COL_REQUESTOR_DRIVER_PHONE_NO = "requestorDriverPhoneNumber";
    public static final String COL_SPECIAL_CASE_TYPE = "specialCaseType";
    public static final String COL_SUB_FAULT_TYPE_ACTUAL_ID = "subFaultTypeActualId";
    public static final String COL_SUB_FAULT_TYPE_ACTUAL_NAME = "subFaultTypeActualName";
    public static final String COL_TICKET_ID = "ticketId";
    public static final String COL_TRANSACTION_ID = "transactionId";
    public static final String COL_TRUCK_ID = "truckId";
    /**
     * Log tag shared by every Log.e call in this class.
     */
    private static final String TAG = IncidentCaseVO.class.getSimpleName();
    /**
     * The Android Parcelable mechanism looks up this static CREATOR to rebuild instances.
     * createFromParcel delegates to the protected Parcel constructor, and newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<IncidentCaseVO> CREATOR = new Parcelable.Creator<IncidentCaseVO>() {
        @Override
        public IncidentCaseVO createFromParcel(Parcel source) {
            return new IncidentCaseVO(source);
        }

        @Override
        public IncidentCaseVO[] newArray(int size) {
            return new IncidentCaseVO[size];
        }
    };
    /**
     * Gson annotations affect only toJsonObject output. bindRemoteData reads through the COL_
     * constants and ignores them.
     */
    @SerializedName("caseId")
    private int caseId;
    private int clientId;
    private int clientUserId;
    private int providerId;
    private String caseNumber;
    private int applicationSourceId;
    private String ticketId;
    /**
     * Serialized by Gson as "externalCaseNumber", the same key COL_EXTERNAL_REQUEST_ID reads, so
     * toJsonObject and bindRemoteData agree for this field and the next.
     */
    @SerializedName("externalCaseNumber")
    private String externalRequestId;
    @SerializedName("externalCaseNumber2")
    private String externalRequestId2;
    private String transactionId;
    private String caseType;
    /**
     * Raw status text from the payload and the source that requestStatus is parsed from.
     * updateCaseStatus overwrites it when the status is SERVICE_OVER.
     */
    private String textCaseStatus;
    private String textCaseSource;
    private int faultTypeReqId;
    private String faultTypeReqName;
    private int faultTypeActualId;
    private String faultTypeActualName;
    private int providerFaultTypeActualId;
    private String providerFaultTypeActualName;
    private int subFaultTypeReqId;
    private String subFaultTypeReqName;
    private int subFaultTypeActualId;
    private String subFaultTypeActualName;
    private String specialCaseType;
    private VehicleVO vehicleVO;
    private String requestorDriverName;
    private String requestorDriverPhoneNumber;
    private int driverId;
    private int truckId;
    private String jpushId;
    private BreakdownLocationVO breakdownLocationRequestVO;
    private BreakdownLocationVO breakdownLocationActualVO;
    private RepairShopVO repairShopActualVO;
    private RepairShopVO repairShopRequestVO;
    private String distanceDriver;
    private String etaDatetime;
    private String etaExpectedByGeo;
    private String etaAssignedtoDriver;
    private String etaAcceptedByDriver;
    private String etaActualTime;
    private String receivedDateTime;
    private String estimationFinishDateTime;
    private String actualFinisedDateTime;
    private int npsScore;
    private String dispatchSystem;
    private String driverLocationByGeo;
    private String reasonByGeo;
    private String reason;
    private String rejectType;
    private String comment;
    private String geoLocations;
    private String caseDocument;
    private String createdDate;
    private float lat;
    private float lon;
    /**
     * Never read directly from JSON. It is derived from requestStatus by updateCaseStatus or set
     * through setCaseStatus, and stays null on a fresh instance until one of those runs.
     */
    private ServiceStatus caseStatus;
    /**
     * Starts at NONE. NONE has no case in updateCaseStatus, so deriving from this default lands in
     * the default branch and yields ServiceStatus.Rejected.
     */
    private RequestStatus requestStatus = RequestStatus.NONE;
    /**
     * Default RSA holds until bindRemoteData resolves the case type; a parcel carrying -1 restores
     * it as null.
     */
    private ServiceType serviceType = ServiceType.RSA;
    private GeoServiceType geoServiceType;
    /**
     * Stays UNKNOWN unless the payload has a "product" object with a "type" key.
     */
    private ProductType productType = ProductType.UNKNOWN;

    /**
     * Field initializers still apply, so a new instance has requestStatus NONE, serviceType RSA
     * and productType UNKNOWN, while caseStatus is null.
     */
    public IncidentCaseVO() {
        // do nothing
    }

    /**
     * Derives caseStatus from requestStatus, several request states sharing one ServiceStatus.
     * requestStatus must be non-null: switching on a null enum throws NullPointerException, and
     * the Parcel constructor can restore it as null.
     */
    private void updateCaseStatus() {
        switch (requestStatus) {
            case CREATED:
            case ASSIGNED_TO_DRIVER:
                caseStatus = ServiceStatus.NewRequest;
                break;
            case ACCEPTED_BY_DRIVER:
                caseStatus = ServiceStatus.PendingToStart;
                break;
            case SERVICE_STARTED:
            case ARRIVED_ON_SPOT:
                caseStatus = ServiceStatus.InProgress;
                break;
            case COMPLETED:
                caseStatus = ServiceStatus.ServiceComplete;
                break;
            case REFUSED_AFTER_ACCEPTATION:
            case CLOSED_BY_SYSTEM:
            case REFUSED:
            case REJECTED_BY_DRIVER:
            case DD_REJECTED_BY_DRIVER:
            case DD_DRIVER_TIMEOUT:
            case ID_DRIVER_TIMEOUT:
            case PROVIDER_TIMEOUT:
                caseStatus = ServiceStatus.Rejected;
                break;
            case CANCELLED_BY_AGA:
            case CANCELLED_BY_CLIENT:
                caseStatus = ServiceStatus.Cancelled;
                break;
            case LOADING_COMPLETED:
                caseStatus = ServiceStatus.TowingLoad;
                break;
            case DELIVERED:
                caseStatus = ServiceStatus.TowingDeliver;
                break;
            case ARRIVED_AT_DELIVERY_POINT:
                caseStatus = ServiceStatus.ArriveDeliveryPoint;
                break;
            case REPAIR_COMPLETED:
                caseStatus = ServiceStatus.Repair;
                break;
            case SERVICE_OVER:
                caseStatus = ServiceStatus.ServiceOver;
                // The only branch that also rewrites textCaseStatus, replacing the raw payload
                // text with requestStatus.toString(). getTextCaseStatus then returns that form.
                textCaseStatus = requestStatus.toString();
                break;
            // Catches every status not listed above, NONE included, and treats it as Rejected.
            default:
                caseStatus = ServiceStatus.Rejected;
                break;
        }
    }

    // Maps by the ordinal of the request status
    public static ServiceStatus mapCaseStatus(RequestStatus status) {
        // The result depends on the declaration order of RequestStatus constants, so inserting or
        // reordering constants there silently changes this mapping. Ordinals 0, 2, 3 and anything
        // from 19 up return InProgress. A null status throws NullPointerException on ordinal().
        // The mapping is independent of updateCaseStatus and need not agree with it.
        switch (status.ordinal()) {
            case 17:
                return ServiceStatus.TowingDeliver;
            case 14:
                return ServiceStatus.Repair;
            case 15:
                return ServiceStatus.TowingLoad;
            case 12:
            case 13:
                return ServiceStatus.InProgress;
            case 18:
                return ServiceStatus.ServiceOver;
            case 16:
                return ServiceStatus.ArriveDeliveryPoint;
            case 9:
            case 1:
                return ServiceStatus.NewRequest;
            case 10:
                return ServiceStatus.PendingToStart;
            case 7:
                return ServiceStatus.ServiceComplete;
            case 8:
            case 4:
            case 11:
                return ServiceStatus.Rejected;
            case 6:
            case 5:
                return ServiceStatus.Cancelled;
            default:
                return ServiceStatus.InProgress;
        }
    }

    public JsonObject toJsonObject() {

        // Round trip through a string: Gson serializes this object, including inherited instance
        // fields but not static ones such as CREATOR and TAG, then parses the text back into a
        // tree. Null fields are left out under Gson's default settings, so a key such as
        // "caseStatus" appears only when that field is set. That key holds the serialized
        // ServiceStatus enum, not the payload text.
        Gson gson = new Gson();
        JsonObject jsonObject =
                gson.fromJson(gson.toJson(this), JsonElement.class).getAsJsonObject();

        return jsonObject;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getProviderFaultTypeActualName() {
        return providerFaultTypeActualName;
    }

    public String getRejectType() {
        return rejectType;
    }

    public RepairShopVO getRepairShopActualVO() {
        return repairShopActualVO;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getSpecialCaseType() {
        return specialCaseType;
    }

    public String getSubFaultTypeActualName() {
        return subFaultTypeActualName;
    }

    public String getTextCaseSource() {
        return textCaseSource;
    }

    public String getTextCaseStatus() {
        return textCaseStatus;
    }

    public VehicleVO getVehicleVO() {
        return vehicleVO;
    }

    /**
     * Overwrites this object from one payload and can be called again on the same instance. Flat
     * fields are always reassigned by the extract helpers. Nested objects, rejectType and
     * productType change only when their key is present, so those keep values from an earlier bind
     * when the key is missing.
     */
    public void bindRemoteData(JSONObject json) {
        caseId = super.extractIntValue(json, COL_CASE_ID);

        clientId = super.extractIntValue(json, COL_CLIENT_ID);

        clientUserId = super.extractIntValue(json, COL_CLIENT_USER_ID);

        providerId = super.extractIntValue(json, COL_PROVIDER_ID);

        caseNumber = super.extractStringValue(json, COL_CASE_NO);

        applicationSourceId = super.extractIntValue(json, COL_APPLICATION_SOURCE_ID);

        ticketId = super.extractStringValue(json, COL_TICKET_ID);

        externalRequestId = super.extractStringValue(json, COL_EXTERNAL_REQUEST_ID);

        externalRequestId2 = super.extractStringValue(json, COL_EXTERNAL_REQUEST_ID2);

        transactionId = super.extractStringValue(json, COL_TRANSACTION_ID);

        // The local serviceType shadows the field. The payload string is resolved to a
        // ServiceType, caseType becomes that type's id, and the field is then resolved again from
        // that id, so caseType always holds the normalized id rather than the raw text.
        ServiceType serviceType = ServiceType.fromValue(super.extractStringValue(json, COL_CASE_TYPE));
        caseType = serviceType.getServiceTypeId();
        this.serviceType = ServiceType.fromValue(caseType);

        textCaseStatus = super.extractStringValue(json, COL_CASE_STATUS);
        textCaseSource = super.extractStringValue(json, COL_CASE_SOURCE);

        // Must run before updateCaseStatus, which reads requestStatus. Swapping the two lines
        // would derive caseStatus from the previous status.
        requestStatus = RequestStatus.fromString(textCaseStatus);
        updateCaseStatus();

        faultTypeReqId = super.extractIntValue(json, COL_FAULT_TYPE_REQUEST_ID);

        faultTypeReqName = super.extractStringValue(json, COL_FAULT_TYPE_REQUEST_NAME);

        faultTypeActualId = super.extractIntValue(json, COL_FAULT_TYPE_ACTUAL_ID);

        faultTypeActualName = super.extractStringValue(json, COL_FAULT_TYPE_ACTUAL_NAME);

        providerFaultTypeActualId = super.extractIntValue(json, COL_PROVIDER_FAULT_TYPE_ACTUAL_ID);

        providerFaultTypeActualName =
                super.extractStringValue(json, COL_PROVIDER_FAULT_TYPE_ACTUAL_NAME);

        subFaultTypeActualId = super.extractIntValue(json, COL_SUB_FAULT_TYPE_ACTUAL_ID);

        subFaultTypeActualName = super.extractStringValue(json, COL_SUB_FAULT_TYPE_ACTUAL_NAME);

        specialCaseType = super.extractStringValue(json, COL_SPECIAL_CASE_TYPE);

        // An existing VehicleVO is reused and refilled. If populating it throws, the error is
        // logged and tracked, and the instance is kept as it stands, unlike the location and
        // repair-shop objects below, which are set to null.
        if (json.has("vehicle")) {
            if (vehicleVO == null)
                vehicleVO = new VehicleVO();
            try {
                vehicleVO.populateFromJson(json.getJSONObject("vehicle"));
            } catch (Exception e) {
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        requestorDriverName = super.extractStringValue(json, COL_REQUESTOR_DRIVER_NAME);

        requestorDriverPhoneNumber = super.extractStringValue(json, COL_REQUESTOR_DRIVER_PHONE_NO);

        driverId = super.extractIntValue(json, COL_DRIVER_ID);

        truckId = super.extractIntValue(json, COL_TRUCK_ID);

        jpushId = super.extractStringValue(json, COL_JPUSH_ID);

        // Reuses the existing object when there is one. Any exception while binding drops it to
        // null, so the getter can return null even though the key was present.
        if (json.has("breakdownLocationRequest")) {
            if (breakdownLocationRequestVO == null)
                breakdownLocationRequestVO = new BreakdownLocationVO();
            try {
                breakdownLocationRequestVO.bindRemoteData(json
                        .getJSONObject("breakdownLocationRequest"));
            } catch (Exception e) {
                breakdownLocationRequestVO = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        // Same reuse-or-null pattern for the actual breakdown location;
        // getBreakdownLocationActualVO returns this object.
        if (json.has("breakdownLocationActual")) {
            if (breakdownLocationActualVO == null)
                breakdownLocationActualVO = new BreakdownLocationVO();
            try {
                breakdownLocationActualVO.bindRemoteData(json
                        .getJSONObject("breakdownLocationActual"));
            } catch (Exception e) {
                breakdownLocationActualVO = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        // Requested repair shop, with the same reuse-or-null handling on failure.
        if (json.has("repairShopRequest")) {
            if (repairShopRequestVO == null)
                repairShopRequestVO = new RepairShopVO();
            try {
                repairShopRequestVO.bindRemoteData(json.getJSONObject("repairShopRequest"));
            } catch (Exception e) {
                repairShopRequestVO = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        // Actual repair shop; getRepairShopActualVO returns this object, which is null after a
        // failed bind.
        if (json.has("repairShopActual")) {
            if (repairShopActualVO == null)
                repairShopActualVO = new RepairShopVO();
            try {
                repairShopActualVO.bindRemoteData(json.getJSONObject("repairShopActual"));
            } catch (Exception e) {
                repairShopActualVO = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        // Copies only "code" and "name", each only when present. A reused instance keeps its
        // previous value for a missing key, and a JSONException, for example when the value is not
        // an object, sets the whole field to null.
        if (json.has("geoServiceType")) {
            if (geoServiceType == null)
                geoServiceType = new GeoServiceType();
            try {
                JSONObject jsonObject = json.getJSONObject("geoServiceType");
                if (jsonObject.has("code"))
                    geoServiceType.setCode(jsonObject.getString("code"));
                if (jsonObject.has("name"))
                    geoServiceType.setName(jsonObject.getString("name"));
            } catch (JSONException e) {
                geoServiceType = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        distanceDriver = super.extractStringValue(json, COL_DISTANCE_DRIVER);

        etaDatetime = super.extractStringValue(json, COL_ETA_DATE_TIME);

        etaExpectedByGeo = super.extractStringValue(json, COL_ETA_EXPECTED_BY_GEO);

        etaAssignedtoDriver = super.extractStringValue(json, COL_ETA_ASSIGNED_TO_DRIVER);

        etaAcceptedByDriver = super.extractStringValue(json, COL_ETA_ACCEPTED_BY_DRIVER);

        etaActualTime = super.extractStringValue(json, COL_ETA_ACTUAL_TIME);

        receivedDateTime = super.extractStringValue(json, COL_RECEIVED_DATE_TIME);

        estimationFinishDateTime =
                super.extractStringValue(json, COL_ESTIMATION_FINISH_DATE_TIME);

        actualFinisedDateTime =
                super.extractStringValue(json, COL_ACTUAL_FINISHED_DATE_TIME);

        npsScore = super.extractIntValue(json, COL_NPS_SCORE);

        dispatchSystem = super.extractStringValue(json, COL_DISPATCH_SYSTEM);

        driverLocationByGeo = super.extractStringValue(json, COL_DRIVER_LOCATION_BY_GEO);

        reasonByGeo = super.extractStringValue(json, COL_REASON_BY_GEO);

        reason = super.extractStringValue(json, COL_REASON);

        // rejectType comes only from the nested "value" of "driverRefuseReason". When that key is
        // missing the previous rejectType stays, and a malformed object clears it to null.
        if (json.has("driverRefuseReason")) {
            try {
                JSONObject jsonObject = json.getJSONObject("driverRefuseReason");
                if (jsonObject.has("value"))
                    rejectType = jsonObject.getString("value");
            } catch (JSONException e) {
                rejectType = null;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }

        comment = super.extractStringValue(json, COL_COMMENT);

        geoLocations = super.extractStringValue(json, COL_GEO_LOCATIONS);

        caseDocument = super.extractStringValue(json, COL_CASE_DOCUMENT);

        createdDate = super.extractStringValue(json, COL_CREATED_DATE);

        caseDocument = super.extractStringValue(json, COL_CASE_DOCUMENT);

        // Product type is read from "product"."type". Any exception while reading or converting it
        // resets the type to UNKNOWN rather than null.
        if (json.has("product")) {
            try {
                JSONObject jsonObject = json.getJSONObject("product");
                if (jsonObject.has("type"))
                    productType = ProductType.fromValue(jsonObject.getString("type"));
            } catch (Exception e) {
                productType = ProductType.UNKNOWN;
                Log.e(TAG, "onBindRemoteData: ", e);
                AnalyticsTracker.trackError(e);
            }
        }
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    /**
     * Sets the derived status directly and leaves requestStatus unchanged. A later bindRemoteData
     * or setTextCaseStatus recomputes caseStatus from requestStatus and overwrites this value.
     */
    public void setCaseStatus(ServiceStatus status) {
        this.caseStatus = status;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public void setExternalRequestId2(String externalRequestId2) {
        this.externalRequestId2 = externalRequestId2;
    }

    public void setProviderFaultTypeActualId(int providerFaultTypeActualId) {
        this.providerFaultTypeActualId = providerFaultTypeActualId;
    }

    public void setProviderFaultTypeActualName(String providerFaultTypeActualName) {
        this.providerFaultTypeActualName = providerFaultTypeActualName;
    }

    /**
     * Changes only requestStatus. caseStatus and textCaseStatus keep their old values until
     * something calls updateCaseStatus through setTextCaseStatus or bindRemoteData.
     */
    public void setRequestStatus(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * Stores the new text, then parses it into requestStatus and derives caseStatus, so the three
     * status fields move together. For SERVICE_OVER, textCaseStatus ends up as the enum's toString
     * form rather than the text passed in.
     */
    public void setTextCaseStatus(String textStatus) {
        this.textCaseStatus = textStatus;
        JsonObject jsonObject = this.toJsonObject();
        if (jsonObject != null && jsonObject.has("caseStatus")) {
            jsonObject.remove("caseStatus");
            jsonObject.addProperty("caseStatus", this.textCaseStatus);
        }
        // Must come before updateCaseStatus, which reads requestStatus.
        this.requestStatus = RequestStatus.fromString(this.textCaseStatus);
        updateCaseStatus();
    }

    /**
     * Any exception from clone() is logged and tracked, and null is returned, so callers must
     * handle a null copy. Under Object's default clone the nested VOs are shared between the copy
     * and the original.
     */
    public IncidentCaseVO copy() {
        try {
            return (IncidentCaseVO) clone();
        } catch (Exception e) {
            Log.e(TAG, "copy: IncidentCaseVO", e);
            AnalyticsTracker.trackError(e);
            return null;
        }
    }

    public BreakdownLocationVO getBreakdownLocationActualVO() {
        return breakdownLocationActualVO;
    }

    public int getCaseId() {
        return caseId;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public ServiceStatus getCaseStatus() {
        return caseStatus;
    }

    public String getCaseType() {
        return caseType;
    }

    public String getComment() {
        return comment;
    }

    public String getEtaDatetime() {
        return etaDatetime;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back in exactly the
     * same order. Adding, removing or reordering a write without the matching read shifts every
     * later field and corrupts the restored object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.caseId);
        dest.writeInt(this.clientId);
        dest.writeInt(this.clientUserId);
        dest.writeInt(this.providerId);
        dest.writeString(this.caseNumber);
        dest.writeInt(this.applicationSourceId);
        dest.writeString(this.ticketId);
        dest.writeString(this.externalRequestId);
        dest.writeString(this.externalRequestId2);
        dest.writeString(this.transactionId);
        dest.writeString(this.caseType);
        dest.writeString(this.textCaseStatus);
        dest.writeString(this.textCaseSource);
        dest.writeInt(this.faultTypeReqId);
        dest.writeString(this.faultTypeReqName);
        dest.writeInt(this.faultTypeActualId);
        dest.writeString(this.faultTypeActualName);
        dest.writeInt(this.providerFaultTypeActualId);
        dest.writeString(this.providerFaultTypeActualName);
        dest.writeInt(this.subFaultTypeReqId);
        dest.writeString(this.subFaultTypeReqName);
        dest.writeInt(this.subFaultTypeActualId);
        dest.writeString(this.subFaultTypeActualName);
        dest.writeString(this.specialCaseType);
        // writeParcelable accepts null and records the concrete class, so absent nested objects
        // come back as null.
        dest.writeParcelable(this.vehicleVO, flags);
        dest.writeString(this.requestorDriverName);
        dest.writeString(this.requestorDriverPhoneNumber);
        dest.writeInt(this.driverId);
        dest.writeInt(this.truckId);
        dest.writeString(this.jpushId);
        dest.writeParcelable(this.breakdownLocationRequestVO, flags);
        dest.writeParcelable(this.breakdownLocationActualVO, flags);
        dest.writeParcelable(this.repairShopActualVO, flags);
        dest.writeParcelable(this.repairShopRequestVO, flags);
        dest.writeString(this.distanceDriver);
        dest.writeString(this.etaDatetime);
        dest.writeString(this.etaExpectedByGeo);
        dest.writeString(this.etaAssignedtoDriver);
        dest.writeString(this.etaAcceptedByDriver);
        dest.writeString(this.etaActualTime);
        dest.writeString(this.receivedDateTime);
        dest.writeString(this.estimationFinishDateTime);
        dest.writeString(this.actualFinisedDateTime);
        dest.writeInt(this.npsScore);
        dest.writeString(this.dispatchSystem);
        dest.writeString(this.driverLocationByGeo);
        dest.writeString(this.reasonByGeo);
        dest.writeString(this.reason);
        dest.writeString(this.rejectType);
        dest.writeString(this.comment);
        dest.writeString(this.geoLocations);
        dest.writeString(this.caseDocument);
        dest.writeString(this.createdDate);
        // lat and lon are written as floats, so the reader must use readFloat at the same
        // position.
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lon);
        // Enums travel as their ordinal, with -1 marking null. Because ordinals depend on
        // declaration order, both ends must use the same enum definitions.
        dest.writeInt(this.caseStatus == null ? -1 : this.caseStatus.ordinal());
        dest.writeInt(this.requestStatus == null ? -1 : this.requestStatus.ordinal());
        dest.writeInt(this.serviceType == null ? -1 : this.serviceType.ordinal());
        dest.writeParcelable(this.geoServiceType, flags);
        dest.writeInt(this.productType == null ? -1 : this.productType.ordinal());
    }

    public String getEtaExpectedByGeo() {
        return etaExpectedByGeo;
    }

    public String getExternalRequestId2() {
        return externalRequestId2;
    }

    public String getFaultTypeActualName() {
        return faultTypeActualName;
    }

    /**
     * Mirror of writeToParcel: each read must match the type and position of the corresponding
     * write. Only CREATOR calls this constructor.
     */
    protected IncidentCaseVO(Parcel in) {
        this.caseId = in.readInt();
        this.clientId = in.readInt();
        this.clientUserId = in.readInt();
        this.providerId = in.readInt();
        this.caseNumber = in.readString();
        this.applicationSourceId = in.readInt();
        this.ticketId = in.readString();
        this.externalRequestId = in.readString();
        this.externalRequestId2 = in.readString();
        this.transactionId = in.readString();
        this.caseType = in.readString();
        this.textCaseStatus = in.readString();
        this.textCaseSource = in.readString();
        this.faultTypeReqId = in.readInt();
        this.faultTypeReqName = in.readString();
        this.faultTypeActualId = in.readInt();
        this.faultTypeActualName = in.readString();
        this.providerFaultTypeActualId = in.readInt();
        this.providerFaultTypeActualName = in.readString();
        this.subFaultTypeReqId = in.readInt();
        this.subFaultTypeReqName = in.readString();
        this.subFaultTypeActualId = in.readInt();
        this.subFaultTypeActualName = in.readString();
        this.specialCaseType = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can instantiate the
        // recorded class.
        this.vehicleVO = in.readParcelable(VehicleVO.class.getClassLoader());
        this.requestorDriverName = in.readString();
        this.requestorDriverPhoneNumber = in.readString();
        this.driverId = in.readInt();
        this.truckId = in.readInt();
        this.jpushId = in.readString();
        this.breakdownLocationRequestVO =
                in.readParcelable(BreakdownLocationVO.class.getClassLoader());
        this.breakdownLocationActualVO =
                in.readParcelable(BreakdownLocationVO.class.getClassLoader());
        this.repairShopActualVO =
                in.readParcelable(RepairShopVO.class.getClassLoader());
        this.repairShopRequestVO =
                in.readParcelable(RepairShopVO.class.getClassLoader());
        this.distanceDriver = in.readString();
        this.etaDatetime = in.readString();
        this.etaExpectedByGeo = in.readString();
        this.etaAssignedtoDriver = in.readString();
        this.etaAcceptedByDriver = in.readString();
        this.etaActualTime = in.readString();
        this.receivedDateTime = in.readString();
        this.estimationFinishDateTime = in.readString();
        this.actualFinisedDateTime = in.readString();
        this.npsScore = in.readInt();
        this.dispatchSystem = in.readString();
        this.driverLocationByGeo = in.readString();
        this.reasonByGeo = in.readString();
        this.reason = in.readString();
        this.rejectType = in.readString();
        this.comment = in.readString();
        this.geoLocations = in.readString();
        this.caseDocument = in.readString();
        this.createdDate = in.readString();
        this.lat = in.readFloat();
        this.lon = in.readFloat();
        // -1 restores null. Any other value indexes values() directly, and an ordinal outside the
        // current enum's range throws ArrayIndexOutOfBoundsException.
        int tmpCaseStatus = in.readInt();
        this.caseStatus = tmpCaseStatus == -1 ? null : ServiceStatus.values()[tmpCaseStatus];
        int tmpRequestStatus = in.readInt();
        // A null requestStatus restored here makes a later updateCaseStatus call, through
        // setTextCaseStatus, throw NullPointerException.
        this.requestStatus = tmpRequestStatus == -1 ? null : RequestStatus.values()[tmpRequestStatus];
        int tmpServiceType = in.readInt();
        this.serviceType = tmpServiceType == -1 ? null : ServiceType.values()[tmpServiceType];
        this.geoServiceType = in.readParcelable(GeoServiceType.class.getClassLoader());
        int tmpProductType = in.readInt();
        this.productType = tmpProductType == -1 ? null : ProductType.values()[tmpProductType];
    }

    /**
     * Returns 0 because the written contents contain no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
