/*
 * Shows one case's header details and a list of photo categories, and lets the user fill each
 * category's image slots and move the case to its next status. onCreate reads the case, config
 * file name and list type from the arguments; onViewCreated binds views and the header, and
 * onActivityCreated builds the category list from the JSON config plus any images already stored
 * for the case. Slot taps arrive through the ImageSlotListener callbacks and lead either to a
 * server status update or to a camera/gallery picker. The picker result comes back through
 * onActivityResult and onImagePicked, which fill a slot, store the category and re-check the
 * Continue button. incidentCaseVO and the tempCategoryId/tempCategoryName pair are shared across
 * these steps, because a permission prompt, a picker launch or a status request can sit between
 * the tap and its outcome.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.cases.data.model.CategoryImageRecord;
import com.peldetra.hexalitepa.cases.data.model.ImageRecord;
import com.peldetra.hexalitepa.cases.data.store.CaseDataStore;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.data.config.CategoriesConfig;
import com.peldetra.hexalitepa.data.config.CategoryConfig;
import com.peldetra.hexalitepa.data.config.SampleImageConfig;
import com.peldetra.hexalitepa.image.ImageCompressor;
import com.peldetra.hexalitepa.imagePicker.ImagePickerActivity;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.LocationReporter;
import com.peldetra.hexalitepa.model.AssistanceAction;
import com.peldetra.hexalitepa.model.CaseStatusCode;
import com.peldetra.hexalitepa.model.ErrorResponse;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelFactory;
import com.peldetra.hexalitepa.ui.caseDetail.api.CaseDetailApi;
import com.peldetra.hexalitepa.ui.caseDetail.detail.model.CaseDetailViewModel;
import com.peldetra.hexalitepa.ui.caseDetail.request.CaseDetailLocation;
import com.peldetra.hexalitepa.ui.caseDetail.request.CaseDetailRequest;
import com.peldetra.hexalitepa.ui.centerservice.cases.CaseDetailService;
import com.peldetra.hexalitepa.ui.mediacapture.SamplePicAdapter.SamplePicturesFragment;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.CaseMapper;
import com.peldetra.hexalitepa.util.CaseStorage;
import com.peldetra.hexalitepa.util.ConfigReader;
import com.peldetra.hexalitepa.util.DateFormatter;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.ErrorReporter;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.CaseDetailResponse;
import com.peldetra.hexalitepa.vo.CaseStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.google.gson.Gson;

import io.realm.h0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ImageSlotListener so the CategoryAdapter created in setupCategoryList can report
 * example, select and delete taps on single slots back to this fragment.
 */
public class MainFragment extends Fragment implements ImageSlotListener {

    private static final String TAG = "MainFragment";

    /**
     * The code passed to requestPermissions in openCameraPicker and checked again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 3000;
    /**
     * The gallery and camera request codes both pass startActivityForResult results to
     * onActivityResult, which handles them the same way.
     */
    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    public static final int REQ_TAKE_PICTURE = 7459;
    /**
     * An error code that showStatusError compares case-insensitively. On a match, the dialog's
     * button ends the screen with a cancelled-case result instead of only showing the message.
     */
    public static final String EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE =
            "exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message";
    /**
     * The config file name that makes loadCategories add 100 to each category's priority.
     */
    public static final String TOWING_CASE2 = "towing_case_category_event2";

    private TextView tvCaseNumber;
    private TextView tvCaseSource;
    private TextView tvCaseVehicle;
    private TextView tvCasePlate;
    private TextView tvCaseVin;
    private RecyclerView parentRecycleView;
    private Button btnContinue;
    private CollapsingToolbarLayout toolbar;
    private Toolbar toolbar2;
    /**
     * The same permission string is used for the self-check, the request and the rationale query,
     * so all three refer to one permission.
     */
    private String cameraPermission = Manifest.permission.CAMERA;
    private double photoLatitude = 0.0;
    private double photoLongitude = 0.0;
    private String photoTimeTaken = "";
    private String configFile;
    /**
     * Holds the dialog that LocationProvider returns when onSelectImageClicked finds location
     * services off.
     */
    private AlertDialog locationAlertDialog;
    /**
     * Created in bindViews and closed in onDestroyView, so it is open only while a view exists.
     * Category records are read and written under the case id.
     */
    private CaseDataStore dataStore;

    /**
     * The case being worked on. It comes from the arguments, is replaced in bindCaseResponse after
     * a server fetch, and has its status changed in saveCaseStatus. Most methods dereference it
     * directly.
     */
    private IncidentCaseVO incidentCaseVO;

    /**
     * Kept so onDestroyView can cancel a request in flight. A cancelled call reaches onFailure,
     * which returns early because isCanceled is true.
     */
    private Call<ResponseBody> mCaseDetailCall;
    private Call<CaseDetailResponse> mUpdateStatusCall;

    private CaseDetailApi mUpdateStatusService;

    private CaseDetailService mCaseDetailService;
    /**
     * Created once on first use in showProgressDialog and reused for every later request.
     */
    private ProgressDialog mProgressUpdateStatusDialog;


    /**
     * Its category list is the working state that findCategoryById, onImagePicked,
     * refreshContinueButton and allRequiredSatisfied read and change in place.
     */
    private CategoryAdapter adapter;
    private int caseListType;
    /**
     * Set on each select tap. Later steps that run after the tap reuse these values: the
     * permission result, the status update response, and the default category id for a picker
     * result.
     */
    private int tempCategoryId;
    private String tempCategoryName;

    /**
     * The default preferences, where acceptAndGo resets the isDriverOnBreak flag to false.
     */
    private SharedPreferences sharedPreferences;


    /**
     * Packs the three values under the keys that onCreate looks for. onCreate ignores all of them
     * unless every key is present, so all three must be set here.
     */
    public static MainFragment newInstance(IncidentCaseVO incidentCaseVO, String configFile, int caseListType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);
        bundle.putString("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE", configFile);
        bundle.putInt("CASE_LIST_TYPE", caseListType);

        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        // setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
        View root = inflater.inflate(R.layout.fragment_mainpa, container, false);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Bundle bundle = getArguments();
        // Arguments are read on every creation, and only when all three keys are present.
        if (bundle != null) {
                if (bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO") &&
                        bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE") &&
                        bundle.containsKey("CASE_LIST_TYPE")) {

                    incidentCaseVO = bundle.getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
                    configFile = bundle.getString("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE");
                    caseListType = bundle.getInt("CASE_LIST_TYPE");

                }

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because bindCaseInfo writes to the text views and the button
        // that bindViews looks up.
        bindViews(view);
        bindCaseInfo();
    }

