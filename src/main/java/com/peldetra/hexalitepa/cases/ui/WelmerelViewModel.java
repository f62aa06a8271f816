/*
 * Exposes three LiveData values for the screen: a loading flag, the fetched inspection status and
 * the result of completing a cancelled case. fetchWelmerelStatus goes through the repository as an
 * Rx stream, while completeCancelledCase builds a CaseUpdateRequest from the last known location
 * and sends it as a Retrofit call. Both requests share the one loading flag, and each sets it true
 * when it starts and false when it ends. onCleared disposes the Rx work and cancels the stored
 * Retrofit call.
 */
package com.peldetra.hexalitepa.cases.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.repository.AuthorizationRepository;
import app.welmerel.response.InspectionStatus;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.status.CaseStatusApi;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.caseDetail.update.GeoPoint;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.vo.CaseStatusVO;

import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State of the category photo screen that comes from the server: the case's WELMEREL inspection
 * status and the completion of a cancelled case.
 */
public class WelmerelViewModel extends ViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<InspectionStatus> welmerelStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> serviceOverResult = new MutableLiveData<>();

    private final AuthorizationRepository repository = new AuthorizationRepository();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the most recent completion call, so a second completeCancelledCase replaces it
     * and onCleared cancels just that one.
     */
    private Call<CaseStatusVO> completeCall;

    /**
     * True while a request of this model runs.
     */
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * The case's inspection status; null when it could not be fetched.
     */
    public LiveData<InspectionStatus> getWelmerelStatus() {
        return welmerelStatus;
    }

    /**
     * Whether completing the cancelled case succeeded.
     */
    public LiveData<Boolean> getServiceOverResult() {
        return serviceOverResult;
    }

    /**
     * GET driver/welmerel/{caseId}; the result arrives on the main thread.
     */
    public void fetchWelmerelStatus(String authorization, int caseId) {
        // setValue must run on the main thread, so this method must be called from there.
        loading.setValue(true);
        // Added to disposables so that onCleared can stop it; the work runs on the io scheduler
        // and results come back on the main thread, where setValue is allowed.
        disposables.add(repository.getPendingAnswers(authorization, caseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loading.setValue(false);
                    welmerelStatus.setValue(response.getStatus());
                }, error -> {
                    AnalyticsTracker.trackError(error);
                    loading.setValue(false);
                    // A null status tells observers that the fetch failed.
                    welmerelStatus.setValue(null);
                }));
    }

    /**
     * Closes a case cancelled by AGA once its cancellation photos are taken: the completion is sent
     * as not successful, from the last known position.
     */
    public void completeCancelledCase(String authorization, int caseId) {
        // The returned location is used without a null check, so a last position must be known
        // before this is called.
        AMapLocation location = ProviderLocationManager.getLastLocation();
        CaseUpdateRequest request = new CaseUpdateRequest();
        request.setCaseId(String.valueOf(caseId));
        request.setCaseSuccess(false);
        request.setCityName(location.getCity());
        request.setDistrictName(location.getDistrict());
        request.setDriverAddress(location.getAddress());
        request.setProvinceName(location.getProvince());
        request.setStatusDate(DateUtil.formatDateTime(new Date()));
        GeoPoint geoPoint = new GeoPoint();
        // Coordinates are sent as strings built by concatenation, so 31.2304 becomes "31.2304".
        geoPoint.setLatitude(location.getLatitude() + "");
        geoPoint.setLongitude(location.getLongitude() + "");
        request.setStatusLocation(geoPoint);

        loading.setValue(true);
        // Kept in completeCall so that onCleared can cancel it.
        completeCall = RestServiceFactory.create2(CaseStatusApi.class).completeCase(authorization, request);
        completeCall.enqueue(new Callback<CaseStatusVO>() {
            @Override
            public void onResponse(Call<CaseStatusVO> call, Response<CaseStatusVO> response) {
                loading.setValue(false);
                // True only for an HTTP status from 200 to 299; a 500 reply still arrives here and
                // yields false.
                serviceOverResult.setValue(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<CaseStatusVO> call, Throwable t) {
                AnalyticsTracker.trackError(t);
                loading.setValue(false);
                // A network or conversion failure gives the same false as an unsuccessful reply.
                serviceOverResult.setValue(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        if (completeCall != null) {
            completeCall.cancel();
        }
    }
}
