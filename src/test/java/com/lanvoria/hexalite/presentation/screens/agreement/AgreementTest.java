/*
 * Drives the agreement page from both WELMEREL signature screens and checks what each opening
 * returns. The customer test opens the page twice from one checkbox: backing out must leave the
 * box unchecked, while accepting must return RESULT_OK with the agreement extra set to true, after
 * which the box is checked. Each opening goes through the base class's opened and returnResult, so
 * the page starts from the intent the signature screen recorded and its result is handed back by
 * hand. The repair-shop test only checks that the second screen gets its own title, page address
 * and acceptance text.
 */
package com.lanvoria.hexalite.presentation.screens.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.signature.breakdown.WelmerelBdSignatureActivity;
import com.lanvoria.hexalite.presentation.screens.signature.rd.WelmerelRdSignatureActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;

import java.util.Map;

import org.junit.Test;

/**
 * The agreement page, opened by touching the agreement box of the breakdown or repair-shop
 * signatures. The app is built for the SIT environment (assets/hexalite.properties).
 */
public class AgreementTest extends WelmerelTestBase {

    /** A link on the page, as the web view hands it to its client. */
    private static WebResourceRequest link(String url) {
        // Every method of the interface is answered as for a user's tap on a main-frame GET link
        // with no headers and no redirect, so the URL is the only part that varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void customerAgreementIsReadAndKept() throws Exception {
        // Case 5003 is reached as the breakdown tests reach it: the device is fixed near the spot
        // and one gallery photo is picked before the step's button is tapped.
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5003);
        tap(welmerelButton(screen));
        WelmerelBdSignatureActivity signatures = opened(screen, WelmerelBdSignatureActivity.class);
        CheckBox agreed = signatures.findViewById(R.id.check_box_customer_agreement);

        // Back leaves the box as it was
        touch(agreed);
        // touch sends a raw down and up at (5,5), not performClick, and the box must still be
        // unchecked afterwards: the touch only opens the page, and the check comes later from the
        // page's result.
        assertFalse(agreed.isChecked());
        WelmerelAgreementActivity page = opened(signatures, WelmerelAgreementActivity.class);
        page.findViewById(R.id.button_back).performClick();
        // Back must report RESULT_CANCELED, and once that result is handed back the box keeps its
        // earlier state.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        returnResult(signatures, page);
        assertFalse(agreed.isChecked());

        touch(agreed);
        page = opened(signatures, WelmerelAgreementActivity.class);
        assertEquals(app.getString(R.string.customer_agreement_screen_title), page.getTitle().toString());
        WebView web = page.findViewById(R.id.webview_costumer_agreement);
        assertEquals("https://portal-pre.rescue.example/customer-agreement", shadowOf(web).getLastLoadedUrl());
        // the page's links lead nowhere
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://elsewhere.example/")));
        // Keep starts disabled, and only the page's own acceptance checkbox enables it.
        assertFalse(page.findViewById(R.id.button_keep).isEnabled());
        page.findViewById(R.id.check_box_accept_customer_agreement).performClick();
        assertTrue(page.findViewById(R.id.button_keep).isEnabled());
        page.findViewById(R.id.button_keep).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The extra is read with false as its default, so a result without it fails here just as a
        // false value would.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra(WelmerelAgreementActivity.EXTRA_AGREEMENT_CHECK_RESULT, false));
        returnResult(signatures, page);
        // The box only becomes checked after returnResult has delivered the page's result and
        // destroyed the page.
        assertTrue(agreed.isChecked());
    }

    @Test
    public void repairShopAgreementHasItsOwnPageAndText() throws Exception {
        signIn("welmerel1");
        // caseScreen is called directly, so this case gets no fixed location and no photo before
        // its button is tapped.
        CaseCategoryPhotoActivity screen = caseScreen(5002, CaseStatus.ArrivedAtDeliveryPointStatus);
        tap(welmerelButton(screen));
        WelmerelRdSignatureActivity repair = opened(screen, WelmerelRdSignatureActivity.class);
        touch(repair.findViewById(R.id.check_box_repair_shop_agreement));
        WelmerelAgreementActivity page = opened(repair, WelmerelAgreementActivity.class);

        // The page uses the same activity and view ids as the customer one; only the title, the
        // loaded address and the checkbox text take the repair-shop variants.
        assertEquals(app.getString(R.string.customer_agreement_screen_title_for_rd), page.getTitle().toString());
        assertEquals("https://portal-pre.rescue.example/repairshop-agreement",
                shadowOf((WebView) page.findViewById(R.id.webview_costumer_agreement)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.text_accepted_customer_agreement_for_rd),
                ((TextView) page.findViewById(R.id.check_box_accept_customer_agreement)).getText().toString());
    }
}
