/*
 * Shows the privacy policy page in a WebView with accept and decline controls, as a step between
 * login and the main screen. Accept stays disabled until the checkbox is ticked. On API 23 and
 * above, the accept bar is shown or hidden from the scroll position. Accepting sends the user id
 * and policy version from the launch intent. On success a driver continues into case retrieval,
 * and a dispatcher reports acceptance and goes to ContentActivity. Declining resets the service
 * state and goes back. The class also acts as the LoginView for the case retriever, and
 * onLoginSuccess moves on to the profile step.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.TruckUnassignApi;
import com.peldetra.hexalitepa.data.CaseFinishRequest;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.ui.login.CaseRetriever;
import com.peldetra.hexalitepa.ui.login.CaseRetrieveService;
import com.peldetra.hexalitepa.ui.login.LoginView;
import com.peldetra.hexalitepa.ui.login.PolicyAcceptRequest;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.vo.LoginSession;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyActivity extends BaseActivity implements LoginView {
    private static final String TAG = "PrivacyPolicyActivity";
    /**
     * A new dialog is created on each showLoading, and hideLoading dismisses only the latest one.
     */
    private ProgressDialog mProgressDialog;
    private Button acceptButton;

    private CaseRetriever caseRetrieveService;
    /**
     * Read from the "TEST_BUNDLE" extra. proceedAfterLogin reads its OAuth2 user, so this must be
     * present by the time accept succeeds.
     */
    private LoginSession loginResultVO;
    private DriverService authenticationService;
    private Button declineButton;
    private LinearLayout acceptView;
    private CheckBox policyCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The retriever gets this activity as its view, so its outcome comes back through the
        // LoginView methods below.
        caseRetrieveService = new CaseRetrieveService(this, RestServiceFactory.create2(TruckUnassignApi.class), RestServiceFactory.create2(CaseListService.class));
        authenticationService = RestServiceFactory.create2(DriverService.class);
        loginResultVO = ((LoginSession) getIntent().getSerializableExtra("TEST_BUNDLE"));
        ProgressBar progressBar = findViewById(R.id.progressBar2);
        policyCheckBox = findViewById(R.id.acceptPolicy);
        acceptButton = findViewById(R.id.accept);
        declineButton = findViewById(R.id.decline);
        acceptView = findViewById(R.id.accept_view);
        // Starts disabled with the grey background unless the checkbox is already checked, and the
        // listener below keeps the two in sync.
        if (!policyCheckBox.isChecked()) {
            acceptButton.setEnabled(false);
            acceptButton.setBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color_disabled));
        }
        policyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    acceptButton.setEnabled(true);
                    acceptButton.setBackgroundResource(R.drawable.button_background);
                } else {
                    acceptButton.setEnabled(false);
                    acceptButton.setBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color_disabled));
                }
            }
        });

        WebView webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is made visible only from INVISIBLE. Once set to GONE at 100, this check
                // no longer brings it back.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.INVISIBLE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        // The policy address comes from the environment loaded for this context.
        webView.loadUrl(Environment.getPrivacyUrl(Environment.loadDefault(this).toString()));
        PolicyAcceptRequest request = new PolicyAcceptRequest();
        // Both values fall back to -1 when the intent has no extras or the key is missing.
        request.setUserId(getIntent().getExtras() != null ? getIntent().getLongExtra("USER_ID", -1) : -1l);
        request.setAcceptedPolicyVersion(getIntent().getExtras() != null ? getIntent().getIntExtra("POLICY_VERSION", -1) : -1);

        // setOnScrollChangeListener exists only from API 23. Below that, nothing here changes the
        // accept bar's visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener((View.OnScrollChangeListener) (view, i, i1, i2, i3) -> onWebScrollChanged(webView, view, i, i1, i2, i3));
        }

        acceptButton.setOnClickListener((v) -> onAcceptClicked(request, v));
        declineButton.setOnClickListener((v) -> onDeclineClicked(v));
    }

    /**
     * Shows the progress dialog and posts the request under the login display name. A 2xx response
     * continues via proceedAfterLogin. A network failure or a non-2xx response hides the dialog
     * and shows an error, leaving the user on this screen to retry.
     */
    private void onAcceptClicked(PolicyAcceptRequest request, View view) {
        showLoading();
        AnalyticsTracker.trackEvent("button_clicked :: GDPR ACCEPT button clicked.");

        Call<ResponseBody> responseCall = authenticationService.acceptPolicy(AppPreferences.getLoginDisplayName(PrivacyPolicyActivity.this), request);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                AnalyticsTracker.trackEvent("method_called :: GDPR Accept method returned an err on onFailure!");
                hideLoading();
                MessageDialog.showMessage(getContext(), MessageDialog.MessageType.ERROR, getString(R.string.error_accepting_policy));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    AnalyticsTracker.trackEvent("method_called :: GDPR Accept method returned successfully.");
                    // The dialog stays up here. navigateToContent hides it on the dispatcher path.
                    proceedAfterLogin();
                } else {
                    AnalyticsTracker.trackEvent("method_called :: GDPR Accept method returned an err on onResponse!");
                    hideLoading();
                    MessageDialog.showMessage(getContext(), MessageDialog.MessageType.ERROR, getString(R.string.error_accepting_policy));
                }
            }
        });
    }

    /**
     * Clears the service state before leaving, so declining does not keep the login.
     */
    private void onDeclineClicked(View v) {
        AnalyticsTracker.trackEvent("button_clicked :: GDPR REFUSE button clicked.");
        IncidentCaseUtils.resetServiceState(this);
        onBackPressed();
    }

    /**
     * Fire-and-forget report with an empty finish request. Both callbacks ignore the result, and
     * errors while building the call are only printed.
     */
    private void reportPolicyAccepted() {
        try {
            DriverRemoteApi driverRemoteApi = RestServiceFactory.create2(DriverRemoteApi.class);
            CaseFinishRequest caseFinish = new CaseFinishRequest(null, null);
            Call<ResponseBody> driverRequest = driverRemoteApi.reportPolicy(AppPreferences.getLoginDisplayName(getContext()), caseFinish);
            driverRequest.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Compares the bottom of the visible area with the content height in pixels. Content height
     * times density, minus 10, gives the reveal threshold. Example: content 3000 at density 2
     * gives 5990. With a 1000 px view, the bar shows at scrollY 4990 or more and hides below
     * scrollY 1990. In between it keeps its last state.
     */
    private void onWebScrollChanged(WebView webView, View view, int i, int i1, int i2, int i3) {
        int densityHeight = (int) Math.floor((webView.getContentHeight() * webView.getResources().getDisplayMetrics().density));
        densityHeight = densityHeight - 10;
        int webViewMeasuredHeight = webView.getMeasuredHeight();
        Log.e(TAG, "webview scrollY: " + (webView.getScrollY() + webViewMeasuredHeight));
        Log.e(TAG, "density height: " + densityHeight);
        if (((webView.getScrollY() + webViewMeasuredHeight) >= densityHeight)) {
            showMenu(acceptView);
            Log.e(TAG, "DOWN ");

        }
        if (( webView.getScrollY () + webViewMeasuredHeight < (densityHeight - 3000)) ) {
            hideView(acceptView);
            Log.e(TAG, "UP ");
        }
    }

    /**
     * Drivers go through case retrieval, whose result arrives via the LoginView callbacks.
     * Dispatchers skip it. A user who is neither stays on this screen with the dialog showing.
     */
    public void proceedAfterLogin() {
        if (loginResultVO.getOAuth2User().isDriver()) {
            caseRetrieveService.retrieveCases(loginResultVO);
        } else if (loginResultVO.getOAuth2User().isDispatcher()) {
            reportPolicyAccepted();
            navigateToContent();
        }
    }

    @Override
    public void navigateToContent() {
        Intent intent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP with NEW_TASK drops screens above an existing ContentActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        applyForwardTransition();
        hideLoading();
        finish();
    }

    @Override
    public void hideLoading() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // BaseActivity skips the back action while finishing. This override still applies the back
        // transition and finishes.
        super.onBackPressed();
        applyBackTransition();
        finish();
    }

    @Override
    public void showLoading() {
        mProgressDialog = ProgressDialogUtility.createProgressDialogById(getContext(), R.string.authenticating);
        mProgressDialog.show();
    }

    @Override
    public void setProgressMessageRes(int i) {
    }

    @Override
    public void showAlertRes(int i) {
    }

    @Override
    public void showBetaDialog(String s, String s1) {
    }

    @Override
    public void showError(String s) {
    }

    @Override
    public void showErrorRes(int i) {
    }

    public void showMenu(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the profile step without credentials and marks it as not opened from the push center.
     */
    @Override
    public void onLoginSuccess() {
        ProfileStepActivity.startProfileStep(this, null, null, false);
        finish();
    }

    @Override
    public void openChangePassword() {

    }

    @Override
    public void openPrivacyPolicy(Bundle bundle, LoginSession request) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
