/*
 * Runs the screen where a user sends a case's stored media to the server and then marks the case's
 * document upload as done. Media groups are built from the locally stored case and shown in an
 * expandable list. Tapping upload now first asks the server for its time, falling back to device
 * time, then hands the groups, the last known location and that time to a PhotoUploader. The
 * uploader reports back through the listener callbacks here, which update per-item progress and
 * state in the adapter, mark each sent path in the repository and delete its file. onComplete then
 * decides whether to call the completion endpoint or show an error. The uploadInProgress flag is
 * set when uploading starts and cleared on completion or failure, and while it is set it blocks
 * back navigation and keeps both buttons disabled.
 */
package com.peldetra.hexalitepa.ui.mediaUpload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.MediaUploadApi;
import com.peldetra.hexalitepa.api.ServerTimeApi;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.CurrentTimeResponse;
import com.peldetra.hexalitepa.databinding.MediaUploadBinding;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.photorecovery.RealmPhotoRecovery;
import com.peldetra.hexalitepa.photoupload.PhotoUploader;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseStatus;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.ui.mediaUpload.adapter.MediaUploadAdapter;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the upload listener, view and loading view for its collaborators, so the uploader and
 * the network wrappers call back into this instance; several callbacks skip UI work with
 * isFinishing when the activity is already closing.
 */
public class MediaUploadActivity extends BaseActivity implements PhotoUploader.UploadListener, MediaUploadView, LoadingView {

    private static final String TAG = "MediaUploadActivity";

    /**
     * Intent extra key for the case ID, read in initData; without it caseId stays null.
     */
    public static final String EXTRA_CASE_ID = "com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity.caseId";
    public static final String EXTRA_DRIVER_ID = "com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity.driverId";
    public static final String EXTRA_IS_OUTSIDE_THE_APP = "com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity.EXTRA_IS_OUTSIDE_THE_APP";
    String caseId;
    String driverId;
    /**
     * True from the moment startPhotoUpload begins until resetUploadState runs; while true, back
     * navigation only shows a toast.
     */
    boolean uploadInProgress = false;
    /**
     * When false, a successful completion sets RESULT_OK before finishing; when true the result is
     * left unset.
     */
    boolean isOutsideTheApp = false;
    MediaUploadBinding binding;
    MediaGroupProvider mediaPresenter;
    MediaUploadRepository uploadRepository;
    MediaUploadAdapter adapter;
    PhotoUploader photoUploader;

    Realm realm;

    ProgressDialog progressDialog;

    /**
     * Names of media items that had a path rejected as too big, each followed by ", ", e.g.
     * "Front, Rear, "; cleared at each upload start and shown by onComplete when not empty.
     */
    private String failedCategoriesConcatenatedString = "";
    CaseListService caseService;

    /**
     * Kept so onDestroy can cancel the time request if it is still in flight.
     */
    Call<CurrentTimeResponse> serverTimeCall;

    /**
     * Pending-cases lookup started in onCreate, also cancelled in onDestroy.
     */
    Call<ApiResponse<CaseCategory>> casesCall;

    private void disableUploadButtons() {
        binding.btnUploadLater.setEnabled(false);
        binding.btnUploadNow.setEnabled(false);
    }

    /**
     * Rebuilds the groups from the stored case and replaces the adapter, so progress shown from an
     * earlier attempt starts over. Passing null as the group click listener leaves the list's
     * default group handling. With no groups the no-photo error view is shown and the previous
     * adapter is kept, which is null on first load.
     */
    private void loadMediaList() {
        CaseUpload entity = uploadRepository.getCase(caseId);
        List<MediaGroup> list = mediaPresenter.buildGroups(entity);
        if (list.size() > 0) {
            adapter = new MediaUploadAdapter(list);
            binding.lvMediaUpload.setAdapter(adapter);
            binding.lvMediaUpload.setOnGroupClickListener(null);
        } else {
            binding.mediaUploadScreenNoPhotoErr.setVisibility(View.VISIBLE);
        }
    }

