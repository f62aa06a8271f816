/*
 * Displays a category's images as a grid in which each ImageModel's ImageViewType picks one of
 * four tiles: a sample, an optional camera tile, a required camera tile or a taken picture.
 * getItemViewType maps the enum to an int, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back to its class to bind it. Binding gives camera and picture
 * tiles a resource id named from the category id and position when that id exists. Taps go to the
 * ImageClickListener passed in.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.livedata.util.PictureButtonTags;

import com.peldetra.hexalitepa.R;
import com.squareup.picasso.Picasso;

import java.io.File;

class ImageAdapter extends ListAdapter<ImageModel, ImageAdapter.ImageViewHolder> {
    private static final String TAG = ImageAdapter.class.getSimpleName();

    /**
     * RecyclerView keys on these ints, so getItemViewType and both switches must use the same
     * values.
     */
    public static final int VIEW_TYPE_IMAGE_SAMPLE = 1;
    public static final int VIEW_TYPE_IMAGE_CAMERA_OPTIONAL = 2;
    public static final int VIEW_TYPE_IMAGE_CAMERA_REQUIRED = 3;
    public static final int VIEW_TYPE_IMAGE_SELECTED = 4;

    private ImageClickListener onClickItemListener;

    protected ImageAdapter(@NonNull DiffUtil.ItemCallback<ImageModel> diffCallback, ImageClickListener clickListener) {
        super(diffCallback);
        this.onClickItemListener = clickListener;
    }

    // Gives the view the resource id named by its category and position, if such an id exists
    private void assignViewId(Context context, int categoryId, int positionToBeAssigned, View view) {
        // PictureButtonTags builds the name from id and position, and it is looked up as an id
        // resource. A result of 0 means no such id, and the view keeps its current id. Any
        // exception is printed and ignored, leaving the id unchanged.
        try {
            int x = context.getResources().getIdentifier(PictureButtonTags.buildButtonTag(categoryId, positionToBeAssigned),
                    "id", context.getPackageName());

            if (x != 0) {
                view.setId(x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageViewHolder holder;
        // default falls through to the optional camera case, so any other type, including the 0
        // that super.getItemViewType returns, gets the optional camera layout.
        switch (viewType) {
            case VIEW_TYPE_IMAGE_SAMPLE:
                holder = new SampleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_item, parent, false));
                break;
            case VIEW_TYPE_IMAGE_CAMERA_REQUIRED:
                holder = new RequiredCameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.required_camera_item, parent, false));
                break;
            case VIEW_TYPE_IMAGE_SELECTED:
                holder = new SelectedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_image_item, parent, false));
                break;
            default:
            case VIEW_TYPE_IMAGE_CAMERA_OPTIONAL:
                holder = new OptionalCameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optional_camera_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Each cast relies on onCreateViewHolder having built this holder class for the same view
        // type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_IMAGE_SAMPLE: ((SampleViewHolder) holder).bindSampleImage(getItem(position));
                break;
            case VIEW_TYPE_IMAGE_CAMERA_REQUIRED: ((RequiredCameraViewHolder) holder).bindRequiredCamera(getItem(position),position);
                break;
            case VIEW_TYPE_IMAGE_SELECTED: ((SelectedImageViewHolder) holder).bindSelectedImage(getItem(position), position);
                break;
            case VIEW_TYPE_IMAGE_CAMERA_OPTIONAL: ((OptionalCameraViewHolder) holder).bindOptionalCamera(getItem(position), position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null imageViewType makes this switch throw NullPointerException. Every current enum
        // value has its own case.
        switch (getItem(position).getImageViewType()) {
            case IMAGE_SAMPLE:
                return VIEW_TYPE_IMAGE_SAMPLE;
            case IMAGE_SELECTED:
                return VIEW_TYPE_IMAGE_SELECTED;
            case IMAGE_CAMERA_OPTIONAL:
                return VIEW_TYPE_IMAGE_CAMERA_OPTIONAL;
            case IMAGE_CAMERA_REQUIRED:
                return VIEW_TYPE_IMAGE_CAMERA_REQUIRED;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Keeps the root view so subclasses can put the click on the whole tile.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    class SelectedImageViewHolder extends ImageViewHolder {

        private final ImageView imageView;
        private final ImageView btnDelete;

        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            // The selected-image layout reuses the id optional_cameraview_optcam for its image
            // view.
            imageView = itemView.findViewById(R.id.optional_cameraview_optcam);
        }

        private void onPreviewClicked(ImageModel imageModel, View v) {
            onClickItemListener.onImagePreviewRequested(imageModel.getThumbnailDrawable());
        }

        private void onDeleteClicked(ImageModel imageModel, View v) {
            onClickItemListener.onImageDeleted(imageModel);
        }

        public void bindSelectedImage(ImageModel imageModel, int positionToBeAssigned) {
            assignViewId(itemView.getContext(), imageModel.getCategoryId(), positionToBeAssigned, imageView);
            // Here thumbnailDrawable is a file path, and a null path makes new File throw. fit
            // waits for the view to be measured, and centerCrop fills it.
            Picasso.get()
                    .load(new File(imageModel.getThumbnailDrawable()))
                    .fit()
                    .centerCrop()
                    .noFade()
                    .into(imageView);
            // Tapping the picture requests a preview with the same path that was loaded.
            imageView.setOnClickListener(v -> onPreviewClicked(imageModel, v));

            // Both branches set the visibility because holders are reused: uploaded pictures hide
            // delete, others show it.
            if(imageModel.isUploaded())
                btnDelete.setVisibility(View.GONE);
            else
                btnDelete.setVisibility(View.VISIBLE);

            // The lambda captures this bind's model, so delete reports the image currently shown.
            btnDelete.setOnClickListener(v -> onDeleteClicked(imageModel, v));
        }

    }

    class OptionalCameraViewHolder extends ImageViewHolder {

        private final ImageView optionalImage;

        public OptionalCameraViewHolder(View itemView) {
            super(itemView);
            optionalImage = itemView.findViewById(R.id.optional_cameraview_optcam);
        }

        private void onOptionalCameraClicked(ImageModel imageModel, View v) {
            onClickItemListener.onCameraImageSelected(imageModel);
        }

        public void bindOptionalCamera(ImageModel imageModel, int positionToBeAssigned) {
            assignViewId(itemView.getContext(), imageModel.getCategoryId(),
                    positionToBeAssigned, optionalImage);

            // A drawable resource name resolved by name; when it is null the default optional
            // camera icon is used.
            String thumbnailOptionalDrawable = imageModel.getThumbnailOptionalDrawable();

            if (thumbnailOptionalDrawable != null)
                optionalImage.setImageResource(itemView.getContext().getResources().getIdentifier(thumbnailOptionalDrawable,
                        "drawable",
                        itemView.getContext().getPackageName()));
            else
                optionalImage.setImageResource(R.drawable.ic_photo_camera_optional);

            // A tap on the whole tile reports a camera selection, the same callback the required
            // tile uses.
            rootView.setOnClickListener(v -> onOptionalCameraClicked(imageModel, v));
        }

    }

    class RequiredCameraViewHolder extends ImageViewHolder {

        private final ImageView thumbnail;

        public RequiredCameraViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.optional_cameraview_optcam);
        }

        private void onRequiredCameraClicked(ImageModel imageModel, View v) {
            onClickItemListener.onCameraImageSelected(imageModel);
        }

        public void bindRequiredCamera(ImageModel imageModel, int positionToBeAssigned) {
            assignViewId(itemView.getContext(), imageModel.getCategoryId(),
                    positionToBeAssigned, thumbnail);

            // For a fit-widget location, thumbnailDrawable is read as a drawable name; otherwise
            // the standard camera icon is shown.
            if (imageModel.isFitWidgetLocation()) {
                thumbnail.setImageResource(itemView.getContext()
                        .getResources()
                        .getIdentifier(imageModel.getThumbnailDrawable(),
                                "drawable",
                                itemView.getContext().getPackageName()));
            } else
                thumbnail.setImageResource(R.drawable.ic_photo_camera);

            // A tap on the whole tile reports a camera selection with this bind's model.
            rootView.setOnClickListener(v -> onRequiredCameraClicked(imageModel, v));
        }

    }

    class SampleViewHolder extends ImageViewHolder {

        private final ImageView thumbnail;

        public SampleViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.sample_imageview4);
        }

        private void onSampleClicked(ImageModel imageModel, View v) {
            onClickItemListener.onSampleImageSelected(imageModel);
        }

        /**
         * The sample thumbnail is looked up as a drawable name, and unlike the other tiles it gets
         * no assigned view id.
         */
        public void bindSampleImage(ImageModel imageModel) {
            thumbnail.setImageResource(itemView.getContext()
                    .getResources()
                    .getIdentifier(imageModel.getThumbnailDrawable(),
                            "drawable",
                            itemView.getContext().getPackageName()));

            // A tap on the whole tile reports a sample selection.
            rootView.setOnClickListener(v -> onSampleClicked(imageModel, v));
        }
    }
}
