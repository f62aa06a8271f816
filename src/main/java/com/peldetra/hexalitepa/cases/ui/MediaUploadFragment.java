/*
 * Shows the photo categories stored locally for one incident case and uploads their pending images
 * to the server one at a time, then tells the server the case's media is complete. Categories load
 * from CaseRepository into a list of MediaItem rows shown by UploadPhotoAdapter. An upload run
 * goes from startUpload through findNextPendingImage, which sets a category and image cursor, then
 * requestLocationAndUpload and uploadImage, which enqueues a Retrofit call whose shared callback
 * either advances to the next image or ends the run. When nothing is left pending,
 * sendUploadComplete reports completion, and on success the local case is deleted and the screen
 * closes. The isUploading flag blocks back navigation and disables both buttons for the whole run.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.api.MediaUploadApi;
import com.peldetra.hexalitepa.api.ProgressRequestBody;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.model.CaseImageRecord;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.ui.mediacapture.PhotoUploadParams;
import com.peldetra.hexalitepa.ui.mediaUpload.model.GeoLocation;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem.UploadState;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProductType;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.google.android.material.snackbar.Snackbar;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaUploadFragment extends Fragment {
	/**
	 * Compared, ignoring case, with the error code of a 422 upload response, which leads to
	 * onCaseNotFound.
	 */
	public static final String EXCEPTION_CASE_NOT_FOUND = "exception.constants.assistance.Case.Not.Found.message";
	/**
	 * Together with the next constant, these are the only image doc types kept when the case
	 * status is Cancelled; this one also maps to the CANCELLED_BY_AGA request status.
	 */
	private static final String IMAGE_DOC_TYPE_PICTURE_OF_CANCELLATION = "PICTURES_OF_ENVIRONMENT";
	private static final String IMAGE_DOC_TYPE_VCRF_CANCELLATION = "VCRF_CANCELLATION";
	private static final String TAG = "UploadPhotoFragment";

	/**
	 * True from setUploadStarted until resetUploadState; while it is true, navigateBack shows a
	 * toast instead of leaving.
	 */
	private boolean isUploading;
	private CaseRepository dataStore;
	/**
	 * Built by buildCategoryModels and shared with the adapter; it stays null when the repository
	 * has no category records for the case.
	 */
	private List<MediaItem> categoryModelList;
	private int caseId;

	/**
	 * Together with the next field, this is the cursor to the image being uploaded: an index into
	 * categoryModelList and into that item's paths. Only findNextPendingImage sets it, and
	 * uploadImage, markImageUploaded, markCategoryFailed and onUploadFailed all read it.
	 */
	private int mIndexCategoryPosition = 0;
	private int mIndexImagePosition = 0;

	private TextView tvPercent;
	private TextView tvPercentDetail;
	private TextView tvMediaUploadScreenNoPhotoErr;
	/**
	 * Category names whose upload the server rejected for size, each followed by ", ".
	 * onUploadFailed(true) appends to it and onUploadComplete reads it.
	 */
	private String failedCategoriesConcatenatedString;
	/**
	 * Shown while the completion call is in flight and dismissed by each of its callbacks.
	 */
	ProgressDialog progressDialog;
	private Button btnUploadLater;
	private Button btnUploadNow;
	private ProgressBar progressbar;
	private RecyclerView recyclerView;
	private UploadPhotoAdapter adapter;
	private IncidentCaseVO incidentCaseVO;
	private View view;
	private RelativeLayout uploadLayout;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// setHasOptionsMenu is needed for onCreateOptionsMenu and for the home button to reach
		// onOptionsItemSelected.
		view = inflater.inflate(R.layout.upload_photo_fragment, container, false);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Runs after onViewCreated, so initViews has already created dataStore and found the
		// recycler view and layouts that loadCategories uses.
		super.onActivityCreated(savedInstanceState);
		// Categories are loaded each time the activity is created. incidentCaseVO is read from the
		// arguments in onCreate.
		loadCategories();
		Log.e("UploadPhotoFragment", "initAdapter: ");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first: it assigns the buttons that setupListeners wires and the
		// toolbar field that setToolbarTitle reads.
		initViews(view);
		initProgressDialog();
		setupToolbar(view);
		setupListeners();
		Log.e(TAG, "onViewCreated: ");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// incidentCaseVO and caseId are read from the arguments, which survive recreation.
		if (arg != null &&
				arg.containsKey("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO")) {
			// The key string must match the one written in newInstance.
			incidentCaseVO = arg.getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
			caseId = incidentCaseVO.getCaseId();
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing removes items added to the menu earlier, so only this screen's menu remains.
		menu.clear();
		inflater.inflate(R.menu.menu_media_upload_screen, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Only the up button is handled here. It goes through navigateBack, so it is refused while
		// an upload runs.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		navigateBack();
		return true;
	}

	/**
	 * Returns 0 for a null or empty list; for three records of which two are uploaded it returns
	 * 2.
	 */
	private long countUploaded(List<CaseImageRecord> imageModelList) {
		long count = 0;
		if (imageModelList != null && !imageModelList.isEmpty()) {
			for (CaseImageRecord imageModel : imageModelList) {
				if (imageModel.isUploaded()) {
					count++;
				}
			}
		}
		return count;
	}

	private void navigateBack() {
		if (!isUploading) {
			requireActivity().onBackPressed();
		} else {
			Toast.makeText(requireContext(), getString(R.string.upload_in_progress_message), Toast.LENGTH_LONG).show();
		}
	}

	private void loadCategories() {
		// Looks up the category records stored for this case id.
		RealmResults<CaseCategoryRecord> caseCategoryRecords = dataStore.findCases(incidentCaseVO.getCaseId());
		// With no records, categoryModelList and adapter stay null, the no-photo message shows and
		// the upload controls are hidden. A non-empty result can still give an empty list if every
		// category lacks images or is filtered out.
		if (caseCategoryRecords.size() > 0) {
			categoryModelList = buildCategoryModels(caseCategoryRecords);
			adapter = new UploadPhotoAdapter(new MediaItemDiffCallback());
			// The adapter is told whether the case's product type is OEM.
			adapter.setOem(incidentCaseVO.getProductType() == ProductType.OEM);
			adapter.setMediaList(categoryModelList);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.setAdapter(adapter);
			// Must come after the adapter is set, because updateProgress reads
			// adapter.getMediaCount().
			updateProgress();
		} else {
			tvMediaUploadScreenNoPhotoErr.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
		}
	}

	private void initViews(View view) {
		Log.e(TAG, "initView: ");
		// A new repository is created on each view creation and closed in onDestroyView.
		dataStore = new CaseRepository();
		// Fills the toolbar field that setToolbarTitle reads; setupToolbar looks the view up again
		// on its own.
		toolbar = view.findViewById(R.id.toolbar);

		uploadLayout = view.findViewById(R.id.uploadLayout);

		tvMediaUploadScreenNoPhotoErr = view.findViewById(R.id.tvMediaUploadScreenNoPhotoErr);
		progressbar = view.findViewById(R.id.progress);
		tvPercent = view.findViewById(R.id.tvPercent);
		tvPercentDetail = view.findViewById(R.id.tvPercentDetail);
		btnUploadLater = view.findViewById(R.id.btn_upload_later);
		btnUploadNow = view.findViewById(R.id.btn_upload_now);

		recyclerView = view.findViewById(R.id.recyclerView);
	}

	private void handleUploadLater(View view) {
		AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD LATER clicked!");
		navigateBack();
	}

	private void handleUploadNow(View view) {
		AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD NOW clicked!");
		// Without a connection only a toast shows; no upload state changes.
		if (HexaliteApplication.isNetworkConnected(requireContext())) {
			startUpload();
		} else {
			AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD NOW clicked but no Internet!");
			Toast.makeText(requireContext(), getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pressing OK on the size-failure dialog still sends the completion call, even though the
	 * rejected categories were not uploaded.
	 */
	private void onUploadFailedOk(DialogInterface dialog, int id) {
		sendUploadComplete();
	}

	public static MediaUploadFragment newInstance(IncidentCaseVO incidentCaseVO) {
		Bundle args = new Bundle();
		// onCreate reads the case back from these arguments.
		args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);
		MediaUploadFragment fragment = new MediaUploadFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void onCaseNotFound() {
		// Removes the local case record. Resetting first clears isUploading, so the navigateBack
		// that follows is not refused.
		dataStore.deleteCase(caseId);
		// navigateBack refuses while an upload runs, as in onUploadComplete.
		resetUploadState();
		navigateBack();
	}

	private void onUploadComplete() {
		// findNextPendingImage returns true when some image is still pending, so the flag here is
		// true when work remains; it also moves the cursor back to the first pending image.
		boolean isPictureUploadedCompletely = findNextPendingImage();

		// Reset before any dialog so the buttons are usable again after it closes.
		resetUploadState();

		// Three outcomes: nothing pending leads to the completion call; pending with recorded size
		// failures shows their names; pending without them shows a generic error and reports it.
		if (!isPictureUploadedCompletely) {
			Log.d(TAG, "MediaUploadActivity.onComplete 1");
			AnalyticsTracker.trackEvent("method_called :: Manual media upload complete!");
			sendUploadComplete();
		} else if (!failedCategoriesConcatenatedString.isEmpty()) {
			AnalyticsTracker.trackEvent("method_called :: Manual media upload error due to big file size!");
			Log.d(TAG, "MediaUploadActivity.onComplete 2");
			// For example, with one rejected category named Front the message reads "Front, "
			// followed by a space and the failure text.
			String uploadFailedMessage = failedCategoriesConcatenatedString + " " + getString(R.string.image_upload_failed_message);
			showUploadFailedDialog(uploadFailedMessage);
		} else {
			AnalyticsTracker.trackEvent("method_called :: Manual media upload error due to network issue or other factors!");
			Log.d(TAG, "MediaUploadActivity.onComplete 3");
			String message = "MEDIA_UPLOAD_PAGE: onComplete with errors; flag isPictureUploadedCompletely: " + isPictureUploadedCompletely
					+ ", failedCategoriesConcatenatedString.isEmpty(): " + failedCategoriesConcatenatedString.isEmpty();
			AnalyticsTracker.trackError(new Throwable(message));
			showErrorDialog();
		}
	}

	private void onUploadFailed(boolean isSizeLimitExceededException) {
		Log.d(TAG, "onFail");
		// The item is read first because markCategoryFailed skips its own work while the activity
		// is finishing, but the name must still be recorded.
		MediaItem mediaItem = categoryModelList.get(mIndexCategoryPosition);

		// A FAILED category is not COMPLETED, so findNextPendingImage still treats its images as
		// pending.
		markCategoryFailed();

		if (isSizeLimitExceededException) {
			failedCategoriesConcatenatedString = failedCategoriesConcatenatedString + mediaItem.getName() + ", ";
		}
	}

	private void onServerError() {
		Log.d(TAG, "MediaUploadActivity.onServerError");
		// When the activity is finishing, no dialog is shown and the upload state is not reset.
		if (!requireActivity().isFinishing()) {
			Log.d(TAG, "MediaUploadActivity.onServerError isFinishing CHECK!");
			AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE onServerError"));
			showErrorDialog();
			resetUploadState();
		}
	}

	private void onUnauthorized() {
		// Same finishing guard as onServerError; the message dialog tells the user their session
		// expired.
		if (!requireActivity().isFinishing()) {
			resetUploadState();
			MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, getString(R.string.session_expired_message));
		}
	}

	/**
	 * Paired with setUploadStarted; every path that ends or stops an upload run calls this one.
	 */
	private void resetUploadState() {
		isUploading = false;
		enableButtons();
	}

	private void setUploadStarted() {
		isUploading = true;
		disableButtons();
	}

	private void requestLocationAndUpload() {
		// Uses the last known device location and requests no new fix; null stops the run before
		// any network call.
		AMapLocation aMapLocation = ProviderLocationManager.getLastLocation();
		if (aMapLocation != null) {
			Location location = aMapLocation;
			// The device location is sent along with each photo's own stored coordinates.
			uploadImage(location);
		} else {
			AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE: stopped due to application cannot get location"));
			// The snackbar is attached to the root view because the fragment view may not sit at
			// the top of the hierarchy.
			Snackbar.make(view.getRootView(), "Can't get Location", Snackbar.LENGTH_SHORT).show();
			resetUploadState();
		}
	}

	private Toolbar toolbar;
	/**
	 * A single callback is shared by every image upload call in a run. It checks the status code
	 * in a fixed order: 5xx, then 401, then 422, then success, then anything else.
	 */
	private final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
		@Override
		public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
			if (response.code() >= 500) {
				try {
					// Reads the error body text once; the pattern matches when the exception name
					// appears anywhere on a single line of it.
					String errorString = response.errorBody().string();
					if (errorString.matches(".*SizeLimitExceededException.*")) {
						Log.d(TAG, "onResponse: Failed upload due to media file size limit error from backend");
						// A size rejection marks the category failed and records its name.
						// onUploadComplete then ends the run instead of moving to the next image,
						// and because an image is still pending it shows the size-failure dialog.
						onUploadFailed(true);
						onUploadComplete();
					} else {
						Log.d(TAG, "onResponse: Failed upload! " + errorString);
						// The case id and the raw body are reported as a tracked error before the
						// generic server-error dialog.
						String detail = "MEDIA_UPLOAD_PAGE : "
								+ "caseId = " + caseId
								+ "\ndetail: " + errorString;
						AnalyticsTracker.trackError(new Throwable(detail));
						onServerError();
					}

				} catch (IOException e) {
					e.printStackTrace();
					onServerError();
				}
			} else if (response.code() == 401) {
				onUnauthorized();
			} else if (response.code() == 422) {
				try {
					// Parses the 422 body as ErrorResponse; a parse IOException is handled as a
					// server error.
					String code = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, response.errorBody()).getCode();
					if (EXCEPTION_CASE_NOT_FOUND.equalsIgnoreCase(code)) {
						onCaseNotFound();
					} else if ("exception.constants.case.document.duplicate.error.message".equalsIgnoreCase(code)) {
						onImageUploadSuccess();
					} else {
						// Any other 422 code shows a toast, marks the category failed and stops
						// the run.
						showUploadError();
					}
				} catch (IOException e) {
					e.printStackTrace();
					onServerError();
				}
			} else if (response.isSuccessful()) {
				ResponseBody body = response.body();
				// OkHttp reports an unknown length as -1, so only an explicit zero-length body
				// counts as a failed upload here.
				if (body != null && body.contentLength() != 0) {
					onImageUploadSuccess();
				} else {
					// An empty success body and any other status, such as 404, both stop the run
					// with the category marked failed and no dialog.
					onUploadFailed(false);
					resetUploadState();
				}
			} else {
				onUploadFailed(false);
				resetUploadState();
			}
			// free the http resources
			try {
				// For non-2xx responses Retrofit leaves body() null, so this closes only success
				// bodies; error bodies were read through errorBody().
				ResponseBody body = response.body();
				if(body != null) {
					body.close();
				}
			} catch (Exception e) {
				AnalyticsTracker.trackError(e);
			}

		}

		@Override
		public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
			// The cancel in onDestroyView can arrive after the fragment has left its activity.
			if (!isAdded()) {
				return;
			}
			// Every transport failure, timeouts included, is shown with the no-internet message.
			showUploadError();
		}
	};

	private void setupListeners() {
		setToolbarTitle(R.string.title_photos);
		// Method references fit View.OnClickListener, so both handlers take the clicked view.
		btnUploadLater.setOnClickListener(this::handleUploadLater);
		btnUploadNow.setOnClickListener(this::handleUploadNow);
	}

	private void showUploadError() {
		// Reuses the no-internet text for every error routed here, including unknown 422 codes.
		Toast.makeText(requireContext(), getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();

		markCategoryFailed();
		resetUploadState();
	}

	private void showErrorDialog() {
		// This dialog only dismisses itself; it neither navigates nor sends the completion call.
		new AlertDialog.Builder(requireContext())
				.setTitle(R.string.title_error)
				.setMessage(R.string.error_unknown_error)
				.setCancelable(false)
				.setNegativeButton(R.string.ok, ((dialog, which) -> dialog.dismiss()))
				.show();
	}

	private void showUploadFailedDialog(String uploadFailedMessage) {
		Log.d(TAG, "MediaUploadActivity.showUploadFailedDialog");
		new AlertDialog.Builder(requireContext())
				.setTitle(R.string.title_error)
				.setMessage(uploadFailedMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, this::onUploadFailedOk)
				.show();
	}

	private void markImageUploaded() {
		// Marks the current path uploaded in memory and persists it by category id and file path.
		// Pending then drops by one, for example 3 to 2 keeps UPLOADING, and 1 to 0 sets COMPLETED
		// so findNextPendingImage skips the category.
		MediaItem mediaItem = categoryModelList.get(mIndexCategoryPosition);
		mediaItem.getPaths().get(mIndexImagePosition).setUploaded(true);
		String id = mediaItem.getId();
		String imagePath = mediaItem.getPaths().get(mIndexImagePosition).getPath();
		dataStore.markImageUploaded(id, imagePath);

		mediaItem.setPendingItems(mediaItem.getPendingItems() - 1);
		mediaItem.setUploadState(mediaItem.getPendingItems() == 0
				? UploadState.COMPLETED : UploadState.UPLOADING);
		// Passes the list again and rebinds every row so the changed states show.
		adapter.setMediaList(categoryModelList);
		adapter.notifyDataSetChanged();
		updateProgress();
	}

	private void markCategoryUploading() {
		// Sets the row to UPLOADING before its image is sent; skipped while the activity is
		// finishing.
		if (!requireActivity().isFinishing()) {
			MediaItem mediaItem = categoryModelList.get(mIndexCategoryPosition);
			mediaItem.setUploadState(UploadState.UPLOADING);
			adapter.setMediaList(categoryModelList);
			adapter.notifyDataSetChanged();
		}
	}

	private void markCategoryFailed() {
		if (!requireActivity().isFinishing()) {
			// Marks the cursor's category FAILED; skipped while the activity is finishing.
			MediaItem mediaItem = categoryModelList.get(mIndexCategoryPosition);
			mediaItem.setUploadState(UploadState.FAILED);
			adapter.setMediaList(categoryModelList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts whole categories, not images: 2 COMPLETED out of 3 gives 66.67, shown as 66 percent.
	 * For an empty list, 0/0 is NaN, and casting it to int gives 0.
	 */
	private void updateProgress() {
		int completed = 0;
		for (MediaItem mediaItem : categoryModelList) {
			if (mediaItem.getUploadState().equals(UploadState.COMPLETED)) {
				completed += 1;
			}
		}
		float value = (float) completed / categoryModelList.size();
		value *= 100;
		progressbar.setProgress((int) value);
		tvPercent.setText(getString(R.string.percent, (int) value));
		// The detail text uses the adapter's media count as its total, not the category count used
		// for the percentage.
		tvPercentDetail.setText(getString(R.string.percent_detail, completed, adapter.getMediaCount()));
	}

	private void startUpload() {
		// With nothing pending, the completion call is sent straight away, which closes a case
		// that has no media to upload.
		if (findNextPendingImage()) {
			setUploadStarted();
			try {
				findNextPendingImage();
				requestLocationAndUpload();
			} catch (Exception nullListenerException) {
				Log.e(TAG, "PhotoUploader.NullListenerException", nullListenerException);
				resetUploadState();
				AnalyticsTracker.trackError(nullListenerException);
			}
		} else {
			Log.d(TAG, "MediaUploadActivity upload: ENTITY is NULL!");
			AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE: completed case without media"));
			AnalyticsTracker.trackEvent("method_called :: Media upload screen, upload finished without actual data; case closed!");
			sendUploadComplete();
		}
	}

	private void initProgressDialog() {
		// Created only once per fragment instance.
		if (progressDialog == null) {
			progressDialog = ProgressDialogUtility.createProgressDialogById(requireContext(), R.string.please_wait);
		}
	}

	/**
	 * The most recent image upload call; onDestroyView cancels it.
	 */
	private Call<ResponseBody> mCallUploader;

	private void uploadImage(Location location) {
		markCategoryUploading();
		MediaItem mediaItem = categoryModelList.get(mIndexCategoryPosition);
		MediaPath imageModel = mediaItem.getPaths().get(mIndexImagePosition);
		String imageId = imageModel.getId();
		// The latitude/longitude and time-taken lists are filled in the same order as paths in
		// buildCategoryModels, so the image index selects the matching entries.
		GeoLocation geoLocation = mediaItem.getLatLng().get(mIndexImagePosition);
		double latitudeValue = geoLocation.getLatitude();
		double longitudeValue = geoLocation.getLongitude();

		// A coordinate of exactly 0 is sent as an empty string: a latitude of 0.0 gives "" while
		// 31.2 gives "31.2".
		String latitude = "";
		if (latitudeValue != 0) {
			latitude = Double.toString(latitudeValue);
		}

		String longitude = "";
		if (longitudeValue != 0) {
			longitude = Double.toString(longitudeValue);
		}

		File mPhotoFile = new File(imageModel.getPath());
		ProgressRequestBody fileBody = new ProgressRequestBody(mPhotoFile, "image/jpeg", null);

		PhotoUploadParams photoUploadParams = buildUploadRequest(mediaItem, imageId);
		String logName = AppPreferences.getLoginDisplayName(requireContext());

		String time = mediaItem.getTimeTaken().get(mIndexImagePosition);
		// A new service is built for each image, logging only request and response headers.
		MediaUploadApi mediaUploadApi = RestServiceFactory.createWithLogging(MediaUploadApi.class, HttpLoggingInterceptor.Level.HEADERS, 120);

		Log.d(TAG, "Category : " + mIndexCategoryPosition + " - Index : " + mIndexImagePosition);
		Log.d(TAG, "id " + photoUploadParams.getPhotoId());
		Log.d(TAG, "imageModel path " + imageModel.getPath());

		// The first two location values are the device's current position; the next two are the
		// photo's stored coordinates, followed by its time taken.
		mCallUploader = mediaUploadApi.uploadPhoto(logName, fileBody, photoUploadParams.toMapWithLocation(
				Double.toString(location.getLatitude()),
				Double.toString(location.getLongitude()),
				latitude,
				longitude,
				time));
		// Asynchronous: the shared callback continues the run, on the main thread on Android.
		mCallUploader.enqueue(callback);
	}

	private void sendUploadComplete() {
		String loginDisplayName = AppPreferences.getLoginDisplayName(requireContext());
		// Without a stored login display name, nothing happens: no dialog, no call and no
		// navigation.
		if (loginDisplayName != null) {
			showProgressDialog();
			MediaUploadApi mediaUploadApi = RestServiceFactory.createWithLogging(MediaUploadApi.class,
					HttpLoggingInterceptor.Level.HEADERS, 120);
			Call<ResponseBody> call = mediaUploadApi.completeMediaUpload(loginDisplayName, caseId + "");
			call.enqueue(new CallbackWrapper<ResponseBody>(requireContext()).setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
				@Override
				public void onUnauthorized() {
					dismissProgressDialog();
				}

				@Override
				public void onServerError() {
					dismissProgressDialog();
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					dismissProgressDialog();
					onUploadCompleteFailed();
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					dismissProgressDialog();
					if (response.isSuccessful()) {
						// On success the local case is deleted and the screen closes.
						onUploadCompleteSuccess();
					} else {
						onUploadCompleteFailed();

						// The error body is read line by line and joined with no separators before
						// logging; a read exception adds its message instead.
						StringBuilder logs = new StringBuilder();
						try {
							if (response.errorBody() != null) {
								BufferedReader br = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
								String line;
								while ((line = br.readLine()) != null) {
									logs.append(line);
								}
								br.close();
							}
						} catch (Exception e) {
							logs.append(e.getMessage());
						}

						Log.e("Error", logs.toString());
					}
				}

			}));
		}

	}

	private void onImageUploadSuccess() {
		// Each success advances the cursor, so images upload strictly one after another until
		// nothing is pending or a failure stops the run.
		markImageUploaded();
		if (findNextPendingImage()) {
			requestLocationAndUpload();
		} else {
			onUploadComplete();
		}
	}

	/**
	 * Skips categories with no images. For a Cancelled case only the two cancellation doc types
	 * are kept; otherwise every category with images is kept. Returns null only when the records
	 * are null.
	 */
	private List<MediaItem> buildCategoryModels(RealmResults<CaseCategoryRecord> caseCategoryRecords) {
		List<MediaItem> mediaItems = null;
		if(caseCategoryRecords != null) {
			mediaItems = new ArrayList<>();
			for (CaseCategoryRecord categoryRecord : caseCategoryRecords) {
				Log.e(TAG, "Category: " + categoryRecord.getImageDocTypeName());
				if (!categoryRecord.getImageModelList().isEmpty()) {
					long imageModelsUploaded = countUploaded(categoryRecord.getImageModelList());
					long imageModelsTotal = categoryRecord.getImageModelList().size();
					MediaItem mediaItem = new MediaItem();
					// A null case is handled like a case that is not cancelled.
					if (incidentCaseVO != null && incidentCaseVO.getCaseStatus() == ServiceStatus.Cancelled) {
						if (categoryRecord.getImageDocTypeName().equals(IMAGE_DOC_TYPE_PICTURE_OF_CANCELLATION) ||
								categoryRecord.getImageDocTypeName().equals(IMAGE_DOC_TYPE_VCRF_CANCELLATION)) {
							mediaItem.setId(categoryRecord.getId());
							mediaItem.setName(categoryRecord.getCategoryName());
							// For 4 images with 1 uploaded, pending is 3 and the state is START;
							// with 4 of 4 uploaded it is COMPLETED.
							mediaItem.setUploadState(imageModelsTotal == imageModelsUploaded
									? UploadState.COMPLETED
									: UploadState.START);
							mediaItem.setPendingItems(imageModelsTotal - imageModelsUploaded);
							mediaItem.setGroupFileName(categoryRecord.getImageDocTypeName());
							for (CaseImageRecord imageModel : categoryRecord.getImageModelList()) {
								// Path, coordinates and time are added together so the three lists
								// stay index-aligned.
								mediaItem.addPath(new MediaPath(imageModel.getId(), imageModel.getImagePath(), imageModel.isUploaded()));
								mediaItem.addLatLng(new GeoLocation(imageModel.getImageLatitude(), imageModel.getImageLongitude()));
								mediaItem.addTimeTaken(imageModel.getImageTimeTaken());
							}
							mediaItems.add(mediaItem);
						}
					} else {
						// Builds the item exactly as the cancelled branch does, without filtering
						// by doc type.
						mediaItem.setId(categoryRecord.getId());
						mediaItem.setName(categoryRecord.getCategoryName());
						mediaItem.setUploadState(imageModelsTotal == imageModelsUploaded
								? UploadState.COMPLETED
								: UploadState.START);
						mediaItem.setPendingItems(imageModelsTotal - imageModelsUploaded);
						mediaItem.setGroupFileName(categoryRecord.getImageDocTypeName());
						for (CaseImageRecord imageModel : categoryRecord.getImageModelList()) {
							mediaItem.addPath(new MediaPath(imageModel.getId(), imageModel.getImagePath(), imageModel.isUploaded()));
							mediaItem.addLatLng(new GeoLocation(imageModel.getImageLatitude(), imageModel.getImageLongitude()));
							mediaItem.addTimeTaken(imageModel.getImageTimeTaken());
						}
						mediaItems.add(mediaItem);
					}
				}
			}
		}
		return mediaItems;
	}

	private PhotoUploadParams buildUploadRequest(MediaItem mediaItem, String imageId) {
		PhotoUploadParams photoUploadParams = new PhotoUploadParams();
		photoUploadParams.setPhotoId(imageId);
		// The case id is sent as a string; the case status and image key both come from the
		// category's doc type name.
		photoUploadParams.setCaseId(caseId + "");
		photoUploadParams.setCaseStatus(mapCategoryToStatus(mediaItem.getGroupFileName()));
		photoUploadParams.setImageKey(mediaItem.getGroupFileName());
		photoUploadParams.setDescription("");
		return photoUploadParams;
	}

	private void disableButtons() {
		btnUploadLater.setEnabled(false);
		btnUploadNow.setEnabled(false);
	}

	private void enableButtons() {
		btnUploadLater.setEnabled(true);
		btnUploadNow.setEnabled(true);
	}

	/**
	 * Automatically sets mIndexImagePosition and mIndexCategoryPosition
	 *
	 * @return whether pending photos have been found
	 */
	private boolean findNextPendingImage() {
		boolean isPendingImageFound = false;
		// Resets the cursor first, so it reads 0,0 whenever nothing pending is found.
		mIndexCategoryPosition = 0;
		mIndexImagePosition = 0;
		if (this.categoryModelList != null && this.categoryModelList.size() > 0) {
			for (int indexCategory = 0; indexCategory < this.categoryModelList.size(); indexCategory++) {
				MediaItem mediaItem = this.categoryModelList.get(indexCategory);
				// Only the first category that is not COMPLETED is examined; the break below ends
				// the search even if all of its paths are uploaded, and the method then returns
				// false. Example: states [COMPLETED, FAILED with paths uploaded true,false] give
				// cursor 1,1 and true.
				if (!mediaItem.getUploadState().equals(MediaItem.UploadState.COMPLETED)) {
					for (int indexImage = 0; indexImage < mediaItem.getPaths().size(); indexImage++) {
						if (!mediaItem.getPaths().get(indexImage).isUploaded()) {
							mIndexImagePosition = indexImage;
							mIndexCategoryPosition = indexCategory;
							isPendingImageFound = true;
							break;
						}
					}
					break;
				}
			}
		}
		Log.e(TAG, "mIndexCategoryPosition: " + mIndexCategoryPosition + " mIndexImagePosition: " + mIndexImagePosition);
		return isPendingImageFound;
	}

	private String mapCategoryToStatus(String categoryType) {
		// A switch on a String throws NullPointerException for null, so the group file name must
		// be set.
		switch (categoryType) {
			case "ARRIVED_ON_SPOT":
			case "VEHICLE_CHECK":
			case "LICENSE_PLATE":
			case "VIN_NUMBER":
			case "TECHNICIAN_AND_VEHICLE":
				return RequestStatus.ARRIVED_ON_SPOT.getRequestStatus();
			case "VCRF_FINISH":
				return RequestStatus.COMPLETED.getRequestStatus();
			case "OTHERS":
			case "LOADED":
			case "CAR_LOADEDONTRUCK":
				return RequestStatus.LOADING_COMPLETED.getRequestStatus();
			case "ARRIVED_AT_REPAIR_SHOP":
				return RequestStatus.ARRIVED_AT_DELIVERY_POINT.getRequestStatus();
			case "RSA_COMPLETED":
				return RequestStatus.REPAIR_COMPLETED.getRequestStatus();
			case "TOWING_COMPLETED":
				return RequestStatus.DELIVERED.getRequestStatus();
			case "ADDITIONAL_PICTURES":
				// For these two mixed cases the result depends on whether the case type equals
				// "RSA".
				if (incidentCaseVO.getCaseType().equals("RSA")) {
					return RequestStatus.REPAIR_COMPLETED.getRequestStatus();
				} else {
					return RequestStatus.DELIVERED.getRequestStatus();
				}
			case "OTHER_SPECIAL_REQUIREMENTS":
				if (incidentCaseVO.getCaseType().equals("RSA")) {
					return RequestStatus.ARRIVED_ON_SPOT.getRequestStatus();
				} else {
					return RequestStatus.LOADING_COMPLETED.getRequestStatus();
				}
			case IMAGE_DOC_TYPE_PICTURE_OF_CANCELLATION:
				return RequestStatus.CANCELLED_BY_AGA.getRequestStatus();
			// Doc types not listed, such as the VCRF cancellation type, fall back to
			// ARRIVED_ON_SPOT.
			default:
				return RequestStatus.ARRIVED_ON_SPOT.getRequestStatus();

		}
	}

	public void onUploadCompleteFailed() {
		Log.d(TAG, "onSendUploadCompleteFailed called!");
		showErrorDialog();
	}

	public void onUploadCompleteSuccess() {
		Log.d(TAG, "onSendUploadCompleteSuccess called!");

		// isUploading is already false on every path that reaches here, so navigateBack leaves the
		// screen.
		dataStore.deleteCase(caseId);
		navigateBack();
	}

	protected void setupToolbar(View view) {
		// Finds the toolbar again by id and sets the title view inside it.
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
			toolbarTitle.setText(R.string.title_photos);
		}

		((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
		if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}


	/**
	 * Reads the toolbar field set in initViews and repeats the action bar setup; setupListeners
	 * calls it after setupToolbar.
	 */
	public void setToolbarTitle(int titleResId) {
		if (toolbar != null) {
			((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
			TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
			toolbarTitle.setText(titleResId);
		}

		if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
			((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes this view's repository and cancels any upload in flight; the cancel reaches the
		// callback's onFailure.
		dataStore.close();
		cancelUpload();
	}

	public void cancelUpload() {
		// Null until the first image upload has been enqueued.
		if (mCallUploader != null) {
			mCallUploader.cancel();
		}
	}

	public void showProgressDialog() {
		// Shows the dialog only if it is not already showing.
		if (progressDialog != null && !progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Skipped while the activity is finishing.
		if (!requireActivity().isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
