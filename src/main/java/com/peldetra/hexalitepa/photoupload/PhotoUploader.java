/*
 * Uploads a nested list of media groups one file at a time, walking the groups, then the items in
 * each group, then the file paths in each item. uploadCurrentPhoto acts on the path under a
 * three-index cursor: it first tries recovery, then skips missing or already uploaded paths, or
 * else enqueues an asynchronous Retrofit call. The shared callback reports the outcome to the
 * UploadListener and calls advanceToNext, which moves the cursor and calls uploadCurrentPhoto
 * again. Because each upload starts from the previous response, only one call is in flight at a
 * time. Unauthorized, case-not-found and general server errors stop the chain without moving the
 * cursor.
 */
package com.peldetra.hexalitepa.photoupload;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.api.MediaUploadApi;
import com.peldetra.hexalitepa.api.ProgressRequestBody;
import com.peldetra.hexalitepa.photorecovery.PhotoRecoveryHandler;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.mediaUpload.model.GeoLocation;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath;
import com.peldetra.hexalitepa.ui.mediacapture.CaseIdInfo;
import com.peldetra.hexalitepa.ui.mediacapture.PhotoUploadParams;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener so the request body can report byte progress back through
 * onProgress.
 */
public class PhotoUploader implements ProgressRequestBody.ProgressListener {
    public static final String TAG = "PhotoUploader";
    /**
     * A 422 error body's message is compared case-insensitively with this key to detect a missing
     * case.
     */
    public static final String EXCEPTION_CASE_NOT_FOUND = "exception.constants.assistance.Case.Not.Found.message";

    // Media upload progress counters
    private int mIndexGroupPosition = 0;
    /**
     * Index of the current item within the current group's media list. With the group and path
     * indices it forms the cursor; all three start at zero and nothing resets them to the start,
     * so a new uploadCurrentPhoto call resumes where the last run stopped.
     */
    private int mIndexMediaPosition = 0;
    /**
     * Index into the current item's paths, also used for its parallel latLng and timeTaken lists;
     * reset to 0 whenever the item index advances.
     */
    private int mIndexPathPosition = 0;

    private Context mContext;

    private String caseId;
    private String description;
    private String time;
    private String caseStatus;
    private Location lastBestLocation;

    /**
     * Held by reference from the constructor. The cursor indexes straight into it, so the
     * positions reported to the listener refer to this list.
     */
    private List<MediaGroup> mUploadItems;
    private UploadListener mListenner;
    private PhotoRecoveryHandler mPhotoUploadRecovery;

    private MediaUploadApi photoUploadService;

    /**
     * Most recently enqueued call, kept so cancelUpload can reach it.
     */
    private Call<ResponseBody> mCallUploader;

    private static final String IMAGE_CONTENT_TYPE = "image/jpeg";
    private static final String AUDIO_CONTENT_TYPE = "application/zip";
    private static final int IMAGE_SIZE = 1024;

