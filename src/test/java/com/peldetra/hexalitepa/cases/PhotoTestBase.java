package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.model.CaseImageRecord;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.imagePicker.ImagePickerActivity;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.squareup.picasso.PicassoProvider;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device around the photo screens: the media store, location services with a GPS fix handed
 * to the app's location service, photos as a phone's camera or gallery gives them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhotoTestBase extends AppTestBase {

    @Before
    public void deviceServices() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // created at process start on a device, as every provider of the manifest
        Robolectric.setupContentProvider(PicassoProvider.class);
        locationEnabled(true);
        // the app's store starts empty, as on a newly installed app
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.delete(CaseCategoryRecord.class);
            r.delete(CaseImageRecord.class);
            r.delete(CaseUpload.class);
            r.delete(PictureGroup.class);
            r.delete(Picture.class);
        });
        realm.close();
    }

    protected void locationEnabled(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(enabled);
    }

    /** The case as the case list leaves it in the app's store of the driver's cases. */
    protected IncidentCaseVO storedCase(int caseId) throws Exception {
        return CaseViewModelTransform.toIncidentCaseVO(fetchCase(caseId));
    }

    /** A photo as a phone leaves it in its gallery: a JPEG with the EXIF date and, if given, GPS. */
    protected File devicePhoto(String name, Double latitude, Double longitude) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:16 10:42:07");
        if (latitude != null) {
            exif.setLatLong(latitude, longitude);
        }
        exif.saveAttributes();
        return file;
    }

    /** The tile at a position of a category row of the photo screen. */
    protected static View tile(Activity screen, int categoryPosition, int tilePosition) {
        RecyclerView categories = screen.findViewById(R.id.rv_categories);
        categories.scrollToPosition(categoryPosition);
        waitFor(() -> categories.findViewHolderForAdapterPosition(categoryPosition) != null);
        RecyclerView tiles = categories.findViewHolderForAdapterPosition(categoryPosition).itemView
                .findViewById(R.id.category_rec_view);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tiles.layout(0, 0, tiles.getMeasuredWidth(), tiles.getMeasuredHeight());
        return tiles.findViewHolderForAdapterPosition(tilePosition).itemView;
    }

    /** Taps a camera tile and picks the gallery in the chooser the screen shows. */
    protected static void tapTileAndChooseGallery(Activity screen, int categoryPosition, int tilePosition) {
        tile(screen, categoryPosition, tilePosition).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_choose_gallery).performClick();
        waitFor(() -> true);
    }

    /**
     * The picker the screen started, run to its end: the gallery answers with the photo, the
     * picker's result goes back to the screen.
     */
    protected static void pickFromGallery(Activity screen, File photo) {
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);
    }
}
