/*
 * Loads a driver's cases after login and passes the first case of the matching category to
 * CaseFileWriteTask, which then finishes login. retrieveCases runs the truck unassign request and
 * the case list request on an IO thread. Through LoginZipper it keeps only the case list, which is
 * delivered on the main thread. Success goes to onCasesRetrieved, and an error from either request
 * goes to onRetrieveError, which hides loading and shows a message.
 */
package com.peldetra.hexalitepa.ui.login;

import android.os.AsyncTask;
import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.api.TruckUnassignApi;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseStatus;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;
import com.peldetra.hexalitepa.vo.LoginSession;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class CaseRetrieveService implements CaseRetriever {

    private static final String TAG = "CaseRetrieveService";
    private CaseListService mCaseService;
    private TruckUnassignApi mTruckService;
    private LoginView mView;

    public CaseRetrieveService(LoginView view, TruckUnassignApi truckService, CaseListService service) {
        mView = view;
        mTruckService = truckService;
        mCaseService = service;
    }

    @Override
    public void retrieveCases(final LoginSession session) {
        mView.setProgressMessageRes(R.string.msg_retrieve_cases);
        final String loginName = AppPreferences.getLoginDisplayName(mView.getContext());
        // zip emits only after both requests have emitted, so the case list is never processed
        // before the unassign call returns; an error from either request ends the stream in
        // onError.
        Observable.zip(
                mTruckService.unassignTruck(loginName),
                mCaseService.getCasesObservable(loginName),
                LoginZipper.INSTANCE
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<CaseCategory>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<CaseCategory> caseCategoryApiResponse) {
                        CaseRetrieveService.this.onCasesRetrieved(caseCategoryApiResponse, session);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CaseRetrieveService.this.onRetrieveError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    public void stopLoading() {
        IncidentCaseHelper.clearIncidentCase(mView.getContext());
    }


    /**
     * For an HTTP error, the message comes from the error body parsed as ErrorResponse; if that
     * parse throws, the parse exception's message is shown instead. Any other throwable shows its
     * own message.
     */
    public void onRetrieveError(Throwable error) {
        mView.hideLoading();
        if (error instanceof HttpException) {
            ResponseBody body = ((HttpException) error).response().errorBody();
            try {
                ErrorResponse rsp = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, body);
                mView.showError(rsp.getMessage());
            } catch (Exception e) {
                mView.showError(e.getMessage());
                Log.e(TAG, "onRetrieveCasesFailed", e);
            }
        } else {
            mView.showError(error.getMessage());
        }
    }

    public void onCasesRetrieved(ApiResponse<CaseCategory> response, final LoginSession session) {
        // The helper's clear step runs before the new case file write starts.
        stopLoading();
        List<CaseResponse> caseResponses = null;
        // Takes the first category whose code matches ON_PROCESS ignoring case and whose list is
        // non-empty. For example, given a matching but empty category followed by a matching one
        // with three cases, the second is chosen.
        for (CaseCategory cat : response.getData()) {
            if (cat.getCategoryCode().equalsIgnoreCase(CaseStatus.ON_PROCESS.toString())
                    && !cat.getAssistanceCaseList().isEmpty()) {
                caseResponses = cat.getAssistanceCaseList();
                break;
            }
        }

        IncidentCaseVOList incidentCases = new IncidentCaseVOList();
        AsyncTask<IncidentCaseVOList, Void, String> writeIncidentTask = new CaseFileWriteTask(mView);
        if (caseResponses != null && caseResponses.size() > 0) {
            // Only the first case of the chosen list is converted and saved.
            incidentCases.add(CaseViewModelTransform.toIncidentCaseVO(caseResponses.get(0)));
        }
        // The task runs even with an empty list, so login still completes when no category
        // matched.
        writeIncidentTask.execute(incidentCases);
    }
}
