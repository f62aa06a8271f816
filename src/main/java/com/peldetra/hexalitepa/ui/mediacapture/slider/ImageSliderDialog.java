/*
 * Dialog that pages through a list of images and shows a row of dots marking the current page.
 * newInstance packs the image type and list into the fragment arguments, and onCreate reads them
 * back. onCreateView then builds the pager with ImagePagerAdapter and one dot per image, and a
 * page change listener keeps exactly one dot marked active.
 */
package com.peldetra.hexalitepa.ui.mediacapture.slider;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.peldetra.hexalitepa.R;

import java.io.Serializable;
import java.util.List;

public class ImageSliderDialog extends DialogFragment {
    public static final int IMAGE_TYPE_RESOURCE = 1;
    public static final int IMAGE_TYPE_FILE = 2;
    private ViewPager viewPager;
    /**
     * One dot per page, sized to the adapter's count in onCreateView; the page listener indexes
     * this array by page position.
     */
    private ImageView[] dots;
    private int dotCounts;
    private LinearLayout sliderDotspan;
    private int imagesType;
    private List<String> images;

    /**
     * The list is stored as a Serializable but read back in onCreate with getStringArrayList, so
     * callers need to pass an ArrayList of strings for it to be found.
     */
    public static DialogFragment newInstance(int type, List<String> imageList) {
        DialogFragment dialog = new ImageSliderDialog();
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY_SAMPLE_IMAGE_TYPE", type);
        args.putSerializable("CATEGORY_SAMPLE_IMAGE_ID_LIST", (Serializable) imageList);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 2131886544);
        // A missing type falls back to IMAGE_TYPE_RESOURCE, which the adapter treats as drawable
        // names.
        imagesType = getArguments().getInt("CATEGORY_SAMPLE_IMAGE_TYPE", IMAGE_TYPE_RESOURCE);
        images = getArguments().getStringArrayList("CATEGORY_SAMPLE_IMAGE_ID_LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_screen_slider, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        sliderDotspan = (LinearLayout) v.findViewById(R.id.dots);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), imagesType, images);

        viewPager.setAdapter(adapter);
        // The number of dots is fixed here from the adapter's count at creation time.
        dotCounts = adapter.getCount();
        dots = new ImageView[dotCounts];

        for (int i = 0; i < dotCounts; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 8 on each side, so the spacing looks different on screens of
            // different density.
            params.setMargins(8, 0, 8, 0);
            sliderDotspan.addView(dots[i], params);
        }
        // With no images there is no dot to mark, so the first dot is activated only when there is
        // at least one.
        if (dotCounts > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is set. With three pages, selecting
                // page 2 leaves dots 0 and 1 inactive and dot 2 active.
                for (int i = 0; i < dotCounts; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        return v;
    }
}
