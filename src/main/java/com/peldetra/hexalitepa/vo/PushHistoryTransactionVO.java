/*
 * Keeps a received push payload as a row of the PushHistoryTransaction table and rebuilds it from
 * that row, adding to PushPayLoadVO one flag that marks the row as already processed. A payload
 * comes in through the copy constructor, becomes column values in toContentValues, and is later
 * restored by readFromCursor, which also turns the used column into the flag. Parcels carry the
 * parent's fields first and the flag last as one byte, so the write and read sides must keep that
 * order.
 */
package com.peldetra.hexalitepa.vo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.database.ContentValuesSource;

public class PushHistoryTransactionVO extends PushPayLoadVO implements ContentValuesSource {

    public static final String TABLE_NAME = "PushHistoryTransaction";

    public static final String COL_MESSAGE_ID = "messageId";
    public static final String COL_NOTIFICATION_TYPE = "notificationType";
    public static final String COL_ALERT_TYPE = "alertType";
    public static final String COL_SENDER = "sender";
    public static final String COL_ETA_ACTUAL = "etaActual";
    public static final String COL_ETA_GEO = "etaGeo";
    public static final String COL_CASE_STATUS = "caseStatus";
    public static final String COL_JOB_ID = "jobId";
    /**
     * readFromCursor reads this column but toContentValues does not write it; any value above zero
     * marks the row as already processed.
     */
    public static final String COL_USED = "used";
    public static final String COL_DRIVER_ID = "driverId";
    public static final String COL_CASE_NUMBER = "caseNumber";

    /**
     * False after both public constructors; readFromCursor, the setter and the Parcel constructor
     * are the paths that change it.
     */
    private boolean isAlreadyProcessed = false;

    @Override
    public ContentValues toContentValues() {
        // alertType, notificationType and caseStatus must be non-null, because each is
        // dereferenced to get its stored code; enums are stored as their payload codes, e.g.
        // ShowNotificationAsPopup as 1, not as ordinals.
        ContentValues values = new ContentValues();
        values.put(COL_ALERT_TYPE, getAlertType().getAlertType());
        values.put(COL_NOTIFICATION_TYPE, getNotificationType().getNotificationType());
        values.put(COL_MESSAGE_ID, getMessageId());
        values.put(COL_JOB_ID, getJobId());
        values.put(COL_CASE_STATUS, getCaseStatus().getRequestStatus());
        values.put(COL_ETA_GEO, getEtaGeo());
        values.put(COL_ETA_ACTUAL, getEtaActual());
        values.put(COL_SENDER, getSender());
        values.put(COL_DRIVER_ID, getDriverId());
        values.put(COL_CASE_NUMBER, getCaseNo());
        return values;
    }

    public void readFromCursor(Cursor cursor) {
        // Every listed column, including used, must be in the cursor row; codes go back through
        // fromValue, so an unknown alert code becomes DontShowThePopup and an unknown notification
        // code becomes CancelJob.
        setAlertType (AlertType.fromValue(cursor.getInt(cursor.getColumnIndex(COL_ALERT_TYPE))));
        setNotificationType (NotificationType.fromValue(cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION_TYPE))));
        setMessageId (cursor.getString(cursor.getColumnIndex(COL_MESSAGE_ID)));
        setJobId (cursor.getString(cursor.getColumnIndex(COL_JOB_ID)));
        setCaseStatus(RequestStatus.fromString(cursor.getString(cursor.getColumnIndex(COL_CASE_STATUS))));
        setEtaGeo (cursor.getString(cursor.getColumnIndex(COL_ETA_GEO)));
        setEtaActual (cursor.getString(cursor.getColumnIndex(COL_ETA_ACTUAL)));
        setSender (cursor.getString(cursor.getColumnIndex(COL_SENDER)));
        setDriverId (cursor.getString(cursor.getColumnIndex(COL_DRIVER_ID)));
        setCaseNo (cursor.getString(cursor.getColumnIndex(COL_CASE_NUMBER)));
        setAlreadyProcessed(cursor.getInt(cursor.getColumnIndex(COL_USED)) > 0);
    }

    /**
     * Copies only the ten persisted fields; caseId, the message-center, alert-text, driver-name
     * and language message fields stay at their defaults, and the flag stays false.
     */
    public PushHistoryTransactionVO(PushPayLoadVO payload) {
        setAlertType (payload.getAlertType());
        setNotificationType (payload.getNotificationType());
        setMessageId (payload.getMessageId());
        setJobId (payload.getJobId());
        setCaseStatus(payload.getCaseStatus());
        setEtaGeo (payload.getEtaGeo());
        setEtaActual (payload.getEtaActual());
        setSender (payload.getSender());
        setDriverId (payload.getDriverId());
        setCaseNo (payload.getCaseNo());
    }

    public PushHistoryTransactionVO() {}

    public void setAlreadyProcessed(boolean isAlreadyProcessed) {
        this.isAlreadyProcessed = isAlreadyProcessed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so the Parcel constructor can hand the same stream to super(in)
        // before it reads the trailing byte.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isAlreadyProcessed ? (byte) 1 : (byte) 0);
    }

    protected PushHistoryTransactionVO(Parcel in) {
        super(in);
        this.isAlreadyProcessed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PushHistoryTransactionVO> CREATOR = new Parcelable.Creator<PushHistoryTransactionVO>() {
        @Override public PushHistoryTransactionVO createFromParcel(Parcel source) {return new PushHistoryTransactionVO(source);}
        @Override public PushHistoryTransactionVO[] newArray(int size) {return new PushHistoryTransactionVO[size];}
    };
}
