/*
 * Photo category that holds a list of PhotoDocument items. It can tell whether it is one of two
 * named categories with exactly one photo.
 */
package com.peldetra.hexalitepa.data;

import android.content.Context;

import com.peldetra.hexalitepa.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategory {
    public static final int DEFAULT_CATEGORY_ITEM_LIMIT = 10;

    public int categoryId;
    public String categoryName;
    private String caseType;
    private List<PhotoDocument> photoItems = new ArrayList<>();

    private boolean isSpecialCategory(Context context) {
        // Compares categoryName with two localized string resources, ignoring case. categoryName
        // must be non-null, or this throws NullPointerException.
        return categoryName.equalsIgnoreCase(context.getResources().getString(R.string.image_item_header_engine_serial_number)) ||
                categoryName.equalsIgnoreCase(context.getResources().getString(R.string.image_item_header_before));
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this
     * category.
     */
    public List<PhotoDocument> getPhotoItems() {
        return photoItems;
    }

    public boolean hasSinglePhoto(Context context) {
        return isSpecialCategory(context) && photoItems.size() == 1;
    }


}
