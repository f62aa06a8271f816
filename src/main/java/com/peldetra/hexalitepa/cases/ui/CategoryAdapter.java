/*
 * Shows photo categories in a RecyclerView. Each row resolves its texts from string resource names
 * and nests a three-column grid driven by its own ImageAdapter. Image events from the nested grids
 * and action clicks from a row's welmerel button all reach the one ImageClickListener given at
 * construction. Two adapter-wide flags, the welmerel completed state and the enabled state, style
 * every row, and setting either one rebinds all rows. Rows must be supplied through
 * submitCategories, because binding reads the list reference kept here rather than ListAdapter's
 * current list.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.livedata.util.ViewExtensionsKt;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.util.TextFormatUtils;

import kotlin.Unit;

import java.util.List;

/**
 * Lists photo categories. Each row nests its own grid of images and may show an welmerel action
 * block.
 */
public class CategoryAdapter extends ListAdapter<CategoryModel, CategoryAdapter.CategoryViewHolder> {
    private static final String TAG = CategoryAdapter.class.getSimpleName();

    /**
     * Receives every image and action event from every row.
     */
    private ImageClickListener onClickItemListener;
    /**
     * Set only by submitCategories, and getCategoryAt reads this list. A list given straight to
     * submitList leaves it null or out of date.
     */
    private List<CategoryModel> categoryModelList;
    /**
     * One pool shared by every row's nested grid, so image holders can be reused across
     * categories.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Three states: true or false pick the completed or required styling, and null leaves the
     * background and status text as they were.
     */
    private Boolean isWelmerelCompleted = null;
    /**
     * Boxed. Passing null to setWelmerelEnabled makes the next bind throw NullPointerException
     * when the colour ternary unboxes it.
     */
    private Boolean enableWelmerelButton = false;

    public CategoryAdapter(@NonNull DiffUtil.ItemCallback<CategoryModel> diffCallback, ImageClickListener clickListener) {
        super(diffCallback);
        this.onClickItemListener = clickListener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
    }

    /**
     * Stores the reference for binding, then hands the same list to submitList, which diffs it
     * through the callback and sets the item count.
     */
    public void submitCategories(List<CategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList;
        submitList(categoryModelList);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        // Goes through getCategoryAt, that is, the stored list, not ListAdapter.getItem.
        holder.bindCategory(getCategoryAt(position));
    }

    public CategoryModel getCategoryAt(int position) {
        // The position must lie within the stored list; otherwise this throws
        // IndexOutOfBoundsException.
        return categoryModelList.get(position);
    }

    /**
     * Returns the stored list itself, so a caller's changes alter what rows bind next.
     */
    public List<CategoryModel> getCategoryList(){
        return categoryModelList;
    }

    public void setWelmerelCompleted(Boolean isWelmerelCompleted) {
        this.isWelmerelCompleted = isWelmerelCompleted;
        // notifyDataSetChanged rebinds every row without a diff, since the flag affects each row's
        // welmerel block.
        notifyDataSetChanged();
    }

    public void setWelmerelEnabled(Boolean enableWelmerelButton) {
        this.enableWelmerelButton = enableWelmerelButton;
        notifyDataSetChanged();
    }

    /**
     * View references are looked up once per holder, while bindCategory replaces the nested
     * adapter and layout manager on every bind.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTxt;
        private TextView subTitleTxt;
        private TextView descriptionTxt;
        private RecyclerView recyclerView;
        private LinearLayoutCompat layoutWelmerel;
        private Button buttonVcrf;
        private TextView welmerelStatusTxt;

        private ImageAdapter imageAdapter;

        private Resources resources;
        private Context context;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.title_txt);
            subTitleTxt = itemView.findViewById(R.id.sub_title_txt);
            descriptionTxt = itemView.findViewById(R.id.description_txt);
            layoutWelmerel = itemView.findViewById(R.id.btn_welmerel_layout);
            buttonVcrf = itemView.findViewById(R.id.btn_welmerel);
            welmerelStatusTxt = itemView.findViewById(R.id.welmerel_status_txt);
            recyclerView = itemView.findViewById(R.id.category_rec_view);
            resources = itemView.getResources();
            context = itemView.getContext();
        }

        /**
         * Forwards the action name to the adapter's listener. The null return takes the place of
         * Kotlin Unit.
         */
        private Unit handleActionClick(String action, View v) {
            onClickItemListener.onActionSelected(action);
            return null;
        }