    private void enableUploadButtons() {
        binding.btnUploadLater.setEnabled(true);
        binding.btnUploadNow.setEnabled(true);
    }

    /**
     * Leaves without uploading; onBackPressed still refuses while an upload runs.
     */
    private void onUploadLaterClicked(View view) {
        AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD LATER clicked!");
        onBackPressed();
    }

    /**
     * Checks connectivity before anything else, so when offline only a toast appears and no state
     * changes.
     */
    private void onUploadNowClicked(View view) {
        AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD NOW clicked!");

        if(!HexaliteApplication.isNetworkConnected(this)){
            AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD NOW clicked but no Internet!");
            Toast.makeText(this, getString(R.string.server_connection_error), Toast.LENGTH_LONG).show();
            return;
        }

        // Buttons go off before the asynchronous time request, so a second tap cannot start
        // another upload. The list is reloaded so the adapter's group and item positions come from
        // the same stored case the uploader will read.
        disableUploadButtons();
        loadMediaList();
        checkServerTimeThenUpload();

    }

    /**
     * Dismissing the file-too-big dialog goes on to the completion call instead of retrying the
     * upload.
     */
    private void onUploadFailedConfirmed(DialogInterface dialog, int with) {
        sendUploadComplete();
    }

    /**
     * Returns the screen to idle after an upload ends or cannot start, re-enabling both buttons
     * and back navigation.
     */
    private void resetUploadState() {
        uploadInProgress = false;
        enableUploadButtons();
    }


    /**
     * Runs once from onCreate. The progress dialog must exist before showLoading can show
     * anything, and the list is loaded before the click listeners are attached.
     */
    private void initData() {

        if (getIntent().hasExtra(EXTRA_CASE_ID))
            caseId = getIntent().getStringExtra(EXTRA_CASE_ID);

        if (getIntent().hasExtra(EXTRA_DRIVER_ID))
            driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);

        setupToolbar();

        ensureProgressDialog();

        loadMediaList();

