package com.peldetra.hexalitepa.ui.home;

import android.content.Context;
import android.os.Bundle;

import com.peldetra.hexalitepa.data.CaseStatus;

public interface HomeView {
    void showProgressDialog();

    void hideProgressDialog();

    void openCaseUi(CaseStatus status, int caseId);

    void openCenterService(Bundle bundle);

    void showError(String text);

    void showCaseCancelled(String caseId, int cancelledCaseId);

    Context getContext();
}
