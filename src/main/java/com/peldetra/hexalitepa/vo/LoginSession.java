/*
 * Holds a login response mapped by Gson: the access token with its lifetime in seconds and its
 * type, the signed-in user, policy version numbers and a document popup flag. It is Serializable,
 * so a whole session can be stored or passed along. computeTokenExpiry turns the relative lifetime
 * into absolute dates. It should run when the session is received, because it stamps the current
 * clock as the login time.
 */
package com.peldetra.hexalitepa.vo;

import android.util.Log;

import com.peldetra.hexalitepa.api.AuthType;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class   LoginSession extends BaseValueObject implements Serializable {

    private String refresh_token;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private long expireIn;

    @SerializedName("token_type")
    private AuthType tokenType;

    @SerializedName("oAuth2User")
    private OAuth2User oAuth2User;

    @SerializedName("userAcceptPolicy")
    private int userAcceptedPolicyVersion;

    @SerializedName("policyVersion")
    private int policyVersion;

    @SerializedName("showDocumentPopup")
    private boolean showDocumentPopup;

    private Date expireInDate;
    private Date loginTime;
    private String scope;

    /**
     * Example: expireIn 3600 and a call at 10:00:00 give loginTime 10:00:00 and expireInDate
     * 11:00:00. On any exception, both dates keep their previous values.
     */
    public void computeTokenExpiry() {
        try {
            Calendar cal = Calendar.getInstance();
            loginTime = cal.getTime();
            cal.add(Calendar.SECOND, (int)expireIn);
            expireInDate = cal.getTime();
        } catch (Exception ex) {
            Log.e(BaseValueObject.TAG, "computeTokenLife: ", ex);
            AnalyticsTracker.trackError(ex);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpireInDate() {
        return expireInDate;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isShowDocumentPopup() {
        return showDocumentPopup;
    }

    public AuthType getTokenType() {
        return tokenType;
    }

    public int getUserAcceptedPolicyVersion() {
        return userAcceptedPolicyVersion;
    }

    /**
     * Returns -1 when no user object was mapped.
     */
    public long getUserId() {
        return oAuth2User != null ? oAuth2User.getId() : -1;
    }
    public OAuth2User getOAuth2User(){ return oAuth2User; }

    public void setShowDocumentPopup(boolean showDocumentPopup) {
        this.showDocumentPopup = showDocumentPopup;
    }
}
