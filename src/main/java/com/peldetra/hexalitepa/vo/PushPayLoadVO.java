/*
 * Carries the data of one push notification: bindPayload fills it from a JSON object, getters and
 * setters expose each field, and writeToParcel with the Parcel constructor pass it between Android
 * components. Two nested enums turn the integer codes in the payload into alert and notification
 * kinds, falling back to a fixed constant when a code is unknown. Enum fields are parceled by
 * ordinal rather than by payload code, and every field is written and read in one fixed sequence,
 * so both methods must change together.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.util.AnalyticsTracker;

import app.message.list.MessageMapper;

import org.json.JSONObject;

/**
 * A plain mutable holder: no setter checks or requires its value, so any getter can return null or
 * a default until bindPayload or a setter has run.
 */
public class PushPayLoadVO extends BaseValueObject implements Parcelable {

    public static final String TAG = "PushPayLoadVO";

    /**
     * 1：使用通知訊息，
     * 0：不使用通知訊息 (無法辨識的值亦視為 0)
     */
    public enum AlertType {
        /**
         * The int given to each constant is the payload code; it is separate from the ordinal that
         * parcels use, and here the two are swapped (code 1 is ordinal 0).
         */
        ShowNotificationAsPopup(1), DontShowThePopup(0);

        private int alertType;

        AlertType(int alertType) {
            this.alertType = alertType;
        }

        public static AlertType fromValue(int alertType) {
            // Starts from DontShowThePopup, so any code without a match, such as 2 or -1, resolves
            // to it; a code of 1 finds ShowNotificationAsPopup and ends the scan.
            AlertType returnAlertType = DontShowThePopup;
            for(int i = 0; i < AlertType.values().length; i++) {
                if(AlertType.values()[i].getAlertType() == alertType) {
                    returnAlertType = AlertType.values()[i];
                    break;
                }
            }
            return returnAlertType;
        }

        /**
         * Returns the payload code, which PushHistoryTransactionVO stores in its alertType column.
         */
        public int getAlertType () {
            return this.alertType;
        }


    }

    /**
     * 推播通知類型代碼，無法辨識的值視為 CancelJob
     */
    public enum NotificationType {
        /**
         * Codes skip 3, so from DispatcherReceiveCase on each ordinal is one less than its code,
         * e.g. DispatcherReceiveCase has code 4 but ordinal 3.
         */
        CancelJob(0),
        NewJob(1),
        CaseIsUpdated(2),
        DispatcherReceiveCase(4),
        RejectByDriver(5),
        DispatcherCancelJob(6),
        ScheduledCase(7),
        ScheduledCaseReminder(8),
        AuctionNormalAccepted(9),
        AuctionScheduled(10),
        AuctionScheduledReminder(11),
        CanceledByReassign(12),
        DashboardDocumentCreate(13),
        CaseAlert(14),
        EnterElectronicFence(15);

        private int notificationType;

        NotificationType(int notificationType) {
            this.notificationType = notificationType;
        }

        public static NotificationType fromValue(int i) {
            // Linear scan starting from CancelJob, so a code of 3 or 99 returns CancelJob just as
            // a real 0 does, and callers cannot tell those cases apart.
            NotificationType type = NotificationType.CancelJob;
            for (int k = 0; k < NotificationType.values().length; k++) {
                if ( NotificationType.values()[k].getNotificationType() == i){
                    type = NotificationType.values() [k];
                    break;
                }
            }
            return type;
        }

        /**
         * Returns the payload code, which is the value stored in the notificationType column, not
         * the ordinal.
         */
        public int getNotificationType() {
            return this.notificationType;
        }

    }

    private String messageEN;
    /**
     * Boxed so it can be null before binding; writeToParcel writes null as 0, so a parceled copy
     * reads it back as false.
     */
    private Boolean isOwner;
    private String alertId;
    private String caseAlertTypeEN;
    private String caseAlertTypeZH;
    /**
     * Primitive, so 0 before binding.
     */
    private int caseId;
    private String messageZH;
    private String driverFirstName;
    private String driverLastName;

    /**
     * Null until bindPayload or setAlertType runs; the parcel form keeps null by writing -1.
     */
    private AlertType alertType;
    private NotificationType notificationType;

    private String messageId;
    private String jobId;
    private RequestStatus caseStatus;
    private String etaGeo;
    private String etaActual;
    private String sender;
    private String driverId;

