/*
 * Sends a complete-case request through CaseStatusApi and reports back to the screen only by
 * hiding its progress indicator, while results are printed to standard output. The view is set in
 * the constructor and nulled by clear, so both callbacks check it before use.
 */
package com.peldetra.hexalitepa.ui.qadebug;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.status.CaseStatusApi;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.CaseStatusVO;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DebugPresenter implements DebugActions {

    private DebugView view;
    private CaseStatusApi restService = RestServiceFactory.create2(CaseStatusApi.class);


    DebugPresenter(DebugView view) {
        this.view = view;
    }


    @Override
    public void clear() {
        view = null;
    }

    @Override
    public void completeCase(String caseId) {
        System.out.println("caseId = " + caseId);
        CaseUpdateRequest request = new CaseUpdateRequest();
        request.setCaseId(caseId);
        // The stored login display name is passed as the token argument. The call is enqueued, so
        // its callbacks can arrive after clear has run.
        restService.completeCase(AppPreferences.getLoginDisplayName(HexaliteApplication.getAppContext()), request).enqueue(new Callback<CaseStatusVO>() {
            @Override
            public void onFailure(Call<CaseStatusVO> call, Throwable t) {
                System.out.println("DebugPresenter.onFailure >>");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onResponse(Call<CaseStatusVO> call, Response<CaseStatusVO> response) {
                System.out.println("DebugPresenter.onResponse >>");
                // Progress is hidden before the status is checked, so it closes on both success
                // and error responses.
                if (view != null) {
                    view.hideProgress();
                }
                if (response.isSuccessful()) {
                    System.out.println("DebugPresenter.onResponse success");
                } else {
                    // Reading the error body can throw IOException, which is only printed.
                    try{
                        System.out.println("DebugPresenter.onResponse error: " + response.errorBody().string());
                    }catch(IOException ioe){
                        ioe.printStackTrace();
                    }

                }
            }
        });
    }

}
