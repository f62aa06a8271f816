/*
 * Shows one assistance case: header fields, a list of photo categories read from a JSON form
 * config and merged with images saved in the local store, and a Continue button that sends a
 * status change to the server. Photos are taken through ImagePickerActivity, come back in
 * onActivityResult, fill the category's last placeholder or its matching fit-widget slot, and are
 * saved through CaseRepository. A WelmerelViewModel reports the WELMEREL inspection status, and
 * refreshButtons combines it with the image rules to enable Continue and the WELMEREL tiles.
 * Status updates need a location fix from ProviderLocationManager, and a COMPLETED or
 * LOADING_COMPLETED reply closes the host activity with the case as its result. onCreate must run
 * before onViewCreated and onActivityCreated, because the view model, arguments and path type it
 * sets are used there.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.CaseInspection;
import app.data.model.CaseKind;
import app.welmerel.response.InspectionStatus;
import app.repository.AuthorizationRepository;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.AssistanceAction;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.model.CaseImageRecord;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.data.fitwidget.FitWidgetLocation;
import com.peldetra.hexalitepa.data.fitwidget.FormCategory;
import com.peldetra.hexalitepa.data.fitwidget.FormConfig;
import com.peldetra.hexalitepa.data.fitwidget.SampleImage;
import com.peldetra.hexalitepa.data.fitwidget.Validation;
import com.peldetra.hexalitepa.imagePicker.ImagePickerActivity;
import com.peldetra.hexalitepa.imaging.ImageScaler;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.caseDetail.status.CaseStatusApi;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.caseDetail.update.GeoPoint;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.mediacapture.slider.ImageSliderDialog;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.util.ResourceReader;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.util.VehicleFromModelUtility;
import com.peldetra.hexalitepa.vo.CaseStatusVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProductType;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.peldetra.hexalitepa.vo.ServiceType;
import com.lanvoria.hexalite.presentation.screens.welmerel.WelmerelVehicleInspectionActivity;
import com.lanvoria.hexalite.presentation.screens.qr.bdvariant.QrWelmerelBdActivity;
import com.lanvoria.hexalite.presentation.screens.qr.rdvariant.QrWelmerelRdActivity;
import com.lanvoria.hexalite.presentation.screens.signature.breakdown.WelmerelBdSignatureActivity;
import com.lanvoria.hexalite.presentation.screens.signature.rd.WelmerelRdSignatureActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
 * Implements ImageClickListener so the CategoryAdapter built with this fragment can report camera,
 * sample, delete, preview and WELMEREL action taps back here.
 */
public class CaseDetailFragment extends Fragment implements ImageClickListener {

    /**
     * Config names of the towing screens. They select the RD WELMEREL path and shift category sort
     * order by 100.
     */
    public static final String OEM_TOWING_CASE2 = "oem_towing_case_category_event2";
    /**
     * Both constants are compared with equals against configFile, so the match is exact and
     * case-sensitive.
     */
    public static final String TOWING_CASE2 = "towing_case_category_event2";
    private static final String TAG = "MainFragment";
    /**
     * showServerError compares the server error code with this value, ignoring case; a match shows
     * a dialog whose OK button closes the screen with a cancel result.
     */
    public static final String EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE = "exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message";

    /**
     * Created in onCreate and shown only for view-model loading and the inspection upload; status
     * requests use mProgressUpdateStatusDialog instead.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Reassigned by submitStatusUpdate for each request; it holds only the most recent call.
     */
    private Call<CaseStatusVO> mUpdateStatusCall;

    private CaseStatusApi mUpdateStatusService;
    private AlertDialog locationAlertDialog;

    private CategoryAdapter adapter;
    private RecyclerView parentRecycleView;
    private Button btnContinue;
    /**
     * Read from the arguments in onCreate, replaced by applyCaseResponse after a detail reload,
     * and changed in place by updateCaseStatusLocally after a status update.
     */
    private IncidentCaseVO incidentCaseVO;
    /**
     * Name of the form-config resource; it also decides the WELMEREL path and the sort-order
     * offset of the categories.
     */
    private String configFile;

    private SharedPreferences sharedPreferences;

    /**
     * Set by onCameraImageSelected before anything asynchronous starts, so the permission result,
     * the picker result and a status-update reply know which category the photo is for.
     */
    private int tempCategoryId;
    /**
     * Zero means the tapped tile is not a fit-widget slot; applyPickedImage then fills the
     * category's last tile.
     */
    private int tempFitOrderId;
    private String tempCategoryName;

    private String cameraPermission = Manifest.permission.CAMERA;
    /**
     * Passed to requestPermissions in captureWithCamera and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 3000;

    //case information view
    private TextView tvCaseNumber;
    private TextView tvCaseSource;
    private TextView tvCasePlate;
    private TextView tvCaseVehicle;
    private TextView tvCaseVin;
    private TextView tvBottomTextDescription;

    //regards toolbar view
    private CollapsingToolbarLayout toolbar;
    private Toolbar toolbar2;

    /**
     * Created lazily by loadStatusDialog and shared by every status and case-detail request.
     */
    private ProgressDialog mProgressUpdateStatusDialog;


    /**
     * Opened in initViews and closed in onDestroyView; setupCategories, saveCategory and the merge
     * of saved images use it between those two calls.
     */
    private CaseRepository dataStore;
    //camera settings
    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    /**
     * Both picker request codes are handled by the same branch in onActivityResult.
     */
    public static final int REQ_TAKE_PICTURE = 7459;

    private int caseListType;
    private double photoLatitude = 0.0;
    private double photoLongitude = 0.0;
    private String photoTimeTaken = "";

    /**
     * Every result returned under this code triggers a new WELMEREL status fetch, whatever its
     * result code.
     */
    public static final int REQUEST_CODE_WELMEREL_FLOW = 1000;
    /**
     * Used as the authorization value for WELMEREL calls; getAuthKey fills it from the login
     * display name and falls back to an empty string.
     */
    private String authKey;
    private AuthorizationRepository welmerelUseCase = new AuthorizationRepository();
    /**
     * Null until the view model first reports; updateWelmerelAdapterState and
     * setWelmerelAdapterEnabled do nothing while it is null.
     */
    private InspectionStatus welmerelStatus = null;
    /**
     * Set once in onCreate: RD for the two towing configs, BD for every other config.
     */
    private CaseKind welmerelPathType = null;
    private final String WELMEREL_BD_ACTION_NAME = "BD_ACTION";
    /**
     * Both action names are compared ignoring case in onActionSelected.
     */
    private final String WELMEREL_RD_ACTION_NAME = "RD_ACTION";
    /**
     * Keeps the photo reminder to one showing per fragment instance, although every status report
     * asks for it.
     */
    private boolean reminderTakingPhotoIsShowed = false;

    private WelmerelViewModel viewModel = null;

    private Call<ResponseBody> mCaseDetailCall = null;
    private CaseListService mCaseDetailService = null;

    /**
     * These flags reach the server only for COMPLETE_ASSISTANCE, as the caseSuccess value of the
     * request.
     */
    private Boolean SERVICE_OVER_STATUS_SUCCESS = true;
    private Boolean SERVICE_OVER_STATUS_FAILED = false;
    /**
     * Holds the same value as the failed flag, false; the endpoints that receive it ignore it.
     */
    private Boolean SERVICE_OVER_STATUS_IGNORE = SERVICE_OVER_STATUS_FAILED;


    /**
     * Packs the case, the config name and the list type under the three keys that onCreate
     * requires together.
     */
    public static CaseDetailFragment newInstance(IncidentCaseVO value, String categoryCaseFile, int caseListTypeArg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", value);
        bundle.putString("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE", categoryCaseFile);
        bundle.putInt("CASE_LIST_TYPE", caseListTypeArg);
        CaseDetailFragment caseDetailFragment = new CaseDetailFragment();
        caseDetailFragment.setArguments(bundle);
        return caseDetailFragment;
    }

    /**
     * Returns 0 when no case is loaded, and that 0 is then used as the id for the store, the view
     * model and the requests.
     */
    private int getCaseId() {
        int caseId = 0;
        if (incidentCaseVO != null) caseId = incidentCaseVO.getCaseId();
        return caseId;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindCaseDetails();
        viewModel.fetchWelmerelStatus(authKey, getCaseId());
    }

    private boolean hasCaseVO() {
        return incidentCaseVO != null;
    }

    /**
     * Creates a fresh adapter on every call. WELMEREL state is applied before the adapter is
     * attached, and refreshButtons runs last because it reads the adapter's list.
     */
    private void setupCategories() {
        adapter = new CategoryAdapter(new CategoryDiffCallback(), this);
        // Saved images replace placeholders here, so photos from an earlier visit reappear after a
        // rebuild.
        List<CategoryModel> categoryData = loadCategoriesWithSavedImages(configFile);
        adapter.submitCategories(categoryData);
        // A status that arrived before this adapter existed is applied here, since the observer
        // skipped it while the adapter was null.
        updateWelmerelAdapterState();
        parentRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        parentRecycleView.setAdapter(adapter);
        refreshButtons();
    }