    /**
     * One callback is shared by every upload. It reads the cursor fields, which still point at the
     * path just sent because they only move inside advanceToNext.
     */
    private final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            //if the call failed
            if (response.code() >= 500) {
                try {
                    String msg = response.errorBody().string();
                    // parsing the message from the BE, if it is media file size limit error, will directly handle the situation by
                    // removing failed item and sending the next one
                    if (msg.matches(".*SizeLimitExceededException.*")) {
                        Log.d(TAG, "onResponse: Failed upload due to media file size limit error from backend");

                        // removing this photo and continuing with the next one
                        mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, true);
                        advanceToNext();

                    } else {
                        // Any other 5xx is tracked and reported once through onUploadFailed. The
                        // chain then stops, with the cursor still on this path.
                        Log.d(TAG, "onResponse: Failed upload! " + msg);
                        String report = "MEDIA_UPLOAD_PAGE : caseId = " +
                                caseId + "\n" +
                                "detail: " + msg;
                        AnalyticsTracker.trackError(new Throwable(report));
                        mListenner.onUploadFailed();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mListenner.onUploadFailed();
                }
            } else if(response.code() == 401) {
                // 401 stops the chain without advancing the cursor.
                mListenner.onUnauthorized();
            } else if (response.code() == 422) {
                try {
                    // Only the case-not-found key is reported. Any other 422 message ends the
                    // chain with no listener call.
                    ErrorResponse errorResponse = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, response.errorBody());
                    if(errorResponse.getMessage().equalsIgnoreCase(EXCEPTION_CASE_NOT_FOUND))
                        mListenner.onCaseNotFound();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (mIndexGroupPosition < mUploadItems.size() && mIndexMediaPosition < mUploadItems.get(mIndexGroupPosition).getMedia().size() &&
                    mIndexPathPosition < mUploadItems.get(mIndexGroupPosition).getMedia().get(mIndexMediaPosition).getPaths().size()) {

                // This branch covers all remaining codes, including 4xx other than 401 and 422,
                // while the cursor is in range. Any non-2xx here marks the path failed and the run
                // moves on.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // contentLength() returns -1 when the length is unknown, which passes this
                    // check; only a body declared empty counts as a failure.
                    if (null != responseBody && responseBody.contentLength() != 0) {
                        try{
                            String strResponse = responseBody.string();
                            CaseIdInfo caseIdInfo = new Gson().fromJson(strResponse, CaseIdInfo.class);
                            Log.i(TAG, " - ResponseBody.id : " + caseIdInfo.getId());
                            Log.i(TAG, " - ResponseBody.caseId : " + caseIdInfo.getCaseId());

                            // The returned id decides the outcome: a positive id marks the path
                            // uploaded, while 0 or a negative id marks it failed without removal.
                            if(caseIdInfo.getId() > 0) {
                                mListenner.onPathUploaded(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition);
                            } else {
                                // upload failed
                                mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, false);
                            }

                        } catch (Exception ex) {
                            // Read or parse errors also fail the path without removal, and the run
                            // still advances below.
                            Log.e(TAG, "onResponse: ", ex);
                            AnalyticsTracker.trackError(ex);
                            mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, false);
                        }

                    } else {
                        // upload failed
                        mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, false);
                    }
                } else {
                    // upload failed
                    mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, false);
                }

                // Every outcome in this branch advances, so one bad file does not stop the rest.
                advanceToNext();

            } else {
                // The cursor is already past the data, so nothing is left to send.
                mListenner.onComplete();
            }
            // Closes the success body; if string() was called above, that call already consumed
            // it.
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "error during trying to close upload response", e);
                AnalyticsTracker.trackError(e);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.e(TAG, "photoUploadService.upload.onFailure", t);
            // Only these network-level errors fail the current path and continue. Any other
            // throwable is just logged, and no next upload starts.
            if (t instanceof SocketTimeoutException
                    || t instanceof ConnectException
                    || t instanceof StreamResetException
                    || t instanceof SocketException
                    || t instanceof UnknownHostException
                    || t instanceof ConnectionShutdownException) {

                if (mIndexGroupPosition < mUploadItems.size() && mIndexMediaPosition < mUploadItems.get(mIndexGroupPosition).getMedia().size() &&
                        mIndexPathPosition < mUploadItems.get(mIndexGroupPosition).getMedia().get(mIndexMediaPosition).getPaths().size()) {

                    mListenner.onPathFailed(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, false);
                    advanceToNext();

                } else {
                    mListenner.onComplete();
                }
            }
        }
    };

    /**
     * A listener is required because every outcome is reported through it; passing null makes
     * construction throw a plain Exception. Nothing is sent until uploadCurrentPhoto is called,
     * and setCaseId should come first because each request reads the case id.
     */
    public PhotoUploader(Context context, Location lastBestLocation, List<MediaGroup> uploadItems, UploadListener listenner,
                         MediaUploadApi uploadApi, PhotoRecoveryHandler photoUploadRecovery) throws Exception {
        this.mContext = context;
        this.mUploadItems = uploadItems;
        if(listenner == null)
            throw new Exception();
        this.lastBestLocation = lastBestLocation;
        this.mListenner = listenner;
        this.photoUploadService = uploadApi;
        this.mPhotoUploadRecovery=photoUploadRecovery;
    }

    /**
     * Builds per-item request params: the case id from setCaseId, the status and image key from
     * the item, and an empty description. The caller adds the photo id.
     */
    private PhotoUploadParams buildCaptureRequest(MediaItem mediaItem) {
        PhotoUploadParams photoUploadParams = new PhotoUploadParams();
        photoUploadParams.setCaseId(caseId);
        photoUploadParams.setCaseStatus(mediaItem.getCaseStatus());
        photoUploadParams.setImageKey(mediaItem.getGroupFileName());
        photoUploadParams.setDescription("");
        return photoUploadParams;
    }

    /**
     * Moves the cursor forward one path, then starts the next step. Example with media path counts
     * [2, 1] in group 0: at (0,0,1) the path index becomes 2; since 2 >= 2, onMediaCompleted(0,0)
     * fires and the cursor becomes (0,1,0). The next advance gives (0,1,1); since 1 >= 1 the item
     * completes, and because item index 2 >= 2 items the cursor moves to (1,0,0).
     */
    private void advanceToNext() {
        mIndexPathPosition++;

        if (mUploadItems.get(mIndexGroupPosition).getMedia() != null
                && !mUploadItems.get(mIndexGroupPosition).getMedia().isEmpty()
                && mIndexMediaPosition < mUploadItems.get(mIndexGroupPosition).getMedia().size()
                && mIndexPathPosition >= mUploadItems.get(mIndexGroupPosition).getMedia().get(mIndexMediaPosition).getPaths().size()) {
            mListenner.onMediaCompleted(mIndexGroupPosition, mIndexMediaPosition);
            mIndexMediaPosition++;
            mIndexPathPosition = 0;

            if (mIndexMediaPosition >= mUploadItems.get(mIndexGroupPosition).getMedia().size()) {
                mIndexGroupPosition++;
                mIndexMediaPosition = 0;
            }
        } else if(mUploadItems.get(mIndexGroupPosition).getMedia() == null || mUploadItems.get(mIndexGroupPosition).getMedia().isEmpty()) {
            mIndexGroupPosition++;
            mIndexMediaPosition = 0;
            mIndexPathPosition = 0;
        }

        // Steps that never reach the network recurse through uploadCurrentPhoto, adding one stack
        // level per skipped path.
        uploadCurrentPhoto();
    }

    private void enqueueUpload(Location lastBestLocation,
                               double pathLat,
                               double pathLng,
                               PhotoUploadParams params,
                               ProgressRequestBody progressRequestBody,
                               MediaGroup.MediaType2 type) {
        // The display name is read from preferences for each request and passed as the API's first
        // argument.
        String loginDisplayName = AppPreferences.getLoginDisplayName(mContext);
        if(MediaGroup.MediaType2.AUDIO.equals(type)) {
            // Audio and photos use different endpoints but the same params map: the last best
            // location's coordinates first, then the path's own coordinates. The location passed
            // here is dereferenced, so it must be non-null.
            mCallUploader = photoUploadService.uploadAudio(
                    loginDisplayName,
                    progressRequestBody,
                    params.toMapWithLocation( String.valueOf(lastBestLocation.getLatitude()), String.valueOf(lastBestLocation.getLongitude()), String.valueOf(pathLat), String.valueOf(pathLng), ""));
            mCallUploader.enqueue(callback);
        } else {
            mCallUploader = photoUploadService.uploadPhoto(
                    loginDisplayName,
                    progressRequestBody,
                    params.toMapWithLocation( String.valueOf(lastBestLocation.getLatitude()), String.valueOf(lastBestLocation.getLongitude()), String.valueOf(pathLat), String.valueOf(pathLng), ""));
            mCallUploader.enqueue(callback);
        }
    }

    @Override
    public void onProgress(int progresspercentage) {
        // Progress is attributed to the current cursor, which is the path whose body is being
        // written.
        mListenner.onPathProgress(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition, progresspercentage);
    }

    /**
     * cancel upload process
     */
    public void cancelUpload() {
        // Only the most recent call is cancelled; Retrofit then reports it to onFailure.
        if (mCallUploader != null) {
            mCallUploader.cancel();
        }
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void uploadCurrentPhoto() {
        // An empty list or a cursor past the last group ends the run. This is also where the
        // advanceToNext recursion stops.
        if(mUploadItems.isEmpty() || mIndexGroupPosition >= mUploadItems.size()) {
            mListenner.onComplete();
            return;
        }

        Log.d(TAG, "uploadPhotoWithExifAndWaterMark: mIndexGroupPosition=" + mIndexGroupPosition + ", mIndexMediaPosition=" + mIndexMediaPosition + ", mIndexPathPosition=" + mIndexPathPosition);
        // When the group's media is null or empty, advanceToNext moves on to the next group.
        if (mUploadItems.get(mIndexGroupPosition).getMedia() == null || mUploadItems.get(mIndexGroupPosition).getMedia().isEmpty() ||
                mIndexMediaPosition >= mUploadItems.get(mIndexGroupPosition).getMedia().size()) {
            advanceToNext();
            return;
        }

        MediaGroup mediaGroup = mUploadItems.get(mIndexGroupPosition);
        MediaItem mediaItem = mediaGroup.getMedia().get(mIndexMediaPosition);
        MediaPath mediaPath = mediaItem.getPaths().get(mIndexPathPosition);
        // latLng and timeTaken are indexed by the path index, so each must have at least as many
        // entries as the item has paths.
        GeoLocation location = mediaItem.getLatLng().get(mIndexPathPosition);
        String timeTaken = mediaItem.getTimeTaken().get(mIndexPathPosition);

        File upLoadFile = new File(mediaPath.getPath());
        Log.d(TAG, "uploadPhotoWithExifAndWaterMark: " + mediaPath.getPath());

        //check for file
        if (mPhotoUploadRecovery != null){
            // Recovery runs before the existence check so that a file restored from stored bytes
            // is found and uploaded.
            mPhotoUploadRecovery.recoverPhoto(mediaPath.getId());
        }

        // When the file is missing and not yet uploaded there is nothing to send. The error is
        // tracked, and the path is reported as uploaded so the run goes on.
        if (!upLoadFile.exists() && !mediaPath.isUploaded()) {
            String log = "uploadPhotoWithExifAndWaterMark: file not found=" + upLoadFile.getPath() + ", caseId=" + caseId;
            Log.d(TAG, log);
            AnalyticsTracker.trackError(new Throwable(log));

            // skip the missing file and continue with the loop
            mListenner.onPathUploaded(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition);
            advanceToNext();
            return;
        } else if (upLoadFile.exists() && !mediaPath.isUploaded()) {

            //do the upload, then continue with loop
            PhotoUploadParams photoUploadParams = buildCaptureRequest(mediaItem);
            // The path's id is sent as the photo id.
            photoUploadParams.setPhotoId(mediaPath.getId());

            String uploadMimeType;
            // The content type comes from the group's media type, not the file, so audio is sent
            // as a zip.
            if(MediaGroup.MediaType2.AUDIO.equals(mediaGroup.getMediaType())) {
                uploadMimeType = AUDIO_CONTENT_TYPE;

            } else {
                uploadMimeType = IMAGE_CONTENT_TYPE;
            }

            Log.e(TAG, "lat: " + location.getLatitude() + " lng:" + location.getLongitude() + " time taken: " + timeTaken);

            Log.d(TAG, "file size = " + upLoadFile.length() + " bytes");

            // Passing this as the listener routes byte progress to onProgress.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                    upLoadFile,
                    uploadMimeType,
                    this
            );

            // The call is asynchronous: this method returns now, and the callback continues the
            // chain.
            enqueueUpload(lastBestLocation, location.getLatitude(), location.getLongitude(), photoUploadParams, progressRequestBody, mediaGroup.getMediaType());
        } else {
            // already uploaded
            mListenner.onPathUploaded(mIndexGroupPosition, mIndexMediaPosition, mIndexPathPosition);
            advanceToNext();
        }
    }

    /**
     * Positions are the cursor's group, item and path indices at the time of the event. onComplete
     * can come from uploadCurrentPhoto or from either callback method.
     */
    public interface UploadListener {
        void onPathUploaded(int groupPosition, int mediaIndex, int pathIndex);
        void onPathFailed(int groupPosition, int mediaIndex, int pathIndex, boolean removeFromList);
        void onPathProgress(int groupPosition, int mediaIndex, int pathIndex, int progress);
        void onMediaCompleted(int groupPosition, int mediaIndex);
        void onUnauthorized();
        void onCaseNotFound();
        void onUploadFailed();
        void onComplete();
    }
}
