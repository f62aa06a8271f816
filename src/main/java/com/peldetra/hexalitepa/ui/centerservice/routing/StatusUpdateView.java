/*
 * Screen operations the status update presenter drives: showing loading, navigating to a status
 * screen, refreshing the shown case, and showing a status message.
 */
package com.peldetra.hexalitepa.ui.centerservice.routing;

import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

public interface StatusUpdateView {
    void showLoading();
    void navigateToStatus(ServiceStatus status,
                          CaseInformation caseInformation);
    void refreshCase(IncidentCaseVO incidentCase);
    void showStatusMessage(CaseStatus status);
}
