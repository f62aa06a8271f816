/*
 * Home screen fragment that, on every resume, reconciles the provider's status with the locally
 * stored incident cases and the persisted "isDriverOnBreak" flag, then pushes that status and a
 * location through ServiceProxy. initViews runs from onViewCreated and builds the REST clients and
 * the break switch, and onResume relies on those fields and on sharedPreferences set in
 * createContentView. The break switch listener sends the toggled status to the server and flips
 * the stored flag only after a successful response, putting the switch back otherwise. When the
 * session asks for it, a terms dialog lists the server's policy documents and gathers their ids
 * into a PolicyAcceptance. Its accept and refuse handlers submit that object.
 */
package com.peldetra.hexalitepa.baseui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.BR;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.DriverStatusApi;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.contact.NewContactFragment;
import com.peldetra.hexalitepa.ui.login.DocumentInfo;
import com.peldetra.hexalitepa.ui.login.PolicyAcceptance;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DriverDialogs;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeContentFragment extends BaseFragment {

    private static final String TAG = "HomeContentFragment";
    private TextView versionLabel;
    private ImageView brandLogo;

    private GestureDetector gestureDetector;
    private TextView onBreakToggleLabel;
    /**
     * Set by updateProviderStatus when an active incident case is found, and read by
     * applyAvailabilityStatus in the same onResume pass, so syncCaseLocation must run before that
     * method.
     */
    private boolean onCase;
    /**
     * Reloaded from AppPreferences on each updateProviderStatus call and passed to
     * ServiceProxy.updateProvider, so it is null until the first resume.
     */
    private ProviderProfileVO providerProfileVO;
    /**
     * Default preferences holding the "isDriverOnBreak" flag that decides break status here and in
     * the switch listener; assigned in createContentView.
     */
    private SharedPreferences sharedPreferences;
    private Switch onBreakToggle;
    /**
     * Both REST clients are built in initViews; the listener and the terms methods use them
     * without null checks.
     */
    DriverStatusApi dutyStatusApi;
    DriverService termsApi;
    /**
     * Rebuilt by each fetchTermsAndConditions call and then filled with document ids; the accept
     * and refuse handlers set the user's choice on it and submit it.
     */
    private PolicyAcceptance termsAndConditionsServerResponseModel;
    /**
     * Session read in initViews; its showDocumentPopup flag decides whether the terms dialog
     * opens, and it is cleared after a successful submission.
     */
    private LoginSession loggedInUserObject;

    /**
     * Kept as a field so the callbacks can detach and re-attach this same instance around a
     * programmatic setChecked.
     */
    private BreakToggleListener myDummySwitchCheckedChangedListener;

    /**
     * Runs from onViewCreated, so onBreakToggle and onBreakToggleLabel exist before the first
     * onResume uses them. With no stored session nothing is checked and the break controls stay
     * visible.
     */
    private void initViews(View root) {
        Log.d(TAG, "initial called");
        onBackVisibilityChanged(true);

        myDummySwitchCheckedChangedListener = new BreakToggleListener();
        dutyStatusApi = RestServiceFactory.create2(DriverStatusApi.class);
        termsApi = RestServiceFactory.create2(DriverService.class);
        brandLogo = root.findViewById(R.id.imv_home_logo_brand);
        onBreakToggleLabel = root.findViewById(R.id.home_screen_break_toggle_text);
        onBreakToggle = root.findViewById(R.id.home_screen_break_toggle);
        onBreakToggle.setOnCheckedChangeListener(myDummySwitchCheckedChangedListener);

        versionLabel = root.findViewById(R.id.home_screen_version_text);
        versionLabel.setText(buildVersionText());

        loggedInUserObject = AppPreferences.getLoginInfo(getHostActivity());

        if (loggedInUserObject != null) {
            if (loggedInUserObject.getOAuth2User() != null) {
                // Only driver users keep the break switch and its label; every other user type has
                // both hidden.
                if (!loggedInUserObject.getOAuth2User().isDriver()) {
                    onBreakToggle.setVisibility(View.GONE);
                    onBreakToggleLabel.setVisibility(View.GONE);
                }
            }
            else {
                // The message is the unexpected_error text with "401" appended; the finish is
                // guarded because the fragment may be detached before the dialog is dismissed.
                MessageDialog.showCommonMessage(getHostActivity(), MessageDialog.MessageType.INFO, getString(R.string.unexpected_error) + "401", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getHostActivity() != null) {
                            getHostActivity().finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Accept action of the terms dialog: marks the model that fetchTermsAndConditions built, so
     * the request carries the document ids gathered there, then closes the dialog.
     */
    private void onTermsAccepted(View v) {
        termsAndConditionsServerResponseModel.setUserAccepted(true);
        submitTermsResponse();
        DriverDialogs.dismissDialog();
        AnalyticsTracker.trackEvent("method_called :: T&C ACCEPT button clicked!");
    }


    /**
     * Refusal is also submitted, with accepted false; submitTermsResponse clears the popup flag on
     * any successful response, so a refusal stops the dialog from returning just as an acceptance
     * does.
     */
    private void onTermsRefused(View v) {
        termsAndConditionsServerResponseModel.setUserAccepted(false);
        submitTermsResponse();
        DriverDialogs.dismissDialog();

        AnalyticsTracker.trackEvent("method_called :: T&C REFUSE button clicked!");
    }

    /**
     * Produces "<version label> <versionName>" and, for any stored environment other than PROD, a
     * second line with the environment text stripped of braces, upper-cased and followed by "
     * Environment". For example, an environment whose toString is "{qa}" gives the second line "QA
     * Environment". Any exception, such as a null context or a missing package entry, yields an
     * empty label.
     */
    private String buildVersionText() {
        try {
            String versionName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;

            Environment env = AppPreferences.getEnvironment(getContext());
            String envStr = null;

            if(env != null) {
                envStr = env.toString();
            }

            // The compare ignores case, and a null environment falls through to the one-line form.
            if(envStr != null && !Environment.EnvironmentConfig.PROD.toString().equalsIgnoreCase(envStr)) {
                return String.format(getString(R.string.version) + " %s\n%s", versionName, envStr.replaceAll("[{}]", "").toUpperCase() + " Environment");
            }

            return String.format(getString(R.string.version) + " %s", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostStatusStart() {

    }

    @Override
    protected void onPostStatusComplete(boolean success, String message) {

    }

    // Private Methods
    private void syncCaseLocation() {
        // Refreshes providerProfileVO and onCase, then pushes the active case's breakdown point;
        // with no active case no location is sent.
        IncidentCaseVO incCaseVO = updateProviderStatus();
        pushCaseLocation(incCaseVO);
    }

    /**
     * Picks the status from two inputs, the stored break flag and onCase, and returns the label
     * text. On break it returns on_break_label and unchecks the switch; otherwise it returns the
     * argument unchanged. An active case always wins for the reported status. Flag true with
     * onCase false gives ON_BREAK and on_break_label. Flag false with onCase true gives ON_CASE
     * and the caller's on_break_label_on text.
     */
    private String applyAvailabilityStatus(String stringResourceAvailability) {
        if (sharedPreferences.getBoolean("isDriverOnBreak", false) == true) {
            stringResourceAvailability = getString(R.string.on_break_label);
            // When a case is also active, this ON_BREAK is replaced by ON_CASE a few lines below,
            // though the break label is still returned.
            ProviderLocationService.setDriverStatus(DriverStatus.ON_BREAK);
            // An unchecked switch means on break. The listener ignores this programmatic change
            // because the switch is not pressed.
            onBreakToggle.setChecked(false);
            if (onCase == true) {
                ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
                ServiceProxy.updateProvider(getHostActivity(), providerProfileVO, DriverStatus.ON_CASE);
            } else {
                ServiceProxy.updateProvider(getHostActivity(), providerProfileVO, DriverStatus.ON_BREAK);
            }
        } else {
            if (onCase == true) {
                ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
                ServiceProxy.updateProvider(getHostActivity(), providerProfileVO, DriverStatus.ON_CASE);
            } else {
                ProviderLocationService.setDriverStatus(DriverStatus.AVAILABLE);
                ServiceProxy.updateProvider(getHostActivity(), providerProfileVO, DriverStatus.AVAILABLE);
            }
        }
        return stringResourceAvailability;
    }

    /**
     * Called on every resume, and does nothing unless the session's showDocumentPopup flag is set.
     * It opens the dialog in a progress state with accept and refuse buttons wired to this
     * fragment. It then fills the dialog with the documents returned for the login name.
     */
    private void fetchTermsAndConditions() {
        termsAndConditionsServerResponseModel = new PolicyAcceptance();

        if (loggedInUserObject != null) {
            boolean passedData = loggedInUserObject.isShowDocumentPopup();
            if (passedData) {
                // The dialog is shown before the request starts, so the buttons exist while the
                // list loads; onStop dismisses it.
                DriverDialogs.showProgressDialog(getHostActivity(), getString(R.string.fetching_current_terms), null, getString(R.string.accept_cap), getString(R.string.refuse_cap)
                        , this::onTermsAccepted, this::onTermsRefused);
                termsApi.getDocuments(AppPreferences.getLoginDisplayName(getContext())).enqueue(new Callback<List<DocumentInfo>>() {
                    @Override
                    public void onResponse(Call<List<DocumentInfo>> call, Response<List<DocumentInfo>> response) {
                        if (response.isSuccessful()) {
                            // An empty list still leaves the dialog open with a not-found message
                            // and an empty id list, so the user can still answer.
                            if (response.body().size() > 0) {
                                List<DocumentInfo> docList = response.body();
                                List<Integer> idList = new ArrayList<>();
                                for (DocumentInfo document : docList) {
                                    // Each document becomes an HTML anchor whose target is its URL
                                    // and whose text is its name, and its id goes into the list
                                    // that is submitted.
                                    DriverDialogs.addDialogMessage(getContext(), Html.fromHtml("<a href=\"" + document.getDocumentUrl() + "\">" + document.getDocumentName() + "</a>"));
                                    idList.add(document.getId());
                                }
                                termsAndConditionsServerResponseModel.setDocumentIdList(idList);
                                DriverDialogs.hideProgressBar();
                            }
                            else {
                                termsAndConditionsServerResponseModel.setDocumentIdList(new ArrayList<>());
                                if (isAdded()) {
                                    DriverDialogs.setDialogMessage(getString(R.string.document_not_found));
                                }
                                DriverDialogs.hideProgressBar();
                            }
                        } else {
                            // An error response closes the dialog without touching the popup flag,
                            // so the next resume fetches again.
                            DriverDialogs.dismissDialog();
                            if (getHostActivity() != null) {
                                SnackbarHelper.showSnackbar(getHostActivity(), getString(R.string.document_not_found), SnackbarHelper.SnackbarType.ALERT);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<List<DocumentInfo>> call, Throwable t) {
                        // A transport failure also closes the dialog and leaves the flag set, so
                        // the documents are requested again on the next resume.
                        DriverDialogs.dismissDialog();
                        MessageDialog.showMessageRes(getContext(), MessageDialog.MessageType.ERROR, R.string.connection_error);
                    }
                });
            }

        }
    }

    /**
     * A null case sends nothing. Without a breakdown location, the GPS-provider Location keeps its
     * default 0,0 coordinates and is still pushed.
     */
    private void pushCaseLocation(IncidentCaseVO incCaseVO) {
        if (incCaseVO != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            if (incCaseVO.getBreakdownLocationActualVO() != null) {
                location.setLatitude(incCaseVO.getBreakdownLocationActualVO().getLatitude());
                location.setLongitude(incCaseVO.getBreakdownLocationActualVO().getLongitude());
            }
            ServiceProxy.pushLocation(getHostActivity(), location);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Loads the provider profile and the stored incident cases and configures ServiceProxy to
     * match. With an active case it sets onCase, the case and ON_CASE, then refreshes the service.
     * Otherwise it refreshes and then stops monitoring. Returns the active case, or null.
     */
    private IncidentCaseVO updateProviderStatus() {
        providerProfileVO = AppPreferences.getProviderInfo(getHostActivity());
        ServiceProxy.setProviderInfo(providerProfileVO);
        IncidentCaseVOList openWrappers = IncidentCaseHelper.getIncidentCases(getHostActivity());
        IncidentCaseVO activeCase = null;
        if (openWrappers != null) {
            activeCase = IncidentCaseUtils.findActiveIncidentCase(openWrappers);
            if (activeCase != null) {
                //there is an active case service in progress
                onCase = true;
                ServiceProxy.setProviderInfo(providerProfileVO);
                ServiceProxy.setIncidentCase(getHostActivity(), activeCase);
                ServiceProxy.setStatus(DriverStatus.ON_CASE);
                ServiceProxy.refreshService(getHostActivity());

                Location location = new Location(LocationManager.GPS_PROVIDER);
                if (activeCase.getBreakdownLocationActualVO() != null) {
                    location.setLatitude(activeCase.getBreakdownLocationActualVO().getLatitude());
                    location.setLongitude(activeCase.getBreakdownLocationActualVO().getLongitude());
                }
            } else {
                // When cases are stored but none is active, the status is set here only if the
                // break flag is on; otherwise ServiceProxy keeps its current status.
                onCase = false;
                //there is no active case service
                //need to switch off updating location
                if (sharedPreferences.getBoolean("isDriverOnBreak", false) == true) {
                    ServiceProxy.setStatus(DriverStatus.ON_BREAK);
                }
                ServiceProxy.setProviderInfo(providerProfileVO);
                ServiceProxy.refreshService(getHostActivity());
                ServiceProxy.stopMonitoring(getHostActivity());
            }
        } else {
            // With no stored case list the status defaults to AVAILABLE, and ON_BREAK overrides it
            // when the flag is set.
            ServiceProxy.setStatus(DriverStatus.AVAILABLE);
            if (sharedPreferences.getBoolean("isDriverOnBreak", false) == true) {
                ServiceProxy.setStatus(DriverStatus.ON_BREAK);
            }
            ServiceProxy.setProviderInfo(providerProfileVO);
            ServiceProxy.refreshService(getHostActivity());
            ServiceProxy.stopMonitoring(getHostActivity());
        }

        return activeCase;
    }

    private void submitTermsResponse() {
        // Posts the PolicyAcceptance under the login name. On any 2xx response it clears
        // showDocumentPopup and persists the session, whatever the user chose. Error responses are
        // silent and keep the flag set.
        termsApi.submitTerms(AppPreferences.getLoginDisplayName(getContext()), termsAndConditionsServerResponseModel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    loggedInUserObject.setShowDocumentPopup(false);
                    // When the fragment is detached the save is skipped, and the cleared flag
                    // exists only in the in-memory session object.
                    if (getContext() != null) {
                        AppPreferences.saveLoginInfo(getContext(), loggedInUserObject);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MessageDialog.showMessageRes(getContext(), MessageDialog.MessageType.ERROR, R.string.connection_error);
            }
        });
    }

    // OnClick Methods

    public void onContactClicked(View view) {
        navigateToFragment(NewContactFragment.newInstance(null), null);
        AnalyticsTracker.trackEvent("button_clicked :: Opening Contact screen.");
    }


    public void onProfileClicked(View view) {
        navigateToFragment(new ProfileFragment(), null);
        AnalyticsTracker.trackEvent("button_clicked :: Opening my profile screen.");
    }

    public void onServiceCenterClicked(View view) {
        startActivity(new Intent(getContext(), CenterServiceActivity.class));
        applyActivityTransition();
        AnalyticsTracker.trackEvent("button_clicked :: Opening main service center screen.");
    }

    // Super Methods

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        ViewDataBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_home_content, container, false);

        // Exposes this fragment to the inflated layout as the "fragment" binding variable.
        binding.setVariable(BR.fragment, this);
        // Assigned here so the break flag can be read by onResume and the switch listener, which
        // run after the view is created.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Order matters here. syncCaseLocation sets providerProfileVO and onCase before
     * applyAvailabilityStatus uses them, and the label it returns replaces the switch text. The
     * host toolbar then becomes the action bar, titled Home with no up arrow, and finally the
     * terms check may open its dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncCaseLocation();

        String stringResourceAvailability = applyAvailabilityStatus(getString(R.string.on_break_label_on));

        onBreakToggleLabel.setText(stringResourceAvailability);
        // The toolbar setup is skipped when the fragment has no host activity.
        if (getHostActivity() != null) {
            Toolbar toolbar = getHostActivity().findViewById(R.id.my_toolbar);
            ((AppCompatActivity) getHostActivity()).setSupportActionBar(toolbar);

            if (((AppCompatActivity) getHostActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getHostActivity()).getSupportActionBar().setTitle(R.string.nav_home);
                ((AppCompatActivity) getHostActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }

        fetchTermsAndConditions();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open terms dialog when the screen stops; while the flag is still set,
        // onResume fetches and opens it again.
        DriverDialogs.dismissDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Sends the opposite of the stored break flag rather than reading isChecked: ON_BREAK when the
     * driver is not on break, AVAILABLE when they are. The stored flag flips only after a
     * successful response. On an error response or a failure, the switch is put back to its
     * previous position.
     */
    class BreakToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Only presses by the user pass this check, so the programmatic setChecked calls in
            // applyAvailabilityStatus and in the restore paths below send no request.
            if (buttonView.isPressed()) {
                dutyStatusApi.updateDriverStatus(AppPreferences.getLoginDisplayName(getContext()), String.valueOf(!sharedPreferences.getBoolean("isDriverOnBreak", false) ? DriverStatus.ON_BREAK : DriverStatus.AVAILABLE)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            if (!sharedPreferences.getBoolean("isDriverOnBreak", false)) {
                                sharedPreferences.edit().putBoolean("isDriverOnBreak", true).apply();
                                AnalyticsTracker.trackEvent("button_clicked :: Take a break button clicked");
                            } else {
                                sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
                                AnalyticsTracker.trackEvent("button_clicked :: Take a break button clicked, back to work!");
                            }
                            // The label follows the new switch position: checked shows
                            // on_break_label_on and unchecked shows on_break_label, the same
                            // mapping applyAvailabilityStatus uses.
                            if (isChecked) {
                                if (isAdded()) {
                                    onBreakToggleLabel.setText(getResources().getString(R.string.on_break_label_on));
                                }
                            } else {
                                if (isAdded()) {
                                    onBreakToggleLabel.setText(getResources().getString(R.string.on_break_label));
                                }
                            }
                        } else if (isAdded()) {

                            if (isChecked) {
                                // The listener is detached while the switch is reverted, so the
                                // revert can't trigger this callback again, and is then
                                // re-attached.
                                onBreakToggle.setOnCheckedChangeListener(null);
                                onBreakToggle.setChecked(false);
                                onBreakToggle.setOnCheckedChangeListener(myDummySwitchCheckedChangedListener);
                            } else {
                                onBreakToggle.setOnCheckedChangeListener(null);
                                onBreakToggle.setChecked(true);
                                onBreakToggle.setOnCheckedChangeListener(myDummySwitchCheckedChangedListener);
                            }

                            Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A late callback after the fragment is detached leaves the switch and the
                        // stored flag as they are.
                        if (isAdded()) {

                            if (isChecked) {
                                onBreakToggle.setOnCheckedChangeListener(null);
                                onBreakToggle.setChecked(false);
                                onBreakToggle.setOnCheckedChangeListener(myDummySwitchCheckedChangedListener);
                            } else {
                                onBreakToggle.setOnCheckedChangeListener(null);
                                onBreakToggle.setChecked(true);
                                onBreakToggle.setOnCheckedChangeListener(myDummySwitchCheckedChangedListener);
                            }

                            Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
