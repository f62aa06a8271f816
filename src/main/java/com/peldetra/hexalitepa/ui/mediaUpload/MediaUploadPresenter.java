/*
 * Drives photo upload and case completion for one case id. The constructor loads the case from the
 * repository and fills the adapter with groups built from it. syncTimeAndUpload picks a timestamp,
 * from the server clock or else the device clock, then uploadPhoto builds a fresh group list and
 * hands it to a PhotoUploader. The uploader calls back onPathUploaded for each path, which
 * persists the uploaded flag and updates the adapter's model. It also calls onComplete, which
 * submits the case once no picture is left unuploaded. A successful submit removes the case
 * locally through cancelCase.
 */
package com.peldetra.hexalitepa.ui.mediaUpload;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DocumentType;
import com.peldetra.hexalitepa.api.MediaUploadApi;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.api.ServerTimeApi;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.data.CurrentTimeResponse;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.photorecovery.RealmPhotoRecovery;
import com.peldetra.hexalitepa.photoupload.PhotoUploader;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.ui.mediaUpload.adapter.MediaUploadAdapter;
import com.peldetra.hexalitepa.ui.mediaUpload.model.GeoLocation;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;

import io.realm.RealmList;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;

public class MediaUploadPresenter implements PhotoUploader.UploadListener {
    private static final String TAG = "EvidencePrep";
    private Context mContext;
    private PhotoUploader mPhotoUploader;
    private MediaUploadRepositoryImpl mMediaUploadRepository;
    /**
     * Its groups come from the same buildMediaGroups ordering as the list given to the uploader,
     * so the uploader's group, item and path indices address the same entries here.
     */
    MediaUploadAdapter mExpandableAdapter;

    /**
     * Loaded once in the constructor and may be null when the repository has no such case; that
     * null steers both syncTimeAndUpload and onComplete.
     */
    private CaseUpload entity;
    private String mCaseId;
    private Call<CurrentTimeResponse> mCallDateTimeService;

    public MediaUploadPresenter(Context context, String caseId) {
        mContext = context;
        mCaseId = caseId;
        mMediaUploadRepository = new MediaUploadRepositoryImpl();
        entity = mMediaUploadRepository.getCase(mCaseId);
        mExpandableAdapter = new MediaUploadAdapter(buildMediaGroups(entity));
    }

    /**
     * Same shape as MediaGroupFactory.buildGroups, but no header is set on the group.
     */
    private List<MediaGroup> buildMediaGroups(CaseUpload entity) {
        List<MediaGroup> mediaGroups = new ArrayList<>();
        if(entity != null) {
            RealmList<PictureGroup> pictureGroups = entity.getGroups();
            if(pictureGroups != null && !pictureGroups.isEmpty()) {
                MediaGroup groupModel = new MediaGroup();
                groupModel.setMediaType(MediaGroup.MediaType2.PICTURE);
                groupModel.setMedia(buildMediaItems(pictureGroups));
                mediaGroups.add(groupModel);
            }
        }
        return mediaGroups;
    }

    /**
     * Uses the same type-pooling as MediaGroupFactory, but names are never set on the items here.
     * It returns null for null or empty input.
     */
    private List<MediaItem> buildMediaItems(RealmList<PictureGroup> pictureGroups) {
        final TreeMap<DocumentType, List<Picture>> documentMap = new TreeMap<>();
        final TreeMap<DocumentType, RequestStatus> statusMap = new TreeMap<>();
        List<MediaItem> mediaItems = null;
        if(pictureGroups != null && !pictureGroups.isEmpty()) {
            mediaItems = new ArrayList<>();
            for(PictureGroup pictures : pictureGroups) {
                if(pictures.getPictures() == null || pictures.getPictures().isEmpty()) {
                    continue;
                }
                for(Picture pic : pictures.getPictures()) {
                    if (!documentMap.containsKey(pic.getPictureType())) {
                        List<Picture> list = new ArrayList<>();
                        documentMap.put(pic.getPictureType(), list);
                        // The first group containing a type decides that type's status; later
                        // groups only add pictures.
                        statusMap.put(pic.getPictureType(), pictures.getStatus());
                    }
                    documentMap.get(pic.getPictureType()).add(pic);
                }
            }
        }
        if(!documentMap.isEmpty()) {
            getStatusLabelIds();
            for(DocumentType docType : documentMap.keySet()) {
                List<Picture> pictures = documentMap.get(docType);
                if(!pictures.isEmpty()) {
                    long completed = countCompleted(pictures);
                    // Holds the total count; the outstanding count stored on the item is total
                    // minus uploaded.
                    long pending = pictures.size();
                    MediaItem item = new MediaItem();
                    item.setUploadState(pending == completed ? MediaItem.UploadState.COMPLETED : MediaItem.UploadState.UPLOADING);
                    item.setPendingItems(pending - completed);
                    item.setGroupFileName(docType.toString());
                    item.setCaseStatus(statusMap.get(docType).getRequestStatus());
                    // Paths, locations and capture times keep the pictures' order within the type,
                    // so index i in each list is the same picture. The path index passed to
                    // onPathUploaded refers to this order.
                    for (Picture picture : pictures) {
                        item.addPath(new MediaPath(picture.getId(), picture.getPath(), picture.isUploaded()));
                        item.addLatLng(new GeoLocation(picture.getLatitude(), picture.getLongitude()));
                        item.addTimeTaken(picture.getTimeTaken());
                    }
                    if (mediaItems != null) {
                        mediaItems.add(item);
                    }
                }
            }
        }
        return mediaItems;
    }