    /**
     * messageCenterNotificationTitle and messageCenterMessageTitle are both bound from the
     * payload's title key, so after bindPayload they hold the same text.
     */
    private String messageCenterNotificationTitle;
    private int messageCenterDocumentId;
    /**
     * Holds the integer code that MessageMapper returns for the payload's documentType string.
     */
    private int messageCenterDocumentType;
    private String messageCenterMessageTitle;
    private String messageCenterMessageBody;
    private boolean messageCenterIsImportantFile;
    private String messageCenterFileUrl;
    private String caseNo;

    /**
     * Overwrites every field from one JSON push payload through the base class's extract helpers,
     * so fields missing from the payload get whatever those helpers return rather than keeping
     * their earlier values.
     */
    public void bindPayload(JSONObject data) {
        Log.d(TAG, "onBindRemoteData: JSONObject is -> " + data);
        // Stays 0 if the value cannot be read or parsed, so a missing or non-numeric alertType
        // ends as DontShowThePopup, while "1" yields ShowNotificationAsPopup.
        int tempAlertType = 0;
        try {
            tempAlertType = Integer.parseInt(super.extractStringValue(data, "alertType"));
        }
        catch (Exception any) {
            Log.e(TAG, "onBindRemoteData: ", any);
            AnalyticsTracker.trackError(any);
        }

        // Same fallback: an unparsable notificationType stays 0 and maps to CancelJob, the same
        // result as a real cancel code.
        int tempNotificationType = 0;
        try {
            tempNotificationType = Integer.parseInt(super.extractStringValue(data, "notificationType"));
        }
        catch (Exception any) {
            Log.e(TAG, "onBindRemoteData: ", any);
            AnalyticsTracker.trackError(any);
        }

        // fromValue never returns null, so after binding both enum fields are set even for bad
        // input.
        setAlertType(AlertType.fromValue(tempAlertType));
        setNotificationType(NotificationType.fromValue(tempNotificationType));

        setMessageId(super.extractStringValue(data, "id"));

        setJobId(super.extractStringValue(data, "jobId"));
        setCaseStatus(RequestStatus.fromString(super.extractStringValue(data, "caseStatus")));
        setEtaGeo(super.extractStringValue(data, "etaGeo"));
        setEtaActual(super.extractStringValue(data, "etaActual"));
        setSender(super.extractStringValue(data, "sender"));
        setDriverId(super.extractStringValue(data, "driverId"));

        // caseNumber 為空時改用 caseNo
        String caseNumberValue = super.extractStringValue(data, "caseNumber");
        // For example, caseNumber "" with caseNo "A1" stores "A1"; when both are present,
        // caseNumber wins.
        if(!TextUtils.isEmpty(caseNumberValue)) {
            setCaseNo(caseNumberValue);
        }
        else{
            setCaseNo(super.extractStringValue(data, "caseNo"));
        }
        setCaseId(super.extractIntValue(data, "caseId"));
        setMessageCenterNotificationTitle(super.extractStringValue(data, "title"));
        setMessageCenterDocumentId(super.extractIntValue(data, "documentId"));

        // documentType 以字串取得，再轉為類型代碼
        String documentTypeString = super.extractStringValue(data, "documentType");
        setMessageCenterDocumentType(MessageMapper.INSTANCE.toTypeCode(documentTypeString));

        setMessageCenterMessageTitle(super.extractStringValue(data, "title"));
        setMessageCenterMessageBody(super.extractStringValue(data, "messageBody"));
        setMessageCenterIsImportantFile(super.extractBooleanValue(data, "importantFile"));
        setMessageCenterFileUrl(super.extractStringValue(data, "documentUrl"));
        setAlertId(super.extractStringValue(data, "alertId"));
        setCaseAlertTypeEN(super.extractStringValue(data, "caseAlertTypeEN"));
        setCaseAlertTypeZH(super.extractStringValue(data, "caseAlertTypeZH"));
        setDriverFirstName(super.extractStringValue(data, "driverFirstName"));
        setDriverLastName(super.extractStringValue(data, "driverLastName"));

        setIsOwner(super.extractBooleanValue(data, "isOwner"));
        setMessageEN(super.extractStringValue(data, "messageEN"));
        setMessageZH(super.extractStringValue(data, "messageZH"));
    }

    public int getMessageCenterDocumentType() {
        return messageCenterDocumentType;
    }

    public String getMessageCenterFileUrl() {
        return messageCenterFileUrl;
    }

    public String getMessageCenterMessageBody() {
        return messageCenterMessageBody;
    }

