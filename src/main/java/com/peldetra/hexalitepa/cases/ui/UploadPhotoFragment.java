/*
 * Uploads a case's locally stored photos one at a time, then tells the server that the case's
 * media are complete. Photos are read from CaseDataStore into per-category UploadCategory models,
 * which a RecyclerView shows. Pressing Upload Now picks the first pending image and sends it with
 * the device's last location. The shared Retrofit callback then marks that image uploaded and
 * enqueues the next one. Two index fields are the cursor every step of this chain reads, and
 * isUploading blocks leaving the screen while a request runs; once nothing is pending, a
 * completion request is sent, and on success the local case is deleted and the screen closed.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.network.ApiCallbackHelper;
import com.peldetra.hexalitepa.network.ServiceLocator;
import com.peldetra.hexalitepa.cases.local.store.CaseDataStore;
import com.peldetra.hexalitepa.cases.local.entity.CategoryImageRecord;
import com.peldetra.hexalitepa.cases.local.entity.ImageRecord;
import com.peldetra.hexalitepa.remote.ErrorResponse;
import com.peldetra.hexalitepa.remote.CaseStatusCode;
import com.peldetra.hexalitepa.remote.MediaFile;
import com.peldetra.hexalitepa.remote.PhotoUploadService;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.ui.mediaUpload.model.UploadCategory;
import com.peldetra.hexalitepa.ui.mediaUpload.model.ImageLocation;
import com.peldetra.hexalitepa.ui.mediaUpload.model.UploadImage;
import com.peldetra.hexalitepa.ui.mediacapture.UploadRequest;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.util.ErrorReporter;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.ProgressDialogHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.CaseStatus;

import io.realm.h0;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadPhotoFragment extends Fragment {

    private static final String TAG = "UploadPhotoFragment";
    /**
     * Compared, ignoring case, with the message of a 422 error body; on a match the local case is
     * deleted and the screen is left.
     */
    public static final String EXCEPTION_CASE_NOT_FOUND = "exception.constants.assistance.Case.Not.Found.message";
    private CaseDataStore dataStore;
    private UploadPhotoAdapter adapter;
    private Toolbar toolbar;
    private RelativeLayout uploadLayout;
    private ProgressBar progressbar;
    private Button btnUploadNow;
    private Button btnUploadLater;
    private TextView tvMediaUploadScreenNoPhotoErr, tvPercent, tvPercentDetail;
    private IncidentCaseVO incidentCaseVO;
    private List<UploadCategory> categoryModelList;
    /**
     * Set from the start of an upload chain until resetUploadState; while it is true, exitScreen
     * refuses to leave and both buttons stay disabled.
     */
    private boolean isUploading;
    private int caseId;
    /**
     * Holds the most recent photo upload call so cancelUpload can cancel it when the view is
     * destroyed.
     */
    private Call<ResponseBody> mCallUploader;
    ProgressDialog progressDialog;
    /**
     * Collects the display names of categories rejected by the server's size limit, each followed
     * by ", ". No shown code clears it, so names stay for later completion checks in the same
     * fragment instance.
     */
    private String failedCategoriesConcatenatedString = "";
    private RecyclerView recyclerView;
    private View view;
    /**
     * Category and image index of the image being uploaded. findNextPendingImage writes them, and
     * the upload, success and failure paths all read them, so they must not change while a request
     * is in flight.
     */
    private int mIndexCategoryPosition = 0;
    private int mIndexImagePosition = 0;
    /**
     * Document types kept when the case is Cancelled; buildCategories drops every other type for
     * such cases.
     */
    private static final String IMAGE_DOC_TYPE_PICTURE_OF_CANCELLATION = "PICTURES_OF_ENVIRONMENT";
    private static final String IMAGE_DOC_TYPE_VCRF_CANCELLATION = "VCRF_CANCELLATION";
    /**
     * Handles every photo upload reply. On success it moves the cursor and enqueues the next photo
     * itself, so one press of Upload Now drives the whole chain.
     */
    private final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.e(TAG, "onFailure!!!");
            // The cancel in onDestroyView can arrive after the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            Toast.makeText(requireContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            // The category at the cursor is shown as failed and the buttons come back; the image
            // stays not uploaded, so the next Upload Now retries it.
            markCategoryFailed();
            resetUploadState();
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // A 5xx body matching SizeLimitExceededException is treated as an oversized file; any
            // other 5xx body is logged and handled as a server error.
            if (response.code() >= 500) {
                try {
                    String errorMessage = response.errorBody().string();
                    if (!errorMessage.matches(".*SizeLimitExceededException.*")) {
                        Log.d(TAG, "onResponse: Failed upload! " + errorMessage);
                        String logs = "MEDIA_UPLOAD_PAGE : caseId = " + caseId + "\n" + "detail: " + errorMessage;
                        ErrorReporter.logException(new Throwable(logs));
                        onServerError();
                    } else {
                        Log.d(TAG, "onResponse: Failed upload due to media file size limit error from backend");
                        // The true flag records the category name. onUploadComplete then finds the
                        // same image still pending and shows the size-limit message instead of
                        // continuing.
                        onUploadFailed(true);
                        onUploadComplete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (response.code() == 401) {
                onUnauthorized();
            } else if (response.code() == 422) {
                try {
                    ErrorResponse errorResponse = ServiceLocator.parseErrorBody(ErrorResponse.class, response.errorBody());
                    // Reset comes before onCaseNotFound so that isUploading is false and its
                    // exitScreen call really leaves the screen.
                    resetUploadState();
                    if (errorResponse.getMessage().equalsIgnoreCase(EXCEPTION_CASE_NOT_FOUND)) {
                        onCaseNotFound();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // A 2xx reply with no body or a zero-length body counts as a failed upload.
                    // OkHttp reports an unknown length as -1, which passes as success.
                    if (body == null || body.contentLength() == 0) {
                        onUploadFailed(false);
                        resetUploadState();
                    } else {
                        // The image must be marked before the rescan, otherwise
                        // findNextPendingImage would return the same image again.
                        markCurrentImageUploaded();
                        if (findNextPendingImage()) {
                            uploadCurrentPhoto();
                        } else {
                            Log.e(TAG, "Upload Complete!!!");
                            // onUploadComplete rescans, finds nothing pending, resets state and
                            // sends the completion request.
                            onUploadComplete();
                        }
                    }

                } else {
                    Log.e(TAG, "response Failure!!!");
                    // Other non-2xx codes, such as 404, mark the category failed and stop the
                    // chain.
                    onUploadFailed(false);
                    resetUploadState();
                }
            }
            // Retrofit gives a body only for successful replies, so for error codes this close
            // does nothing.
            try {
                final ResponseBody body = response.body();

                if (body != null) {
                    body.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "error during trying to close upload response", e);
                ErrorReporter.logException(e);
            }
        }
    };

    /**
     * Created once per fragment instance; showProgressDialog does nothing until this has run.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.create(requireContext(), R.string.file_upload_title);
        }
    }

    /**
     * Cancelling makes Retrofit deliver onFailure to the shared callback, which returns early once
     * the fragment is no longer added.
     */
    public void cancelUpload() {
        if (mCallUploader != null) {
            mCallUploader.cancel();
        }
    }

    public void onSendUploadCompleteFailed() {
        Log.d(TAG, "onSendUploadCompleteFailed called!");
        showUploadErrorDialog();
    }

    /**
     * The local case is deleted first so its photos are not offered again. exitScreen then leaves
     * only if no upload is marked in progress.
     */
    public void onSendUploadCompleteSuccess() {
        Log.d(TAG, "onSendUploadCompleteSuccess called!");

        dataStore.deleteCase(caseId);
        exitScreen();
    }

    /**
     * @description send request to close case.
     */
    private void sendUploadComplete() {
        // With no access token nothing is sent and no dialog appears. All four callback paths hide
        // the progress dialog. onAuthError and onServiceError only hide it, while network failures
        // and non-2xx replies also show the upload error dialog.
        String token = SessionHelper.getAccessToken(requireContext());
        if (token != null) {
            showProgressDialog();
            ServiceLocator.createService(PhotoUploadService.class, HttpLoggingInterceptor.Level.HEADERS, 600).completeUpload(token, caseId + "")
                    .enqueue(new ApiCallbackHelper<>(requireContext()).wrap(new ApiCallbackHelper.ApiCallback<ResponseBody>() {
                        @Override
                        public void onAuthError() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onServiceError() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            onSendUploadCompleteFailed();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            if (response.isSuccessful()) {
                                onSendUploadCompleteSuccess();
                            } else {
                                onSendUploadCompleteFailed();
                                // The error body is read line by line only for logging. A read
                                // error appends its message instead, so the log line is written in
                                // every case.
                                StringBuilder builder = new StringBuilder();

                                try {
                                    if (response.errorBody() != null) {
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            builder.append(line);
                                        }
                                        reader.close();
                                    }
                                } catch (Exception e) {
                                    builder.append(e.getMessage());
                                }

                                Log.e("Error", builder.toString());
                            }
                        }

                    }));
        }
    }

    /**
     * Reached through setUploadingState, so neither a second upload nor Upload Later can start
     * while a request is running.
     */
    private void disableButtons() {
        btnUploadLater.setEnabled(false);
        btnUploadNow.setEnabled(false);
    }

    private void enableButtons() {
        btnUploadLater.setEnabled(true);
        btnUploadNow.setEnabled(true);
    }

    /**
     * Scans categories in order and stops at the first one whose status is not COMPLETED. It
     * returns true with the cursor on that category's first image not yet uploaded. If that
     * category has no such image, or every category is COMPLETED, it returns false with the cursor
     * at 0, 0. Example: categories [COMPLETED, START with images uploaded and pending] set the
     * cursor to 1, 1 and return true. isPictureUploadedCompletely is true exactly when a pending
     * image was found.
     */
    private boolean findNextPendingImage() {
        boolean isPictureUploadedCompletely = false;
        mIndexCategoryPosition = 0;
        mIndexImagePosition = 0;
        if (categoryModelList != null && categoryModelList.size() > 0) {
            for (int i = 0; i < categoryModelList.size(); i++) {
                UploadCategory category = categoryModelList.get(i);

                if (!category.getStatus().equals(UploadCategory.UploadStatus.COMPLETED)) {
                    for (int j = 0; j < category.getImages().size(); j++) {
                        UploadImage image = (UploadImage) category.getImages().get(j);

                        if (!image.isUploaded()) {
                            mIndexImagePosition = j;
                            mIndexCategoryPosition = i;
                            isPictureUploadedCompletely = true;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        Log.e(TAG, "mIndexCategoryPosition: " + mIndexCategoryPosition + " mIndexImagePosition: " + mIndexImagePosition);

        return isPictureUploadedCompletely;
    }

    /**
     * Every way out of the screen comes through here, so while isUploading is set a toast is shown
     * instead of leaving.
     */
    private void exitScreen() {
        if (!isUploading) {
            requireActivity().onBackPressed();
        } else {
            Toast.makeText(requireContext(), getString(R.string.warn_image_is_uploading), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after onViewCreated, so the views bound in initViews exist. With no stored records for
     * the case, the upload layout is replaced by the no-photo message. Otherwise the adapter and
     * the progress display are built from the converted models.
     */
    private void loadCategories() {
        h0<CategoryImageRecord> categoryImageRecords = dataStore.getCategoryImages(incidentCaseVO.getCaseId());

        if (categoryImageRecords.size() > 0) {
            categoryModelList = buildCategories(categoryImageRecords);
            adapter = new UploadPhotoAdapter(new MediaUploadDiffUtils());
            adapter.setCategories(categoryModelList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            updateProgress();
        } else {
            tvMediaUploadScreenNoPhotoErr.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached on a 422 case-not-found reply; the local copy of the case is dropped and the screen
     * left.
     */
    private void onCaseNotFound() {
        dataStore.deleteCase(caseId);
        exitScreen();
    }

    /**
     * Called when the chain ends, either with no image left or after a size-limit rejection. A
     * fresh scan decides. With nothing pending, the completion request is sent. If an image is
     * pending and size-limit names were recorded, those names and the size-limit text are shown.
     * Otherwise the error is logged and the generic error dialog shown. State is reset first so a
     * later exitScreen is not blocked.
     */
    private void onUploadComplete() {
        boolean isPictureUploadedCompletely = findNextPendingImage();

        resetUploadState();

        if (!isPictureUploadedCompletely) {
            Log.d(TAG, "MediaUploadActivity.onComplete 1");
            ErrorReporter.logEvent("method_called :: Manual media upload complete!");
            sendUploadComplete();
        } else {
            if (!failedCategoriesConcatenatedString.isEmpty()) {
                ErrorReporter.logEvent("method_called :: Manual media upload error due to big file size!");
                Log.d(TAG, "MediaUploadActivity.onComplete 2");
                showUploadFailedDialog(failedCategoriesConcatenatedString + " " + getString(R.string.sizelimit_500));
            } else {
                ErrorReporter.logEvent("method_called :: Manual media upload error due to network issue or other factors!");
                Log.d(TAG, "MediaUploadActivity.onComplete 3");

                String logs = "MEDIA_UPLOAD_PAGE: onComplete with errors; flag isPictureUploadedCompletely: " + isPictureUploadedCompletely
                        + ", failedCategoriesConcatenatedString.isEmpty(): " + failedCategoriesConcatenatedString.isEmpty();
                ErrorReporter.logException(new Throwable(logs));

                showUploadErrorDialog();
            }
        }
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it logs, shows the error dialog and
     * re-enables the buttons.
     */
    private void onServerError() {
        Log.d(TAG, "MediaUploadActivity.onServerError");

        if (!requireActivity().isFinishing()) {
            Log.d(TAG, "MediaUploadActivity.onServerError isFinishing CHECK!");
            String logs = "MEDIA_UPLOAD_PAGE onServerError";
            ErrorReporter.logException(new Throwable(logs));

            showUploadErrorDialog();
            resetUploadState();
        }
    }

    /**
     * Re-enables the buttons and shows the unauthorized message; the current image stays pending.
     */
    private void onUnauthorized() {
        if (!requireActivity().isFinishing()) {
            resetUploadState();
            MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.error_unauthorized));
        }
    }

    /**
     * Ends an upload chain. Clearing isUploading lets exitScreen work again, and both buttons are
     * re-enabled.
     */
    private void resetUploadState() {
        isUploading = false;
        enableButtons();
    }

    private void setUploadingState() {
        isUploading = true;
        disableButtons();
    }

    /**
     * Every photo needs the device's last known location. Without one the chain stops, the buttons
     * come back and the remaining photos stay pending.
     */
    private void uploadCurrentPhoto() {
        AMapLocation location = LocationProvider.getLastLocation();

        if (location != null) {
            uploadToServer(location);
        } else {
            String logs = "MEDIA_UPLOAD_PAGE: stopped due to application cannot get location";
            ErrorReporter.logException(new Throwable(logs));

            Snackbar.make(view.getRootView(), "Can't get Location", Snackbar.LENGTH_SHORT).show();
            resetUploadState();
        }
    }

    /**
     * Upload Later only tries to leave. Upload Now checks connectivity first, so an offline press
     * shows a toast and never changes the upload state.
     */
    private void setupButtons() {
        setupToolbar(R.string.photo_taking_page_title_media_upload);

        btnUploadLater.setOnClickListener(view -> {
            ErrorReporter.logEvent("button_clicked :: Media upload screen UPLOAD LATER clicked!");
            exitScreen();
        });

        btnUploadNow.setOnClickListener(view -> {
            ErrorReporter.logEvent("button_clicked :: Media upload screen UPLOAD NOW clicked!");

            if (HexaliteApplication.isNetworkAvailable(requireContext())) {
                startUpload();
            } else {
                ErrorReporter.logEvent("button_clicked :: Media upload screen UPLOAD NOW clicked but no Internet!");
                Toast.makeText(requireContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Cannot be cancelled; OK only dismisses it, leaving the case and its pending photos in place.
     */
    private void showUploadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(R.string.error_message_media);
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.button_ok, (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Sets the uploaded flag on the in-memory image and, by case id and file path, in the data
     * store, so a later reload counts it as done. The pending count drops by one, and the status
     * becomes COMPLETED at zero. Example: pending 2 becomes 1 with status UPLOADING, and the next
     * success makes it 0 and COMPLETED.
     */
    private void markCurrentImageUploaded() {
        UploadCategory category = categoryModelList.get(mIndexCategoryPosition);
        ((UploadImage) category.getImages().get(mIndexImagePosition))
                .setUploaded(true);

        // Update to DB
        String caseId = category.getCaseId();
        String localFilePath = ((UploadImage) category.getImages().get(mIndexImagePosition)).getFilePath();

        dataStore.markImageUploaded(caseId, localFilePath);

        // Update category data
        category.setPendingCount(category.getPendingCount() - 1);
        category.setStatus(category.getPendingCount() == 0 ? UploadCategory.UploadStatus.COMPLETED : UploadCategory.UploadStatus.UPLOADING);

        adapter.setCategories(categoryModelList);
        adapter.notifyDataSetChanged();

        updateProgress();
    }

    /**
     * Skipped while the activity is finishing; the whole list is pushed to the adapter and
     * redrawn.
     */
    private void markCategoryUploading() {
        if (!requireActivity().isFinishing()) {
            categoryModelList.get(mIndexCategoryPosition).setStatus(UploadCategory.UploadStatus.UPLOADING);
            adapter.setCategories(categoryModelList);
            adapter.notifyDataSetChanged();
        }
    }

    private void markCategoryFailed() {
        if (!requireActivity().isFinishing()) {
            categoryModelList.get(mIndexCategoryPosition).setStatus(UploadCategory.UploadStatus.FAILED);
            adapter.setCategories(categoryModelList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress counts COMPLETED categories, not images.
     */
    private void updateProgress() {
        int completed = 0;

        for (UploadCategory category : categoryModelList) {
            if (category.getStatus().equals(UploadCategory.UploadStatus.COMPLETED)) {
                ++completed;
            }
        }

        // Example: 1 of 3 categories gives 1 / 3 * 100 = 33.33, shown as 33. An empty list gives 0
        // / 0 in float, which is NaN and casts to 0.
        float progress = (float) completed / categoryModelList.size() * 100;

        progressbar.setProgress((int) progress);
        tvPercent.setText(getString(R.string.generic_percent, (int) progress));
        tvPercentDetail.setText(getString(R.string.generic_percent_details, completed, adapter.getCategoryCount()));
    }

    private void startUpload() {
        // With nothing pending, the case is completed straight away without setting the uploading
        // state.
        boolean shouldUpload = findNextPendingImage();
        if (shouldUpload) {

            setUploadingState();

            try {
                // Repeats the first scan; nothing has changed in between, so the cursor is the
                // same.
                findNextPendingImage();
                uploadCurrentPhoto();
            } catch (Exception e) {
                Log.e(TAG, "PhotoUploader.NullListenerException", e);
                resetUploadState();
                ErrorReporter.logException(e);
            }
        } else {
            Log.d(TAG, "MediaUploadActivity upload: ENTITY is NULL!");
            String logs = "MEDIA_UPLOAD_PAGE: completed case without media";
            ErrorReporter.logException(new Throwable(logs));
            ErrorReporter.logEvent("method_called :: Media upload screen, upload finished without actual data; case closed!");
            sendUploadComplete();
        }
    }

    // UTIL METHODS
    public static UploadPhotoFragment newInstance(IncidentCaseVO incidentCaseVO) {
        // The bundle key must match the one read in onCreate.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);

        UploadPhotoFragment fragment = new UploadPhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run before setupButtons and setupToolbar, which use the button and toolbar fields. It
     * also creates the data store that onDestroyView closes.
     */
    private void initViews(View view) {
        Log.e(TAG, "initView: ");
        dataStore = new CaseDataStore();
        toolbar = view.findViewById(R.id.toolbar);
        uploadLayout = view.findViewById(R.id.uploadLayout);
        tvMediaUploadScreenNoPhotoErr = view.findViewById(R.id.tvMediaUploadScreenNoPhotoErr);
        progressbar = view.findViewById(R.id.progress_circular);
        tvPercent = view.findViewById(R.id.tvPercent);
        tvPercentDetail = view.findViewById(R.id.tvPercentDetail);
        btnUploadLater = view.findViewById(R.id.btnUploadLater);
        btnUploadNow = view.findViewById(R.id.btnUploadNow);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    public void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Uses the toolbar field from initViews, while setupActionBar looks the toolbar up again; both
     * set the same title and action bar flags.
     */
    public void setupToolbar(int id) {
        if (toolbar != null) {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText(id);
        }

        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
    }

    /**
     * loadCategories needs the views from onViewCreated and incidentCaseVO from onCreate; both run
     * before this callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Categories are loaded each time the activity is created.
        loadCategories();
        Log.e(TAG, "initAdapter: ");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Case arguments are read on every creation; the arguments survive recreation.
        if (bundle != null) {
            // Without the key, incidentCaseVO stays null and caseId stays 0.
            if (bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO")) {
                incidentCaseVO = bundle.getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
                caseId = incidentCaseVO.getCaseId();
            }
        }
    }

    /**
     * The menu is cleared first so only the empty menu resource shows for this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        inflater.inflate(R.menu.menu_empty, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo_upload, container, false);
        // Needed for onCreateOptionsMenu and the home item to reach this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The data store is closed before the in-flight upload is cancelled; the resulting onFailure
     * checks isAdded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataStore.close();
        cancelUpload();
    }

    /**
     * The toolbar's up button goes through exitScreen, so it is ignored during an upload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            exitScreen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Views are bound first because the dialog, action bar and button setup all use them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initProgressDialog();
        setupActionBar(view);
        setupButtons();
        Log.e(TAG, "onViewCreated: ");
    }

    /**
     * Skipped while the activity is finishing.
     */
    public void hideProgressDialog() {
        if (!requireActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sets the support action bar from a fresh toolbar lookup and titles it.
     */
    protected void setupActionBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText(R.string.photo_taking_page_title_media_upload);
        }

        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    // Conversion Methods
    private List<UploadCategory> buildCategories(h0<CategoryImageRecord> categoryImageRecords) {
        // Returns null only for null input. Records without images are skipped, and for a
        // Cancelled case only the two cancellation document types are kept, so the list can be
        // empty even when records exist. Status is COMPLETED when every image is uploaded,
        // otherwise START, and pendingCount is the difference. Example: 3 images with 1 uploaded
        // give START and pending 2.
        List<UploadCategory> categoryModelList = null;

        if (categoryImageRecords != null) {
            categoryModelList = new ArrayList<>();

            for (CategoryImageRecord categoryImageRecord : categoryImageRecords) {
                Log.e(TAG, "Category: " + categoryImageRecord.getDocumentType());
                if (!categoryImageRecord.getImages().isEmpty()) {
                    long uploadCount = countUploadedItems(categoryImageRecord.getImages());
                    long imageCount = categoryImageRecord.getImages().size();

                    UploadCategory uploadCategoryModel = new UploadCategory();
                    if (incidentCaseVO != null && incidentCaseVO.getStatus() == CaseStatus.Cancelled) {
                        // Cancelled cases only upload the cancellation picture categories
                        if (categoryImageRecord.getDocumentType().equals(IMAGE_DOC_TYPE_PICTURE_OF_CANCELLATION) || categoryImageRecord.getDocumentType().equals(
                                IMAGE_DOC_TYPE_VCRF_CANCELLATION)) {

                            uploadCategoryModel.setCategoryCode(categoryImageRecord.getCategoryCode());
                            uploadCategoryModel.setCaseId(categoryImageRecord.getCaseId());
                            uploadCategoryModel.setStatus(imageCount == uploadCount ? UploadCategory.UploadStatus.COMPLETED : UploadCategory.UploadStatus.START);
                            uploadCategoryModel.setPendingCount(imageCount - uploadCount);
                            uploadCategoryModel.setDocumentType(categoryImageRecord.getDocumentType());

                            // Images, locations and tags are added together, so one index
                            // addresses all three lists in uploadToServer. Each image gets a new
                            // random id on every load.
                            for (ImageRecord imageRecord : categoryImageRecord.getImages()) {
                                UploadImage image = new UploadImage(UUID.randomUUID().toString(), imageRecord.getFilePath(), imageRecord.isUploaded());
                                uploadCategoryModel.addImage(image);
                                uploadCategoryModel.addImageLocation(new ImageLocation(imageRecord.getLatitude(), imageRecord.getLongitude()));
                                uploadCategoryModel.addImageTag(imageRecord.getTag());
                            }

                            categoryModelList.add(uploadCategoryModel);
                        }
                    } else {
                        uploadCategoryModel.setCategoryCode(categoryImageRecord.getCategoryCode());
                        uploadCategoryModel.setCaseId(categoryImageRecord.getCaseId());
                        uploadCategoryModel.setStatus(imageCount == uploadCount ? UploadCategory.UploadStatus.COMPLETED : UploadCategory.UploadStatus.START);
                        uploadCategoryModel.setPendingCount(imageCount - uploadCount);
                        uploadCategoryModel.setDocumentType(categoryImageRecord.getDocumentType());

                        for (ImageRecord imageRecord : categoryImageRecord.getImages()) {
                            UploadImage image = new UploadImage(UUID.randomUUID().toString(), imageRecord.getFilePath(), imageRecord.isUploaded());
                            uploadCategoryModel.addImage(image);
                            uploadCategoryModel.addImageLocation(new ImageLocation(imageRecord.getLatitude(), imageRecord.getLongitude()));
                            uploadCategoryModel.addImageTag(imageRecord.getTag());
                        }

                        categoryModelList.add(uploadCategoryModel);
                    }
                }
            }
        }

        return categoryModelList;
    }

    /**
     * A null or empty list counts 0.
     */
    private long countUploadedItems(List<ImageRecord> imageRecords) {
        long uploadedCount = 0;

        if (imageRecords != null && !imageRecords.isEmpty()) {
            for (ImageRecord imageRecord : imageRecords) {
                if (imageRecord.isUploaded()) {
                    ++uploadedCount;
                }
            }
        }

        return uploadedCount;
    }

    /**
     * Receives the category code from buildUploadRequest and maps it to the status code sent with
     * the photo. For OTHER_SPECIAL_REQUIREMENTS and ADDITIONAL_PICTURES the service type decides.
     * Codes not listed fall back to ARRIVED_ON_SPOT, and a null code throws from the string
     * switch.
     */
    private String mapStatusToStep(String documentType) {
        switch (documentType) {
            case "OTHER_SPECIAL_REQUIREMENTS":
                if (incidentCaseVO.getServiceType().equals("RSA")) {
                    return CaseStatusCode.ARRIVED_ON_SPOT.getCode();
                } else {
                    return CaseStatusCode.LOADING_COMPLETED.getCode();
                }
            case "TOWING_COMPLETED":
                return CaseStatusCode.DELIVERED.getCode();
            case "VEHICLE_CHECK":
            case "LICENSE_PLATE":
            case "VIN_NUMBER":
            case "TECHNICIAN_AND_VEHICLE":
                return CaseStatusCode.ARRIVED_ON_SPOT.getCode();
            case "ARRIVED_AT_REPAIR_SHOP":
                return CaseStatusCode.ARRIVED_AT_DELIVERY_POINT.getCode();
            case "ADDITIONAL_PICTURES":
                if (incidentCaseVO.getServiceType().equals("RSA")) {
                    return CaseStatusCode.REPAIR_COMPLETED.getCode();
                } else {
                    return CaseStatusCode.DELIVERED.getCode();
                }
            case "CAR_LOADEDONTRUCK":
            case "LOADED":
            case "OTHERS":
                return CaseStatusCode.LOADING_COMPLETED.getCode();
            case "RSA_COMPLETED":
                return CaseStatusCode.REPAIR_COMPLETED.getCode();
            case "VCRF_FINISH":
                return CaseStatusCode.COMPLETED.getCode();
            default:
                return CaseStatusCode.ARRIVED_ON_SPOT.getCode();
        }
    }

    /**
     * Cannot be cancelled. Confirming still sends the completion request, so the case can be
     * closed while the oversized photos remain unsent.
     */
    private void showUploadFailedDialog(String message) {
        Log.d(TAG, "MediaUploadActivity.showUploadFailedDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.generic_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, (dialog, which) ->
                        sendUploadComplete());

        builder.show();
    }

    // NETWORK REQUEST RESPONSE METHODS
    private UploadRequest buildUploadRequest(UploadCategory category) {
        // caseId + "" turns the int id into a string. The remark is always empty, and the document
        // type is the category code.
        UploadRequest request = new UploadRequest();
        request.setCaseId(caseId + "");
        request.setStatusCode(mapStatusToStep(category.getCategoryCode()));
        request.setDocumentType(category.getCategoryCode());
        request.setRemark("");

        return request;
    }

    /**
     * Reads the category, image, location and tag at the cursor, so findNextPendingImage must have
     * run first. The request carries both the device's last location and the location stored with
     * the image. The call is kept in mCallUploader before enqueueing so it can be cancelled.
     */
    private void uploadToServer(Location location) {

        markCategoryUploading();

        UploadRequest uploadRequest = buildUploadRequest(categoryModelList.get(mIndexCategoryPosition));
        UploadCategory uploadCategory = categoryModelList.get(mIndexCategoryPosition);
        UploadImage uploadImage = (UploadImage) uploadCategory.getImages()
                .get(mIndexImagePosition);
        ImageLocation imageLocation = (ImageLocation) uploadCategory.getImageLocations()
                .get(mIndexImagePosition);
        double imageLatitude = imageLocation.getLatitude();
        double imageLongitude = imageLocation.getLongitude();
        String imageTag = (String) uploadCategory.getImageTags()
                .get(mIndexImagePosition);
        File file = new File(uploadImage.getFilePath());
        MediaFile mediaFile = new MediaFile(file, "image/jpeg", null);

        String token = SessionHelper.getAccessToken(requireContext());
        mCallUploader = ServiceLocator.createService(PhotoUploadService.class, HttpLoggingInterceptor.Level.HEADERS, 600)
                .uploadPhoto(token, mediaFile, uploadRequest.buildRequestBody(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), Double.toString(imageLatitude), Double.toString(imageLongitude), imageTag));
        mCallUploader.enqueue(callback);
    }

    /**
     * Only size-limit failures add the name. Example: two rejected categories named A and B leave
     * "A, B, " for the dialog text.
     */
    private void onUploadFailed(boolean checkExceed500) {
        Log.d(TAG, "onFail");
        UploadCategory category = categoryModelList.get(mIndexCategoryPosition);
        markCategoryFailed();

        if (checkExceed500) {
            failedCategoriesConcatenatedString += category.getDisplayName() + ", ";
        }
    }
}
