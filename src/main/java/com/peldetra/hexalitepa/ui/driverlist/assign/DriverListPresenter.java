/*
 * Declares the actions DriverListFragment asks of its presenter: loading drivers or cases,
 * assigning, reassigning or completing with a driver, and closing. The fragment passes the login
 * display name wherever a token is asked for.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

public interface DriverListPresenter {

    void completingCase(String token, int incidentId, DriverViewModel driverViewModel);

    void loadCaseList(String token, CaseListService caseListService);

    void close();

    void assignDriver(String token, int incidentId, DriverViewModel driverViewModel);

    /**
     * Unlike the other methods, this one takes the incident id before the token.
     */
    void loadDriverList(int incidentId, String token);

    void reassignDriver(String token, int incidentId, DriverViewModel driverViewModel);
}