    /**
     * Maps 11 document types to status label string resources, with a new map built per call.
     */
    private HashMap<DocumentType, Integer> getStatusLabelIds() {
        HashMap<DocumentType, Integer> res = new HashMap<>();
        res.put(DocumentType.MILEAGE, R.string.hex_status_hex_mileage);
        res.put(DocumentType.LICENSE_PLATE, R.string.hex_status_license_plate);
        res.put(DocumentType.VIN_NUMBER, R.string.hex_status_vin_number);
        res.put(DocumentType.ARRIVED_ON_SPOT, R.string.hex_status_arrived_on_spot);
        res.put(DocumentType.VCRF_FINISH, R.string.hex_status_vcrf_finish);
        res.put(DocumentType.VCRF_CANCELLATION, R.string.hex_status_vcrf_cancellation);
        res.put(DocumentType.RSA_COMPLETED, R.string.hex_status_rsa_completed);
        res.put(DocumentType.CAR_LOADEDONTRUCK, R.string.hex_status_car_loadedontruck);
        res.put(DocumentType.ARRIVED_AT_REPAIR_SHOP, R.string.hex_status_arrived_at_repair_shop);
        res.put(DocumentType.TOWING_COMPLETED, R.string.hex_status_towing_completed);
        res.put(DocumentType.PICTURES_OF_ENVIRONMENT, R.string.hex_status_pictures_of_environment);
        return res;
    }

    /**
     * Returns 0 for a null or empty list.
     */
    private long countCompleted(List<Picture> pictures) {
        long completed = 0;
        if(pictures != null && !pictures.isEmpty()) {
            for (Picture picture : pictures) {
                if(picture.isUploaded()) {
                    completed++;
                }
            }
        }
        return completed;
    }

    /**
     * Without a last known location nothing is uploaded and nothing is reported. Any exception
     * while building or starting the uploader is logged and sent to analytics, not rethrown.
     */
    private void uploadPhoto(String time, CaseUpload entity) {
        AMapLocation location = ProviderLocationManager.getLastLocation();
        if(location != null) {
            try {
                // The uploader receives its own freshly built group list, and this presenter is
                // its listener for all progress and completion callbacks.
                mPhotoUploader = new PhotoUploader(mContext, location, buildMediaGroups(entity), this, RestServiceFactory.createWithLogging(MediaUploadApi.class, HttpLoggingInterceptor.Level.HEADERS, 120), new RealmPhotoRecovery());
                mPhotoUploader.setCaseId(entity.getCaseIdValue());
                mPhotoUploader.setDescription("");
                mPhotoUploader.setTime(time);
                mPhotoUploader.uploadCurrentPhoto();
            } catch (Exception e) {
                Log.e(TAG, "uploadPhoto: ", e);
                AnalyticsTracker.trackError(e);
            }
        }
    }

    @Override
    public void onCaseNotFound() {
        mMediaUploadRepository.cancelCase(mCaseId);
    }

