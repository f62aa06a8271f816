/*
 * Saves the login's incident cases in the background, then finishes login on the main thread.
 */
package com.peldetra.hexalitepa.ui.login;

import android.os.AsyncTask;
import android.util.Log;

import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;

public class CaseFileWriteTask extends AsyncTask<IncidentCaseVOList, Void, String> {

    private static final String TAG = "WriteCaseFileAsync";

    private LoginView mView;

    public CaseFileWriteTask(LoginView view) {
        mView = view;
    }

    @Override
    protected String doInBackground(IncidentCaseVOList... lists) {
        // Only the first argument is read; a null or empty list saves nothing but still completes
        // login.
        IncidentCaseVOList voList = lists[0];
        if (voList != null && voList.size() > 0) {
            for (IncidentCaseVO vo : voList) {
                try {
                    IncidentCaseHelper.saveIncidentCase(mView.getContext(), vo);
                } catch (Exception e) {
                    // A failed save is logged and tracked, and the loop moves on to the next case.
                    Log.e(TAG, "doInBackground: ", e);
                    AnalyticsTracker.trackError(e);
                }
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mView.hideLoading();
        // Login success is reported whether or not each individual save succeeded.
        mView.onLoginSuccess();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation hides loading without reporting login success.
        mView.hideLoading();
    }
}