        setClickListeners();
    }

    private void setUploadStarted() {
        uploadInProgress = true;
        disableUploadButtons();
    }

    /**
     * Tells the server the case's document upload is finished. With no stored login display name
     * nothing is sent and the screen stays as it is. A successful response clears the local case
     * and finishes the activity. A non-successful response or a network failure shows the error
     * dialog, while the unauthorized and server-error callbacks only hide the loading dialog.
     */
    private void sendUploadComplete() {

        String loggedInUser = AppPreferences.getLoginDisplayName(this);
        if (loggedInUser != null) {
            showLoading();

            Call<ResponseBody> call = RestServiceFactory
                    .createWithLogging(MediaUploadApi.class, HttpLoggingInterceptor.Level.HEADERS, 120)
                    .markDocUploadCompleted(loggedInUser, caseId);

            // CallbackWrapper routes the outcome to the listener methods below, and it decides
            // which responses reach onUnauthorized or onServerError instead of onResponse.
            call.enqueue(new CallbackWrapper<>(this).setCallback(
                    new CallbackWrapper.ResponseListener<ResponseBody>() {

                        @Override
                        public void onUnauthorized() {
                            hideLoading();
                        }

                        @Override
                        public void onServerError() {
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideLoading();
                            onSendUploadFailed(caseId);
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            hideLoading();

                            if (response.isSuccessful()) {
                                onSendUploadSuccess(caseId);
                            } else {
                                onSendUploadFailed(caseId);
                            }
                        }

                    }));
        }
    }

    /**
     * Progress counts 100 units per path, so path 2 at 40 percent gives 2*100+40 = 240, and a
     * three-path item runs up to 300.
     */
    @Override
    public void onPathProgress(int groupPosition, int mediaPosition, int pathPosition, int progress) {

        MediaItem mediaItem = adapter.getChild(groupPosition, mediaPosition);
        mediaItem.setProgress((pathPosition * 100) + progress);
        adapter.notifyDataSetChanged();

    }

    /**
     * Failure of the whole upload: shows the generic error and frees the buttons, and is skipped
     * when the activity is closing.
     */
    @Override
    public void onUploadFailed() {

        Log.d(TAG, "MediaUploadActivity.onServerError");

        if (!isFinishing()) {

            Log.d(TAG, "MediaUploadActivity.onServerError isFinishing CHECK!");
            AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE onServerError"));

            showErrorDialog();

            resetUploadState();
        }

    }

    /**
     * Shows the generic error dialog and leaves the stored case in the repository.
     */
    public void onSendUploadFailed(String caseId){
        Log.d(TAG, "onSendUploadCompleteFailed called!");
        showErrorDialog();
    }

    /**
     * Removes the stored case through cancelCase, then closes the screen; RESULT_OK is set only
     * when isOutsideTheApp is false.
     */
    public void onSendUploadSuccess(String caseId){
        Log.d(TAG, "onSendUploadCompleteSuccess called!");
        uploadRepository.cancelCase(caseId);

        if(!isOutsideTheApp) {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    /**
     * Notice with the pending-to-start message and an OK button that dismisses it, shown from
     * onCreate.
     */
    private void showPendingCaseDialog() {
        new AlertDialog.Builder(this)
                .h(getResources().getString(R.string.pending_to_start_mediaupload_dialog_message1))
                .m(getResources().getString(R.string.btnOk), (dialog, id) -> dialog.dismiss())
                .d(false)
                .r();
    }

    /**
     * Generic upload error dialog built from string resources; its close button only dismisses it
     * and does not change the upload state.
     */
    private void showErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.o(R.string.errors);
        builder.g(R.string.upload_error);
        builder.d(false);
        builder.i(R.string.close, (dialog, i) -> dialog.dismiss());

        builder.r();
    }

    /**
     * Error dialog whose text lists the too-big items; its close button goes on to
     * onUploadFailedConfirmed.
     */
    private void showUploadFailedDialog(String failedFileType) {
        Log.d(TAG, "MediaUploadActivity.showUploadFailedDialog");

        new AlertDialog.Builder(this)
                .o(R.string.errors)
                .h(failedFileType)
                .d(false)
                .l(R.string.close, this::onUploadFailedConfirmed)
                .r();
    }

    /**
     * Gets a timestamp from the server for the upload and then starts it. Unauthorized,
     * server-error, timeout and connection failures fall back to the device's current time so the
     * upload still goes ahead. Any other failure, including a cancelled call, only resets the
     * buttons. With no stored case there is nothing to upload, so the case is marked complete
     * straight away.
     */
    private void checkServerTimeThenUpload(){

        CaseUpload entity = uploadRepository.getCase(caseId);

        if(entity != null) {
            serverTimeCall = RestServiceFactory
                    .create(ServerTimeApi.class)
                    .getServerTime(AppPreferences.getLoginDisplayName(this));

            serverTimeCall.enqueue(new CallbackWrapper<>(this).setCallback(new CallbackWrapper.ResponseListener<CurrentTimeResponse>() {

                @Override
                public void onUnauthorized() {
                    startPhotoUpload(HexaliteApplication.getCurrentDateTime(), entity);
                }

                @Override
                public void onServerError() {
                    startPhotoUpload(HexaliteApplication.getCurrentDateTime(), entity);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if(t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        startPhotoUpload(HexaliteApplication.getCurrentDateTime(), entity);
                    } else {
                        resetUploadState();
                    }
                }

                @Override
                public void onResponse(Call<CurrentTimeResponse> call, Response<CurrentTimeResponse> response) {

                    // A successful response supplies the server's current time; a non-successful
                    // one falls back to device time like the error branches above.
                    if(response.isSuccessful()) {
                        startPhotoUpload(response.body().currentTime, entity);
                    } else {
                        startPhotoUpload(HexaliteApplication.getCurrentDateTime(), entity);
                    }

                }
            }));
        } else {
            Log.d(TAG, "MediaUploadActivity upload: ENTITY is NULL!");

            AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE: completed case without media"));
            AnalyticsTracker.trackEvent("method_called :: Media upload screen, upload finished without actual data; case closed!");

            sendUploadComplete();

        }

    }

    /**
     * Marks the upload as started and clears the too-big list before anything can fail, so each
     * failure branch below has to reset the state again. A last known location is required;
     * without one a short snackbar is shown and nothing is sent.
     */
    private void startPhotoUpload(String currTime, CaseUpload entity){

        setUploadStarted();
        failedCategoriesConcatenatedString = "";

        AMapLocation location = ProviderLocationManager.getLastLocation();

        if (location != null) {

            // start upload any photos
            List<MediaGroup> list = mediaPresenter.buildGroups(entity);

            try {
                // The uploader gets this activity both as context and as listener. Any exception
                // from construction or from the setters below is logged and tracked, and the
                // upload is abandoned.
                photoUploader = new PhotoUploader(
                        this,
                        location,
                        list,
                        this,
                        RestServiceFactory.createWithLogging(MediaUploadApi.class, HttpLoggingInterceptor.Level.HEADERS, 120),
                        new RealmPhotoRecovery());

                // Case ID, an empty description and the chosen timestamp are set before
                // uploadCurrentPhoto, which starts the sequence of callbacks handled further down.
                photoUploader.setCaseId(entity.getCaseIdValue());
                photoUploader.setDescription("");
                photoUploader.setTime(currTime);
                photoUploader.uploadCurrentPhoto();


            } catch (Exception e) {
                Log.e(TAG, "PhotoUploader.NullListenerException", e);
                resetUploadState();

                AnalyticsTracker.trackError(e);
            }
        } else {
            AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE: stopped due to application cannot get location"));

            Snackbar.make(binding.getRoot(), "Can't get Location", Snackbar.LENGTH_SHORT).Q();
            resetUploadState();
        }

    }

    private void setClickListeners() {

        binding.btnUploadLater.setOnClickListener(this::onUploadLaterClicked);

        binding.btnUploadNow.setOnClickListener(this::onUploadNowClicked);

    }

    /**
     * Sets up the binding, Realm instance, media group builder, repository and case service, then
     * asynchronously asks the server for the user's case counts. initData runs without waiting for
     * that response, and a failed lookup is ignored.
     */
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_media_upload, null, false);
        View view = binding.getRoot();
        setContentView(view);

        realm = Realm.getDefaultInstance();
        mediaPresenter = new MediaGroupFactory(this);
        uploadRepository = new MediaUploadRepositoryImpl();
        caseService = RestServiceFactory.create(CaseListService.class);
        casesCall = caseService.getCases(AppPreferences.getLoginDisplayName(this));
        casesCall
                .enqueue(new Callback<ApiResponse<CaseCategory>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<CaseCategory>> call, Response<ApiResponse<CaseCategory>> response) {
                        if (response.isSuccessful()) {
                            for (CaseCategory aCategory : response.body().getData()) {
                                // Category codes are compared case-insensitively with the string
                                // form of CaseStatus.PENDING_TO_START; the loop stops at the first
                                // such category with a count above zero, so the notice is shown at
                                // most once.
                                if (aCategory.getCategoryCode().equalsIgnoreCase(CaseStatus.PENDING_TO_START.toString())) {
                                    if (aCategory.getTotalCase() > 0) {
                                        showPendingCaseDialog();
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse<CaseCategory>> call, Throwable t) {
                         //nothing to do
                    }
                });
        initData();
    }

    /**
     * Cancels the time request, the cases lookup and the uploader's work, whichever of them were
     * started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(serverTimeCall != null) {
            serverTimeCall.cancel();
        }

        if(casesCall != null) {
            casesCall.cancel();
        }

        if(photoUploader != null) {
            photoUploader.cancelUpload();
        }
    }

    /**
     * While an upload runs, back press shows a toast and the screen stays; applyBackTransition
     * runs in both branches.
     */
    @Override
    public void onBackPressed() {

        if (!uploadInProgress) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.upload_in_progress), Toast.LENGTH_LONG).show();
        }

        applyBackTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes resource titles on to the CharSequence overload so the custom toolbar title view is
     * updated as well.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setTitle(getString(titleId));
    }

    /**
     * Besides the platform title, writes the text into the toolbar's own title view when the
     * toolbar is in the layout; setupToolbar calls this before the toolbar becomes the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        ViewGroup toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(title);
        }
    }

    /**
     * Must run after setContentView, since it looks up the toolbar in the inflated layout.
     */
    protected void setupToolbar() {

        setTitle(R.string.media_upload_title);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().B(true);
            getSupportActionBar().v(true);
            getSupportActionBar().w(true);
            getSupportActionBar().y(false);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Marks the item as failed and fills its bar to paths*100, e.g. 3 paths give 300. The item
     * name is added to the too-big list regardless of isFinishing, so onComplete can still report
     * it.
     */
    @Override
    public void onPathFailed(int groupPosition, int mediaPosition, int pathPosition, boolean isFileTooBig) {
        Log.d(TAG, "onFail");

        MediaItem mediaItem = adapter.getChild(groupPosition, mediaPosition);

        if (!isFinishing()) {
            Log.e(TAG, "onFail: indexGroupPosition=" + groupPosition + ", indexMediaPosition=" + mediaPosition + ", indexPathPosition=" + pathPosition);
            mediaItem.setProgress(mediaItem.getPaths().size() * 100);
            mediaItem.setUploadState(MediaItem.UploadState.FAILED);
            adapter.notifyDataSetChanged();
        }

        if (isFileTooBig) {
            failedCategoriesConcatenatedString += mediaItem.getName() + ", ";
        }
    }

    /**
     * Frees the buttons and shows the unauthorized-logout message through MessageDialog, unless
     * the activity is closing.
     */
    @Override
    public void onUnauthorized() {
        if (!isFinishing()) {
            resetUploadState();
            MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, getString(R.string.unauthorized_logout));
        }
    }

    /**
     * A case the server reports as not found is handled like a successful completion: it is
     * removed locally and the screen closes.
     */
    @Override
    public void onCaseNotFound(){
        Log.d(TAG, "MediaUploadActivity.onCaseNotFoundError called!");
        onSendUploadSuccess(caseId);
    }

    /**
     * Only picture groups get a final state here. All paths uploaded gives COMPLETED and anything
     * less gives FAILED, e.g. 2 of 3 uploaded is FAILED. Other media types keep the state earlier
     * callbacks set, and the list is refreshed in both cases.
     */
    @Override
    public void onMediaCompleted(int groupPosition, int mediaPosition) {
        Log.d(TAG, "onNextMedia");

        MediaItem mediaItem = adapter.getChild(groupPosition, mediaPosition);
        MediaGroup groupItem = adapter.getGroup(groupPosition);

        // For Picture
        if (MediaGroup.MediaType2.PICTURE.equals(groupItem.getMediaType())) {
            int countTotalPhoto = mediaItem.getPaths().size();
            int countTotalUploadedPhoto = 0;
            for (int i = 0; i < countTotalPhoto; i++) {
                if (mediaItem.getPaths().get(i).isUploaded()) {
                    countTotalUploadedPhoto++;
                }
            }
            if (countTotalPhoto == countTotalUploadedPhoto) {
                mediaItem.setUploadState(MediaItem.UploadState.COMPLETED);
            } else {
                mediaItem.setUploadState(MediaItem.UploadState.FAILED);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Records the path as uploaded both in the repository, by path id, and in memory, then deletes
     * the local file; a failed delete is only left unlogged. The pending count drops by one and
     * the bar moves to the end of this path, e.g. path 1 ends at 200.
     */
    @Override
    public void onPathUploaded(int groupPosition, int mediaPosition, int pathPosition) {
        Log.d(TAG, "onSuccess: indexGroupPosition=" + groupPosition
                + ", indexMediaPosition=" + mediaPosition
                + ", indexPathPosition=" + pathPosition);

        MediaItem mediaItem = adapter.getChild(groupPosition, mediaPosition);

        uploadRepository.markMediaUploaded(mediaItem.getPaths().get(pathPosition).getId());

        mediaItem.getPaths().get(pathPosition).setUploaded(true);

        File file = new File(mediaItem.getPaths().get(pathPosition).getPath());
        if (file.exists()) {
            if (file.delete()) {
                Log.d(TAG, "onSuccess: " + file.getPath() + " has been deleted");
            }
        }

        mediaItem.setPendingItems(mediaItem.getPendingItems() - 1);
        mediaItem.setProgress((pathPosition * 100) + 100);

        adapter.notifyDataSetChanged();


    }

    /**
     * Does nothing once the activity is finishing, and only dismisses a dialog that is currently
     * showing.
     */
    @Override
    public void hideLoading() {

        if (!isFinishing()) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Needs ensureProgressDialog to have run first; before that progressDialog is null and nothing
     * is shown.
     */
    @Override
    public void showLoading() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.loading);
        }

    }

    /**
     * Called when the uploader has worked through every item, and the stored case decides the
     * outcome. If the chained query on the groups, filtered on "pictures.uploaded" against FALSE,
     * comes back empty, or if there are no groups, the case counts as fully uploaded. A missing
     * case counts as not uploaded. A full upload leads to the completion call; otherwise the
     * too-big dialog is shown if any item was too big, and the generic error if not.
     */
    @Override
    public void onComplete() {
        Log.d(TAG, "MediaUploadActivity.onComplete");

        CaseUpload entity = uploadRepository.getCase(caseId);
        boolean isPictureUploadedCompletely;

        // Buttons and back navigation are freed before the outcome is chosen, so they stay usable
        // whichever dialog follows.
        resetUploadState();

        if (entity != null) {
            if (entity.getGroups() != null) {
                isPictureUploadedCompletely = entity.getGroups()
                        .q()
                        .l("pictures.uploaded", Boolean.FALSE)
                        .p()
                        .isEmpty();
            } else {
                isPictureUploadedCompletely = true;
            }
        } else {
            isPictureUploadedCompletely = false;
        }


        if (isPictureUploadedCompletely) {
            Log.d(TAG, "MediaUploadActivity.onComplete 1");

            AnalyticsTracker.trackEvent("method_called :: Manual media upload complete!");

            sendUploadComplete();
        } else if (!failedCategoriesConcatenatedString.isEmpty()) {
            AnalyticsTracker.trackEvent("method_called :: Manual media upload error due to big file size!");

            Log.d(TAG, "MediaUploadActivity.onComplete 2");
            showUploadFailedDialog(failedCategoriesConcatenatedString + " " + getString(R.string.failed_upload_compresed_file));

        } else {
            AnalyticsTracker.trackEvent("method_called :: Manual media upload error due to network issue or other factors!");

            Log.d(TAG, "MediaUploadActivity.onComplete 3");

            String analyticsMsg = "MEDIA_UPLOAD_PAGE: onComplete with errors; flag isPictureUploadedCompletely: " + isPictureUploadedCompletely +
                    ", failedCategoriesConcatenatedString.isEmpty(): " + failedCategoriesConcatenatedString.isEmpty();

            AnalyticsTracker.trackError(new Throwable(analyticsMsg));

            showErrorDialog();
        }

    }
}
