/*
 * Renders photo categories in a RecyclerView with the same item layout and PhotoUploadCategoryView
 * as PhotoCategoryAdapter, one row per entry of its own list. The list is created empty inside the
 * adapter rather than passed in, and its view holders attach no take-photo listener to their
 * views.
 */
package com.peldetra.hexalitepa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.PhotoCategory;
import com.peldetra.hexalitepa.view.PhotoUploadCategoryView;

import java.util.ArrayList;

public class PhotoCategoryAdapterNew extends RecyclerView.Adapter<PhotoCategoryAdapterNew.PhotoCategoryViewHolder> {
    ArrayList<PhotoCategory> categories = new ArrayList<PhotoCategory>();

    class PhotoCategoryViewHolder extends RecyclerView.ViewHolder{
        PhotoUploadCategoryView categoryView;
        public PhotoCategoryViewHolder(View itemView) {
            super(itemView);
            categoryView=(PhotoUploadCategoryView)itemView.findViewById(R.id.photoCategoryPhotoUploadCategoryView);
        }

    }

    @Override
    public void onBindViewHolder(PhotoCategoryViewHolder holder, int position) {
        // RecyclerView only passes positions below getItemCount, so this lookup stays inside the
        // list.
        PhotoCategory category=categories.get(position);
        holder.categoryView.setPhotoCategoryItem(category);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public PhotoCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemResLayoutId=R.layout.fragment_livecam_category_item;
       // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
       // is still passed so the layout params from the item XML apply.
       View itemVIew   = LayoutInflater.from(parent.getContext())
                .inflate(itemResLayoutId, parent, false);
        PhotoCategoryViewHolder viewHolder =
                new PhotoCategoryViewHolder(itemVIew);
        return viewHolder;
    }

    public interface  OnClickTakePhotoListener{

    }

    public void setOnClickTakePhotoListener(OnClickTakePhotoListener listener){

    }

}