    private void bindViews(View view) {
        // The API services and the data store are created here, with the views, so each new view
        // gets a fresh store matching the close in onDestroyView.
        mUpdateStatusService = ServiceLocator.createService(CaseDetailApi.class);
        mCaseDetailService = ServiceLocator.createService(CaseDetailService.class);
        dataStore = new CaseDataStore();

        parentRecycleView = view.findViewById(R.id.rv_categories);
        btnContinue = view.findViewById(R.id.btn_continue);
        toolbar = view.findViewById(R.id.collapsingToolbar);
        toolbar2 = view.findViewById(R.id.commonToolbar);
        tvCaseNumber = view.findViewById(R.id.tv_case_number);
        tvCaseSource = view.findViewById(R.id.tv_case_source);
        tvCasePlate = view.findViewById(R.id.tv_case_plate);
        tvCaseVin = view.findViewById(R.id.tv_case_vin);
        tvCaseVehicle = view.findViewById(R.id.tv_case_vehicle);

        // Called with an empty title, mainly for its side effects: the common toolbar becomes the
        // support action bar and the up arrow is enabled.
        setToolbarTitle("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or other fragments, so only the case
        // menu's items show.
        menu.clear();
        inflater.inflate(R.menu.case_detail_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button is consumed but does nothing while the case is Cancelled. The
                // screen is then left through Continue, which returns a result. It returns true in
                // both cases so the event goes no further.
                if (!incidentCaseVO.getStatus().equals(CaseStatus.Cancelled)) {
                    requireActivity().onBackPressed();
                }
                return true;
            case R.id.contact_case:
                onContactButtonClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The category list is built on every creation; a cancelled case is refreshed from the
        // server only on first creation.
        setupCategoryList();
        if (savedInstanceState == null) {

            if (incidentCaseVO.getStatus().equals(CaseStatus.Cancelled)) {
                applyCaseStatusAction("CANCEL_CASE_DETAIL");
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns the same extras for camera and gallery, so both request codes share
        // one path.
        if (requestCode == REQ_TAKE_PICTURE || requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "Camera imageFile" + data.getStringExtra("IMAGE_PICKER_RESULT_FILE_PATH"));
                // If the category id extra is missing, the id remembered at the last select tap is
                // used. A missing latitude or longitude becomes 0.0.
                onImagePicked(data.getIntExtra("IMAGE_PICKER_CATEGORY_ID", tempCategoryId),
                        data.getStringExtra("IMAGE_PICKER_RESULT_FILE_PATH"),
                        data.getDoubleExtra("IMAGE_PICKER_RESULT_LATITUDE", 0.0),
                        data.getDoubleExtra("IMAGE_PICKER_RESULT_LONGITUDE", 0.0),
                        data.getStringExtra("IMAGE_PICKER_RESULT_TIME_TAKEN"));
            } else {
                Log.e(TAG, "Cancel camera");
                // On cancel, the pending state the picker keeps for this context is cleared;
                // openCameraPicker and openGalleryPicker set it before each launch.
                ImagePickerActivity.clearPendingImage(getContext());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // When granted, the picker opens for the category remembered at the select tap. The
            // permission check in openCameraPicker then passes and the picker starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraPicker(tempCategoryId, tempCategoryName);
            } else if (getActivity() != null) {
                // The rationale query is true after a plain denial, so a simple advice alert is
                // shown. It is false after the user has chosen not to be asked again, so the
                // settings alert is shown, letting the permission be granted from system settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        cameraPermission)) {
                    AlertDialogHelper.showAlert(getActivity(), getResources().getString(R.string.msg_camera_permission_advice),
                            AlertDialogHelper.AlertType.ALERT);
                } else {
                    AlertDialogHelper.showSettingsAlert(getActivity(), getResources().getString(R.string.msg_camera_permission_advice),
                            AlertDialogHelper.AlertType.ALERT);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The store is closed and pending calls are cancelled together with the view, so no
        // response callback later writes to views that are gone.
        dataStore.close();
        if (mCaseDetailCall != null) {
            mCaseDetailCall.cancel();
        }
        if (mUpdateStatusCall != null) {
            mUpdateStatusCall.cancel();
        }
        // Dismissing here keeps a showing progress dialog from outliving the view it belongs to.
        dismissProgressDialog();
    }

    public void onContactButtonClicked() {
        ErrorReporter.log("button_clicked :: Contact button in Case Detail screen clicked.");
        showContactDialog();
    }

    /**
     * Sent after each successful status update. Both callbacks are empty, so the result of the
     * location report is ignored.
     */
    private void reportLocation() {
        LocationReporter.from(getActivity()).sendLocation(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Shown when there is no usable location, before any status request is sent.
     */
    public void showServiceError() {
        MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.msg_service_not_available));
    }

    /**
     * Parses the error body into ErrorResponse. Any exception during parsing, or while reading its
     * code, falls to the catch block, which shows the generic service-unavailable message instead.
     */
    public void showStatusError(Response<CaseDetailResponse> response) {
        try {
            ErrorResponse errorResponse = ServiceLocator.parseErrorBody(ErrorResponse.class, response.errorBody());
            if (errorResponse.getCode().equalsIgnoreCase(EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE)) {
                // Acknowledging this message sends the cancelled-case result back to the caller
                // and closes the screen.
                MessageHelper.showMessageWithAction(requireContext(), MessageHelper.MessageType.ERROR, errorResponse.getMessage(), (dialog, which) -> {
                    finishWithCancelledCase();
                    requireActivity().finish();
                });
            } else {
                MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, errorResponse.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialogError", e);
            MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.service_not_available));
        }
    }

    /**
     * Enabled state and background always change together, so the button's look matches whether it
     * can be tapped.
     */
    private void enableContinueButton() {
        btnContinue.setEnabled(true);
        btnContinue.setBackgroundResource(R.drawable.background_highlightcolor);
    }

    private void disableContinueButton() {
        btnContinue.setEnabled(false);
        btnContinue.setBackgroundResource(R.color.invalid);
    }

    /**
     * Wraps the last known fix in a platform Location with an empty provider name. With no fix,
     * latitude and longitude stay at 0.0. acceptAndGo passes the result to
     * LocationReporter.isValid and to updateCaseStatusRemote as the distance reference.
     */
    public Location getCurrentLocation() {
        final AMapLocation location = LocationProvider.getLastLocation();
        Location deviceLocation = new Location("");

        if (location != null) {
            deviceLocation.setLatitude(location.getLatitude());
            deviceLocation.setLongitude(location.getLongitude());
        }
        return deviceLocation;
    }

    /**
     * The Continue button is disabled first so repeated taps cannot send a second request. An
     * InProgress case sends the requested action without a location check. Any other status needs
     * a valid location: a NewRequest that needs acceptance sends ACCEPT_BY_DRIVER, and otherwise
     * the requested action is sent. With no valid location the button is re-enabled and an error
     * is shown.
     */
    private void acceptAndGo(AssistanceAction assistanceAction) {
        ErrorReporter.log("button_clicked :: Accept And Go button in Case Detail screen clicked.");
        if (hasCaseVO()) {
            disableContinueButton();
            Location location = getCurrentLocation();

            if (CaseStatus.InProgress == incidentCaseVO.getStatus()) {
                // Appending "" turns the int case id into the string the request needs, the same
                // as String.valueOf below.
                updateCaseStatusRemote(incidentCaseVO.getCaseId() + "",
                        location, assistanceAction);
                sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
            } else if (LocationReporter.isValid(location)) {
                // Example: a NewRequest case on a session that requires driver acceptance sends
                // ACCEPT_BY_DRIVER even when Continue asked for COMPLETE_ASSISTANCE.
                if (incidentCaseVO.getStatus() == CaseStatus.NewRequest && (SessionHelper.isAcceptanceRequired(HexaliteApplication.getInstance()) ||
                        SessionHelper.isDriverAcceptanceRequired(HexaliteApplication.getInstance()))) {
                    updateCaseStatusRemote(incidentCaseVO.getCaseId() + "",
                            location, AssistanceAction.ACCEPT_BY_DRIVER);
                } else {
                    sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
                    updateCaseStatusRemote(String.valueOf(incidentCaseVO.getCaseId()), location, assistanceAction);
                }
            } else {
                enableContinueButton();
                showServiceError();
            }
        }
    }

    private boolean hasCaseVO() {
        return incidentCaseVO != null;
    }

    /**
     * Returns RESULT_OK with the case id, phone numbers, vehicle details and isCaseCancel=true,
     * then finishes with the slide-down animation.
     */
    private void finishWithCancelledCase() {
        Intent returnIntent = new Intent();
        CaseDetailViewModel caseDetailModel = CaseViewModelFactory.createCaseDetailModel(getActivity(), incidentCaseVO);
        returnIntent.putExtra("caseId", caseDetailModel.getCaseId());
        returnIntent.putExtra("phoneNumbers", incidentCaseVO.getContact().getPhoneNumbers());
        returnIntent.putExtra("vehicleDetails", caseDetailModel.getVehicleDetails());
        returnIntent.putExtra("isCaseCancel", true);
        requireActivity().setResult(Activity.RESULT_OK, returnIntent);
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        requireActivity().finish();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so onDestroyView and the response
     * callbacks can all call it without checks.
     */
    public void dismissProgressDialog() {
        if (mProgressUpdateStatusDialog != null && mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.dismiss();
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot close it while a request runs. show is
     * skipped if it is already visible, so nested calls from acceptAndGo paths do not stack
     * dialogs.
     */
    public void showProgressDialog() {
        if (this.mProgressUpdateStatusDialog == null) {
            mProgressUpdateStatusDialog = DialogHelper2.createProgressDialog(requireContext(), R.string.msg_dialog_updating_case_status);
            mProgressUpdateStatusDialog.setCancelable(false);
        }

        if (this.mProgressUpdateStatusDialog != null && !mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.show();
        }
    }

    /**
     * The adapter gets this fragment as its listener. After the list is set, the button state is
     * computed at once, so required categories with no images start with Continue disabled.
     */
    private void setupCategoryList() {
        adapter = new CategoryAdapter(new CategoryDiffUtils(), this);
        adapter.setCategories(buildCategories(configFile));

        parentRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        parentRecycleView.setAdapter(adapter);
        refreshContinueButtonState();
    }

    /**
     * The support action bar is replaced by the common toolbar on every call. The casts require
     * the host activity to be an AppCompatActivity.
     */
    public void setToolbarTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

        if (toolbar2 != null) {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar2);
        }

        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds the contact choices from the contact_list resource plus one desk2 entry carrying the
     * case phone when that phone is non-empty. Only the labels are shown; picking one opens the
     * dialer.
     */
    private void showContactDialog() {
        String phone;

        if (incidentCaseVO.getContact().getPhoneNumbers() != null) {
            phone = incidentCaseVO.getContact().getPhoneNumbers();
        } else {
            phone = "";
        }

        try {
            List<String> contactList = new ArrayList<>();
            Collections.addAll(contactList, getResources().getStringArray(R.array.contact_list));
            if (phone != null && !phone.isEmpty()) {
                String desk2 = getResources().getString(R.string.desk2);
                Collections.addAll(contactList, new String[]{desk2 + ',' + phone});
            }
            List<String> telLabels = new ArrayList<>();
            List<String> telNumbers = new ArrayList<>();

            // Entries are "label,number"
            for (String item : contactList) {
                telLabels.add(item.split(",")[0]);
                telNumbers.add(item);
            }
            String[] telLabelArray = telLabels.toArray(new String[0]);

            final String finalPhone = phone;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_contact);
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_call);
            // The tapped index maps to a number. Indexes 0 and 1 dial the part after the comma in
            // the first two entries; index 2 dials the case phone directly. Example: two resource
            // entries and a phone "555" give three labels, and tapping the third dials 555. Taps
            // on any higher index do nothing.
            builder.setItems(telLabelArray, (dialog, which) -> {
                switch (which) {
                    case 0:
                        dialPhone(telNumbers.get(0).split(",")[1]);
                        break;

                    case 1:
                        dialPhone(telNumbers.get(1).split(",")[1]);
                        break;

                    case 2:
                        dialPhone(finalPhone);
                        break;
                }
            });

            builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in but does not place the call. The
     * chooser is shown only if some activity can handle the intent; otherwise an alert is shown.
     */
    private void dialPhone(String telephoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Call?"));
            } else {
                AlertDialogHelper.showAlertResource(getActivity(), R.string.cannotPlaceCall, null);
            }
        }
    }

    /**
     * Starts from the config categories and the stored records for this case. For each category,
     * the first record with the same id replaces the trailing camera slot with stored images.
     * Example: slots [SAMPLE, CAMERA_REQUIRED], min 1, max 3, two stored images give [SAMPLE,
     * SELECTED, SELECTED], and addCameraPlaceholder then adds CAMERA_OPTIONAL because 3 > 2 and 1
     * ≤ 2.
     */
    private List<CategoryItem> buildCategories(String configFile) {
        List<CategoryItem> categoryItemList = loadCategories(configFile);
        h0<CategoryImageRecord> categories = dataStore.findCategoryRecords(incidentCaseVO.getCaseId());

        // Restore the images saved for this case in place of the trailing camera slot
        if (!categories.isEmpty()) {
            for (int i = 0; i < categoryItemList.size(); i++) {
                for (int j = 0; j < categories.size(); j++) {
                    if (categoryItemList.get(i).getCategoryId() == categories.get(j).getCategoryId()) {
                        if (!categories.get(j).getImages().isEmpty()) {
                            // Removing the last slot relies on buildImageSlots ending every list
                            // with a camera slot, which both of its branches do.
                            categoryItemList.get(i).getImageSlots().remove(categoryItemList.get(i).getImageSlots().size() - 1);
                            for (ImageRecord record : categories.get(j).getImages()) {
                                // Restored slots carry path, location and time but no image bytes;
                                // only onImagePicked sets image data.
                                ImageSlot imageSlot = new ImageSlot(categoryItemList.get(i).getCategoryId());
                                imageSlot.setTimeTaken(record.getTimeTaken());
                                imageSlot.setLongitude(record.getLongitude());
                                imageSlot.setLatitude(record.getLatitude());
                                imageSlot.setImagePath(record.getImagePath());
                                imageSlot.setCategoryId(categoryItemList.get(i).getCategoryId());
                                imageSlot.setType(ImageSlotType.IMAGE_SELECTED);
                                categoryItemList.get(i).getImageSlots().add(imageSlot);
                            }
                            addCameraPlaceholder(categoryItemList.get(i));
                        }
                        // Stops at the first record with a matching id, whether or not it had
                        // images. A record with an empty image list leaves the config slots as
                        // they are.
                        break;
                    }
                }
            }
        }

        return categoryItemList;
    }

    /**
     * Reads the JSON through ConfigReader and parses it with Gson into CategoriesConfig. It also
     * sets the Continue button text by looking up a string resource by the name given in the
     * config. Each category takes min, max and required from its validation block.
     */
    private List<CategoryItem> loadCategories(String configFile) {
        List<CategoryItem> categoryList = new ArrayList<>();

        try {
            Gson gson = new Gson();
            String jsonFile = ConfigReader.readJsonFile(configFile,
                    true, getContext());

            CategoriesConfig config = gson.fromJson(jsonFile, CategoriesConfig.class);

            List<CategoryConfig> categoryConfigList = config.categories;

            btnContinue.setText(getResources().getString(
                    getResources().getIdentifier(
                            config.buttonContinueText,
                            "string",
                            requireContext().getPackageName()))
            );

            for (int i = 0; i < categoryConfigList.size(); i++) {
                int categoryId = categoryConfigList.get(i).categoryId;
                int minValue = categoryConfigList.get(i).validation.min;
                int maxValue = categoryConfigList.get(i).validation.max;
                boolean isImageRequired = categoryConfigList.get(i).validation.isRequired;
                // Priority is the position in the config. Example: the third category gets 2, or
                // 102 when the file is TOWING_CASE2.
                int priority = i;

                if (configFile.equals(TOWING_CASE2)) {
                    priority = i + 100;
                }

                CategoryItem categoryItem = new CategoryItem();
                categoryItem.setCategoryId(categoryId);
                categoryItem.setCategoryName(categoryConfigList.get(i).categoryName);
                categoryItem.setImageDocTypeName(categoryConfigList.get(i).imageDocTypeName);
                categoryItem.setDescription(categoryConfigList.get(i).description);
                categoryItem.setSubTitle(categoryConfigList.get(i).subTitle);
                categoryItem.setMax(maxValue);
                categoryItem.setMin(minValue);
                categoryItem.setPriority(priority);
                categoryItem.setRequired(isImageRequired);
                categoryItem.setImageSlots(buildImageSlots(categoryConfigList.get(i).sampleImage, isImageRequired, categoryId));
                categoryItem.setAction(categoryConfigList.get(i).action);

                categoryList.add(categoryItem);
            }
        } catch (IOException e) {
            // A read failure leaves the list empty, so no categories are shown and
            // allRequiredSatisfied finds nothing required.
            e.printStackTrace();
        }

        return categoryList;
    }

    /**
     * With sample images, the result is [SAMPLE slot holding the thumbnail path and sample list,
     * camera slot]; without them it is [camera slot]. The camera slot is required or optional
     * according to isImageRequired, not min. Every list ends in a camera slot.
     */
    private List<ImageSlot> buildImageSlots(SampleImageConfig sampleImage,
                                            boolean isImageRequired,
                                            int categoryId) {
        List<ImageSlot> imageSlotList = new ArrayList<>();

        if (sampleImage != null && sampleImage.images.size() > 0) {
            ImageSlot imageSlot1 = new ImageSlot(categoryId);
            ImageSlot imageSlot2 = new ImageSlot(categoryId);

            imageSlot1.setImagePath(sampleImage.thumbnail);
            imageSlot1.setSampleImages(sampleImage.images);
            imageSlot1.setType(ImageSlotType.IMAGE_SAMPLE);

            imageSlotList.add(imageSlot1);

            if (isImageRequired) {
                imageSlot2.setType(ImageSlotType.IMAGE_CAMERA_REQUIRED);
            } else {
                imageSlot2.setType(ImageSlotType.IMAGE_CAMERA_OPTIONAL);
            }

            imageSlotList.add(imageSlot2);
        } else {
            ImageSlot imageSlot = new ImageSlot(categoryId);
            if (isImageRequired) {
                imageSlot.setType(ImageSlotType.IMAGE_CAMERA_REQUIRED);
            } else {
                imageSlot.setType(ImageSlotType.IMAGE_CAMERA_OPTIONAL);
            }
            imageSlotList.add(imageSlot);
        }

        return imageSlotList;
    }

    /**
     * Header lines are written as "label: value", with an empty value for missing data. Vehicle
     * text from the session takes precedence over the case's own description. If there is no case,
     * nothing is bound and Continue gets no click listener.
     */
    private void bindCaseInfo() {

        if (incidentCaseVO != null) {
            String vehicleInfo = SessionHelper.getVehicleInfo(getContext());
            String caseNumber = getCaseNumber(incidentCaseVO) == null ? "" : getCaseNumber(incidentCaseVO);
            String vehicle = vehicleInfo == null ? CaseMapper.getVehicleDescription(incidentCaseVO) : vehicleInfo;
            String plate = incidentCaseVO.getVehicle() == null ? "" : incidentCaseVO.getVehicle().getLicensePlate();
            String vin = incidentCaseVO.getVehicle() == null ? "" : incidentCaseVO.getVehicle().getVinNumber();
            String source = incidentCaseVO.getCaseSource() != null ? incidentCaseVO.getCaseSource() : "";

            tvCaseNumber.setText(String.format("%s: %s", getString(R.string.caseDetail_label_numberUF), caseNumber));
            tvCaseSource.setText(String.format("%s: %s", getString(R.string.label_source), source));
            tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.label_vehicle), vehicle));
            tvCasePlate.setText(String.format("%s: %s", getString(R.string.label_plate), plate));
            tvCaseVin.setText(String.format("%s: %s", getString(R.string.vin), vin));

            btnContinue.setOnClickListener(view -> {

                Log.e(TAG, "btnContinue: CLICKED");
                Log.e(TAG, "btnContinue: CASE STATUS ==> " + incidentCaseVO.getStatus().getValue());
                Log.e(TAG, "btnContinue: CASE STATUS ==> " + incidentCaseVO.getStatus());
                ErrorReporter.log("button_clicked :: Continue "
                        + "or Service Over Update case status");

                // The button is disabled before the branch. The Cancelled branch finishes the
                // activity; the status branches re-enable it on their error paths.
                btnContinue.setEnabled(false);
                // InProgress sends the loading-complete action. Cancelled only returns the case id
                // and closes. Any other status sends the general complete action.
                if (incidentCaseVO.getStatus() == CaseStatus.InProgress) {
                    applyCaseStatusAction("LOADING_COMPLETE_ASSISTANCE");
                } else if (incidentCaseVO.getStatus().equals(CaseStatus.Cancelled)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("caseId", incidentCaseVO.getCaseId());
                    requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    requireActivity().finish();
                } else {
                    applyCaseStatusAction("COMPLETE_ASSISTANCE");
                }
            });
        }

    }

