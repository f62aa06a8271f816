/*
 * Converts a stored case upload into the display groups for the upload screen. buildGroups wraps
 * all pictures in one PICTURE group with a localized header, and buildMediaItems does the real
 * work. It pools the pictures of every picture group by their DocumentType, then emits one
 * MediaItem per type with upload progress, a label and per-picture path, location and capture-time
 * lists. The view is held only to reach a Context for string resources, so it must be able to
 * return one whenever groups are built.
 */
package com.peldetra.hexalitepa.ui.mediaUpload;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DocumentType;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.GeoLocation;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath;
import com.peldetra.hexalitepa.util.TextFormatUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MediaGroupFactory implements MediaGroupProvider {

    /**
     * Used only for getContext() when loading header and label strings.
     */
    private MediaUploadView mView;

    public MediaGroupFactory(MediaUploadView view) {
        mView = view;
    }

    @Override
    public List<MediaGroup> buildGroups(CaseUpload entity) {
        // A null case or a case without picture groups yields an empty list, never null; otherwise
        // the list holds exactly one group.
        List<MediaGroup> mediaGroups = new ArrayList<>();
        if(entity != null) {
            RealmList<PictureGroup> pictureGroups = entity.getGroups();
            if(pictureGroups != null && !pictureGroups.isEmpty()) {
                MediaGroup groupModel = new MediaGroup();
                groupModel.setHeader(mView.getContext().getString(R.string.hex_pictures_text));
                groupModel.setMediaType(MediaGroup.MediaType2.PICTURE);
                groupModel.setMedia(buildMediaItems(pictureGroups));
                mediaGroups.add(groupModel);
            }
        }
        return mediaGroups;
    }

    /**
     * Returns null, not an empty list, when pictureGroups is null or empty. If groups exist but
     * none holds pictures, it returns an empty list.
     */
    public List<MediaItem> buildMediaItems(RealmList<PictureGroup> pictureGroups) {
        // TreeMap keys make the items come out sorted by DocumentType's natural order rather than
        // in the order the pictures were met.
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
                    // The status is taken from the first group in which a type appears. For
                    // example, a MILEAGE picture in group A with status S1 and another in group B
                    // with status S2 give one MILEAGE item with two pictures and status S1.
                    if (!documentMap.containsKey(pic.getPictureType())) {
                        List<Picture> list = new ArrayList<>();
                        documentMap.put(pic.getPictureType(), list);
                        statusMap.put(pic.getPictureType(), pictures.getStatus());
                    }
                    documentMap.get(pic.getPictureType()).add(pic);
                }
            }
        }
        if(!documentMap.isEmpty()) {
            HashMap<DocumentType, Integer> statusMapLabel = getStatusLabelIds();
            for(DocumentType docType : documentMap.keySet()) {
                List<Picture> pictures = documentMap.get(docType);
                if(!pictures.isEmpty()) {
                    long completed = countCompleted(pictures);
                    // "pending" starts as the total picture count, and the outstanding count is
                    // pending minus completed. For example, 5 pictures with 3 uploaded give
                    // UPLOADING and 2 pending items, while 5 of 5 gives COMPLETED and 0.
                    long pending = pictures.size();
                    MediaItem item = new MediaItem();
                    if(statusMapLabel.containsKey(docType)) {
                        // The label resource is run through HTML conversion and flattened with
                        // toString so that markup in the string does not show. Types with no
                        // mapped label fall back to the type's own toString.
                        item.setName(TextFormatUtils.fromHtmlCompat(mView.getContext().getString(statusMapLabel.get(docType))).toString());
                    } else {
                        item.setName(docType.toString());
                    }
                    item.setUploadState(pending == completed ? MediaItem.UploadState.COMPLETED : MediaItem.UploadState.UPLOADING);
                    item.setPendingItems(pending - completed);
                    // The group file name is always the raw type name, whichever display label was
                    // chosen.
                    item.setGroupFileName(docType.toString());
                    item.setCaseStatus(statusMap.get(docType).getRequestStatus());
                    // The three lists are filled in the same loop, so index i in each describes
                    // the same picture.
                    for (Picture picture : pictures) {
                        item.addPath(new MediaPath(picture.getId(), picture.getPath(), picture.isUploaded()));
                        item.addLatLng(new GeoLocation(picture.getLatitude(), picture.getLongitude()));
                        item.addTimeTaken(picture.getTimeTaken());
                    }
                    mediaItems.add(item);
                }
            }
        }
        return mediaItems;
    }

    /**
     * A new map is built on every call. It maps 11 document types to their status label resources.
     */
    public HashMap<DocumentType, Integer> getStatusLabelIds() {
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
     * Returns 0 for a null or empty list; otherwise it counts the pictures flagged as uploaded.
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
}
