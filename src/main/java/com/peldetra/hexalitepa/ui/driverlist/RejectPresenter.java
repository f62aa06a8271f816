package com.peldetra.hexalitepa.ui.driverlist;

public interface RejectPresenter {
    /**
     * Reject a case.
     *
     * @param caseId   id of rejected case
     */
    void rejectCase(int caseId, String userName);

    /**
     * Disconnect and cleanup resources
     */
    void close();
}