    public String getMessageCenterMessageTitle() {
        return messageCenterMessageTitle;
    }

    public String getMessageCenterNotificationTitle() {
        return messageCenterNotificationTitle;
    }

    public String getMessageEN() {
        return messageEN;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageZH() {
        return messageZH;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * Returns the boxed value, which may be null before binding; unboxing it directly would then
     * throw.
     */
    public Boolean getIsOwner() {
        return isOwner;
    }

    public String getSender() {
        return sender;
    }

    public boolean isMessageCenterIsImportantFile() {
        return messageCenterIsImportantFile;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void setCaseAlertTypeEN(String caseAlertTypeEN) {
        this.caseAlertTypeEN = caseAlertTypeEN;
    }

    public void setCaseAlertTypeZH(String caseAlertTypeZH) {
        this.caseAlertTypeZH = caseAlertTypeZH;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public void setCaseStatus(RequestStatus caseStatus) {
        this.caseStatus = caseStatus;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public void setEtaActual(String etaActual) {
        this.etaActual = etaActual;
    }

    public void setEtaGeo(String etaGeo) {
        this.etaGeo = etaGeo;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setMessageCenterDocumentId(int messageCenterDocumentId) {
        this.messageCenterDocumentId = messageCenterDocumentId;
    }

    public void setMessageCenterDocumentType(int messageCenterDocumentType) {
        this.messageCenterDocumentType = messageCenterDocumentType;
    }

    public void setMessageCenterFileUrl(String messageCenterFileUrl) {
        this.messageCenterFileUrl = messageCenterFileUrl;
    }

    public void setMessageCenterIsImportantFile(boolean messageCenterIsImportantFile) {
        this.messageCenterIsImportantFile = messageCenterIsImportantFile;
    }

    public void setMessageCenterMessageBody(String messageCenterMessageBody) {
        this.messageCenterMessageBody = messageCenterMessageBody;
    }

    public void setMessageCenterMessageTitle(String messageCenterMessageTitle) {
        this.messageCenterMessageTitle = messageCenterMessageTitle;
    }

    public void setMessageCenterNotificationTitle(String messageCenterNotificationTitle) {
        this.messageCenterNotificationTitle = messageCenterNotificationTitle;
    }

    public void setMessageEN(String messageEN) {
        this.messageEN = messageEN;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageZH(String messageZH) {
        this.messageZH = messageZH;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAlertId() {
        return alertId;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public String getCaseAlertTypeEN() {
        return caseAlertTypeEN;
    }

    public String getCaseAlertTypeZH() {
        return caseAlertTypeZH;
    }

    public int getCaseId() {
        return caseId;
    }

    public String getCaseNo() {
        return caseNo;
    }

    @Override
    public String toString() {
        // Includes every bound field, so logging it prints driver names and message bodies in
        // full.
        return "PushPayLoadVO{" +
                "alertType=" + alertType +
                ", notificationType=" + notificationType +
                ", messageId='" + messageId + '\'' +
                ", jobId='" + jobId + '\'' +
                ", caseStatus=" + caseStatus +
                ", etaGeo='" + etaGeo + '\'' +
                ", etaActual='" + etaActual + '\'' +
                ", sender='" + sender + '\'' +
                ", driverId='" + driverId + '\'' +
                ", messageCenterNotificationTitle='" + messageCenterNotificationTitle + '\'' +
                ", messageCenterDocumentId=" + messageCenterDocumentId +
                ", messageCenterDocumentType=" + messageCenterDocumentType +
                ", messageCenterMessageTitle='" + messageCenterMessageTitle + '\'' +
                ", messageCenterMessageBody='" + messageCenterMessageBody + '\'' +
                ", messageCenterIsImportantFile=" + messageCenterIsImportantFile +
                ", messageCenterFileUrl='" + messageCenterFileUrl + '\'' +
                ", caseId=" + caseId +
                ", caseNo='" + caseNo + '\'' +
                ", alertId='" + alertId + '\'' +
                ", caseAlertTypeEN='" + caseAlertTypeEN + '\'' +
                ", caseAlertTypeZH='" + caseAlertTypeZH + '\'' +
                ", driverFirstName='" + driverFirstName + '\'' +
                ", driverLastName='" + driverLastName + '\'' +
                ", isOwner=" + isOwner +
                ", messageEN='" + messageEN + '\'' +
                ", messageZH='" + messageZH + '\'' +
                '}';
    }

    public RequestStatus getCaseStatus() {
        return caseStatus;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getEtaActual() {
        return etaActual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as their ordinal, with -1 for null, not as their payload codes, so
        // reordering or inserting constants in AlertType, NotificationType or RequestStatus
        // changes what an existing parcel decodes to.
        dest.writeInt(this.alertType == null ? -1 : this.alertType.ordinal());
        dest.writeInt(this.notificationType == null ? -1 : this.notificationType.ordinal());
        dest.writeString(this.messageId);
        dest.writeString(this.jobId);
        dest.writeInt(this.caseStatus == null ? -1 : this.caseStatus.ordinal());
        dest.writeString(this.etaGeo);
        dest.writeString(this.etaActual);
        dest.writeString(this.sender);
        dest.writeString(this.driverId);
        dest.writeInt(this.caseId);
        dest.writeString(this.caseNo);
        dest.writeString(this.messageCenterNotificationTitle);
        dest.writeInt(this.messageCenterDocumentId);
        dest.writeInt(this.messageCenterDocumentType);
        dest.writeString(this.messageCenterMessageTitle);
        dest.writeString(this.messageCenterMessageBody);
        // Booleans go out as ints, and the read side treats only 1 as true.
        dest.writeInt(this.messageCenterIsImportantFile ? 1 : 0);
        dest.writeString(this.messageCenterFileUrl);
        dest.writeString(this.alertId);
        dest.writeString(this.caseAlertTypeEN);
        dest.writeString(this.caseAlertTypeZH);
        dest.writeString(this.driverFirstName);
        dest.writeString(this.driverLastName);
        // Null and false both become 0, so isOwner comes back as false, never null, after a parcel
        // round trip.
        dest.writeInt(Boolean.TRUE.equals(this.isOwner) ? 1 : 0);
        dest.writeString(this.messageEN);
        dest.writeString(this.messageZH);
    }

    public String getEtaGeo() {
        return etaGeo;
    }

    public String getJobId() {
        return jobId;
    }

    public int getMessageCenterDocumentId() {
        return messageCenterDocumentId;
    }

    public PushPayLoadVO() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a mismatch shifts every
     * later value; an ordinal outside the current enum range throws
     * ArrayIndexOutOfBoundsException.
     */
    protected PushPayLoadVO(Parcel in) {
        int tmpAlertType = in.readInt();
        // -1 restores null, and any other value indexes values(); e.g. 1 gives DontShowThePopup,
        // whose payload code is 0.
        this.alertType = tmpAlertType == -1 ? null : AlertType.values()[tmpAlertType];
        int tmpNotificationType = in.readInt();
        this.notificationType = tmpNotificationType == -1 ? null : NotificationType.values()[tmpNotificationType];
        this.messageId = in.readString();
        this.jobId = in.readString();
        int tmpCaseStatus = in.readInt();
        this.caseStatus = tmpCaseStatus == -1 ? null : RequestStatus.values()[tmpCaseStatus];
        this.etaGeo = in.readString();
        this.etaActual = in.readString();
        this.sender = in.readString();
        this.driverId = in.readString();
        this.caseId = in.readInt();
        this.caseNo = in.readString();
        this.messageCenterNotificationTitle = in.readString();
        this.messageCenterDocumentId = in.readInt();
        this.messageCenterDocumentType = in.readInt();
        this.messageCenterMessageTitle = in.readString();
        this.messageCenterMessageBody = in.readString();
        this.messageCenterIsImportantFile = in.readInt() == 1;
        this.messageCenterFileUrl = in.readString();
        this.alertId = in.readString();
        this.caseAlertTypeEN = in.readString();
        this.caseAlertTypeZH = in.readString();
        this.driverFirstName = in.readString();
        this.driverLastName = in.readString();
        this.isOwner = in.readInt() == 1;
        this.messageEN = in.readString();
        this.messageZH = in.readString();
    }

    /**
     * Lets Android rebuild a PushPayLoadVO from a parcel; PushHistoryTransactionVO declares its
     * own CREATOR so that it is rebuilt as its own type.
     */
    public static final Creator<PushPayLoadVO> CREATOR = new Creator<PushPayLoadVO>() {
        @Override
        public PushPayLoadVO createFromParcel(Parcel source) {
            return new PushPayLoadVO(source);
        }

        @Override
        public PushPayLoadVO[] newArray(int size) {
            return new PushPayLoadVO[size];
        }
    };

}
