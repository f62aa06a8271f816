/*
 * Holds a case document's ids, request status, case status and image references, and carries them
 * across an Android Parcel. writeToParcel and the protected Parcel constructor must agree on
 * order: the two ids, the request status as an int, then the image id, image key and case status.
 */
package com.peldetra.hexalitepa.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldetra.hexalitepa.api.RequestStatus;

import java.io.Serializable;

public class CaseDocumentVO extends BaseValueObject implements Parcelable, Serializable {

    private String imageId;
    private int caseDocumentId;
    private int caseId;
    private RequestStatus requestStatus;
    private String caseStatus;
    private String imageKey;

    public CaseDocumentVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.caseDocumentId);
        dest.writeInt(this.caseId);
        // The enum is written as its ordinal, with -1 standing for null. For example, the first
        // RequestStatus constant is written as 0, and the constructor maps it back through
        // values()[0].
        dest.writeInt(this.requestStatus == null ? -1 : this.requestStatus.ordinal());
        dest.writeString(this.imageId);
        dest.writeString(this.imageKey);
        dest.writeString(this.caseStatus);
    }

    /**
     * Reads in writeToParcel's order. The status ordinal only maps back correctly if RequestStatus
     * has the same constants in the same order as when the parcel was written.
     */
    protected CaseDocumentVO(Parcel in) {
        this.caseDocumentId = in.readInt();
        this.caseId = in.readInt();
        int tmpRequestStatus = in.readInt();
        requestStatus = tmpRequestStatus == -1 ? null : RequestStatus.values()[tmpRequestStatus];
        this.imageId = in.readString();
        this.imageKey = in.readString();
        this.caseStatus = in.readString();
    }

    public static final Creator<CaseDocumentVO> CREATOR = new Creator<CaseDocumentVO>() {
        @Override
        public CaseDocumentVO createFromParcel(Parcel source) {
            return new CaseDocumentVO(source);
        }

        @Override
        public CaseDocumentVO[] newArray(int size) {
            return new CaseDocumentVO[size];
        }
    };
}