    /**
     * Fills the same header from a server response, using externalCaseNumber2 as the case number.
     * It then replaces incidentCaseVO with the converted response, so later actions and saves use
     * the fetched data.
     */
    private void bindCaseResponse(CaseResponse caseResponse) {
        String vehicleInfo = SessionHelper.getVehicleInfo(getContext());
        String caseId = caseResponse.externalCaseNumber2 == null ? "" : caseResponse.externalCaseNumber2;
        String vehicle = vehicleInfo == null ? CaseMapper.getResponseVehicleDescription(caseResponse) : vehicleInfo;
        String plate = caseResponse.vehicle == null ? "" : caseResponse.vehicle.getPlateNumber();
        String vin = caseResponse.vehicle == null ? "" : caseResponse.vehicle.getVin();
        String source = caseResponse.caseSource != null ? caseResponse.caseSource : "";

        tvCaseNumber.setText(String.format("%s: %s", getString(R.string.caseDetail_label_numberUF), caseId));
        tvCaseSource.setText(String.format("%s: %s", getString(R.string.label_source), source));
        tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.label_vehicle), vehicle));
        tvCasePlate.setText(String.format("%s: %s", getString(R.string.label_plate), plate));
        tvCaseVin.setText(String.format("%s: %s", getString(R.string.vin), vin));

        incidentCaseVO = CaseViewModelFactory.toIncidentCaseVO(caseResponse);
    }

    private String getCaseNumber(IncidentCaseVO incidentCaseVO) {
        return incidentCaseVO.getCaseNumber();
    }

    /**
     * A linear search over the adapter's list that returns the first category with the id, or null
     * when none matches.
     */
    private CategoryItem findCategoryById(int categoryId) {
        for (CategoryItem categoryItem : adapter.getCategories()) {
            if (categoryId == categoryItem.getCategoryId()) {
                return categoryItem;
            }
        }
        return null;
    }

    /**
     * Only IMAGE_SAMPLE slots get a sample list in buildImageSlots, and that list is what the
     * dialog receives.
     */
    @Override
    public void onExampleClicked(ImageSlot imageSlot) {
        CategoryItem categoryItem = findCategoryById(imageSlot.getCategoryId());
        Log.e("onClickExampleView", "-------onClickExampleView-------");
        Log.e("onClickSelectImage", "Category ID: " + categoryItem.getCategoryId());
        Log.e("onClickSelectImage", "Category Name: " + categoryItem.getCategoryName());
        Log.e("onClickExampleView", "View type : " + imageSlot.getType());
        showSamplePictures(imageSlot.getSampleImages());
    }

    /**
     * Uses the activity's platform FragmentManager because SamplePicturesFragment is shown as a
     * platform DialogFragment. The cast requires the list to be Serializable to go into the
     * bundle.
     */
    private void showSamplePictures(List<String> imageList) {
        FragmentManager fm = requireActivity().getFragmentManager();
        DialogFragment samplePictureDialog = new SamplePicturesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CATEGORY_SAMPLE_IMAGE_ID_LIST", (Serializable) imageList);

        samplePictureDialog.setArguments(bundle);
        samplePictureDialog.setCancelable(true);
        samplePictureDialog.show(fm, "SamplePicturesDialog");
    }

    /**
     * The category is remembered first, because a status update or permission prompt may sit
     * between this tap and the picker. Location must be on. A category with a status-update action
     * opens the chooser at once when the case is already repair-completed, delivered or
     * service-over; otherwise the status step is handled first.
     */
    @Override
    public void onSelectImageClicked(ImageSlot imageSlot) {
        CategoryItem categoryItem = findCategoryById(imageSlot.getCategoryId());

        Log.e("onClickSelectImage", "-------onClickSelectImage-------");
        Log.e("onClickSelectImage", "Category ID: " + categoryItem.getCategoryId());
        Log.e("onClickSelectImage", "Category Name: " + categoryItem.getCategoryName());
        Log.e("onClickSelectImage", "ImageDocType Name: " + categoryItem.getImageDocTypeName());
        Log.e("onClickSelectImage", "View type : " + imageSlot.getType());

        tempCategoryId = categoryItem.getCategoryId();
        // The name remembered here is the image doc type name, which the pickers receive as
        // IMAGE_PICKER_CATEGORY_NAME.
        tempCategoryName = categoryItem.getImageDocTypeName();

        if (LocationProvider.isLocationEnabled(getContext())) {
            if (categoryItem.getAction() != null && categoryItem.getAction().getStatusUpdate() != null) {
                if (incidentCaseVO.getStatusCode().equals(CaseStatusCode.REPAIR_COMPLETED.getValue()) ||
                        incidentCaseVO.getStatusCode().equals(CaseStatusCode.DELIVERED.getValue()) ||
                        incidentCaseVO.getStatusCode().equals(CaseStatusCode.SERVICE_OVER.getValue())) {
                    showPhotoChooser(categoryItem.getCategoryId(), categoryItem.getImageDocTypeName());
                } else {
                    // The category's status change is applied first if the case is not yet in that status
                    if (!incidentCaseVO.getStatusCode().equals(categoryItem.getAction().getStatusUpdate().getStatus())) {
                        // After a successful update, updateCaseStatusRemote opens the photo
                        // chooser with the remembered category, unless the new status finishes the
                        // screen.
                        applyCaseStatusAction(categoryItem.getAction().getStatusUpdate().getStatus());
                    } else {
                        showPhotoChooser(categoryItem.getCategoryId(), categoryItem.getImageDocTypeName());
                    }
                }
            } else {
                showPhotoChooser(categoryItem.getCategoryId(), categoryItem.getImageDocTypeName());
            }
        } else {
            // Only the dialog is shown; the user has to tap the slot again after turning location
            // on.
            locationAlertDialog = LocationProvider.showLocationDisabledDialog(getActivity());
        }
    }

    /**
     * Maps action labels to AssistanceAction values for acceptAndGo, or to a case refetch. Labels
     * also come from the config's statusUpdate status, so a config value has an effect only if it
     * matches one of these cases. Example: "DELIVERED" sends DELIVERED_ASSISTANCE. Unknown labels
     * do nothing.
     */
    private void applyCaseStatusAction(String caseStatusAction) {
        switch (caseStatusAction) {
            case "LOADING_COMPLETE_ASSISTANCE":
                acceptAndGo(AssistanceAction.LOADING_COMPLETE_ASSISTANCE);
                break;
            case "REPAIR_COMPLETED":
                acceptAndGo(AssistanceAction.REPAIR_COMPLETE_ASSISTANCE);
                break;
            case "COMPLETE_ASSISTANCE":
                acceptAndGo(AssistanceAction.COMPLETE_ASSISTANCE);
                break;
            case "DELIVERED":
                acceptAndGo(AssistanceAction.DELIVERED_ASSISTANCE);
                break;
            case "CANCEL_CASE_DETAIL":
                fetchCaseDetail(incidentCaseVO.getCaseId());
                break;
        }
    }

    /**
     * The pending category id is saved before launch so the picker can recover it. A random UUID
     * file name gives each picked image its own file.
     */
    private void openGalleryPicker(int categoryId, String categoryName) {
        ImagePickerActivity.savePendingCategoryId(getContext(), categoryId);
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PICKER_TYPE",
                "IMAGE_PICKER_GALLERY_TYPE");
        bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
        bundle.putInt("IMAGE_PICKER_CATEGORY_ID", categoryId);
        bundle.putString("IMAGE_PICKER_CATEGORY_NAME", categoryName);
        bundle.putString("IMAGE_PICKER_CASE_NUMBER", getCaseNumber(incidentCaseVO));

        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /**
     * From Marshmallow on, a missing camera permission triggers a request and nothing else.
     * onRequestPermissionsResult then calls this again with the remembered category. Below
     * Marshmallow, permissions are granted at install, so the picker starts directly. If context
     * or activity is null on newer versions, nothing happens.
     */
    private void openCameraPicker(int categoryId, String categoryName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext() != null && getActivity() != null) {
                if (ContextCompat.checkSelfPermission(getContext(), cameraPermission) !=
                        PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{cameraPermission},
                            PERMISSION_REQUEST_CAMERA);

                } else {
                    ImagePickerActivity.savePendingCategoryId(getContext(), categoryId);
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PICKER_TYPE",
                            "IMAGE_PICKER_CAMERA_TYPE");
                    bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
                    bundle.putInt("IMAGE_PICKER_CATEGORY_ID", categoryId);
                    bundle.putString("IMAGE_PICKER_CATEGORY_NAME", categoryName);
                    bundle.putString("IMAGE_PICKER_CASE_NUMBER", getCaseNumber(incidentCaseVO));

                    Intent intent = new Intent(getContext(), ImagePickerActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_TAKE_PICTURE);
                }
            }
        } else {
            ImagePickerActivity.savePendingCategoryId(getContext(), categoryId);
            Bundle bundle = new Bundle();
            bundle.putString("IMAGE_PICKER_TYPE",
                    "IMAGE_PICKER_CAMERA_TYPE");
            bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
            bundle.putInt("IMAGE_PICKER_CATEGORY_ID", categoryId);
            bundle.putString("IMAGE_PICKER_CATEGORY_NAME", categoryName);
            bundle.putString("IMAGE_PICKER_CASE_NUMBER", getCaseNumber(incidentCaseVO));

            Intent intent = new Intent(getContext(), ImagePickerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_TAKE_PICTURE);
        }
    }

    /**
     * The picked image fills the category's last slot in place, which is the camera placeholder.
     * refreshCategory adds a new placeholder and saveCategory stores the category. Example:
     * [CAMERA_REQUIRED], min 1, max 2 becomes [SELECTED], then 2 > 1 and 1 > 1 is false, giving
     * [SELECTED, CAMERA_OPTIONAL]. A category id with no match drops the result.
     */
    private void onImagePicked(int categoryId, String imageFile,
                               double photoLatitude, double photoLongitude,
                               String photoTimeTaken) {

        List<CategoryItem> currentList = adapter.getCategories();
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getCategoryId() == categoryId) {
                ImageSlot imageSlot = currentList.get(i).getImageSlots().get(currentList.get(i).getImageSlots().size() - 1);
                // True only when the filled slot was a required camera slot. It becomes the slot's
                // required flag, which canDeleteImage and countPendingImages read.
                boolean canRemove = imageSlot.getType().equals(ImageSlotType.IMAGE_CAMERA_REQUIRED);
                imageSlot.setRequired(canRemove);
                imageSlot.setType(ImageSlotType.IMAGE_SELECTED);
                imageSlot.setImagePath(imageFile);
                imageSlot.setImageData(loadCompressedImage(imageFile));
                imageSlot.setLatitude(photoLatitude);
                imageSlot.setLongitude(photoLongitude);
                imageSlot.setTimeTaken(photoTimeTaken);

                refreshCategory(currentList.get(i));
                saveCategory(currentList.get(i));
                break;
            }
        }
    }

    /**
     * The bitmap is decoded through ImageCompressor.decodeScaledBitmap with 1024, then re-encoded
     * as JPEG at quality 100. Any size reduction therefore comes from the scaled decode, not the
     * encoding.
     */
    private byte[] loadCompressedImage(String imageFile) {
        Bitmap compressedBitmap = ImageCompressor.decodeScaledBitmap(imageFile, 1024);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * When canDeleteImage returns true, a toast is shown and nothing changes. Otherwise the slot
     * and any trailing placeholder are removed before refreshCategory adds one back, so the new
     * placeholder's type reflects the new count. Example: [SELECTED(required), CAMERA_OPTIONAL],
     * min 1, max 2 becomes [] and then [CAMERA_REQUIRED].
     */
    @Override
    public void onDeleteImageClicked(ImageSlot imageSlot) {
        CategoryItem categoryItem = findCategoryById(imageSlot.getCategoryId());

        Log.e("onClickDelete", "-------onClickDelete-------");
        Log.e("onClickSelectImage", "Category ID: " + categoryItem.getCategoryId());
        Log.e("onClickSelectImage", "Category Name: " + categoryItem.getCategoryName());
        Log.e("onClickDelete", "View type : " + imageSlot.getType());

        if (canDeleteImage(categoryItem, imageSlot)) {
            Toast.makeText(getContext(), R.string.msg_insufficient_image_files, Toast.LENGTH_LONG).show();
        } else {
            categoryItem.getImageSlots().remove(imageSlot);
            removeCameraPlaceholder(categoryItem);

            refreshCategory(categoryItem);
            saveCategory(categoryItem);
        }
    }

    /**
     * True only when the slot is flagged required and the category has at least one selected slot
     * not flagged required. Example: deleting the required image from [SELECTED(required),
     * SELECTED(not required)] returns true and shows the toast.
     */
    private boolean canDeleteImage(CategoryItem categoryItem, ImageSlot imageSlot) {
        return !(!imageSlot.isRequired() || countPendingImages(categoryItem.getImageSlots()) <= 0);
    }

    /**
     * Adds a placeholder, redraws every row and re-checks Continue. Callers must make sure no
     * camera slot is already trailing, because addCameraPlaceholder does not check.
     */
    private void refreshCategory(CategoryItem categoryItem) {
        addCameraPlaceholder(categoryItem);
        adapter.notifyDataSetChanged();
        refreshContinueButtonState();
    }

    /**
     * Marks as done only the first category whose status update is pending; each successful
     * request advances one action.
     */
    private void refreshContinueButton() {
        List<CategoryItem> currentList = adapter.getCategories();
        for (CategoryItem categoryItem : currentList) {
            if (categoryItem.getAction() != null && categoryItem.getAction().getStatusUpdate() != null) {
                if (categoryItem.getAction().getStatusUpdate().isPending()) {
                    categoryItem.getAction().getStatusUpdate().setDone(true);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stored under the case id; buildCategories reads these records back the next time the list is
     * built.
     */
    private void saveCategory(CategoryItem categoryItem) {
        dataStore.saveCategory(incidentCaseVO.getCaseId(), categoryItem);
    }

    private void refreshContinueButtonState() {
        if (allRequiredSatisfied()) {
            enableContinueButton();
        } else {
            disableContinueButton();
        }
    }

    /**
     * Only required categories count, and each needs a selected count between min and max
     * inclusive. Example: min 2, max 4 with one image fails. An empty list returns true.
     */
    private boolean allRequiredSatisfied() {
        List<CategoryItem> currentList = adapter.getCategories();
        boolean satisfied = true;

        for (CategoryItem category : currentList) {
            if (category.isRequired()) {
                int selectedCount = countSelectedImages(category.getImageSlots());

                if (selectedCount < category.getMin()) {
                    satisfied = false;
                    break;
                }

                selectedCount = countSelectedImages(category.getImageSlots());
                if (selectedCount > category.getMax()) {
                    satisfied = false;
                    break;
                }
            }
        }

        return satisfied;
    }

    private int countSelectedImages(List<ImageSlot> imageSlotList) {
        int selectedCount = 0;
        for (ImageSlot imageSlot : imageSlotList) {
            if (imageSlot.getType().equals(ImageSlotType.IMAGE_SELECTED)) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Counts selected slots whose required flag is false, that is, images placed into optional
     * camera slots.
     */
    private int countPendingImages(List<ImageSlot> imageSlotList) {
        int selectedCount = 0;
        for (ImageSlot imageSlot : imageSlotList) {
            if (imageSlot.getType().equals(ImageSlotType.IMAGE_SELECTED)) {
                if (!imageSlot.isRequired()) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Adds a camera slot only while there is room (max > selected). It is required while the count
     * is still below min. Example with min 2, max 3: 1 selected gives CAMERA_REQUIRED, 2 gives
     * CAMERA_OPTIONAL, 3 adds nothing.
     */
    private void addCameraPlaceholder(CategoryItem categoryItem) {
        int countSelected = countSelectedImages(categoryItem.getImageSlots());

        if (categoryItem.getMax() > countSelected) {
            ImageSlot imageSlot = new ImageSlot(categoryItem.getCategoryId());
            if (categoryItem.getMin() > countSelected) {
                imageSlot.setType(ImageSlotType.IMAGE_CAMERA_REQUIRED);
            } else {
                imageSlot.setType(ImageSlotType.IMAGE_CAMERA_OPTIONAL);
            }
            categoryItem.getImageSlots().add(imageSlot);
        }
    }

    /**
     * Removes the last slot only if it is a camera slot; a trailing sample or selected slot is
     * left alone.
     */
    private void removeCameraPlaceholder(CategoryItem categoryItem) {
        if (categoryItem.getImageSlots().size() > 0) {
            ImageSlot imageSlot = categoryItem.getImageSlots().get(categoryItem.getImageSlots().size() - 1);
            if (imageSlot.getType().equals(ImageSlotType.IMAGE_CAMERA_REQUIRED) ||
                    imageSlot.getType().equals(ImageSlotType.IMAGE_CAMERA_OPTIONAL)) {
                categoryItem.getImageSlots().remove(imageSlot);
            }
        }
    }

    /**
     * Fetches the case with the session's bearer token and binds a successful, parsable response.
     * A response that parses to null leaves the header unchanged. A non-success response shows a
     * failure dialog whose action runs this fetch again.
     */
    private void fetchCaseDetail(int caseId) {
        showProgressDialog();

        String bearerToken = SessionHelper.getAccessToken(HexaliteApplication.getInstance());
        mCaseDetailCall = mCaseDetailService.getCaseDetail(bearerToken, caseId);
        mCaseDetailCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    CaseResponse caseResponse = ServiceLocator.parseBody(CaseResponse.class,
                            response.body());

                    if (caseResponse != null) {
                        bindCaseResponse(caseResponse);
                    }
                } else {
                    showUpdateFailure();
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled in onDestroyView returns here without touching views; the
                // dialog was already dismissed there.
                if (call.isCanceled()) return;
                showUpdateFailure();

                dismissProgressDialog();
            }
        });
    }

    /**
     * The request coordinates come from the last known fix, not from the location parameter, which
     * serves only as the distance reference. If there is no fix, or the fix is exactly (0.0, 0.0),
     * the request is dropped, the button is re-enabled and an error is shown.
     */
    private void updateCaseStatusRemote(String caseNumber, Location location, AssistanceAction assistanceAction) {
        showProgressDialog();

        disableContinueButton();
        String token = SessionHelper.getAccessToken(HexaliteApplication.getInstance());

        CaseDetailRequest caseDetailRequest = new CaseDetailRequest();
        caseDetailRequest.setCaseNumber(caseNumber);

        AMapLocation aMapLocation = LocationProvider.getLastLocation();
        CaseDetailLocation caseDetailLocation = new CaseDetailLocation();

        if ((aMapLocation == null || (aMapLocation.getLatitude() == 0.0 && aMapLocation.getLongitude() == 0.0))) {
            dismissProgressDialog();
            enableContinueButton();
            showServiceError();
        } else {
            caseDetailRequest.setCity(aMapLocation.getCity());
            caseDetailRequest.setDistrict(aMapLocation.getDistrict());
            caseDetailRequest.setAddress(aMapLocation.getAddress());
            // Distance in metres from the last known fix to the passed location.
            caseDetailRequest.setDistance(aMapLocation.distanceTo(location));
            caseDetailRequest.setProvince(aMapLocation.getProvince());
            caseDetailRequest.setTimestamp(DateFormatter.formatTimestamp(new Date()));

            caseDetailLocation.setLatitude(aMapLocation.getLatitude() + "");
            caseDetailLocation.setLongitude(aMapLocation.getLongitude() + "");
            caseDetailRequest.setLocation(caseDetailLocation);

            // Each action maps to its own endpoint, and the chosen call is stored so onDestroyView
            // can cancel it.
            switch (assistanceAction) {
                case LOADING_COMPLETE_ASSISTANCE:
                    // updating status on server
                    mUpdateStatusCall = mUpdateStatusService.updateLoadingComplete(token, caseDetailRequest);
                    break;
                case REPAIR_COMPLETE_ASSISTANCE:
                    mUpdateStatusCall = mUpdateStatusService.updateRepairComplete(token, caseDetailRequest);
                    break;
                case COMPLETE_ASSISTANCE:
                    mUpdateStatusCall = mUpdateStatusService.updateServiceComplete(token, caseDetailRequest);
                    break;
                case DELIVERED_ASSISTANCE:
                    mUpdateStatusCall = mUpdateStatusService.updateDelivered(token, caseDetailRequest);
                    break;
            }

            mUpdateStatusCall.enqueue(new Callback<CaseDetailResponse>() {
                @Override
                public void onResponse(Call<CaseDetailResponse> call, Response<CaseDetailResponse> response) {

                    // On success, the location is reported, the new status is saved and the next
                    // pending category action is marked done. COMPLETED or LOADING_COMPLETED
                    // returns the case to the caller and finishes. Any other status opens the
                    // photo chooser for the remembered category, continuing the flow started in
                    // onSelectImageClicked.
                    if (response.isSuccessful()) {
                        reportLocation();

                        String caseStatusResponse = response.body().getCaseStatus();
                        Log.e(TAG, "caseStatusResponse: " + caseStatusResponse);
                        saveCaseStatus(caseStatusResponse);

                        refreshContinueButton();

                        if (caseStatusResponse.equals(CaseStatusCode.COMPLETED.getValue())) {
                            Intent returnIntent = new Intent();
                            CaseDetailViewModel caseDetailModel = CaseViewModelFactory.createCaseDetailModel(getActivity(), incidentCaseVO);
                            returnIntent.putExtra("caseId", caseDetailModel.getCaseId());
                            returnIntent.putExtra("phoneNumbers", incidentCaseVO.getContact().getPhoneNumbers());
                            returnIntent.putExtra("vehicleDetails", caseDetailModel.getVehicleDetails());
                            requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                            requireActivity().finish();
                        } else if (caseStatusResponse.equals(CaseStatusCode.LOADING_COMPLETED.getValue())) {
                            Intent returnIntent = new Intent();
                            CaseDetailViewModel caseDetailModel = CaseViewModelFactory.createCaseDetailModel(getActivity(), incidentCaseVO);
                            returnIntent.putExtra("caseId", caseDetailModel.getCaseId());
                            returnIntent.putExtra("phoneNumbers", incidentCaseVO.getContact().getPhoneNumbers());
                            returnIntent.putExtra("vehicleDetails", caseDetailModel.getVehicleDetails());
                            requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                            requireActivity().finish();
                        } else {
                            showPhotoChooser(tempCategoryId, tempCategoryName);
                        }
                    } else {
                        // The button is re-enabled so the user can retry, and the server's error
                        // is shown through showStatusError.
                        enableContinueButton();
                        showStatusError(response);
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<CaseDetailResponse> call, Throwable t) {
                    if (call.isCanceled()) return;
                    showGenericError();
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * The local status is set to InProgress whatever code came back, and the code is stored both
     * as the enum and as a string. The case file is cleared and rewritten. An exception is only
     * logged, so in-memory changes made before it remain.
     */
    private void saveCaseStatus(String caseStatusResponse) {
        try {

            if (incidentCaseVO != null) {
                incidentCaseVO.setStatus(CaseStatus.InProgress);
                incidentCaseVO.setCaseStatusCode(CaseStatusCode.fromValue(caseStatusResponse));
                incidentCaseVO.setStatusCode(caseStatusResponse);

                CaseStorage.clearCaseFile(getActivity());
                CaseStorage.writeCaseToJSONFile(getActivity(), incidentCaseVO);
            } else {
                Log.d(TAG, "updateCaseDetail: incidentCaseVO is NULL!");
            }

        } catch (Exception e) {
            Log.e(TAG, "updateCaseDetail.writeCaseToJSONFile", e);
        }
    }

    /**
     * Re-enables Continue for a retry and skips the message when the activity is already
     * finishing.
     */
    private void showGenericError() {
        enableContinueButton();
        if (!requireActivity().isFinishing()) {
            MessageHelper.showMessage(requireContext(),
                    MessageHelper.MessageType.ERROR,
                    getString(R.string.service_not_available));
        }
    }

    /**
     * The dialog's action refetches the case, so the user retries by acknowledging the message.
     */
    private void showUpdateFailure() {
        enableContinueButton();
        if (!requireActivity().isFinishing()) {
            MessageHelper.showMessageWithAction(requireContext(),
                    MessageHelper.MessageType.ERROR,
                    getString(R.string.service_not_available),
                    (dialog, which) -> applyCaseStatusAction("CANCEL_CASE_DETAIL"));
        }
    }

    /**
     * Each option launches its picker and closes the sheet. The lambdas capture this call's
     * category id and name, but a camera permission prompt reopens the picker with the remembered
     * tempCategoryId and tempCategoryName instead.
     */
    private void showPhotoChooser(int categoryId, String categoryName) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.photo_options, null);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(requireContext());
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        TextView tvCamera = view.findViewById(R.id.tv_camera);
        TextView tvGallery = view.findViewById(R.id.tv_gallery);

        tvCamera.setOnClickListener(v -> {
            openCameraPicker(categoryId, categoryName);
            mBottomSheetDialog.dismiss();
            ErrorReporter.log("button_clicked :: Photo chooser menu, Camera clicked");
        });

        tvGallery.setOnClickListener(v -> {
            openGalleryPicker(categoryId, categoryName);
            mBottomSheetDialog.dismiss();
            ErrorReporter.log("button_clicked :: Photo chooser menu, Gallery clicked");
        });
    }

}
