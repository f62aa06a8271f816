/*
 * Its names are matched against category codes ignoring case.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

public enum CaseStatus {
    PENDING_TO_START, NEW_REQUEST, ON_PROCESS,COMPLETED_PENDING_MEDIA_UPLOAD,
    CANCELLED, CANCELLED_PENDING_MEDIA_UPLOAD
}
