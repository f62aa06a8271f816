/*
 * Shows a list of photo categories in a RecyclerView, one row per category, each drawn by a
 * PhotoUploadCategoryView inflated from the livecam category item layout. The adapter keeps the
 * caller's list rather than a copy, so addPhoto changes the same PhotoCategory objects the caller
 * holds. The take-photo listener is handed to each view when its holder is created, so it must be
 * set before the RecyclerView creates rows.
 */
package com.peldetra.hexalitepa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.Photo;
import com.peldetra.hexalitepa.data.PhotoCategory;
import com.peldetra.hexalitepa.view.PhotoUploadCategoryView;

import java.util.ArrayList;

public class PhotoCategoryAdapter extends RecyclerView.Adapter<PhotoCategoryAdapter.PhotoCategoryViewHolder> {
    ArrayList<PhotoCategory> categories;

    class PhotoCategoryViewHolder extends RecyclerView.ViewHolder{
        PhotoUploadCategoryView categoryView;
        public PhotoCategoryViewHolder(View itemView) {
            super(itemView);
            categoryView=(PhotoUploadCategoryView)itemView.findViewById(R.id.photoCategoryPhotoUploadCategoryView);
            // The listener is read only once, here, so a listener set after this holder exists
            // never reaches its view.
            categoryView.setOnClickTakePhotoListener(takePhotoListener);
        }

    }
    public PhotoCategoryAdapter(ArrayList<PhotoCategory> categories){
        this.categories=categories;
    }

    @Override
    public void onBindViewHolder(PhotoCategoryViewHolder holder, int position) {
        PhotoCategory category=categories.get(position);
        holder.categoryView.setPhotoCategoryItem(category);
    }


    /**
     * Linear scan that returns the first category whose categoryId equals id, or null when none
     * matches.
     */
    public PhotoCategory findCategoryById(int id){
        for(PhotoCategory category:categories){
            if(category.categoryId==id){
                return category;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public PhotoCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemResLayoutId=R.layout.fragment_livecam_category_item;
       View itemVIew   = LayoutInflater.from(parent.getContext())
                .inflate(itemResLayoutId, parent, false);
        PhotoCategoryViewHolder viewHolder =
                new PhotoCategoryViewHolder(itemVIew);
        return viewHolder;
    }

    public interface  OnClickTakePhotoListener{
        void onCategoryTakePhoto(int categoryId);
        void onTakePhotoResult(String filepath);
    }

    OnClickTakePhotoListener takePhotoListener;
    public void setOnClickTakePhotoListener(OnClickTakePhotoListener listener){
        this.takePhotoListener=listener;
    }

    /**
     * The photo's categoryId must match a category in the list, because a null from
     * findCategoryById is dereferenced at once; notifyDataSetChanged then rebinds every row, not
     * only the changed one.
     */
    public void  addPhoto(Photo photo){
       findCategoryById(photo.categoryId).addPhoto(photo);
       notifyDataSetChanged();
    }
}
