/*
 * When a broadcast arrives outside the valid period and assistance is active, this receiver asks
 * the server which cases still have pending media for the logged-in display name. For each
 * returned id, it either resumes that case's upload or submits the case. The server request is
 * asynchronous, so the per-case work runs later in the Retrofit callback, using the context
 * captured from onReceive. Failures of the call and exceptions while handling the response are
 * printed and sent to analytics.
 */
package com.peldetra.hexalitepa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.MediaUploadApi;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadPresenter;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class EvidenceUploadExpiredCaseReceiver extends BroadcastReceiver {

	private static final String TAG = "EvidenceCaseReceiver";
	/**
	 * Looks up locally stored upload cases by their id in string form.
	 */
	private MediaUploadRepository mMediaUploadRepository = new MediaUploadRepositoryImpl();

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Both conditions must hold to continue: the valid period has ended and assistance is
		// still active.
		if (HexaliteApplication.isWithinValidPeriod(context) || ! HexaliteApplication.hasActiveAssistance(context))
			return;

		AnalyticsTracker.trackEvent("method_called :: Expired cases' BroadcastReceiver called to start uploading their medias.");

		// Enqueued, so onReceive returns before any response arrives.
		RestServiceFactory.create2(MediaUploadApi.class).getPendingMediaUploads(AppPreferences.getLoginDisplayName(context)).enqueue(new Callback<List<Integer>>() {
			@Override
			public void onResponse(Call<List<Integer>> call, Response<List<Integer>> response) {
				// Any exception in handling the response is caught here, for example a successful
				// response whose body is null, which throws at the size check.
				try {
					// Unsuccessful responses are dropped without logging or tracking.
					if (response.isSuccessful()) {

						List<Integer> pendingCaseIds = response.body();
						uploadExpiredCaseMedia(context, pendingCaseIds);

					}
				} catch (Exception e) {
					e.printStackTrace();
					AnalyticsTracker.trackError(e);
				}
			}

			@Override
			public void onFailure(Call<List<Integer>> call, Throwable t) {
				t.printStackTrace();
				AnalyticsTracker.trackError(t);
			}
		});

	}


	private void uploadExpiredCaseMedia(Context context, List<Integer> expiredCaseIds) {

		Log.d(TAG, "runPendingEvidenceUpload on expired cases: " + expiredCaseIds);

		// An empty id list does nothing.
		if (expiredCaseIds.size() > 0) {
			for (Integer caseId : expiredCaseIds) {
				CaseUpload _case = mMediaUploadRepository.getCase(String.valueOf(caseId));
				// A stored case whose upload is not complete is uploaded; otherwise the case is
				// reported as done.
				if (_case != null && !_case.realmGet$uploadCompleted()) {
					// Each case gets its own presenter, built from the same id string used for the
					// lookup.
					MediaUploadPresenter mediaUploadPresenter = new MediaUploadPresenter(context, String.valueOf(caseId));
					mediaUploadPresenter.syncTimeAndUpload();
				} else {
					MediaUploadPresenter mediaUploadPresenter = new MediaUploadPresenter(context, String.valueOf(caseId));
					mediaUploadPresenter.submitCase();
				}
			}
		}
	}


}
