/*
 * Opens the photo screen for a cancelled case and taps the first tile of the first category, which
 * opens that category's sample pictures in a slider dialog rather than starting the picker. The
 * test then counts the pages of the slider and its row of dots.
 */
package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.mediacapture.slider.ImageSliderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sample pictures of a category, from its sample tile.
 */
public class SamplePicturesTest extends PhotoTestBase {

    @Test
    public void sampleTileShowsTheCategorysSamples() throws Exception {
        signIn("photo1");
        Intent intent = new Intent(app, BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", CaseStatus.CanceledStatus.getType());
        intent.putExtra("caseId", 4002);
        BaseCaseUIFlowActivity flow = Robolectric.buildActivity(BaseCaseUIFlowActivity.class, intent).setup().get();
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class,
                shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        // The welmerel request and the reminder dialog both have to appear before the reminder is
        // closed, so the tile tap lands on the screen itself.
        waitFor(() -> server.last("GET", "driver/welmerel/4002") != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();

        // the pictures of cancellation show two samples
        tile(screen, 0, 0).performClick();
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("SamplePicturesDialog") != null);
        // The slider is found by the tag SamplePicturesDialog through the platform fragment
        // manager, not the support one.
        ImageSliderDialog slider = (ImageSliderDialog) screen.getFragmentManager().findFragmentByTag("SamplePicturesDialog");
        ViewPager pager = slider.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // There is one dot per sample, so the dots row has the same count of two as the pager.
        assertEquals(2, ((LinearLayout) slider.getView().findViewById(R.id.dots)).getChildCount());
    }
}
