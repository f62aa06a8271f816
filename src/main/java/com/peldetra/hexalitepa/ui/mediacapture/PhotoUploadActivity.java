/*
 * Declares the intent extra keys for passing a photo type, case id, phone numbers and an incident
 * case object to this activity.
 */
package com.peldetra.hexalitepa.ui.mediacapture;

import com.peldetra.hexalitepa.baseui.BaseActivity;

public class PhotoUploadActivity  extends BaseActivity {
    public static final String EXTRA_PHOTO_TYPE = "photoType";
    public static final String EXTRA_CASE_ID = "caseId";
    public static final String EXTRA_PHONE_NUMBERS = "phoneNumbers";
    public static final String EXTRA_INCIDENT_CASE_VO = "incidentCaseVO";
}
