/*
 * Lets a driver attach photos to each required category of one case step, then saves them and
 * moves the case on to the next screen. onCreate reads the case and photo type from the arguments
 * and loadPhotoCategories fills photoCategoryItems, which the adapter shares by reference. A tap
 * on a category runs onCategoryTakePhoto, then the bottom sheet, then ImagePickerActivity.
 * onActivityResult hands the file to ResizeImageTask, which adds the finished photo to the
 * adapter. The continue button checks every category, then savePhotosAndContinue saves once and
 * routeByStatus picks the next screen or request. tempCategoryId carries the chosen category
 * across the picker and the permission round trip.
 */
package com.peldetra.hexalitepa.ui.mediacapture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ApiCallbackHelper;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.adapter.PhotoCategoryAdapter;
import com.peldetra.hexalitepa.constant.PhotoSource;
import com.peldetra.hexalitepa.data.Photo;
import com.peldetra.hexalitepa.data.PhotoCategory;
import com.peldetra.hexalitepa.data.PhotoType;
import com.peldetra.hexalitepa.databinding.ScriptStartBinding;
import com.peldetra.hexalitepa.image.exif.ExifWriter;
import com.peldetra.hexalitepa.image.resize.ImageResizer;
import com.peldetra.hexalitepa.model.ApiServiceType;
import com.peldetra.hexalitepa.model.CaseStatusCode;
import com.peldetra.hexalitepa.model.DriverStatus;
import com.peldetra.hexalitepa.model.ErrorResponse;
import com.peldetra.hexalitepa.repository.CaseRepository;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;
import com.peldetra.hexalitepa.repository.impl.CaseRepositoryImpl;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.imagePicker.ImagePathResolver;
import com.peldetra.hexalitepa.imagePicker.ImagePickerActivity;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.LocationReporter;
import com.peldetra.hexalitepa.services.CaseService;
import com.peldetra.hexalitepa.services.checker.ServiceChecker;
import com.peldetra.hexalitepa.services.checker.ServiceCheckerImpl;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelFactory;
import com.peldetra.hexalitepa.ui.caseDetail.api.CaseDetailApi;
import com.peldetra.hexalitepa.ui.caseDetail.model.CaseDetailLocation;
import com.peldetra.hexalitepa.ui.caseDetail.model.CaseDetailRequest;
import com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity;
import com.peldetra.hexalitepa.ui.mediacapture.capture.PhotoCaptureListener;
import com.peldetra.hexalitepa.ui.mediacapture.script.SpeakingScriptAction;
import com.peldetra.hexalitepa.ui.mediacapture.script.SpeakingScriptActionImpl;
import com.peldetra.hexalitepa.ui.mediacapture.script.SpeakingScriptListener;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.CaseStorage;
import com.peldetra.hexalitepa.util.ErrorReporter;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.AssistanceType;
import com.peldetra.hexalitepa.vo.CaseDetailResponse;
import com.peldetra.hexalitepa.vo.CaseStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.UserProfile;
import com.peldetra.hexalitepa.util.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TileGridPhotoUploadFragment extends Fragment implements PhotoCategoryAdapter.OnClickTakePhotoListener, PhotoCaptureListener, SpeakingScriptListener {
    private static final String TAG = "TileGridPhotoUploadFrag";


    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them to tell a
     * camera result from a gallery result, since both use the same picker activity.
     */
    public static final int REQ_TAKE_PICTURE = 7459;
    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;

    /**
     * Matched in onRequestPermissionsResult, which relaunches the camera for tempCategoryId when
     * the permission is granted.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 3000;
    private String cameraPermission = Manifest.permission.CAMERA;

    private static final int SIZE_REQUIRE_VOICE_RECORDING = 50;

    public RecyclerView recyclerView;
    public Button button_continue;
    /**
     * Created in setupRecyclerView over photoCategoryItems. onPostExecute adds finished photos
     * through it, and onCategoryTakePhoto looks categories up through it.
     */
    private PhotoCategoryAdapter adapter;

    private static final int BUTTON_CAMERA = 0;

    private ServiceChecker mServiceChecker;
    private SpeakingScriptAction mSpeakingScriptAction;
    /**
     * Set by showPhotoChooser and read back in onActivityResult and onRequestPermissionsResult, so
     * only one pick can be pending at a time; opening the chooser again replaces it.
     */
    private int tempCategoryId;
    private AlertDialog dialog;
    private ScriptStartBinding mDialogVoiceRecordingBinding;
    /**
     * PhotoType id from the arguments; PhotoType.fromId turns it back into the type in
     * loadPhotoCategories, routeByStatus and completeCase.
     */
    private int photoUploadId;
    private double photoLatitude = 0.0;
    private double photoLongitude = 0.0;
    private String photoTimeTaken = "";
    /**
     * Case from the arguments. loadPhotoCategories, buildStatusIconMap and ResizeImageTask
     * dereference it without a null check, so the fragment must be built through newInstance.
     */
    private IncidentCaseVO incidentCaseVO;
    private MediaUploadRepository mMediaUploadRepository;
    private CaseRepository mCaseRepository;
    private AlertDialog locationAlertDialog;
    /**
     * The adapter holds this same list, so categories added here and photos added through the
     * adapter are seen by collectPhotoItems and areAllCategoriesComplete.
     */
    private final ArrayList<PhotoCategory> photoCategoryItems = new ArrayList<>();
    // Save the category photo once
    private boolean isSavedPhoto = false;
    private boolean mBound = false;
    private TextView hint1, hint2, vcrfHint;
    /**
     * Created on the first upload attempt and reused; resetProgressState dismisses it and the
     * routing paths that finish the activity leave it open.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Public no-argument constructor, needed so the framework can recreate the fragment; state
     * arrives only through the arguments set in newInstance.
     */
    public TileGridPhotoUploadFragment() {
    }


    /**
     * @param uploadListener the {@link Activity} that wants to listen
     */
    @Override
    public void onAttach(Context uploadListener) {
        super.onAttach(uploadListener);
        if (uploadListener instanceof PhotoUploadListener) ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // newInstance writes both keys. The arguments are read on every creation, including
        // recreation from saved state, since the fragment keeps its arguments.
        if (bundle != null && bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_PHOTO_UPLOAD_TYPE") && bundle.containsKey("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO")) {
            photoUploadId = bundle.getInt("com.peldetra.hexalite.enpoint.common.KEY_PHOTO_UPLOAD_TYPE");
            incidentCaseVO = bundle.getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
            // This runs before onCreateView, so the list is already filled when bindHints and
            // setupRecyclerView hand it to the adapter.
            loadPhotoCategories(photoUploadId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_upload_grid, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);

        button_continue = root.findViewById(R.id.button_continue);
        // The button is disabled at once to block a second tap. areAllCategoriesComplete turns it
        // back on, and showUploadProgress turns it off again before saving.
        button_continue.setOnClickListener(view -> {
            button_continue.setEnabled(false);

            if (areAllCategoriesComplete()) {
                showUploadProgress();
            }
        });

        hint1 = root.findViewById(R.id.hint_1);
        hint2 = root.findViewById(R.id.hint_2);
        vcrfHint = root.findViewById(R.id.vcrf_hint);

        // bindHints also builds the recycler view, so it has to follow the findViewById calls
        // above it.
        bindHints(root);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle b) {
        super.onActivityCreated(b);
        // Dependencies and the startup hook are created once per fragment instance, in line with
        // the argument handling in onCreate.
        if (mMediaUploadRepository == null) {
            mMediaUploadRepository = new MediaUploadRepositoryImpl();
            mCaseRepository = new CaseRepositoryImpl();
            mServiceChecker = new ServiceCheckerImpl(getContext());
            mSpeakingScriptAction = new SpeakingScriptActionImpl(
                    this, ServiceLocator.create(ApiServiceType.class));
            onStartSetup();
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while detached; this is why several callers
        // check getContext() for null before use.
        return this.getActivity();
    }

    @Override
    public void onDestroyView() {
        // The teardown hook runs before the superclass releases the view, so an override can still
        // reach the views.
        onTeardown();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches read the file path that ImagePickerActivity returns and resize it in the
        // background. The category is read from tempCategoryId now, when the task is built, so a
        // later chooser choice cannot change it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_TAKE_PICTURE) {
                File imgFile = new File(data.getStringExtra("IMAGE_PICKER_RESULT_FILE_PATH"));
                Log.e(TAG, "Camera imageFile" + imgFile.getAbsolutePath());
                ResizeImageTask resizeImageTask = new ResizeImageTask(imgFile.getAbsolutePath(), tempCategoryId, PhotoSource.CAMERA);
                resizeImageTask.execute();
            }
            if (requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
                File imgFile = new File(data.getStringExtra("IMAGE_PICKER_RESULT_FILE_PATH"));
                Log.e(TAG, "Gallery imageFile" + imgFile.getAbsolutePath());
                ResizeImageTask resizeImageTask = new ResizeImageTask(imgFile.getAbsolutePath(), tempCategoryId, PhotoSource.GALLERY);
                resizeImageTask.execute();

            }
        } else {
            // Any result other than RESULT_OK, for any request code, is reported to
            // ImagePickerActivity as a cancelled pick.
            Log.e(TAG, "Cancel camera");
            ImagePickerActivity.onPickCancelled(getContext());
        }
    }

    private void setupRecyclerView() {
        // The adapter wraps the same list object, and this fragment becomes its listener for the
        // take-photo and sample-photo callbacks.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhotoCategoryAdapter(photoCategoryItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickTakePhotoListener(this);
    }

    @Override
    public void onCategoryTakePhoto(int categoryId) {

        // canAddPhoto decides whether the chooser opens at all; when it returns false, only the
        // alert from showPhotoAlert is shown.
        PhotoCategory category = adapter.findCategoryById(categoryId);


        if (category.canAddPhoto()) {
            // Location must be on before a photo is taken, because ResizeImageTask reads the
            // stored coordinates from LocationProvider's last fix.
            if (LocationProvider.isLocationEnabled(getContext())) {

                showPhotoChooser(categoryId);


            } else {
                // Launch locationSettings page in case location is disabled or not allowed to access
                locationAlertDialog = LocationProvider.showLocationSettingsDialog(getActivity());
            }

        } else {
            showPhotoAlert();

        }

    }


    /**
     * On Q and later, an empty image row is inserted into MediaStore under the DCIM relative path,
     * its file path is resolved, and the row is deleted again; the result is that path's parent
     * plus "/Camera/". For example, a resolved "/storage/emulated/0/DCIM/x" gives
     * "/storage/emulated/0/DCIM/Camera/". Below Q, it is the public DCIM directory plus
     * "/Camera/". It returns null when resolution fails or the path lacks "/DCIM/".
     */
    private File getPhotoDirectory() {
        File file = null;
        String Gallery = Environment.DIRECTORY_DCIM;

        Uri imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = HexaliteApplication.getInstance().getContentResolver();
            ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Gallery);

            Uri imageUri = resolver.insert(imageCollection, contentValues);

            String uriString = null;
            try {
                Log.e(TAG, "saveImageToStorage: XXX uri string ==>" + ImagePathResolver.getPath(HexaliteApplication.getInstance(), imageUri));
                uriString = ImagePathResolver.getPath(HexaliteApplication.getInstance(), imageUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Only the row's path was needed, so the row is removed and does not stay behind as an
            // empty gallery entry.
            if (imageUri != null) {
                resolver.delete(imageUri, null, null);
            }

            // Without a DCIM path the method returns null. ResizeImageTask then skips mkdirs, and
            // File.createTempFile with a null directory falls back to the default temp directory.
            if (uriString != null && uriString.contains("/DCIM/")) {
                File uriFile = new File(uriString);
                String uriRoot = uriFile.getParent();
                Log.e(TAG, "saveImageToStorage: uri root ==>" + uriRoot);

                file = new File(uriRoot + "/Camera/");
            }


        } else {
            String string = Environment.getExternalStoragePublicDirectory(Gallery).getAbsolutePath();
            Log.e(TAG, "saveImageToStorage: ELSE string root ==>" + string);

            file = new File(string + "/Camera/");
        }


        return file;
    }

    private void showPhotoAlert() {
        AlertDialogHelper.showAlert(getActivity(), getString(R.string.message_all_photo_must_less_than_five), AlertDialogHelper.AlertType.ALERT);
    }

    /**
     * Launch the photo chooser bottom sheet
     *
     * @param categoryId the id of photo category
     */
    private void showPhotoChooser(int categoryId) {
        // The category is stored before the sheet opens, so both the result handler and the
        // permission callback know which category the photo belongs to.
        tempCategoryId = categoryId;
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_photo_chooser_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.show();

        TextView textViewCamera = view.findViewById(R.id.text_camera);
        TextView textViewGallery = view.findViewById(R.id.text_gallery);

        // Each option starts the picker first and then dismisses the sheet, so the sheet never
        // stays open behind the picker.
        textViewCamera.setOnClickListener(button -> {
            launchCamera(categoryId);
            dialog.dismiss();

            ErrorReporter.log("button_clicked :: Photo chooser menu, Camera clicked");
        });

        textViewGallery.setOnClickListener(button -> {
            launchGallery(categoryId);
            dialog.dismiss();

            ErrorReporter.log("button_clicked :: Photo chooser menu, Gallery clicked");
        });
    }

    /**
     * On M and later, the runtime camera permission is checked. Without it, only the request is
     * made, and onRequestPermissionsResult calls this method again with tempCategoryId. Before M
     * the permission is granted at install, so the picker opens directly. Each launch passes a
     * fresh random UUID as the file name, so captures do not share a file.
     */
    private void launchCamera(int categoryId) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the fragment is detached, both are null and the tap does nothing.
            if (getContext() != null && getActivity() != null) {
                if (ContextCompat.checkSelfPermission(getContext(), cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{cameraPermission}, PERMISSION_REQUEST_CAMERA);
                } else {
                    ImagePickerActivity.setCategoryId(getContext(), categoryId);

                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PICKER_TYPE", "IMAGE_PICKER_CAMERA_TYPE");
                    bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
                    Intent intent = new Intent(getContext(), ImagePickerActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_TAKE_PICTURE);
                }
            }
        } else {
            ImagePickerActivity.setCategoryId(getContext(), categoryId);

            Bundle bundle = new Bundle();
            bundle.putString("IMAGE_PICKER_TYPE", "IMAGE_PICKER_CAMERA_TYPE");
            bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
            Intent intent = new Intent(getContext(), ImagePickerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_TAKE_PICTURE);
        }

    }

    /**
     * A gallery pick needs no camera permission, so it launches with no check; the picker reports
     * back under REQ_PICK_PICTURE_FROM_GALLERY.
     */
    private void launchGallery(int categoryId) {
        ImagePickerActivity.setCategoryId(getContext(), categoryId);

        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PICKER_TYPE", "IMAGE_PICKER_GALLERY_TYPE");
        bundle.putString("IMAGE_PICKER_FILE_NAME", UUID.randomUUID().toString());
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /**
     * Split array to categories
     *
     * @param photoType id of the photo upload type
     */
    private void loadPhotoCategories(int photoType) {
        // Each string in the array resource picked for the type becomes one PhotoCategory. For
        // example, an ArrivedOnSpot case of RSA type reads arriving_at_spot_rsa, and an array of
        // three entries gives three categories. The type must be one of the seven keys that
        // buildStatusIconMap puts, since a missing key returns null and unboxing it throws. The
        // list is appended to, so this must run only once per instance.
        final HashMap<PhotoType, Integer> statusIcon = buildStatusIconMap();
        PhotoType photoUpload = PhotoType.fromId(photoType);
        String[] allPermissions = getResources().getStringArray(statusIcon.get(photoUpload));
        for (String currentPermission : allPermissions) {
            PhotoCategory category = new PhotoCategory(
                    getContext(),
                    currentPermission,
                    PhotoType.fromId(photoType).getId(),
                    incidentCaseVO.getAssistanceTypeName());
            photoCategoryItems.add(category);
        }
    }

    @Override
    public void onTakePhotoResult(String categoryName) {
        ErrorReporter.log("method_called :: Evidence capture category's sample photo link clicked.");
        FragmentManager fm = getActivity().getFragmentManager();
        DialogFragment alertDialog = new SamplePicAdapter.SamplePictureDialog();
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_NAME", categoryName);
        alertDialog.setArguments(bundle);
        alertDialog.setCancelable(true);
        alertDialog.show(fm, "SamplePicturesDialog");
    }


    /**
     * The photos are stored at most once per fragment, but routing runs on every call, so a retry
     * after a failed request goes straight to the network step.
     */
    public void savePhotosAndContinue() {
        // Save photo
        if (!isSavedPhoto) {
            isSavedPhoto = saveCategoryPhotos();
        }
        routeByStatus();
    }

    private void showUploadProgress() {
        // The dialog cannot be cancelled, so the user cannot leave while saving and routing run; a
        // later attempt shows the same instance again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getContext(), "",
                    getString(R.string.status_uploading_photos));
            mProgressDialog.setCancelable(false);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        button_continue.setEnabled(false);
        savePhotosAndContinue();
    }


    /**
     * Runs the photo pipeline off the main thread: read the source file, stamp and resize it, fix
     * its orientation, overwrite the picked file, write a copy to the camera folder, then register
     * it with the media scanner. Its own photoLatitude, photoLongitude and photoTimeTaken hide the
     * fragment's fields. They are set in doInBackground and read in onPostExecute, which AsyncTask
     * runs on the UI thread after the background work.
     */
    private class ResizeImageTask extends AsyncTask<Void, Void, Void> {
        private final String path;
        private final int categoryId;
        private PhotoSource source;
        private double photoLatitude = 0.0;
        private double photoLongitude = 0.0;
        private String photoTimeTaken = "";

        ResizeImageTask(String path, int categoryId, PhotoSource source) {
            this.path = path;
            this.categoryId = categoryId;
            this.source = source;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.i(TAG, "start resizing image: " + path);
            Log.i(TAG, "with file size: " + new File(path).length());


            d.a.a.a.a.c_2 exifReader = new d.a.a.a.a.c_2();
            try {
                // An exception here is only printed, so the steps below still run.
                exifReader.a(path, 63);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Location location;
            // Gallery photos take their stamp coordinates from the two-element array that c()
            // returns, using (0, 0) when it is null. Camera photos use LocationProvider's last
            // fix.
            if (source.equals(PhotoSource.GALLERY)) {
                double[] latlong = exifReader.c();
                location = new Location("");
                location.setLatitude(latlong != null ? latlong[0] : 0.0);
                location.setLongitude(latlong != null ? latlong[1] : 0.0);
            } else {
                location = LocationProvider.getLastLocation();
            }

            UserProfile localUserProfile = SessionHelper.getUserProfile(getContext());
            // The stamp text is the provider name, a space and the driver name, so provider "X"
            // and driver "Y" give "X Y". Without a profile or provider, it is an empty string.
            String serviceProvider = (localUserProfile != null && localUserProfile.getServiceProvider() != null
                    ? localUserProfile.getServiceProvider().getName() + " " + SessionHelper.getDriverName(getContext())
                    : "");

            // The date-time text passed in is the value d returns for TAG_DATE_TIME, or an empty
            // string when that is null.
            Bitmap resizedBitmap = ImageResizer.resize(
                    1024,
                    path,
                    location,
                    exifReader.d(d.a.a.a.a.c_2.TAG_DATE_TIME) != null
                            ? exifReader.d(d.a.a.a.a.c_2.TAG_DATE_TIME)
                            : "",
                    serviceProvider);

            try {
                Log.i(TAG, "image size after was resized=" + resizedBitmap.getByteCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs before path is overwritten below, so it still sees the original picked
            // file.
            Bitmap bitmap = ExifWriter.applyOrientation(resizedBitmap, path);

            File storageDir = getPhotoDirectory();

            if (storageDir != null && !storageDir.exists()) {
                storageDir.mkdirs();
            }

            // The temporary Photo only carries categoryId into the fragment's findCategoryById; it
            // is never added anywhere.
            Photo tempPhotoItem = new Photo(null, categoryId, 0.0, 0.0, null);
            PhotoCategory category = findCategoryById(tempPhotoItem.categoryId);
            // The timestamp has minute precision. File.createTempFile puts a random part between
            // the prefix and ".jpg", so two photos of the same category in the same minute still
            // get separate files, named caseNumber_yyyyMMdd_HHmm_categoryName_ followed by that
            // part.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());


            String imageFileName = incidentCaseVO.getCaseNumber() + "_" + timeStamp + "_" + category.categoryName + "_";
            File localFile = null;
            try {
                // On IOException localFile stays null: only the picked file is rewritten, no
                // camera copy or location tag is written, and an empty path is sent to
                // scanMediaFile.
                localFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            // The bitmap is compressed to JPEG at quality 95 once, in memory, and the same bytes
            // are written to both files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outstr);

            FileOutputStream fileOutputStream = null;
            FileOutputStream cameraFileStream = null;
            try {
                Log.i(TAG, "image size before replacement=" + outstr.size());

                // The picked file is overwritten, not appended to, so the Photo added in
                // onPostExecute points at the resized image.
                fileOutputStream = new FileOutputStream(path, false);
                fileOutputStream.write(outstr.toByteArray());

                if (localFile != null) {
                    cameraFileStream = new FileOutputStream(localFile, false);
                    cameraFileStream.write(outstr.toByteArray());
                }


                // The stored coordinates and time always come from the device's last fix, or stay
                // (0, 0) without one, and the current time. This holds even for gallery photos,
                // whose stamp used their own EXIF coordinates.
                AMapLocation lastLocation = LocationProvider.getLastLocation();
                if (lastLocation != null) {
                    photoLatitude = lastLocation.getLatitude();
                    photoLongitude = lastLocation.getLongitude();
                }
                photoTimeTaken = HexaliteApplication.getCurrentTime();

                Log.e(TAG, "doInBackground: photoLatitude:" + photoLatitude + " photoLongitude:" + photoLongitude + " photoTimeTaken:" + photoTimeTaken);

                if (lastLocation != null) {
                    // The location and time tags go only into the camera-folder copy, not into the
                    // file at path, and only when a last fix exists.
                    ExifWriter.writeLocation(localFile != null ? localFile.getPath() : "", lastLocation, HexaliteApplication.getCurrentTime());

                    Log.e(TAG, "saveToGalleryOutputStream: lat:" + lastLocation.getLatitude() + " lng:" + lastLocation.getLongitude());
                }

                if (cameraFileStream != null) {
                    cameraFileStream.flush();
                }

                fileOutputStream.flush();


            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "resize image", e);
            } finally {
                // The finally block closes both streams even after an IOException; closeStream
                // ignores the stream that was never opened.
                closeStream(cameraFileStream);
                closeStream(fileOutputStream);
            }

            // Registers the camera-folder copy with the media scanner so that it shows up in the
            // device gallery.
            scanMediaFile(localFile != null ? localFile.getAbsolutePath() : "");

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The Photo uses the overwritten path, the category captured when the task was built
            // and this task's coordinates and time.
            adapter.addPhoto(new Photo(this.path, this.categoryId, photoLatitude, photoLongitude, photoTimeTaken));

            // Only cases whose status text is "Repair", compared without case, scroll the list
            // toward the end after adding a photo.
            if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("Repair")) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }

            resetProgressState();
        }
    }

    /**
     * Null-safe, and a failed close is only logged, so closing one stream never keeps the other
     * from being closed.
     */
    private void closeStream(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "close stream", e);
            }
        }
    }

    private void scanMediaFile(String path) {
        // On Q and later, a MediaScannerConnection scan is used. Older versions send
        // ACTION_MEDIA_SCANNER_SCAN_FILE as a broadcast. Both are skipped while detached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File bmfile = new File(path);
            if (getContext() != null) {
                MediaScannerConnection.scanFile(getContext(), new String[]{bmfile.toString()}, null, null);
            }

        } else {
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(new File(path)));
            if (getContext() != null) {
                getContext().sendBroadcast(scanFileIntent);
            }
        }


    }


    @NonNull
    private List<Photo> collectPhotoItems() {
        // Flattens every category's photos in list order into one new list; it is empty when no
        // category has photos.
        List<Photo> photoItems = new ArrayList<>();
        for (PhotoCategory category : photoCategoryItems) {
            photoItems.addAll(category.getPhotos());
        }
        return photoItems;
    }

    private void routeByStatus() {

        // CanceledStatus, ArrivedOnSpot and ServiceOverStatus get their own paths. Every other
        // type goes to openCaseInformation, and the ones that reach it are exactly the four other
        // keys that buildStatusCaseMap puts.
        PhotoType photoType = PhotoType.fromId(photoUploadId);
        switch (photoType) {
            case CanceledStatus:
                //force update status before
                CaseService.updateDriverStatus(DriverStatus.AVAILABLE);
                openMediaUpload();
                break;
            case ArrivedOnSpot:
                // The dialog is dismissed before routing, because routeAfterArrival opens a screen
                // without any network wait.
                resetProgressState();
                routeAfterArrival(this.incidentCaseVO);
                break;
            case ServiceOverStatus:
                // Builds a plain Location from the last fix, left at (0, 0) without one.
                // submitCaseDetail then measures the distance from a fresh read of the last fix to
                // this point. The progress dialog stays until the request's callbacks reset it.
                AMapLocation location = LocationProvider.getLastLocation();

                Location common = new Location("");
                if (location != null) {
                    common.setLatitude(location.getLatitude());
                    common.setLongitude(location.getLongitude());
                }

                String caseId = "" + incidentCaseVO.getCaseId();
                submitCaseDetail(caseId, common);
                break;
            default:
                resetProgressState();
                openCaseInformation(photoType);
                break;
        }
    }

    public void showErrorResource(@StringRes int res) {
        // Callbacks can arrive after the fragment is detached. getText needs an attached fragment,
        // so the guard turns those late errors into no-ops.
        if (isAdded()) {
            showErrorMessage(getText(res));
        }
    }

    public void showErrorMessage(CharSequence msg) {
        if (isAdded()) {
            MessageHelper.showMessage(getContext(), MessageHelper.MessageType.ERROR, msg.toString());
        }
    }

    /**
     * Startup hook, called once the fragment's dependencies are created
     */
    public void onStartSetup() {

    }


    /**
     * Teardown hook, called before the view is destroyed
     */
    public void onTeardown() {

    }

    /**
     * Returns a new instance of this fragment for the given case and
     * photo upload type.
     */
    public static TileGridPhotoUploadFragment newInstance(IncidentCaseVO incidentCaseVO, PhotoType photoType) {
        // Writes the same two keys that onCreate requires, with the photo type stored as its id so
        // it can go into the Bundle as an int.
        Bundle args = new Bundle();
        args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);
        args.putInt("com.peldetra.hexalite.enpoint.common.KEY_PHOTO_UPLOAD_TYPE", photoType.getId());
        TileGridPhotoUploadFragment fragment = new TileGridPhotoUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every category is checked without stopping at the first failure, so one alert appears for
     * each incomplete category. For example, three categories with two incomplete show two alerts
     * and return false.
     */
    private boolean areAllCategoriesComplete() {
        boolean flag = true;
        for (PhotoCategory item : photoCategoryItems) {
            if (!item.isComplete(getContext())) {
                flag = false;
                showCategoryAlert(item.categoryName);
            }
        }
        // enabled back
        button_continue.setEnabled(true);
        return flag;
    }

    private HashMap<PhotoType, Integer> buildStatusIconMap() {
        HashMap<PhotoType, Integer> tempMap = new HashMap<>();

        // Assistance type names are compared without case; RSA and SPECIAL_ASSISTANCE cases use
        // the rsa array for ArrivedOnSpot, and the other types have one fixed array each.
        if (incidentCaseVO.getAssistanceTypeName().equalsIgnoreCase(AssistanceType.RSA.toString()) || incidentCaseVO.getAssistanceTypeName().equalsIgnoreCase(AssistanceType.SPECIAL_ASSISTANCE.toString())) {
            tempMap.put(PhotoType.ArrivedOnSpot, R.array.arriving_at_spot_rsa);
        } else {
            tempMap.put(PhotoType.ArrivedOnSpot, R.array.arriving_at_spot);

        }
        tempMap.put(PhotoType.ServiceOverStatus, R.array.service_over_status);
        tempMap.put(PhotoType.RepairCompleteStatus, R.array.repair_complete_status);
        tempMap.put(PhotoType.LoadingCompleteStatus, R.array.loading_complete_status);
        tempMap.put(PhotoType.ArrivedAtDeliveryPointStatus, R.array.arrive_at_delivery_status);
        tempMap.put(PhotoType.DeliveredStatus, R.array.delivered_status);
        tempMap.put(PhotoType.CanceledStatus, R.array.cancel_status);
        return tempMap;
    }

    /**
     * Maps a photo type to the status shown next on the case screen, for example
     * LoadingCompleteStatus to ArriveDeliveryPoint. ArrivedOnSpot has no entry, because
     * routeAfterArrival handles it.
     */
    private HashMap<PhotoType, CaseStatus> buildStatusCaseMap() {
        HashMap<PhotoType, CaseStatus> tempMap = new HashMap<>();
        tempMap.put(PhotoType.DeliveredStatus, CaseStatus.ServiceOver);
        tempMap.put(PhotoType.RepairCompleteStatus, CaseStatus.ServiceOver);
        tempMap.put(PhotoType.LoadingCompleteStatus, CaseStatus.ArriveDeliveryPoint);
        tempMap.put(PhotoType.ArrivedAtDeliveryPointStatus, CaseStatus.TowingDeliver);
        tempMap.put(PhotoType.ServiceOverStatus, CaseStatus.ServiceComplete);

        tempMap.put(PhotoType.CanceledStatus, CaseStatus.Cancelled);
        return tempMap;
    }

    private void showCategoryAlert(String categoryName) {
        // The string resource is formatted with the category name, so each alert names the
        // category that is missing photos.
        String message = getString(R.string.message_each_category_one_photo, categoryName);

        if (getActivity() != null) {
            AlertDialogHelper.showAlert(getActivity(), message, AlertDialogHelper.AlertType.ALERT);
        }
    }

    /**
     * With no photos, nothing is stored, but it still returns true, so isSavedPhoto is set either
     * way.
     */
    private boolean saveCategoryPhotos() {
        final List<Photo> items = collectPhotoItems();

        if (!items.isEmpty()) {
            String localCaseId = String.valueOf(incidentCaseVO.getCaseId());
            mMediaUploadRepository.savePhotos(localCaseId, this.incidentCaseVO.getCaseReference(), items);
        }
        return true;
    }

    private void openMediaUpload() {
        // The intent carries the case and driver ids as strings. The host activity sets RESULT_OK
        // and finishes, so back does not return to this screen. Nothing happens without a case or
        // while detached.
        if (incidentCaseVO != null && isAdded() && getActivity() != null) {
            Intent intent = new Intent(getContext(), MediaUploadActivity.class);
            intent.putExtra("com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity.caseId", String.valueOf(incidentCaseVO.getCaseId()));
            intent.putExtra("com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadActivity.driverId", String.valueOf(incidentCaseVO.getDriverId()));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }


    private void resetProgressState() {
        // Runs only while attached. It hides the progress dialog and turns the continue button
        // back on, so the user can try again after any failure path.
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (button_continue != null) {
                button_continue.setEnabled(true);
            }
        }
    }

    private void bindHints(View root) {
        setupRecyclerView();
        if (incidentCaseVO != null) {
            // Status names are compared without case, and each status sets a different hint. For
            // Repair, below N the HTML variants go through Html.fromHtml(String), the form
            // available before N, and N and later use the plain strings.
            if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("InProgress")) {
                hint2.setText(R.string.message_hint_parking);
            } else if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("Repair")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    hint1.setText(R.string.message_hint_make_sure_to_include);
                    hint2.setText(R.string.message_hint_customer_paid_workshop);
                } else {
                    String messageHtmlMakeSureInclude = getString(R.string.message_hint_make_sure_to_include_html);
                    String messageHintCustomerPaidWorkshop = getString(R.string.message_hint_customer_paid_workshop_html);

                    Spanned spannedHtmlMessage = android.text.Html.fromHtml(messageHtmlMakeSureInclude);
                    Spanned spannedHintCustomerPaidWorkshop = Html.fromHtml(messageHintCustomerPaidWorkshop);

                    hint1.setText(spannedHtmlMessage);
                    hint2.setText(spannedHintCustomerPaidWorkshop);
                }
            } else if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("TowingDeliver")) {
                hint1.setVisibility(View.INVISIBLE);
                hint2.setText(R.string.message_hint_parking_this_should);
            } else if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("TowingLoad")) {
                hint1.setText(R.string.message_hint_make_sure_to_include);
            } else if (incidentCaseVO.getCaseStatus().toString().equalsIgnoreCase("ServiceOver")) {
                vcrfHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * City, district, address, province, distance, report time and coordinates are filled only
     * when a last fix exists; otherwise the request carries only the case id and an empty
     * location. Success goes on to completeCase, an HTTP error to handleUploadError, and a network
     * failure resets the progress and shows the server error.
     */
    private void submitCaseDetail(final String caseId, Location location) {


        String driverId = SessionHelper.getDriverId(HexaliteApplication.getInstance());
        CaseDetailRequest caseDetailRequest = new CaseDetailRequest();
        caseDetailRequest.setCaseId(caseId);

        AMapLocation getCurrentLocation = LocationProvider.getLastLocation();

        CaseDetailLocation caseLocation = new CaseDetailLocation();
        if (getCurrentLocation != null) {
            caseDetailRequest.setCity(getCurrentLocation.getCity());
            caseDetailRequest.setDistrict(getCurrentLocation.getDistrict());
            caseDetailRequest.setAddress(getCurrentLocation.getAddress());

            float distance = getCurrentLocation.distanceTo(location);

            caseDetailRequest.setDistance(distance);
            caseDetailRequest.setProvince(getCurrentLocation.getProvince());
            caseDetailRequest.setReportTime(DateFormatter.format(new Date()));
            caseLocation.setLatitude(getCurrentLocation.getLatitude() + "");
            caseLocation.setLongitude(getCurrentLocation.getLongitude() + "");
        }
        caseDetailRequest.setLocation(caseLocation);


        Call<CaseDetailResponse> caseDetailResponseCall = ServiceLocator.create(CaseDetailApi.class).updateCaseDetail(driverId, caseDetailRequest);
        caseDetailResponseCall.enqueue(new Callback<CaseDetailResponse>() {
            @Override
            public void onResponse(Call<CaseDetailResponse> call, Response<CaseDetailResponse> response) {
                if (response.isSuccessful()) {
                    completeCase();
                } else {
                    handleUploadError(response);
                }
            }

            @Override
            public void onFailure(Call<CaseDetailResponse> call, Throwable t) {
                resetProgressState();
                showErrorResource(R.string.message_error_cannot_connect_server);
            }
        });


    }

    /**
     * The case is marked COMPLETED and stored locally before the driver is reported AVAILABLE.
     * Every callback path dismisses the progress dialog. On a response, the media upload screen
     * opens for ServiceOverStatus, the only type that reaches this method, and the host activity
     * finishes with RESULT_OK.
     */
    private void completeCase() {
        try {
            this.incidentCaseVO.setStatusCode(CaseStatusCode.COMPLETED.toString());
            CaseStorage.save(getActivity(), this.incidentCaseVO);

            LocationReporter reporter = LocationReporter.getInstance(getContext());
            reporter.reportStatus(DriverStatus.AVAILABLE, new ApiCallbackHelper(getContext()).wrap(new ApiCallbackHelper.ApiCallback<ResponseBody>() {
                @Override
                public void onCancel() {
                    resetProgressState();
                }

                @Override
                public void onDismiss() {
                    resetProgressState();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    resetProgressState();
                    Log.e(TAG, "completeCase", t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (isAdded()) {
                        PhotoType photoType = PhotoType.fromId(photoUploadId);
                        if (photoType == PhotoType.ServiceOverStatus) {
                            openMediaUpload();
                        }
                        resetProgressState();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }));
        } catch (Exception ex) {
            // Any exception from storing or reporting only dismisses the dialog and is logged; the
            // user stays on this screen and can tap continue again.
            resetProgressState();
            Log.e(TAG, "completeCase", ex);
        }
    }

    private void handleUploadError(Response<CaseDetailResponse> response) {
        resetProgressState();
        try {

            // The progress dialog is reset before parsing, so the button works again whatever
            // message follows.
            ErrorResponse errorResponse = ServiceLocator.parseError(ErrorResponse.class, response.errorBody());

            // For this one error code, confirming the message opens the photo screen for the
            // cancelled step and finishes the host activity. Any other code just shows the
            // server's message. A parse failure falls back to the generic connection error.
            if (errorResponse.getCode().equalsIgnoreCase("exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message")) {
                MessageHelper.showMessage(getActivity(), MessageHelper.MessageType.ERROR, errorResponse.getMessage(), (dialog, which) -> {
                    openPhotoUpload();

                    getActivity().finish();
                });
            } else {
                MessageHelper.showMessage(getActivity(), MessageHelper.MessageType.ERROR, errorResponse.getMessage());
            }


        } catch (Exception error) {
            Log.e(TAG, "showDialogError", error);
            showErrorResource(R.string.message_error_cannot_connect_server);

        }
    }

    private void openCaseInformation(PhotoType photoType) {
        // The lookup must hit; a type missing from buildStatusCaseMap would give null and throw on
        // getCode.
        final HashMap<PhotoType, CaseStatus> caseStatusMap = buildStatusCaseMap();

        Intent resultIntent = new Intent(getActivity(), CaseInformationActivityNew.class);
        // The case screen gets a view model built from the case and the code of the next status.
        // The host activity then finishes with a slide transition, so back does not return here.
        resultIntent.putExtra("KEY_VIEW_MODEL", CaseViewModelFactory.create(getActivity(), incidentCaseVO));
        resultIntent.putExtra("caseStatus", caseStatusMap.get(photoType).getCode());
        startActivity(resultIntent);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            getActivity().finish();
        }
    }

    private void openPhotoUpload() {
        // Opens the photo screen for the cancelled step of the same case; finishing the current
        // activity is left to the caller.
        Intent intentMain = new Intent(getActivity(), PhotoUploadActivity.class);
        intentMain.putExtra("photoType", PhotoType.CanceledStatus.getId());
        intentMain.putExtra("caseId", incidentCaseVO.getCaseId());
        startActivity(intentMain);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void routeAfterArrival(IncidentCaseVO incidentCaseVO) {
        AssistanceType assistanceType = incidentCaseVO.getAssistanceType();
        // RSA and SPECIAL_ASSISTANCE lead to Repair, TOWING leads to TowingLoad, and any other
        // type leads to ServiceOver. Each branch checks copy() for null; when it is null, no
        // screen opens and the activity stays.
        switch (assistanceType) {
            case RSA:
            case SPECIAL_ASSISTANCE:
                IncidentCaseVO nextStateMate = incidentCaseVO.copy();
                if (nextStateMate != null) {
                    nextStateMate.setCaseStatus(CaseStatus.Repair);

                    Intent resultIntent = new Intent(getActivity(), CaseInformationActivityNew.class);
                    resultIntent.putExtra("KEY_VIEW_MODEL", CaseViewModelFactory.create(getActivity(), incidentCaseVO));
                    resultIntent.putExtra("caseStatus", CaseStatus.Repair.getCode());
                    startActivity(resultIntent);

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            case TOWING:
                IncidentCaseVO nextLoadingState = incidentCaseVO.copy();
                if (nextLoadingState != null) {
                    nextLoadingState.setCaseStatus(CaseStatus.TowingLoad);
                    Intent resultIntent = new Intent(getActivity(), CaseInformationActivityNew.class);
                    resultIntent.putExtra("KEY_VIEW_MODEL", CaseViewModelFactory.create(getActivity(), incidentCaseVO));
                    resultIntent.putExtra("caseStatus", CaseStatus.TowingLoad.getCode());
                    startActivity(resultIntent);

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            default:
                IncidentCaseVO nextServiceOver = incidentCaseVO.copy();
                if (nextServiceOver != null) {
                    nextServiceOver.setCaseStatus(CaseStatus.ServiceOver);
                    Intent resultIntent = new Intent(getActivity(), CaseInformationActivityNew.class);
                    resultIntent.putExtra("KEY_VIEW_MODEL", CaseViewModelFactory.create(getActivity(), incidentCaseVO));
                    resultIntent.putExtra("caseStatus", CaseStatus.ServiceOver.getCode());
                    startActivity(resultIntent);

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // A grant restarts the camera launch for the stored category. On a denial, a
            // rationale-eligible result shows a plain alert. Otherwise the system dialog will no
            // longer appear, so the alert offers the app settings instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(tempCategoryId);
            } else {
                if (getActivity() != null) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), cameraPermission)) {
                        String message = getResources().getString(R.string.permission_camera_error);
                        AlertDialogHelper.showAlert(getActivity(), message, AlertDialogHelper.AlertType.ALERT);
                    } else {
                        String message = getResources().getString(R.string.permission_camera_error);
                        AlertDialogHelper.showSettingsAlert(getActivity(), message, AlertDialogHelper.AlertType.ALERT);
                    }
                }
            }
        }
    }

    public interface PhotoUploadListener {
    }

    /**
     * Scans in list order and returns the first category with this id, or null when none matches;
     * ResizeImageTask uses it to find the category name for the file.
     */
    public PhotoCategory findCategoryById(int categoryId) {
        for (PhotoCategory category : photoCategoryItems) {
            if (category.categoryId == categoryId) {
                return category;
            }
        }
        return null;
    }

}