        /**
         * Name, subtitle and description hold string resource names, looked up in the app package.
         * An unknown name gives id 0, and getString(0) throws Resources.NotFoundException. An empty
         * or missing subtitle or description is not looked up and its view is hidden.
         */
        public void bindCategory(CategoryModel categoryModel) {
            String categoryTitle = resources.getString(
                    resources.getIdentifier(categoryModel.getCategoryName(), "string",
                    context.getPackageName()));

            String subTitle = categoryModel.getSubTitle() == null || categoryModel.getSubTitle().isEmpty() ? "" :
                    resources.getString(resources.getIdentifier(categoryModel.getSubTitle(), "string",
                    context.getPackageName()));

            String categoryDescription = categoryModel.getDescription() == null || categoryModel.getDescription().isEmpty() ? "" :
                    resources.getString(resources.getIdentifier(categoryModel.getDescription(), "string",
                    context.getPackageName()));

            WelmerelModel welmerelModel = categoryModel.getWelmerel();

            // With no welmerel model the whole action block is hidden.
            if (welmerelModel != null) {
                layoutWelmerel.setVisibility(View.VISIBLE);

                // The welmerel title is also a string resource name. The action name is passed on
                // unchanged.
                String welmerelTitle = resources.getString(resources.getIdentifier(welmerelModel.getTitle(), "string",
                        context.getPackageName()));
                String actionName = welmerelModel.getActionName();

                // The title is underlined first. The colour span is then laid over the whole
                // title, from 0 to its length.
                SpannableString underlinedSpannable = TextFormatUtils.underline(welmerelTitle);

                // Grey while disabled. When enabled, the completed colour or the accent colour,
                // depending on isWelmerelCompleted; an unknown (null) state takes the accent colour.
                ForegroundColorSpan foregroundColorSpan = enableWelmerelButton ?
                        Boolean.TRUE.equals(isWelmerelCompleted) ?
                                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.welmerel_completed)) :
                                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent))
                        : new ForegroundColorSpan(Color.GRAY);

                underlinedSpannable.setSpan(foregroundColorSpan, 0 , welmerelTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A new WelmerelClickListener holding this holder and the current action is set on
                // each bind, so a recycled holder fires the action of the row it now shows.
                buttonVcrf.setEnabled(enableWelmerelButton);
                buttonVcrf.setText(underlinedSpannable);
                ViewExtensionsKt.setSafeClickListener(buttonVcrf, new WelmerelClickListener(this, actionName));

                // With a null state neither branch runs, so a recycled holder keeps the previous
                // row's background and status text.
                if(isWelmerelCompleted != null) {
                    if(isWelmerelCompleted) {
                        layoutWelmerel.setBackgroundResource(R.drawable.welmerel_layout_completed);
                        welmerelStatusTxt.setText(R.string.welmerel_status_completed);
                        welmerelStatusTxt.setBackgroundResource(R.drawable.complete_border);
                    } else {
                        layoutWelmerel.setBackgroundResource(R.drawable.welmerel_layout_required);
                        welmerelStatusTxt.setText(R.string.welmerel_status_required);
                        welmerelStatusTxt.setBackgroundResource(R.drawable.required_border);
                    }
                }
            } else {
                layoutWelmerel.setVisibility(View.GONE);
            }

            titleTxt.setText(TextFormatUtils.fromHtmlCompat(categoryTitle));

            // The subtitle is shown only when its name is non-empty and the resolved text is
            // non-empty, so a resource with empty text also hides the view.
            if (categoryModel.getSubTitle() != null && !categoryModel.getSubTitle().isEmpty() && !subTitle.isEmpty()) {
                subTitleTxt.setVisibility(View.VISIBLE);
                subTitleTxt.setText(TextFormatUtils.fromHtmlCompat(subTitle));
            } else {
                subTitleTxt.setVisibility(View.GONE);
            }

            // Same rule as the subtitle: an empty name or empty resolved text hides the
            // description.
            if (categoryModel.getDescription() != null && !categoryModel.getDescription().isEmpty() && !categoryDescription.isEmpty()) {
                descriptionTxt.setVisibility(View.VISIBLE);
                descriptionTxt.setText(TextFormatUtils.fromHtmlCompat(categoryDescription));
            } else {
                descriptionTxt.setVisibility(View.GONE);
            }

            // The nested adapter relays its image events to the outer listener. Its
            // onActionSelected does nothing, because actions reach the listener only through the
            // welmerel button.
            imageAdapter = new ImageAdapter(new ImageDiffCallback(), new ImageClickListener() {
                @Override
                public void onImageDeleted(ImageModel imageModel) {
                    onClickItemListener.onImageDeleted(imageModel);
                }
                @Override
                public void onImagePreviewRequested(String imagePath) {
                    onClickItemListener.onImagePreviewRequested(imagePath);
                }
                @Override
                public void onCameraImageSelected(ImageModel imageModel) {
                    onClickItemListener.onCameraImageSelected(imageModel);
                    // Logs the selected image's thumbnail string at error level on every camera
                    // selection.
                    Log.e(TAG, "imageModel: " + imageModel.getThumbnailDrawable());
                }
                @Override
                public void onSampleImageSelected(ImageModel imageModel) {
                    onClickItemListener.onSampleImageSelected(imageModel);
                }
                @Override
                public void onActionSelected(String action) { }
            });
            // A null image list is treated by ListAdapter as an empty list and clears the grid.
            imageAdapter.submitList(categoryModel.getListImages());

            // A new three-column GridLayoutManager is set on each bind, and the shared pool is
            // attached after the adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
            recyclerView.setAdapter(imageAdapter);
            recyclerView.setRecycledViewPool(viewPool);
        }

        /**
         * Entry point for WelmerelClickListener; it delegates to handleActionClick.
         */
        public Unit onActionClick(String action, View v) {
            handleActionClick(action, v);
            return null;
        }
    }
}