    /**
     * Silently does nothing when no login display name is stored.
     */
    public void submitCase() {
        MediaUploadApi mediaUploadApi = RestServiceFactory.createWithLogging(MediaUploadApi.class, HttpLoggingInterceptor.Level.HEADERS, 120);
        String displayName = AppPreferences.getLoginDisplayName(mContext);
        if(displayName != null) {
            Call<ResponseBody> call = mediaUploadApi.completeMediaUpload(displayName, mCaseId);
            call.enqueue((new CallbackWrapper<ResponseBody>(mContext)).setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()) {
                        // Only a successful response clears the local case; failures, unauthorized
                        // and server errors leave it stored.
                        mMediaUploadRepository.cancelCase(mCaseId);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {}
                @Override
                public void onUnauthorized() {}
                @Override
                public void onServerError() {}
            }));
        }
    }

    /*
   * Callback for uploads
     */
    @Override
    public void onPathUploaded(int mediaGroup, int position, int path) {
        // mediaGroup selects the adapter group, position the item within it, and path the
        // picture's index in that item's path list.
        MediaItem groupModel = mExpandableAdapter.getChild(mediaGroup, position);
        if(MediaGroup.MediaType2.PICTURE.equals(mExpandableAdapter.getGroup(mediaGroup).getMediaType())) {
            // The repository is updated before the in-memory path, so the stored flag is set even
            // if the model update is never seen.
            mMediaUploadRepository.markMediaUploaded(groupModel.getPaths().get(path).getId());
            groupModel.getPaths().get(path).setUploaded(true);
        } else if(MediaGroup.MediaType2.AUDIO.equals(mExpandableAdapter.getGroup(mediaGroup).getMediaType())) {
            // For audio groups no per-path state is kept; the whole case group is marked done
            // instead.
            mMediaUploadRepository.markCaseGroupDone(mCaseId);
        }
    }

    /**
     * A successful response uses the server's current time. Non-success responses, unauthorized
     * and server errors fall back to the device time.
     */
    public void syncTimeAndUpload() {
        if(entity != null) {
            mCallDateTimeService = RestServiceFactory.create2(ServerTimeApi.class).getServerTime(AppPreferences.getLoginDisplayName(mContext));
            mCallDateTimeService.enqueue((new CallbackWrapper<CurrentTimeResponse>(mContext)).setCallback(new CallbackWrapper.ResponseListener<CurrentTimeResponse>() {
                @Override
                public void onResponse(Call<CurrentTimeResponse> call, Response<CurrentTimeResponse> response) {
                    if(response.isSuccessful()) {
                        uploadPhoto(response.body().currentTime, entity);
                    } else {
                        uploadPhoto(HexaliteApplication.getCurrentDateTime(), entity);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts and connection failures fall back to device time and upload;
                    // other failures start no upload at all.
                    if(t instanceof SocketTimeoutException
                            || t instanceof ConnectException) {
                        uploadPhoto(HexaliteApplication.getCurrentDateTime(), entity);
                    }
                }

                @Override
                public void onUnauthorized() {
                    uploadPhoto(HexaliteApplication.getCurrentDateTime(), entity);
                }

                @Override
                public void onServerError() {
                    uploadPhoto(HexaliteApplication.getCurrentDateTime(), entity);
                }
            }));
        } else {
            // With no stored case there is nothing to upload, so the error is recorded and
            // completion is submitted straight away.
            AnalyticsTracker.trackError(new Throwable("MEDIA_UPLOAD_PAGE: completed case without media"));
            submitCase();
        }
    }

    @Override
    public void onUploadFailed() {}

    @Override
    public void onComplete() {
        // Stays true when the case exists but has a null group list, so such a case is submitted.
        boolean isComplete = true;
        if(entity != null) {
            if(entity.getGroups() != null) {
                // The Realm query keeps the groups that have at least one picture with uploaded
                // false. An empty result means every picture is uploaded; if even one group still
                // holds an unuploaded picture, nothing is submitted.
                isComplete = entity.getGroups().where().equalTo("pictures.uploaded", false).findAll().isEmpty();
            }
        } else {
            // A missing case is never submitted from this callback.
            isComplete = false;
        }
        if(isComplete) {
            submitCase();
        }
    }

    @Override
    public void onUnauthorized() {}

    @Override
    public void onPathProgress(int mediaGroup, int position, int path, int progress) {}

    @Override
    public void onPathFailed(int mediaGroup, int position, int path, boolean shouldRetry) {}

    @Override
    public void onMediaCompleted(int mediaGroup, int position) {}
}
