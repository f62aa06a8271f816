package com.lanvoria.hexalite.presentation.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvoria.hexalite.presentation.components.SignatureView;
import com.lanvoria.hexalite.presentation.screens.sign.WelmerelSignActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.cases.PhotoTestBase;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.network.RestServiceFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The WELMEREL steps as a driver reaches them: the photo flow of a case, started as the case list
 * starts it, and the step's button on the first category of its photo screen.
 */
public abstract class WelmerelTestBase extends PhotoTestBase {

    /** The REST base URL as the app's start sets it: host and port, no path. */
    protected String host;

    @Before
    public void baseUrlAsTheAppSetsIt() {
        host = server.url().substring(0, server.url().length() - 1);
        RestServiceFactory.setBaseUrl(host);
    }

    /** The photo screen of the case's step, its inspection status read, the photo reminder closed. */
    protected CaseCategoryPhotoActivity caseScreen(int caseId, CaseStatus step) throws Exception {
        storedCase(caseId);
        Intent intent = new Intent(app, BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", step.getType());
        intent.putExtra("caseId", caseId);
        BaseCaseUIFlowActivity flow = Robolectric.buildActivity(BaseCaseUIFlowActivity.class, intent).setup().get();
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class,
                shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> server.last("GET", "driver/welmerel/" + caseId) != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return screen;
    }

    /** The photo screen of a case at the breakdown spot with a photo of the breakdown taken. */
    protected CaseCategoryPhotoActivity breakdownScreenWithPhoto(int caseId) throws Exception {
        fixAt(39.9042, 116.4074);
        CaseCategoryPhotoActivity screen = caseScreen(caseId, CaseStatus.ArrivedOnSpot);
        // tile 0 is the sample picture, tile 1 the camera
        tapTileAndChooseGallery(screen, 0, 1);
        pickFromGallery(screen, devicePhoto("breakdown", 39.91, 116.41));
        return screen;
    }

    /** The WELMEREL button of the first category, the one that carries the step. */
    protected static Button welmerelButton(Activity screen) {
        RecyclerView categories = screen.findViewById(R.id.rv_categories);
        waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null);
        return categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_welmerel);
    }

    /**
     * Taps a button a moment later (the app drops taps within a second of the last one, counted
     * from the device's start).
     */
    protected static void tap(View button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        waitFor(() -> true);
    }

    private final Map<Activity, ActivityController<?>> started = new IdentityHashMap<>();

    /** The screen the given one started for a result, started. */
    protected <T extends Activity> T opened(Activity from, Class<T> expected) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (request[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(expected.getName(), request[0].intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, request[0].intent).setup();
        started.put(controller.get(), controller);
        return controller.get();
    }

    /** An opened screen after the phone is turned: the same screen, recreated from its saved state. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T turned(T screen) {
        ActivityController<?> controller = started.remove(screen).recreate();
        started.put(controller.get(), controller);
        waitFor(() -> true);
        return (T) controller.get();
    }

    /** Hands the finished screen's result back to the screen that opened it; the finished one is then destroyed. */
    protected void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        started.remove(finished).pause().stop().destroy();
        waitFor(() -> true);
    }

    /** The message dialog the action brings up. */
    protected static AlertDialog dialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A finger's touch and release on a view (at its top-left corner). */
    protected static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> true);
    }

    /** A finger's tap on a view, x pixels from its left edge, as the screen hands it to the window. */
    protected static void tapAt(View view, int x) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0] + x, y, 0));
        waitFor(() -> true);
    }

    /** A zigzag stroke across the top left of the pad, as a finger draws it. */
    protected static void drawStroke(SignatureView pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + (i % 3) * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 170, 40, 0));
    }

    /** Signs on the pad of the sign screen the given screen opened, saves, and returns to it. */
    protected void signOn(Activity from, int signatureImage) {
        tap(from.findViewById(signatureImage));
        Activity sign = opened(from, WelmerelSignActivity.class);
        drawStroke(sign.findViewById(R.id.signature_view));
        sign.findViewById(R.id.button_save).performClick();
        returnResult(from, sign);
    }

    /** The bitmap an image view shows, or null. */
    protected static Bitmap shown(Activity screen, int imageView) {
        ImageView image = screen.findViewById(imageView);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The stored signatures as "signatureKey=fileName", in their order. */
    protected static List<String> keys(JsonArray signatures) {
        List<String> keys = new ArrayList<>();
        signatures.forEach(s -> keys.add(s.getAsJsonObject().get("signatureKey").getAsString()
                + "=" + s.getAsJsonObject().get("fileName").getAsString()));
        return keys;
    }

    /** The text of a QR code in a picture, as a phone's QR reader reads it. */
    protected static String qrText(Bitmap picture) throws Exception {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
    }
}
