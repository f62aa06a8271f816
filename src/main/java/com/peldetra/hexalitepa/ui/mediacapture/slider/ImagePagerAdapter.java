/*
 * Pager adapter that shows a list of images one per page, creating each page on demand from the
 * slider_image layout. Each entry is either a drawable resource name or a file path, and the type
 * passed in chooses one reading for the whole adapter. Each page is returned as its own view,
 * which isViewFromObject compares by identity and destroyItem removes from the pager.
 */
package com.peldetra.hexalitepa.ui.mediacapture.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldetra.hexalitepa.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private int imagesType = 1;
    private int imageType;

    private List<String> images;
    private Context context;

    public ImagePagerAdapter(Context context, int type, List<String> images) {
        this.context = context;
        this.imageType = type;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider_image, null);

        // Type 1 matches ImageSliderDialog.IMAGE_TYPE_RESOURCE, and its names are looked up as
        // drawables in the app's own package. Any other type, such as IMAGE_TYPE_FILE, goes to
        // Picasso, which fits the file to the view and center-crops it.
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

        // Type 1 loads a drawable resource by name, otherwise the entry is a file path
        if (imageType == 1)
            imageView.setImageResource(itemView.getContext().getResources().getIdentifier(images.get(position), "drawable", itemView.getContext().getPackageName()));
        else
            Picasso.get().load(new File(images.get(position))).fit().centerCrop().noFade().into(imageView);

        ((ViewPager) container).addView(itemView, 0);

        // The page view itself is the key object that the pager later passes to isViewFromObject
        // and destroyItem.
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
