/*
 * Collects the fields of a photo upload request and flattens them into string key-value maps.
 * toMap covers the case and photo fields plus a status date stamped at call time.
 * toMapWithLocation builds on that map by adding device and document coordinates and the capture
 * time.
 */
package com.peldetra.hexalitepa.ui.mediacapture;

import com.peldetra.hexalitepa.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PhotoUploadParams {
    private String caseId;
    private String caseStatus;
    private String description;
    private String imageKey;
    private String photoId;

    public String getPhotoId() {
        return photoId;
    }

    public Map<String, String> toMap() {
        // A new map is built on each call, and unset fields go in as null values, which HashMap
        // accepts.
        Map<String, String> params = new HashMap<>();

            params.put("photoId", this.photoId);
            params.put("imageKey", this.imageKey);
            params.put("caseId", this.caseId);
            params.put("caseStatus", this.caseStatus);
            params.put("description", this.description);
            // The status date is the current time when toMap runs, so two calls a moment apart can
            // produce different values.
            params.put("statusDate",DateUtil.formatDate(Calendar.getInstance().getTime()));

        return params;
    }

    public Map<String, String> toMapWithLocation(String latitude, String longitude, String docLatitude, String docLongitude, String timeTaken) {
        // Starts from toMap, so the result holds eleven keys: the six from toMap plus five
        // location keys.
        Map<String, String> params = toMap();

            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("docLatitude", docLatitude);
            params.put("docLongitude", docLongitude);
            // The capture time is sent under the docDate key, not under a key named after
            // timeTaken.
            params.put("docDate", timeTaken);

        return params;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCaseStatus(String caseStatus) {
        this.caseStatus = caseStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
