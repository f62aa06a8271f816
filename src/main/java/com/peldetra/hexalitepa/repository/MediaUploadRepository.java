/*
 * Declares upload-state operations on stored case records: fetch a case, mark media uploaded,
 * cancel a case, and check group request statuses.
 */
package com.peldetra.hexalitepa.repository;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;

import java.util.List;

public interface MediaUploadRepository {

    CaseUpload getCase(String caseId);

    void markMediaUploaded(String mediaId);

    void cancelCase(String caseId);

    boolean hasRequestStatus(String caseId, RequestStatus requestStatus);

    String findCancelledCaseId(List<String> caseIdList);

}
