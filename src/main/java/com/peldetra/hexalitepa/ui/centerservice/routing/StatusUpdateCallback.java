/*
 * Single entry point for a case status update; the presenter checks upload data and may advance
 * the status only when allowAdvance is true.
 */
package com.peldetra.hexalitepa.ui.centerservice.routing;

import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public interface StatusUpdateCallback {
    void updateStatus(boolean allowAdvance, IncidentCaseVO caseInformation,
                      CaseInformation caseDetail);
}