    private void showTakePhotoReminder() {
        // Called after every status report, so without this flag the dialog would reappear on each
        // fetch.
        if(!reminderTakingPhotoIsShowed) {
            MessageDialog.showMessageWithButton(getContext(), MessageDialog.MessageType.INFO, getString(R.string.message_take_evidence_pics),
                    getString(R.string.OK), null);
            reminderTakingPhotoIsShowed = true;
        }
    }

    private void bindCaseDetails() {

        // Without a case nothing is bound, not even the Continue listener, so the button does
        // nothing.
        if (incidentCaseVO == null) return;

        String plateNumber = "";
        String vin = "";
        String source = "";
        String vehicleName = "";
        String tempCaseNumber = "";
        // A vehicle display string stored in preferences takes precedence over the description
        // built from the case.
        String vehicle = AppPreferences.getVehicleDisplay(getContext());

        if (getCaseNumberOf(incidentCaseVO) != null){
            tempCaseNumber = getCaseNumberOf(incidentCaseVO);
        }
        if (vehicle != null){
            vehicleName = vehicle;
        }else{
            vehicleName = VehicleFromModelUtility.vehicleDescriptionFromVo(incidentCaseVO);
        }
        if (incidentCaseVO.getVehicleVO() != null){
            plateNumber = incidentCaseVO.getVehicleVO().getPlateNumber();
        }
        if (incidentCaseVO.getVehicleVO() != null){
            vin = incidentCaseVO.getVehicleVO().getVinNumber();
        }
        if (incidentCaseVO.getTextCaseSource() != null){
            source = incidentCaseVO.getTextCaseSource();
        }

        tvCaseNumber.setText(String.format("%s: %s", getString(R.string.header_information_case_number), tempCaseNumber));
        tvCaseSource.setText(String.format("%s: %s", getString(R.string.header_information_case_source), source));
        tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.information_vehicle), vehicleName));
        tvCasePlate.setText(String.format("%s: %s", getString(R.string.plate_number), plateNumber));
        tvCaseVin.setText(String.format("%s: %s", getString(R.string.information_vin), vin));
        // The listener is attached here rather than in initViews, so it exists only when a case
        // was bound.
        btnContinue.setOnClickListener(this::onContinueClicked);
    }

    private void onContinueClicked(View view) {
        onContinueAction();
    }

    /**
     * Chooses the status step from the case: a cancelled case is completed through the view model,
     * whose result arrives in onServiceOverResult; RSA and special assistance cases, and towing
     * cases at or past the delivery point, ask whether the service succeeded; other towing cases
     * send loading complete. For any other service type nothing is sent.
     */
    private void onContinueAction() {
        AnalyticsTracker.trackEvent("button_clicked :: Continue or Service Over Update case status");

        // Disabled before any request so repeated taps cannot send the same step twice;
        // refreshButtons enables it again after a reply or a cancelled choice.
        btnContinue.setEnabled(false);
        if (incidentCaseVO.getCaseStatus() == ServiceStatus.Cancelled){
            viewModel.completeCancelledCase(getAuthKey(), getCaseId());
        } else if (incidentCaseVO.getServiceType() == ServiceType.RSA
                || incidentCaseVO.getServiceType() == ServiceType.SPECIAL_ASSISTANCE) {
            confirmServiceOver();
        } else if (incidentCaseVO.getServiceType() == ServiceType.TOWING) {
            if (incidentCaseVO.getCaseStatus() == ServiceStatus.ArriveDeliveryPoint
                    || incidentCaseVO.getCaseStatus() == ServiceStatus.TowingDeliver) {
                confirmServiceOver();
            } else {
                // Loading completed.
                performStatusAction(
                        "LOADING_COMPLETE_ASSISTANCE",
                        SERVICE_OVER_STATUS_IGNORE);
            }
        }
    }

    private void confirmServiceOver() {
        // The first choice sends failed, the second sends successful, and the third only restores
        // the button state, because onContinueAction has already disabled it.
        MessageDialog.showCustomThreeChoice(requireContext(), MessageDialog.MessageType.INFO,
                getString(R.string.dialog_text_title_rescue_successful_or_failed), R.string.dialog_text_button_failed,
                R.string.dialog_text_button_successful, R.string.common_cancel, new MessageDialog.ThreeChoiceCallback() {
            @Override
            public void onFirstChoice() {
                // FAILED
                performStatusAction("COMPLETE_ASSISTANCE", SERVICE_OVER_STATUS_FAILED);
            }

            @Override
            public void onSecondChoice() {
                // SUCCESS
                performStatusAction("COMPLETE_ASSISTANCE", SERVICE_OVER_STATUS_SUCCESS);

            }

            @Override
            public void onThirdChoice() {
                refreshButtons();
            }
        });

    }

    private void disableContinueButton() {
                    // A disabled button also gets the divider color as its background, so the
                    // state is visible.
                    btnContinue.setEnabled(false);
                    btnContinue.setBackgroundResource(R.color.colorDivider);
            }

    private void enableContinueButton() {
                    btnContinue.setEnabled(true);
                    btnContinue.setBackgroundResource(R.drawable.round_button_selector);
            }

    /**
     * Continue is blocked by any category that fails its rules: a required category must have a
     * selected count between min and max inclusive, and each tile flagged required must hold a
     * selected image. For example, a required category with min 2 and max 4 fails with 1 or 5
     * selected and passes with 3. Optional categories skip the count check but still need their
     * required tiles; an empty list passes.
     */
    private boolean allRequirementsMet() {
        for (final CategoryModel category: adapter.getCurrentList()) {
            if (category.isRequired() && (countSelectedImagesIn(category.getListImages())
                    < category.getMin())) return false;
            if (category.isRequired() && (countSelectedImagesIn(category.getListImages())
                    > category.getMax())) return false;
            for (final ImageModel model : category.getListImages()) {
                if(model.isRequired() && !model.getImageViewType().equals(ImageViewType.IMAGE_SELECTED)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Takes a boxed Boolean, so a null argument would throw when unboxed; refreshButtons always
     * passes a computed value.
     */
    private void setContinueEnabled(Boolean enabled) {
        if (enabled) {
            enableContinueButton();
        } else {
            disableContinueButton();
        }
    }

    //implementation of interface
    @Override
    public void onCameraImageSelected(ImageModel model) {
        // The tapped tile's category and slot are stored before any dialog or request, because the
        // chooser may open only after a status round trip.
        CategoryModel category = findCategoryById(model.getCategoryId());
        tempCategoryId = category.getCategoryId();
        tempFitOrderId = model.getFitOrderId();
        tempCategoryName = category.getCategoryName();
        // Photos are refused while location is off; the GPS dialog is shown instead and nothing
        // else happens.
        if (ProviderLocationManager.isLocationEnabled(getContext())) {// position location true
            if (category.getAction() != null && category.getAction().getOnClickInputImage() != null) {
                // If the case is already past repair, delivery or service over, or its request
                // status already equals the category's event, the chooser opens at once; otherwise
                // the event is sent first, and submitStatusUpdate opens the chooser for the stored
                // category when the reply is not a closing status.
                if (incidentCaseVO.getRequestStatus() == RequestStatus.REPAIR_COMPLETED ||
                        incidentCaseVO.getRequestStatus() == RequestStatus.DELIVERED || incidentCaseVO.getRequestStatus() == RequestStatus.SERVICE_OVER) {
                    showPhotoChooser(category.getCategoryId(), category.getCategoryName());
                } else if (incidentCaseVO.getRequestStatus() == RequestStatus.fromString(category.getAction().getOnClickInputImage().getEventName())) {
                    showPhotoChooser(category.getCategoryId(), category.getCategoryName());
                } else {
                    // For example, a category whose event is DELIVERED on a case in another status
                    // sends DELIVERED_ASSISTANCE first; an event name not listed in
                    // performStatusAction sends nothing and opens no chooser.
                    performStatusAction(category.getAction().getOnClickInputImage().getEventName(), SERVICE_OVER_STATUS_IGNORE);
                }
            } else {
                showPhotoChooser(category.getCategoryId(), category.getCategoryName());
            }
        } else {// position location false
            // The dialog is kept in locationAlertDialog.
            locationAlertDialog = ProviderLocationManager.showGpsDisabledDialog(getContext());
        }
    }

    @Override
    public void onSampleImageSelected(ImageModel model) {
        findCategoryById(model.getCategoryId());
        // Type 1 marks a list of sample images for the slider; onImagePreviewRequested passes type
        // 2 for a single local file.
        showSamplePictures(1, model.getSampleImageList());
    }

    @Override
    public void onImageDeleted(ImageModel model) {
        // A required tile cannot be deleted while the category holds any selected tile not flagged
        // required; fit-widget slots are exempt from this block.
        CategoryModel category = findCategoryById(model.getCategoryId());
        if (isImageBlocked(category, model) && !model.isFitWidgetLocation()) {
            Toast.makeText(getContext(), R.string.image_delete_unlocked_required, Toast.LENGTH_LONG).show();
        } else {
            // A fit-widget slot is not removed: the tile with the same category and fit order id
            // gets its placeholder image and camera type back, so the slot stays in place.
            if (model.isFitWidgetLocation()) { // fit widget image: restore its placeholder
                for (ImageModel imageModel : category.getListImages()) {
                    if (category.getCategoryId() == imageModel.getCategoryId() && imageModel.getFitOrderId() == model.getFitOrderId()) {
                        imageModel.setThumbnailDrawable(model.getPlaceHolderImage());
                        imageModel.setImageViewType(imageModel.isRequired() ? ImageViewType.IMAGE_CAMERA_REQUIRED : ImageViewType.IMAGE_CAMERA_OPTIONAL);
                        break;
                    }
                }
            } else {
                // A regular photo is removed together with the trailing camera tile, because
                // onImageChanged appends a fresh one sized from the new count; without the removal
                // the list would end with two placeholders.
                category.getListImages().remove(model);
                removeTrailingPlaceholder(category);
            }
            onImageChanged(category, model.isFitWidgetLocation());
            // The whole category is written to the store after each deletion, so the store always
            // matches the tiles on screen.
            saveCategory(category);
        }
    }

    @Override
    public void onImagePreviewRequested(String filePath) {
        ArrayList<String> temp = new ArrayList<>();
        temp.add(filePath);
        showSamplePictures(2, temp);
    }


    /**
     * The category models are changed in place rather than resubmitted, so a full refresh is
     * requested before the buttons are checked again.
     */
    private void onImageChanged(CategoryModel category, boolean isFitWidget) {
        if (!isFitWidget) {
            // Fit-widget slots have fixed positions, so only changes to regular photos rebuild the
            // trailing placeholder.
            addPlaceholderImage(category);
        }
        adapter.notifyDataSetChanged();
        refreshButtons();
    }

    /**
     * Builds the tiles in a fixed order: a sample tile when the sample has at least one image, one
     * tile per fit-widget location, and exactly one camera placeholder last. The merge of saved
     * images and applyPickedImage both rely on the placeholder being the final entry.
     */
    private List<ImageModel> buildImageItems(final FormCategory category, boolean isCompulsory, final int categoryId) {
        List<ImageModel> list = new ArrayList<>();

        SampleImage sampleImage = category.sampleImage;

        if (sampleImage != null && sampleImage.images.size() > 0) {
            final ImageModel imageSpecTemp = new ImageModel(categoryId);
            imageSpecTemp.setThumbnailDrawable(sampleImage.thumbnail);
            imageSpecTemp.setSampleImageList(sampleImage.images);
            imageSpecTemp.setImageViewType(ImageViewType.IMAGE_SAMPLE);
            list.add(imageSpecTemp);
        }
        List<FitWidgetLocation> fitWidgetLocationList = category.validation.fitWidgetLocation;

        boolean isFitWidgetImage = fitWidgetLocationList != null && !fitWidgetLocationList.isEmpty();

        if (isFitWidgetImage) {
            for (FitWidgetLocation location : category.validation.fitWidgetLocation) {
                ImageModel model = new ImageModel(categoryId);
                model.setThumbnailDrawable(location.getPlaceHolderImage());
                // Each fit-widget slot carries its own required flag and placeholder, so
                // onImageDeleted can restore it without the config.
                model.setImageViewType(location.isRequired() ? ImageViewType.IMAGE_CAMERA_REQUIRED : ImageViewType.IMAGE_CAMERA_OPTIONAL);
                model.setFitWidgetLocation(true);
                model.setFitOrderId(location.getFitOrderId());
                model.setPlaceHolderImage(location.getPlaceHolderImage());
                model.setRequired(location.isRequired());
                list.add(model);
            }
        }

        final ImageModel imageCamera = new ImageModel(categoryId);
        imageCamera.setThumbnailOptionalDrawable(category.optionalPlaceHolderImage);
        // The starting placeholder is required when the category itself is required, whatever its
        // min value.
        imageCamera.setImageViewType(isCompulsory ? ImageViewType.IMAGE_CAMERA_REQUIRED : ImageViewType.IMAGE_CAMERA_OPTIONAL);
        list.add(imageCamera);
        return list;
    }

    /**
     * Looks a string resource up by name at runtime; an unknown name gives id 0, getString then
     * throws, and the catch returns an empty string.
     */
    private String getLocalizedString(String key) {
        try {
            return this.getResources().getString(this.getResources().getIdentifier(key, "string", requireContext().getPackageName()));
        } catch (Exception e) {
            return "";
        }
    }

    // Config categories merged with the images saved for this case.
    private List<CategoryModel> loadCategoriesWithSavedImages(String categoryConfigFile) {
        // For each config category, the first saved record with the same id is merged: if it holds
        // images, the trailing placeholder is dropped, each saved image updates the fit-widget
        // tile with the same non-zero fit order id or is appended as a new selected tile, and a
        // placeholder is recomputed. Records without images leave the config tiles unchanged.
        List<CategoryModel> categoryList = loadCategoriesFromConfig(categoryConfigFile);
        RealmResults<CaseCategoryRecord> savedCategories = dataStore.findCases(getCaseId());
        if (!savedCategories.isEmpty()) {
            for (int i = 0; i < categoryList.size(); i++) {
                CategoryModel category = categoryList.get(i);
                for (int j = 0; j < savedCategories.size(); j++) {
                    CaseCategoryRecord savedCategory = savedCategories.get(j);
                    if (category.getCategoryId() != savedCategory.getCategoryId()) continue;

                    if (!savedCategory.getImageModelList().isEmpty()) {
                        category.getListImages().remove(category.getListImages().size() - 1);
                        for (CaseImageRecord savedImage : savedCategory.getImageModelList()) {
                            ImageModel image = new ImageModel(category.getCategoryId());
                            // A fresh model is created for each record and swapped for an existing
                            // tile only when the fit order ids match and are not zero, so ordinary
                            // saved photos never overwrite each other.
                            for (ImageModel existing : category.getListImages()) {
                                if (savedImage.getFitOrderId() == existing.getFitOrderId() && savedImage.getFitOrderId() != 0) {
                                    image = existing;
                                    break;
                                }
                            }
                            image.setTimeTaken(savedImage.getImageTimeTaken());
                            image.setLongitude(savedImage.getImageLongitude());
                            image.setLatitude(savedImage.getImageLatitude());
                            image.setThumbnailDrawable(savedImage.getImagePath());
                            image.setCategoryId(category.getCategoryId());
                            image.setImageViewType(ImageViewType.IMAGE_SELECTED);
                            image.setUploaded(savedImage.isUploaded());
                            // Saved images that landed in a fit-widget slot are already in the
                            // list and are not added a second time.
                            if (!image.isFitWidgetLocation()) {
                                category.getListImages().add(image);
                            }
                        }
                        // For example, with min 1, max 3 and two saved photos, the tiles end as
                        // photo, photo and an optional placeholder; with three saved photos no
                        // placeholder is added.
                        addPlaceholderImage(category);
                    }
                    break;
                }
            }
        }
        return categoryList;
    }

    /**
     * Besides parsing the categories, this sets the Continue label and the bottom text, so
     * btnContinue and tvBottomTextDescription must already be found. Only IOException is caught,
     * and then the categories read so far are returned, possibly none.
     */
    private List<CategoryModel> loadCategoriesFromConfig(String categoryConfigFile) {
        List<CategoryModel> categoryList = new ArrayList<>();
        try {
            String json = ResourceReader.readResourceText(categoryConfigFile, true, getContext());
            Gson gson = new Gson();
            FormConfig formConfig = gson.fromJson(json, FormConfig.class);
            List<FormCategory> categories = formConfig.categories;

            // Unlike the bottom text, this name is resolved without the empty-string fallback, so
            // the config must name an existing string resource.
            btnContinue.setText(getResources().getString(getResources().getIdentifier(formConfig.buttonContinueText, "string", requireContext().getPackageName())));
            String bottomText = getLocalizedString(formConfig.bottomTextDescription);

            if (bottomText !=null && !bottomText.isEmpty()) {
                tvBottomTextDescription.setText(bottomText);
                tvBottomTextDescription.setVisibility(View.VISIBLE);
            } else {
                tvBottomTextDescription.setVisibility(View.GONE);
            }

            boolean isKaminScreen = categoryConfigFile.equals(TOWING_CASE2) || categoryConfigFile.equals(OEM_TOWING_CASE2);

            for (int i = 0; i < categories.size(); i++) {
                FormCategory formCategory = categories.get(i);
                int categoryId = formCategory.categoryId;
                Validation validation = formCategory.validation;
                int minImage = validation.min;
                int maxImage = validation.max;
                boolean isCompulsory = validation.isRequired;
                // Sort order is the index in the config, plus 100 on the towing configs; the third
                // category of a towing config gets 102.
                int sortOrderId = i;
                if (isKaminScreen) {
                    sortOrderId += 100;
                }

                CategoryModel model = new CategoryModel();
                model.setCategoryId(categoryId);
                model.setCategoryName(formCategory.categoryName);
                model.setImageDocTypeName(formCategory.imageDocTypeName);
                model.setDescription(formCategory.description);
                model.setSubTitle(formCategory.subTitle);
                model.setMax(maxImage);
                model.setMin(minImage);
                model.setOrderIndex(sortOrderId);
                model.setRequired(isCompulsory);
                model.setListImages(buildImageItems(formCategory, isCompulsory, categoryId));
                model.setAction(formCategory.action);
                model.setThumbnailOptionalDrawable(formCategory.optionalPlaceHolderImage);
                model.setWelmerel(formCategory.welmerel);
                categoryList.add(model);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    private void saveCategory(CategoryModel model) {
        int caseId = getCaseId();
        // Replaces the stored record for this case and category with the current model, tiles
        // included.
        dataStore.replaceCategory(caseId, model);
    }

    /**
     * Removes the last tile only when it is a camera placeholder; a list ending in a photo or
     * sample tile is left unchanged.
     */
    private void removeTrailingPlaceholder(CategoryModel category) {
        if (category.getListImages().size() > 0) {
            ImageModel lastImage = category.getListImages().get(category.getListImages().size() - 1);
            if (lastImage.getImageViewType().equals(ImageViewType.IMAGE_CAMERA_REQUIRED) ||
                    lastImage.getImageViewType().equals(ImageViewType.IMAGE_CAMERA_OPTIONAL)) {
                category.getListImages().remove(lastImage);
            }
        }
    }

    /**
     * Appends a camera tile only while the count of selected regular photos is below max, marked
     * required while it is also below min. With min 1 and max 3: 0 photos gives a required tile, 1
     * or 2 an optional one, and 3 none, so no further photo can be added.
     */
    private void addPlaceholderImage(CategoryModel category) {
        int imageCount = countUnselectedImages(category.getListImages());
        if (category.getMax() > imageCount) {
            ImageModel imageCamera = new ImageModel(category.getCategoryId());
            if (category.getMin() > imageCount) {
                imageCamera.setImageViewType(ImageViewType.IMAGE_CAMERA_REQUIRED);
            } else {
                imageCamera.setImageViewType(ImageViewType.IMAGE_CAMERA_OPTIONAL);
            }
            imageCamera.setThumbnailOptionalDrawable(category.getThumbnailOptionalDrawable());
            category.getListImages().add(imageCamera);
        }
    }

    private void showSamplePictures(int imageType, List<String> samplePicturesUrl) {
        // The platform FragmentManager is used because ImageSliderDialog is an android.app
        // DialogFragment, not an AndroidX one.
        FragmentManager fm = requireActivity().getFragmentManager();
        DialogFragment dialogFragment = ImageSliderDialog.newInstance(imageType, samplePicturesUrl);
        dialogFragment.show(fm, "SamplePicturesDialog");
    }

    /**
     * Each option launches the picker before dismissing the sheet, passing the category on so the
     * picker result can be matched to it.
     */
    private void showPhotoChooser(int categoryId, String categoryName) {
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.layout_photo_chooser, null);
        BottomSheetDialog chooserMenu = new BottomSheetDialog(requireContext());
        chooserMenu.setContentView(contentView);
        chooserMenu.show();

        TextView cam = contentView.findViewById(R.id.tv_choose_camera);
        TextView gallery = contentView.findViewById(R.id.tv_choose_gallery);

        cam.setOnClickListener(view -> onCameraOptionClicked(categoryId, categoryName, chooserMenu, view));

        gallery.setOnClickListener(view -> onGalleryOptionClicked(categoryId, categoryName, chooserMenu, view));
    }

    /**
     * Passes 1024 to ImageScaler, then re-encodes the bitmap as JPEG at quality 100;
     * applyPickedImage keeps these bytes on the tile.
     */
    private byte[] loadImageBytes(String imagePath) {
        Bitmap bm = ImageScaler.loadScaledBitmap(imagePath, 1024);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        return baos.toByteArray();
    }

    public void onContactClicked() {
        AnalyticsTracker.trackEvent("button_clicked :: Contact button in Case Detail screen clicked.");
        showContactDialog();
    }

    public void showLocationUnavailable() {
        refreshButtons();
        MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, getString(R.string.location_not_available));
    }

    /**
     * With no fix the result has an empty provider name and 0,0 coordinates;
     * LocationProvider.isValidLocation decides later whether that is usable.
     */
    public Location getLastLocation() {
        AMapLocation current = ProviderLocationManager.getLastLocation();
        Location lastLocation = new Location("");
        if (current != null) {
            lastLocation.setLatitude(current.getLatitude());
            lastLocation.setLongitude(current.getLongitude());
        }
        return lastLocation;
    }

    /**
     * Each contact entry is a "label,number" string: the resource array supplies the fixed entries
     * and the breakdown location's phone adds a service-provider entry when present. Only the text
     * before the first comma is shown. Any exception, such as a missing breakdown location, is
     * tracked and no dialog appears.
     */
    private void showContactDialog() {
        String phoneNumberFixVer1;

        try {
            phoneNumberFixVer1 = "";
            if (incidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber() != null) {
                phoneNumberFixVer1 = incidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber();
            }

            final List<String> contactNames = new ArrayList<>();
            Collections.addAll(contactNames, getResources().getStringArray(R.array.contact_names));
            if (phoneNumberFixVer1 != null && !phoneNumberFixVer1.isEmpty()) {
                Collections.addAll(contactNames, new String[]{getResources().getString(R.string.service_provider) + "," + phoneNumberFixVer1});
            }

            final List<String> contactListDisplay = new ArrayList<>();
            final List<String> contactList = new ArrayList<>();
            for (String contact : contactNames) {
                contactListDisplay.add(contact.split(",")[0]);
                contactList.add(contact);
            }

            final String[] contactArray = contactListDisplay.toArray(new String[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.action_contact);
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_call);
            final String finalPhoneNumberFixVer = phoneNumberFixVer1;
            builder.setItems(contactArray, (dialog, which) -> onContactChosen(contactList, finalPhoneNumberFixVer, dialog, which));
            builder.setNegativeButton(R.string.action_close, (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            e.printStackTrace();
        }
    }

    /**
     * The position is that of the tapped row: rows 0 and 1 dial the text after the comma in their
     * entry, and row 2 dials the provider number directly.
     */
    private void onContactChosen(List<String> contactList, String finalPhoneNumberFixVer, DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                String[] s0 = contactList.get(0).split(",");
                dialPhone(s0[1]);
                break;
            }
            case 1: {
                String[] s1 = contactList.get(1).split(",");
                dialPhone(s1[1]);
                break;
            }
            case 2:
                dialPhone(finalPhoneNumberFixVer);
                break;
        }
    }

    /**
     * The dial intent goes through a chooser only when some app can handle it; otherwise a
     * snackbar explains that dialling is not possible.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Call?"));
            } else {
                SnackbarHelper.showSnackbarRes(getActivity(), R.string.message_cannot_dial, null);
            }
        }
    }

    private void copyCaseNumber(String caseNumber) {
        if (caseNumber != null) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(requireContext().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Case number", caseNumber);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Returns an empty string when no case is loaded, while getCaseNumberOf returns null for the
     * same case.
     */
    private String getCaseNumber() {
        if (incidentCaseVO != null) {
            return incidentCaseVO.getCaseNumber();
        }
        return "";
    }

    private String getCaseNumberOf(final IncidentCaseVO incidentCaseVO) {
        if (incidentCaseVO == null) return null;
        return incidentCaseVO.getCaseNumber();
    }

    /**
     * Linear search of the adapter's current list; null when no category has that id.
     */
    private CategoryModel findCategoryById(int categoryId) {
        for (CategoryModel category : adapter.getCurrentList()) {
            if (categoryId == category.getCategoryId()) return category;
        }
        return null;
    }

    private int countSelectedImagesForCategory(int categoryId) {
        CategoryModel cat = findCategoryById(categoryId);
        if (cat != null && cat.getListImages() != null) return countSelectedImagesIn(cat.getListImages());
        return 0;
    }

    private int countSelectedImagesIn(List<ImageModel> images) {
        int count = 0;
        for (ImageModel image : images) {
            if (image.getImageViewType().equals(ImageViewType.IMAGE_SELECTED)) count++;
        }
        return count;
    }

    /**
     * Counts tiles that are selected and not flagged required; one required slot and two selected
     * optional photos give 2.
     */
    private int countMissingRequiredImages(List<ImageModel> images) {
        int count = 0;
        for (ImageModel image : images) {
            if (image.getImageViewType().equals(ImageViewType.IMAGE_SELECTED) && !image.isRequired()) count++;
        }
        return count;
    }

    /**
     * Counts selected tiles that are not fit-widget slots, so fit-widget photos never count toward
     * min and max in addPlaceholderImage.
     */
    private int countUnselectedImages(List<ImageModel> images) {
        int count = 0;
        for (ImageModel image : images) {
            if (image.getImageViewType().equals(ImageViewType.IMAGE_SELECTED) && !image.isFitWidgetLocation()) count++;
        }
        return count;
    }

    // A required image is blocked while the category holds selected images that are not required
    private boolean isImageBlocked(CategoryModel category, ImageModel reqImage) {
        return (reqImage.isRequired() && (countMissingRequiredImages(category.getListImages()) > 0));
    }

    /**
     * On the BD path either completed status counts, while the RD path needs RD_COMPLETED; a null
     * status gives false, so Continue stays disabled until the view model reports.
     */
    private boolean isWelmerelComplete() {
        if (welmerelPathType == CaseKind.BD) {
            return (welmerelStatus == InspectionStatus.BD_COMPLETED
                    || welmerelStatus == InspectionStatus.RD_COMPLETED);
        }
        if (welmerelPathType == CaseKind.RD) {
            return (welmerelStatus == InspectionStatus.RD_COMPLETED);
        }
        return false;
    }

    /**
     * A category that is missing from the list counts as 0; an exception is tracked and 0
     * returned, because pendingCount is assigned only after every count succeeds.
     */
    private int countPendingImages() {
        int pendingCount = 0;

        try {
            if (this.isOemCase()) {
                // OEM case: only category 13
                pendingCount = countSelectedImagesForCategory(13);
            } else {
                // Other cases: categories 13 and 18
                int pickUpCount = countSelectedImagesForCategory(13);
                int deliveryCount = countSelectedImagesForCategory(18);
                pendingCount = pickUpCount + deliveryCount;
            }
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
        }

        return pendingCount;
    }

    private boolean isCaseCancelled() {
        // Used to suppress Up navigation and, on first creation, to reload the case detail from
        // the server.
        return incidentCaseVO.getCaseStatus().equals(ServiceStatus.Cancelled);
    }

    /**
     * Continue needs both the image rules and a finished WELMEREL step. Image tiles are enabled on
     * the RD path, for cancelled cases, or once any pickup or delivery photo is selected.
     */
    private void refreshButtons() {
        setContinueEnabled(allRequirementsMet() && isWelmerelComplete());

        setWelmerelAdapterEnabled(
                (welmerelPathType == CaseKind.RD || isCaseCancelled())
                || (countPendingImages() > 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_TAKE_PICTURE:
            case REQ_PICK_PICTURE_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    int categoryId = data
                            .getIntExtra("IMAGE_PICKER_CATEGORY_ID", tempCategoryId);
                    String path = data.getStringExtra("IMAGE_PICKER_RESULT_FILE_PATH");
                    double latitude = data
                            .getDoubleExtra("IMAGE_PICKER_RESULT_LATITUDE", 0.0);
                    double longitude = data
                            .getDoubleExtra("IMAGE_PICKER_RESULT_LONGITUDE", 0.0);
                    String timeTaken = data
                            .getStringExtra("IMAGE_PICKER_RESULT_TIME_TAKEN");
                    applyPickedImage(categoryId, tempFitOrderId, path, latitude, longitude, timeTaken);
                } else {
                    ImagePickerActivity.clearPendingImage(getContext());
                }
                break;

            // The status refetch is asynchronous; its result reaches onWelmerelStatusChanged later.
            // Rebuilding the categories here reloads any images saved during the flow, but only
            // for RSA or special assistance cases and the BD path.
            case REQUEST_CODE_WELMEREL_FLOW:
                viewModel.fetchWelmerelStatus(authKey, getCaseId());
                Boolean isRsaCase = incidentCaseVO.getServiceType() == ServiceType.RSA ||
                        incidentCaseVO.getServiceType() == ServiceType.SPECIAL_ASSISTANCE;
                Boolean isBD = welmerelPathType == CaseKind.BD;
                if (isRsaCase || isBD) {
                    setupCategories();
                }
                break;
        }
    }

    /**
     * Fills the category's last tile, normally the placeholder, or the slot whose fit order id
     * matches when that id is not zero. A photo taken on a required placeholder is flagged
     * required, which isImageBlocked later checks. For example, with min 2 and max 3, photo and
     * required placeholder become two photos and a new optional placeholder is appended.
     */
    private void applyPickedImage(int targetCategoryId, int targetFitOrderId, String filePath, double lat, double lng, String timeTaken) {
        for (CategoryModel category : adapter.getCurrentList()) {
            if (category.getCategoryId() != targetCategoryId) continue;

            List<ImageModel> images = category.getListImages();
            ImageModel targetImage = images.get(category.getListImages().size() - 1);
            // The required flag must be read from the placeholder's tile type now, because
            // setImageViewType below overwrites that type with IMAGE_SELECTED.
            targetImage.setRequired(targetImage.getImageViewType().equals(ImageViewType.IMAGE_CAMERA_REQUIRED));

            boolean isFitWidget = false;
            if (targetFitOrderId != 0) {
                for (ImageModel model : category.getListImages()) {
                    if (model.getFitOrderId() == targetFitOrderId) {
                        isFitWidget = true;
                        targetImage = model;
                        break;
                    }
                }
            }

            targetImage.setImageViewType(ImageViewType.IMAGE_SELECTED);
            targetImage.setThumbnailDrawable(filePath);
            byte[] bytes = loadImageBytes(filePath);
            targetImage.setImageByteArray(bytes);
            targetImage.setLatitude(lat);
            targetImage.setLongitude(lng);
            targetImage.setTimeTaken(timeTaken);

            onImageChanged(category, isFitWidget);
            saveCategory(category);
            // Only the first category with the target id is updated.
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added earlier by the host activity so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_case_detail, menu);
    }

    /**
     * Arguments are read only when all three keys are present. The two
     * towing config names select the RD path; every other config selects BD. Observers are bound
     * to the fragment, not to its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences hold the isDriverOnBreak flag, which requestStatusChange clears.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mProgressDialog = ProgressDialogUtility.createProgressDialogById(requireContext(), R.string.progress_of_checking);
        authKey = getAuthKey();
        // The view model is scoped to this fragment and survives configuration changes.
        viewModel = new ViewModelProvider(this).get(WelmerelViewModel.class);
        Bundle bundle = getArguments();
        if (configFile == null) {
            if (bundle != null && bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO")
                    && bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE")
                    && bundle.containsKey("CASE_LIST_TYPE")) {
                incidentCaseVO = bundle.getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
                configFile = bundle.getString("com.peldetra.hexalite.enpoint.common.KEY_CATEGORY_CONFIG_FILE");
                caseListType = bundle.getInt("CASE_LIST_TYPE");
            }
        }

        // newInstance must have supplied all three arguments; otherwise configFile is still null
        // when compared here.
        if (configFile.equals(TOWING_CASE2)
                || configFile.equals(OEM_TOWING_CASE2)) {
            welmerelPathType = CaseKind.RD;
        } else {
            welmerelPathType = CaseKind.BD;
        }
        // Observers are registered once per fragment creation, so recreating the view does not add
        // extra ones.
        observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_case_detail, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            setupCategories();
            if (isCaseCancelled()) {
                // A cancelled case is reloaded from the server first, so the header and the stored
                // case show the current state.
                performStatusAction("CANCEL_CASE_DETAIL", SERVICE_OVER_STATUS_IGNORE);
            }
        }
    }

    private void finishWithCaseId() {
            Intent intent = new Intent();
            intent.putExtra("caseId", getCaseId());
            // A result code of -1 equals Activity.RESULT_OK.
            requireActivity().setResult(-1, intent);
            requireActivity().overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
            requireActivity().finish();
    }

    /**
     * Returns the same fields as a completed case plus isCaseCancel set to true.
     */
    private void finishWithCancelResult() {
        Intent intent = new Intent();
        CaseInformation caseInformation = CaseViewModelTransform.toCaseViewModelFromVo(getActivity(), incidentCaseVO);
        intent.putExtra("caseId", caseInformation.getCaseId());
        intent.putExtra("phoneNumbers", incidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
        intent.putExtra("vehicleDetails", caseInformation.getVehicle());
        intent.putExtra("isCaseCancel", true);
        requireActivity().setResult(-1, intent);
        requireActivity().overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
        requireActivity().finish();
    }

    private void observeViewModel() {
        viewModel.getLoading().observe(this, isUploading -> {
            // A boxed Boolean is unboxed in onUploadingChanged, so the view model is expected to
            // post true or false, never null.
            onUploadingChanged(isUploading);
        });
        viewModel.getWelmerelStatus().observe(this, welmerelStatus -> {
            onWelmerelStatusChanged(welmerelStatus);
        });
        viewModel.getServiceOverResult().observe(this, success -> {
            onServiceOverResult(success);
        });
    }

    private void onUploadingChanged(Boolean isUploading) {
        if (isUploading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /**
     * A null status means the fetch failed, and its error dialog closes the activity; in both
     * cases the buttons are refreshed and the reminder is offered.
     */
    private void onWelmerelStatusChanged(InspectionStatus welmerelStatus) {
        if (welmerelStatus != null) {
            this.welmerelStatus = welmerelStatus;
            updateWelmerelAdapterState();
        } else {
            showWelmerelStatusError();
        }
        refreshButtons();
        showTakePhotoReminder();
    }

    /**
     * Only success closes the screen; a failure shows the generic server error.
     */
    private void onServiceOverResult(Boolean success) {
        if (success) {
            finishWithCaseId();
        } else {
            MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, getString(R.string.message_server_error));
        }
    }

    private void showWelmerelStatusError() {
        MessageDialog.showCommonMessage(
                requireContext(),
                MessageDialog.MessageType.ERROR,
                getString(R.string.message_server_error),
                this::onWelmerelStatusErrorConfirmed);
    }

    private void onWelmerelStatusErrorConfirmed(DialogInterface dialogInterface, int ignore) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Maps the status to the tiles' completed flag by path. BD: not started or inspection
     * submitted gives false; BD or RD completed gives true. RD: BD completed or not started gives
     * false; RD completed gives true. Any other status leaves the previous flag, and nothing
     * happens while the adapter or the status is missing.
     */
    private void updateWelmerelAdapterState() {
        if (this.adapter != null && this.welmerelStatus != null) {
            if (welmerelPathType == CaseKind.BD) {
                if (welmerelStatus == InspectionStatus.NOT_STARTED
                        || welmerelStatus == InspectionStatus.BD_INSPECTION_SUBMITTED) {
                    this.adapter.setWelmerelCompleted(false);
                } else if (welmerelStatus == InspectionStatus.BD_COMPLETED) {
                    this.adapter.setWelmerelCompleted(true);
                } else if (welmerelStatus == InspectionStatus.RD_COMPLETED) {
                    this.adapter.setWelmerelCompleted(true);
                }
            } else if (welmerelPathType == CaseKind.RD) {
                if (welmerelStatus == InspectionStatus.BD_COMPLETED
                        || welmerelStatus == InspectionStatus.NOT_STARTED) {
                    this.adapter.setWelmerelCompleted(false);
                } else if (welmerelStatus == InspectionStatus.RD_COMPLETED) {
                    this.adapter.setWelmerelCompleted(true);
                }
            }
        }
    }

    /**
     * Same guard as updateWelmerelAdapterState: tile enabling is left alone until the WELMEREL status
     * has arrived.
     */
    private void setWelmerelAdapterEnabled(Boolean isEnabled) {
        if (this.adapter != null && this.welmerelStatus != null) {
            this.adapter.setWelmerelEnabled(isEnabled);
        }
    }

    private void initViews(@NonNull View view) {
        // Both REST services and the store are created with the view, so they are ready before
        // bindCaseDetails and setupCategories run.
        mUpdateStatusService = RestServiceFactory.create2(CaseStatusApi.class);
        mCaseDetailService = RestServiceFactory.create2(CaseListService.class);
        dataStore = new CaseRepository();
        parentRecycleView = view.findViewById(R.id.rv_categories);

        //case detail description
        btnContinue = view.findViewById(R.id.btn_continue);
        tvBottomTextDescription = view.findViewById(R.id.bottomTextDescription);
        toolbar = view.findViewById(R.id.ctlToolbar);
        toolbar2 = view.findViewById(R.id.toolbar);

        tvCaseNumber = view.findViewById(R.id.tvCaseNumber);
        tvCaseSource = view.findViewById(R.id.tvCaseSource);
        tvCasePlate = view.findViewById(R.id.tvCasePlate);
        tvCaseVin = view.findViewById(R.id.tvCaseVin);
        tvCaseVehicle = view.findViewById(R.id.tvCaseVehicle);
        // An empty title still installs toolbar2 as the action bar and turns on the Up arrow.
        setToolbarTitle("");
    }

    /**
     * The dialog's OK button runs CANCEL_CASE_DETAIL again, so a failed reload offers a retry each
     * time until the request succeeds.
     */
    private void showUpdateError() {
        refreshButtons();
        if (!requireActivity().isFinishing()) {
            MessageDialog.showCommonMessage(
                    requireContext(),
                    MessageDialog.MessageType.ERROR,
                    getString(R.string.message_server_error),
                    this::onCancelCaseIgnored);
        }
    }

    /**
     * Shown for a failed status call and without a retry action.
     */
    private void onStatusUpdateFailed() {
        refreshButtons();
        if (!requireActivity().isFinishing()) {
            MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, getString(R.string.message_server_error));
        }
    }

    private void onCancelCaseConfirmed(DialogInterface dialogInterface, int ignore) {
        finishWithCancelResult();
        requireActivity().finish();
    }

    private void onCancelCaseIgnored(DialogInterface dialogInterface, int ignore) {
        performStatusAction("CANCEL_CASE_DETAIL", SERVICE_OVER_STATUS_IGNORE);
    }

    /**
     * Retrofit delivers both callbacks on the main thread, so they can touch the views. Failures
     * and non-2xx replies show the retry dialog; a successful reply whose body does not parse only
     * hides the progress dialog.
     */
    private void loadCaseDetail(int caseId) {
        loadStatusDialog();
        String authorization = AppPreferences.getLoginDisplayName(HexaliteApplication.getAppContext());
        mCaseDetailCall = mCaseDetailService.getCaseDetail(authorization, caseId);
        mCaseDetailCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showUpdateError();
                hideStatusDialog();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    CaseResponse res = RestServiceFactory.parseBody(CaseResponse.class, response.body());
                    if (res != null) {
                        applyCaseResponse(res);
                    }
                } else {
                    showUpdateError();
                }
                hideStatusDialog();
            }
        });
    }

    /**
     * Fills the same header as bindCaseDetails from a server reply, taking the case number from
     * externalCaseNumber2, and then replaces incidentCaseVO so later status logic uses the server
     * state.
     */
    private void applyCaseResponse(CaseResponse response) {
        String vehicleName = "";
        String tempCaseNumber = "";
        String plateNumber = "";
        String vin = "";
        String source = "";
        String vehicle = AppPreferences.getVehicleDisplay(getContext());

        if (response.externalCaseNumber2 != null) {
            tempCaseNumber = response.externalCaseNumber2;
        }
        if (vehicle != null) {
            vehicleName = vehicle;
        } else {
            vehicleName = VehicleFromModelUtility.vehicleDescription(response);
        }
        if (response.vehicle != null){
            plateNumber =  response.vehicle.getPlate();
        }
        if (response.vehicle != null){
            vin =  response.vehicle.getVin();
        }
        if (response.caseSource != null){
            source =  response.caseSource;
        }

        tvCaseNumber.setText(String.format("%s: %s", getString(R.string.header_information_case_number), tempCaseNumber));
        tvCaseSource.setText(String.format("%s: %s", getString(R.string.header_information_case_source), source));
        tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.information_vehicle), vehicleName));
        tvCasePlate.setText(String.format("%s: %s", getString(R.string.plate_number), plateNumber));
        tvCaseVin.setText(String.format("%s: %s", getString(R.string.information_vin), vin));
        incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(response);
    }

    /**
     * These handlers have the RxJava Consumer signature, hence the throws clause; they only drive
     * the progress dialog.
     */
    private void onUploadStart(Disposable disposable) throws Exception {
        showProgress();
    }

    private void onUploadSuccess(CaseInspection inspection) throws Exception {
        hideProgress();
    }

    private void onUploadError(Throwable throwable) throws Exception {
        hideProgress();
    }

    private void showProgress() {
        // The check keeps show from being called on a dialog that is already showing when loading
        // reports true twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        mProgressDialog.dismiss();
    }

    private boolean isOemCase() {
        return this.incidentCaseVO.getProductType() == ProductType.OEM;
    }

    /**
     * The inspection result comes back under REQUEST_CODE_WELMEREL_FLOW, which refetches the
     * status; a launch failure is only tracked.
     */
    private void startBdInspection() {
        try {
            Intent intent = new Intent(getContext(), WelmerelVehicleInspectionActivity.class);
            intent.putExtra("EXTRA_CASE_ID", getCaseId());
            intent.putExtra("EXTRA_IS_OEM_CASE", isOemCase());
            startActivityForResult(intent, REQUEST_CODE_WELMEREL_FLOW);
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
        }
    }

    private void startBdQrScan() {
        // Started without a request code, so returning from the scan does not refetch the status.
        startActivity(QrWelmerelBdActivity.createIntent(requireContext(), getCaseId(), getCaseNumber()));
    }

    private void startBdSignature() {
        Boolean isOEMCase = isOemCase();
        startActivityForResult(WelmerelBdSignatureActivity.newIntent(requireContext(), getCaseId(), isOEMCase), REQUEST_CODE_WELMEREL_FLOW);
    }

    private void startRdSignature() {
        try {
            Intent intent = new Intent(getContext(), WelmerelRdSignatureActivity.class);
            intent.putExtra("EXTRA_CASE_ID", getCaseId());
            intent.putExtra("EXTRA_IS_OEM_CASE", isOemCase());
            startActivityForResult(intent, REQUEST_CODE_WELMEREL_FLOW);
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
        }
    }

    private void startRdQrScan() {
        startActivity(QrWelmerelRdActivity.createIntent(requireContext(), getCaseId(), getCaseNumber()));
    }

    // Handles the WELMEREL action of a category item
    @Override
    public void onActionSelected(String action) {
        if (WELMEREL_BD_ACTION_NAME.equalsIgnoreCase(action)) {
            if (this.welmerelStatus == InspectionStatus.NOT_STARTED) {
                startBdInspection();
            } else if (this.welmerelStatus == InspectionStatus.BD_INSPECTION_SUBMITTED) {
                uploadWelmerelInspection(authKey, getCaseId(), this::startBdSignature);
            } else if (this.welmerelStatus == InspectionStatus.BD_COMPLETED) {
                startBdQrScan();
            } else if (this.welmerelStatus == InspectionStatus.RD_COMPLETED) {
                startBdQrScan();
            }
        } else if (WELMEREL_RD_ACTION_NAME.equalsIgnoreCase(action)) {
            if (this.welmerelStatus == InspectionStatus.RD_COMPLETED) {
                startRdQrScan();
            } else {
                startRdSignature();
            }
        }
    }

    /**
     * The request runs on the io scheduler and is observed on the main thread, so the success
     * callback may start an activity. The progress dialog follows the doOn handlers, and an error
     * shows the generic message. The subscription is not kept, so it is not cancelled when the
     * fragment goes away.
     */
    private void uploadWelmerelInspection(
            String authorization,
            int caseId,
            StatusCallback onSuccess) {
        this.welmerelUseCase
                .getAnswers(authorization, caseId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onUploadStart)
                .doOnSuccess(this::onUploadSuccess)
                .doOnError(this::onUploadError)
                .subscribe(new SingleObserver<CaseInspection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(CaseInspection caseInspection) {
                        onSuccess.execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = getString(R.string.message_server_error);
                        MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, message);
                    }
                });
    }

    /**
     * A single-method interface, so method references such as startBdSignature can be passed as
     * the next step.
     */
    interface StatusCallback {
        void execute();
    }

    private void onCameraOptionClicked(int categoryId, String categoryName,
                                       BottomSheetDialog chooserMenu, View view) {
        captureWithCamera(categoryId, categoryName);
        chooserMenu.dismiss();
        AnalyticsTracker.trackEvent("button_clicked :: Photo chooser menu, Camera clicked");
    }

    private void onGalleryOptionClicked(int categoryId, String categoryName,
                                        BottomSheetDialog chooserMenu, View view) {
        openGalleryPicker(categoryId, categoryName);
        chooserMenu.dismiss();
        AnalyticsTracker.trackEvent("button_clicked :: Photo chooser menu, Gallery clicked");
    }

    /**
     * The category is also recorded through setSavedPickerType before launching, and each request
     * gets a new random file name so earlier photos are not overwritten.
     */
    private void openGalleryPicker(int categoryId, String categoryName) {
        ImagePickerActivity.setSavedPickerType(getContext(), categoryId);
        Bundle bundle = new Bundle();
        String fileName = UUID.randomUUID().toString();
        bundle.putString("IMAGE_PICKER_TYPE", "IMAGE_PICKER_GALLERY_TYPE");
        bundle.putString("IMAGE_PICKER_FILE_NAME", fileName);
        bundle.putInt("IMAGE_PICKER_CATEGORY_ID", categoryId);
        bundle.putString("IMAGE_PICKER_CATEGORY_NAME", categoryName);
        bundle.putString("IMAGE_PICKER_CASE_NUMBER", getCaseNumberOf(incidentCaseVO));

        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }


    /**
     * From API 23 the camera permission is checked at runtime; if it is missing it is requested
     * and onRequestPermissionsResult retries with the stored category. Without a context or
     * activity the call returns silently.
     */
    private void captureWithCamera(int categoryId, String categoryName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext() == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }

            int permissionCheck = ContextCompat.checkSelfPermission(
                    getContext(),
                    cameraPermission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                requestCameraAndCapture(categoryId, categoryName);
            } else {
                requestPermissions(new String[]{cameraPermission}, PERMISSION_REQUEST_CAMERA);
            }

        } else {
            // below Marshmallow    /     No explicit permission required
            requestCameraAndCapture(categoryId, categoryName);
        }
    }

    /**
     * Same extras as the gallery picker except the picker type, and the result arrives under
     * REQ_TAKE_PICTURE.
     */
    private void requestCameraAndCapture(int categoryId, String categoryName) {
        ImagePickerActivity.setSavedPickerType(getContext(), categoryId);
        Bundle bundle = new Bundle();
        String fileName = UUID.randomUUID().toString();
        bundle.putString("IMAGE_PICKER_TYPE", "IMAGE_PICKER_CAMERA_TYPE");
        bundle.putString("IMAGE_PICKER_FILE_NAME", fileName);
        bundle.putInt("IMAGE_PICKER_CATEGORY_ID", categoryId);
        bundle.putString("IMAGE_PICKER_CATEGORY_NAME", categoryName);
        bundle.putString("IMAGE_PICKER_CASE_NUMBER", getCaseNumberOf(incidentCaseVO));

        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_TAKE_PICTURE);
    }


    /**
     * Sends the driver location after a successful status change and ignores both the reply and
     * any failure.
     */
    private void reportLocation() {

        LocationProvider.getInstance(getActivity())
                .uploadLocation(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The store is opened again in initViews if the view is recreated.
        dataStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_contact) {
            onContactClicked();
            return true;

        } else if (itemId == R.id.action_copy_case_number){
            copyCaseNumber(getCaseNumberOf(incidentCaseVO));
            return true;

        } else if (itemId == android.R.id.home) {
            // Up is ignored while the case is cancelled, so the user stays on the screen until the
            // cancel flow closes it; the item counts as handled either way.
            if (!isCaseCancelled()) {
                requireActivity().onBackPressed();
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Received permission result for camera permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //when permission is granted.
                captureWithCamera(tempCategoryId, tempCategoryName);
            } else {
                // Permission request was denied.
                if (getActivity() != null) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), cameraPermission)) {
                        SnackbarHelper.showSnackbar(getActivity(), getResources().getString(R.string.camera_permission_denied), SnackbarHelper.SnackbarType.ALERT);
                    } else {
                        SnackbarHelper.showSnackbarWithSettings(getActivity(), getResources().getString(R.string.camera_permission_denied), SnackbarHelper.SnackbarType.ALERT);
                    }
                }

            }
        }
    }

    /**
     * Filled lazily and never returns null: a missing login name becomes an empty string.
     */
    private String getAuthKey() {
        if (this.authKey == null) {
            this.authKey = AppPreferences.getLoginDisplayName(requireContext());
        }
        if (this.authKey == null) {
            this.authKey = "";
        }
        return this.authKey;
    }

    public void setToolbarTitle(CharSequence title) {
        if (toolbar != null){
            toolbar.setTitle(title);
        }

        if (toolbar2!= null) {
            // The cast requires the host to be an AppCompatActivity.
            AppCompatActivity activity = ((AppCompatActivity) requireActivity());
            activity.setSupportActionBar(toolbar2);
        }

        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Marks only the first category whose click event has not been called yet, then refreshes.
     * With categories A already called and B and C not yet called, only B is marked on this call.
     */
    private void markWelmerelCompleteInAdapter() {
        List<CategoryModel> categories = this.adapter.getCurrentList();
        for (CategoryModel category : categories) {
            if (category.getAction() == null) continue;
            if (category.getAction().getOnClickInputImage() == null) continue;
            if (!category.getAction().getOnClickInputImage().isEventCalled()) {
                category.getAction().getOnClickInputImage().setEventCalled(true);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Maps action names to AssistanceAction values; CANCEL_CASE_DETAIL reloads the case detail
     * instead of changing status, and any other name does nothing.
     */
    private void performStatusAction(String action, Boolean stampedStatus) {
        switch (action) {
            case "REPAIR_COMPLETED": {
                requestStatusChange(AssistanceAction.REPAIR_COMPLETE_ASSISTANCE, stampedStatus);
            } break;
            case "LOADING_COMPLETE_ASSISTANCE": {
                requestStatusChange(AssistanceAction.LOADING_COMPLETE_ASSISTANCE, stampedStatus);
            } break;
            case "COMPLETE_ASSISTANCE": {
                requestStatusChange(AssistanceAction.COMPLETE_ASSISTANCE, stampedStatus);
            } break;
            case "DELIVERED": {
                requestStatusChange(AssistanceAction.DELIVERED_ASSISTANCE, stampedStatus);
            } break;
            case "CANCEL_CASE_DETAIL": {
                loadCaseDetail(getCaseId());
            } break;
        }
    }

    /**
     * In-progress cases are sent without checking the location. Other cases need a valid last
     * location, and a new request from a driver who already has in-progress or pending cases is
     * sent as ACCEPT_BY_DRIVER instead of the given action. The break flag is cleared on every
     * path except the accept path.
     */
    private void requestStatusChange(AssistanceAction action, Boolean stampedStatus) {
        AnalyticsTracker.trackEvent("button_clicked :: Accept And Go button in Case Detail screen clicked.");

        if (hasCaseVO()) {
            Location previousLocation = getLastLocation();

            if (ServiceStatus.InProgress == incidentCaseVO.getCaseStatus()) {
                submitStatusUpdate("" + getCaseId(), previousLocation, action, stampedStatus);
                sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
            } else {
                if (LocationProvider.isValidLocation(previousLocation)) {
                    if (incidentCaseVO.getCaseStatus() == ServiceStatus.NewRequest
                            && (AppPreferences.hasInProgress(HexaliteApplication.getAppContext())
                            || AppPreferences.hasInPending(HexaliteApplication.getAppContext()))) {
                        submitStatusUpdate("" + getCaseId(), previousLocation, AssistanceAction.ACCEPT_BY_DRIVER, stampedStatus);
                    } else {
                        sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
                        submitStatusUpdate(String.valueOf(getCaseId()), previousLocation, action, stampedStatus);
                    }
                } else {
                    showLocationUnavailable();
                }
            }

        }
    }

    /**
     * The first parameter is the case id as text. A missing fix, or one at exactly 0,0, counts as
     * empty: the request is not sent and the location error is shown. Otherwise the request
     * carries the current address, coordinates, time and distance to previousLocation, and the
     * action selects the endpoint; only COMPLETE_ASSISTANCE sends the success flag.
     */
    private void submitStatusUpdate(String caseNumber, Location previousLocation, AssistanceAction status, Boolean stampedStatus) {
            loadStatusDialog();
            Boolean isEmpty = true;
            boolean hasEmpty;
            AMapLocation current = ProviderLocationManager.getLastLocation();
            if (current != null) {
                if (current.getLatitude() != 0.0 || current.getLongitude() != 0.0) {
                    isEmpty = false;
                }
            }
            hasEmpty = isEmpty;
            if (!hasEmpty) {
                CaseUpdateRequest requestData = new CaseUpdateRequest();
                requestData.setCaseId(caseNumber);
                requestData.setCityName(current.getCity());
                requestData.setDistrictName(current.getDistrict());
                requestData.setDriverAddress(current.getAddress());
                requestData.setOptionalDriverDistance(current.distanceTo(previousLocation));
                requestData.setProvinceName(current.getProvince());
                requestData.setStatusDate(DateUtil.formatDateTime(new Date()));
                GeoPoint geoPoint = new GeoPoint();
                geoPoint.setLatitude(current.getLatitude() + "");
                geoPoint.setLongitude(current.getLongitude() + "");
                requestData.setStatusLocation(geoPoint);
                String authorization = AppPreferences.getLoginDisplayName(HexaliteApplication.getAppContext());
                switch (status) {
                    case COMPLETE_ASSISTANCE:
                        requestData.setCaseSuccess(stampedStatus);
                        mUpdateStatusCall = mUpdateStatusService.completeCase(authorization, requestData);
                        break;
                    case DELIVERED_ASSISTANCE:
                        mUpdateStatusCall = mUpdateStatusService.markDelivered(authorization, requestData);
                        break;
                    case REPAIR_COMPLETE_ASSISTANCE:
                        mUpdateStatusCall = mUpdateStatusService.markRepairCompleted(authorization, requestData);
                        break;
                    case LOADING_COMPLETE_ASSISTANCE:
                        mUpdateStatusCall = mUpdateStatusService.markLoadingCompleted(authorization, requestData);
                        break;
                    case ACCEPT_BY_DRIVER:
                        mUpdateStatusCall = mUpdateStatusService.acceptAndStart(authorization, requestData);
                        break;
                    default:
                        break;
                }
                mUpdateStatusCall.enqueue(new Callback<CaseStatusVO>() {
                    @Override
                    public void onFailure(Call<CaseStatusVO> call, Throwable t) {
                        onStatusUpdateFailed();
                        hideStatusDialog();
                        refreshButtons();
                    }

                    @Override
                    public void onResponse(Call<CaseStatusVO> call, Response<CaseStatusVO> response) {
                        // After a successful reply the location is reported, the local case is
                        // updated and the next category is marked. COMPLETED and LOADING_COMPLETED
                        // close the screen with an OK result; any other status opens the photo
                        // chooser for the stored category, which completes the status-first path
                        // of onCameraImageSelected.
                        if (response.isSuccessful()) {
                            reportLocation();
                            String caseStatusResponse = response.body().getTextCaseStatus();
                            Log.e(TAG, "caseStatusResponse: " + caseStatusResponse);
                            updateCaseStatusLocally(caseStatusResponse);
                            markWelmerelCompleteInAdapter();
                            if (caseStatusResponse.equals(RequestStatus.COMPLETED.getRequestStatus())) {
                                Intent data = new Intent();
                                CaseInformation caseInformationInfo = CaseViewModelTransform.toCaseViewModelFromVo(getActivity(), incidentCaseVO);
                                data.putExtra("caseId", caseInformationInfo.getCaseId());
                                data.putExtra("phoneNumbers", incidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
                                data.putExtra("vehicleDetails", caseInformationInfo.getVehicle());
                                requireActivity().setResult(-1, data);
                                requireActivity().overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
                                requireActivity().finish();

                            } else if (caseStatusResponse.equals(RequestStatus.LOADING_COMPLETED.getRequestStatus())) {
                                Intent data = new Intent();
                                CaseInformation caseInformationInfo = CaseViewModelTransform.toCaseViewModelFromVo(getActivity(), incidentCaseVO);
                                data.putExtra("caseId", caseInformationInfo.getCaseId());
                                data.putExtra("phoneNumbers", incidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
                                data.putExtra("vehicleDetails", caseInformationInfo.getVehicle());
                                requireActivity().setResult(-1, data);
                                requireActivity().overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
                                requireActivity().finish();

                            } else {
                                showPhotoChooser(tempCategoryId, tempCategoryName);
                            }
                        } else {
                            // A failed reply is shown from its error body; hideStatusDialog and
                            // refreshButtons run after both branches.
                            showServerError(response);
                        }
                        hideStatusDialog();
                        refreshButtons();
                    }
                });

            } else {
                hideStatusDialog();
                showLocationUnavailable();
            }
    }

    /**
     * Sets the case status to InProgress whatever the reply says, stores the reply text as both
     * request status and text status, and rewrites the saved case file by clearing it and saving
     * again. Any exception is logged only.
     */
    private void updateCaseStatusLocally(String serviceStatus) {
        try {
            if (incidentCaseVO != null) {
                //set status InProgress
                incidentCaseVO.setCaseStatus(ServiceStatus.InProgress);
                //set service status
                incidentCaseVO.setRequestStatus(RequestStatus.fromString(serviceStatus));
                //set request status
                incidentCaseVO.setTextCaseStatus(serviceStatus);
                //delete the stored case file
                IncidentCaseHelper.clearIncidentCase(getActivity());
                //write the case again
                IncidentCaseHelper.saveIncidentCase(getActivity(), incidentCaseVO);
            } else {
                Log.d(TAG, "updateCaseDetail: incidentCaseVO is NULL!");
            }
        } catch (Exception e) {
            Log.e(TAG, "updateCaseDetail.writeCaseToJSONFile", e);
        }
    }

    /**
     * The error body is parsed as ErrorResponse; the cancelled code shows the server message with
     * an OK button that closes the screen with a cancel result, and other codes show the message
     * alone. A body that fails to parse falls back to the generic server error.
     */
    public void showServerError(Response<CaseStatusVO> response) {

        try {
            ErrorResponse errorResponse = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, response.errorBody());
            if (errorResponse.getCode().equalsIgnoreCase(EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE)) {
                //Case has been cancelled by AGA.
                MessageDialog.showCommonMessage(
                        requireContext(),
                        MessageDialog.MessageType.ERROR,
                        errorResponse.getMessage(),
                        this::onCancelCaseConfirmed);

            } else {
                MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, errorResponse.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialogError", e);
            MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, getString(R.string.message_server_error));
        }
    }

    /**
     * Guarded so it can be called from every callback, even when no request has opened the dialog
     * yet.
     */
    public void hideStatusDialog() {
        if (mProgressUpdateStatusDialog != null && mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.dismiss();
        }
    }

    /**
     * Created once and not cancelable, so it stays up until a request callback hides it.
     */
    public void loadStatusDialog() {
        if (mProgressUpdateStatusDialog == null) {
            mProgressUpdateStatusDialog = ProgressDialogUtility.createProgressDialogById(requireContext(), R.string.progress_of_checking);
            mProgressUpdateStatusDialog.setCancelable(false);
        }
        if (mProgressUpdateStatusDialog != null && !mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.show();
        }
    }
}
