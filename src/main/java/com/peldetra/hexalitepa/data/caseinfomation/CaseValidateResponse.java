/*
 * Carries one warning flag decoded by Gson and passes it between components as a Parcelable. The
 * flag is stored in the parcel as a single byte.
 */
package com.peldetra.hexalitepa.data.caseinfomation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CaseValidateResponse  implements Parcelable {

    /**
     * A primitive boolean, so it reads false when the key is missing.
     */
    @SerializedName("isAllowWarning")
    public boolean isAllowWarning;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte 1 or 0 written here is the only value the Parcel constructor reads.
        dest.writeByte(this.isAllowWarning ? (byte) 1 : (byte) 0);
    }

    /**
     * The only constructor takes a Parcel, so the class has no no-arg constructor.
     */
    protected CaseValidateResponse(Parcel in) {
        this.isAllowWarning = in.readByte() != 0;
    }

    /**
     * The platform uses this CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<CaseValidateResponse> CREATOR = new Creator<CaseValidateResponse>() {
        @Override
        public CaseValidateResponse createFromParcel(Parcel source) {
            return new CaseValidateResponse(source);
        }

        @Override
        public CaseValidateResponse[] newArray(int size) {
            return new CaseValidateResponse[size];
        }
    };
}
