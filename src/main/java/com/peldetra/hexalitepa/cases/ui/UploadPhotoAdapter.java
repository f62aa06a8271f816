/*
 * Shows one row per upload category, with the category's localized name plus an icon and a text
 * color that follow its upload state. setMediaList passes a list to ListAdapter's diffing and
 * keeps the same list in mediaList once the commit callback runs; onBindViewHolder reads rows from
 * that list through getMediaAt. Each label comes from mapping the item's group file name to a
 * string resource name, which is then resolved at run time with getIdentifier. The isOem flag set
 * through setOem changes which name ARRIVED_ON_SPOT maps to.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;

import java.util.List;

/**
 * List adapter for upload categories, the upload-status list of MediaUploadFragment. It keeps its
 * own reference to the last list that ListAdapter committed from setMediaList, and binds rows from
 * that reference.
 */
public class UploadPhotoAdapter extends ListAdapter<MediaItem, UploadPhotoAdapter.MediaViewHolder> {

    /**
     * The list that ListAdapter last committed. It stays null until setMediaList is called.
     */
    private List<MediaItem> mediaList;
    /**
     * Read on each bind of an ARRIVED_ON_SPOT row, so rows already on screen keep their old label
     * until they are bound again after setOem.
     */
    private boolean isOem = false;

    /**
     * The callback decides which items and contents ListAdapter treats as unchanged when a new
     * list is submitted.
     */
    public UploadPhotoAdapter(@NonNull DiffUtil.ItemCallback<MediaItem> diffCallback) {
        super(diffCallback);
    }

    /**
     * Size of the committed list, or 0 before the first commit has finished.
     */
    public int getMediaCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * The position indexes the list kept by setMediaList, not the one behind ListAdapter's
     * getItem.
     */
    public MediaItem getMediaAt(int position) {
        return mediaList.get(position);
    }

    /**
     * Each row is inflated without being attached, because RecyclerView attaches the returned view
     * itself.
     */
    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131493013, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MediaItem mediaItem = getMediaAt(position);
        holder.bind(mediaItem);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryUploadText;
        private ImageView uploadStatusImage;
        private Resources resources;
        private Context context;

        /**
         * Views, resources and context are looked up once per holder, so bind only sets values.
         */
        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryUploadText = itemView.findViewById(2131297294);
            uploadStatusImage = itemView.findViewById(2131296807);

            resources = itemView.getResources();
            context = itemView.getContext();
        }

        public void bind(MediaItem mediaItem) {
            // The string is found by name at run time. For example, a group file name of LOADED
            // gives service_image_doc_type_loaded, which getIdentifier resolves in the app's
            // package to a string id that getString then reads.
            String docValue = resources.getString(resources.getIdentifier(getDocTypeResName(mediaItem.getGroupFileName()),
                    "string", context.getPackageName()));
            // Icon and text color both follow the upload state; the two helpers below decide which
            // states get their own look.
            Drawable statusIcon = getStatusIcon(itemView.getContext(), mediaItem.getUploadState());
            int statusColor = getStatusColor(itemView.getContext(), mediaItem.getUploadState());
            categoryUploadText.setText(docValue);
            categoryUploadText.setTextColor(statusColor);
            uploadStatusImage.setImageDrawable(statusIcon);
        }
    }

    // Maps a document type to the name of its string resource.
    private String getDocTypeResName(String docType) {
        switch (docType) {
            case "CAR_LOADEDONTRUCK":
                return "service_image_doc_type_loading";
            case "LOADED":
                return "service_image_doc_type_loaded";
            case "RSA_COMPLETED":
                return "service_image_doc_type_repair";
            case "TOWING_COMPLETED":
                return "service_image_doc_type_towing_completed";
            case "ARRIVED_ON_SPOT":
                if (isOem) {
                    return "service_image_doc_type_breakdown_environment_and_vehicle";
                } else {
                    return "service_image_doc_type_breakdown_environment";
                }
            case "ARRIVED_AT_REPAIR_SHOP":
                return "service_image_doc_type_arrived_at_repair_shop";
            case "TECHNICIAN_AND_VEHICLE":
                return "service_image_doc_type_technician_vehicle";
            case "OTHER_SPECIAL_REQUIREMENTS":
                return "service_image_doc_type_other_special_requirements";
            case "LICENSE_PLATE":
                return "service_image_doc_type_license_plate";
            case "VIN_NUMBER":
                return "service_image_doc_type_vin_number";
            case "VEHICLE_CHECK":
                return "service_image_doc_type_vehicle_check";
            case "OTHERS":
                return "service_image_doc_type_other";
            case "ADDITIONAL_PICTURES":
                return "service_image_doc_type_additional_pictures";
            case "VCRF_FINISH":
                return "service_image_doc_type_vcrf_finish";
            case "VCRF_CANCELLATION":
                return "service_image_doc_type_vcrf_cancellation";
            case "VEHICLE_LICENSE":
                return "service_image_doc_type_vehicle_license";
            case "PICTURES_OF_ENVIRONMENT":
                return "service_image_doc_type_pictures_of_cancellation";
            default:
                return "";
        }
    }

    /**
     * Only COMPLETED and FAILED have their own icon. Every other state, UPLOADING included, gets a
     * transparent drawable, so the image area stays blank.
     */
    private Drawable getStatusIcon(Context context, MediaItem.UploadState uploadState) {
        switch (uploadState) {
            case COMPLETED: {
                return ContextCompat.getDrawable(context, 2131230871);
            }
            case FAILED: {
                return ContextCompat.getDrawable(context, 2131230925);
            }
            default: {
                return ContextCompat.getDrawable(context, android.R.color.transparent);
            }
        }
    }

    /**
     * Unlike the icon, UPLOADING has its own color here; any other state falls back to black.
     */
    private int getStatusColor(Context context, MediaItem.UploadState uploadState) {
        switch (uploadState) {
            case COMPLETED: {
                return ContextCompat.getColor(context, 2131099700);
            }
            case UPLOADING: {
                return ContextCompat.getColor(context, 2131099704);
            }
            case FAILED: {
                return ContextCompat.getColor(context, 2131099873);
            }
            default: {
                return ContextCompat.getColor(context, android.R.color.black);
            }
        }
    }

    /**
     * The flag is read at bind time, so setting it before the list is submitted makes the first
     * binds already use the matching label.
     */
    public void setOem(boolean oem) {
        isOem = oem;
    }

    /**
     * ListAdapter ignores a resubmit of the same list instance, so changed contents must arrive in
     * a new list to be redrawn.
     */
    public void setMediaList(List<MediaItem> mediaList) {
        // Stored once ListAdapter commits the list, so getMediaAt reads the list that the row
        // positions refer to.
        submitList(mediaList, () -> this.mediaList = mediaList);
    }
}
