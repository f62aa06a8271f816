/*
 * Checks the driver's case list, the first page of a driver's service centre. openCaseList waits
 * for a non-empty adapter. The tests then check several things: the category rows, which groups
 * are expanded, the in-progress state kept in AppPreferences, and the driver status. They change
 * the server's records and reload through the swipe layout's listener, and they cover an
 * unfileable case and a stopped server. The click tests check how taps route by status, including
 * routes changed by photo uploads stored in Realm before opening, and the two routes of the media
 * upload button.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.centerservice.ServiceCentreTestBase;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The driver's case list, the first tab of a driver's service centre (listdriver1: cases 1201-1204). */
public class CasesFragmentTest extends ServiceCentreTestBase {

    /**
     * For a driver, CasesFragment is among the centre's pages, so page finds it without a tab
     * switch.
     */
    private ExpandableListView openCaseList(String username) throws Exception {
        openCentre(username);
        ExpandableListView list = page(CasesFragment.class).getView().findViewById(R.id.listData);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** A pull on the list, as the user's gesture ends. */
    private void pullToRefresh(ExpandableListView list) {
        SwipeRefreshLayout swipe = page(CasesFragment.class).getView().findViewById(R.id.swipeRefresh);
        // Reads the layout's private mListener by reflection and calls onRefresh, as the end of a
        // pull gesture does, without simulating touches. The call depends on that field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits until the layout no longer reports refreshing, before the rows are read again.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void listShowsCategoriesWithTheirCasesAndStoresTheCaseInProgress() throws Exception {
        ExpandableListView list = openCaseList("listdriver1");

        String rows = rows(list);
        // The pending group's single case row directly follows its header, which shows that the
        // group is open.
        assertTrue(rows, rows.contains("NEW REQUEST|0|\nPENDING TO START|1|\nCase no.|EXT2-1202|"));
        assertTrue(rows, rows.contains("ON PROCESS|1|\nCase no.|EXT2-1201|"));
        // The groups are ordered as the empty list shows them, so index 2 is ON PROCESS and index
        // 0 is NEW REQUEST.
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
        assertTrue(AppPreferences.hasInProgress(app));
        assertTrue(AppPreferences.hasInPending(app));
        // The stored incident case is the on-process case 1201, not the pending case 1202.
        assertEquals(1201, AppPreferences.getIncidentCase(app).getCaseId());
        assertEquals(DriverStatus.ON_CASE, ProviderLocationService.getDriverStatus());

        // the customer cancels the pending case; a pull shows it moved
        server.find("cases", "caseId", "1202").addProperty("caseCategory", "CANCELLED");
        // The pull reloads from the server after the record changes, and the rows below are read
        // again.
        pullToRefresh(list);

        rows = rows(list);
        assertTrue(rows, rows.contains("PENDING TO START|0|"));
        assertTrue(rows, rows.contains("CANCELLED|1|\nCase no.|EXT2-1202|"));
        // Once the pending case has moved to CANCELLED, the pending flag is cleared.
        assertFalse(AppPreferences.hasInPending(app));
    }

    @Test
    public void emptyListShowsEveryCategoryEmpty() throws Exception {
        ExpandableListView list = openCaseList("emptydriver1");

        // All six categories are listed, each with 0, even when the driver has no cases.
        assertEquals("NEW REQUEST|0|\nPENDING TO START|0|\nON PROCESS|0|\nCOMPLETED PENDING MEDIA UPLOAD|0|\n"
                + "CANCELLED PENDING MEDIA UPLOAD|0|\nCANCELLED|0|\n", rows(list));
        assertFalse(AppPreferences.hasInProgress(app));
        // An empty list stores no incident cases.
        assertEquals(0, IncidentCaseHelper.getIncidentCases(app).size());
    }

    @Test
    public void serverErrorShowsTheServerBusyMessage() throws Exception {
        // a case the server cannot file breaks its list
        server.find("cases", "caseId", "1201").remove("caseCategory");
        // The record is broken before the first load, so the opening load itself fails. The
        // failure starts HexaliteAlertDialogActivity, whose message extra is read under its fully
        // qualified key.
        openCentre("listdriver1");

        Intent alert = nextStarted(centre);
        assertEquals(HexaliteAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(app.getString(R.string.msg_server_busy), alert.getCharSequenceExtra(
                "com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_MESSAGE").toString());
    }

    @Test
    public void unreachableServerShowsTheGenericError() throws Exception {
        ExpandableListView list = openCaseList("listdriver1");
        // The server is stopped after the first load succeeded, so the list exists and only the
        // reload fails.
        server.stop();

        pullToRefresh(list);

        // The whole dialog window's text is searched, so the check does not depend on which view
        // shows the message.
        assertTrue(text(latestDialog().getWindow().getDecorView()).contains(app.getString(R.string.generic_error_message)));
    }

    @Test
    public void openingACaseRoutesByItsStatus() throws Exception {
        ExpandableListView list = openCaseList("listdriver1");

        // accepted, not started: its case information
        row(list, "EXT2-1202").performClick();
        // A pending-to-start case starts the case information screen with a serialized
        // CaseInformation. It also makes 1202 the stored incident case, replacing 1201.
        Intent info = nextStarted(centre);
        assertEquals(CaseInformationActivityNew.class.getName(), info.getComponent().getClassName());
        assertEquals(ServiceStatus.PendingToStart.getCode(), info.getIntExtra("caseStatus", -1));
        assertEquals(1202, ((CaseInformation) info.getSerializableExtra("KEY_VIEW_MODEL")).getCaseId());
        assertEquals(1202, AppPreferences.getIncidentCase(app).getCaseId());

        // arrived on the spot, no photos stored yet: the photo step of that milestone
        row(list, "EXT2-1201").performClick();
        // Case 1201 has arrived on the spot with no stored upload, so the tap opens the
        // ArrivedOnSpot photo step rather than the information screen.
        Intent photos = nextStarted(centre);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(CaseStatus.ArrivedOnSpot.getType(), photos.getIntExtra("photoType", -1));
        assertEquals(1201, photos.getIntExtra("caseId", 0));
    }

    /** Photos of the case's step as an earlier photo step keeps them for upload. */
    private static void storeUpload(String caseId, RequestStatus step) {
        // Writes inside one transaction on the default Realm. The group's primary key is the case
        // id, "-", then the step's string form.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PictureGroup group = realm.createObject(PictureGroup.class, caseId + "-" + step);
        group.realmSet$requestStatus(step.getRequestStatus());
        // CaseUpload is keyed by the case id alone. A second call for the same case would hit
        // Realm's primary key constraint and throw.
        CaseUpload upload = realm.createObject(CaseUpload.class, caseId);
        RealmList<PictureGroup> groups = new RealmList<>();
        groups.add(group);
        upload.realmSet$groups(groups);
        realm.commitTransaction();
    }

    @Test
    public void storedUploadOfTheStepMovesTheCaseOn() throws Exception {
        // Both uploads are stored before the list opens, so the routing on tap sees them.
        storeUpload("1201", RequestStatus.ARRIVED_ON_SPOT);
        storeUpload("1202", RequestStatus.ACCEPTED_BY_DRIVER);
        ExpandableListView list = openCaseList("listdriver1");

        // on the spot, its photos kept: the repair
        row(list, "EXT2-1201").performClick();
        Intent info = nextStarted(centre);
        assertEquals(CaseInformationActivityNew.class.getName(), info.getComponent().getClassName());
        // Arrived on the spot with its photos kept, the case moves on to Repair. The pending case
        // below moves on to InProgress.
        assertEquals(ServiceStatus.Repair.getCode(), info.getIntExtra("caseStatus", -1));

        // pending to start, its photos kept: in progress
        row(list, "EXT2-1202").performClick();
        assertEquals(ServiceStatus.InProgress.getCode(), nextStarted(centre).getIntExtra("caseStatus", -1));
    }

    @Test
    public void pendingUploadOpensTheUploadOrTheCancellationPhotos() throws Exception {
        ExpandableListView list = openCaseList("listdriver1");

        // cancelled by the assistance company without its images: the cancellation photo step
        row(list, "EXT2-1203").findViewById(R.id.btn_media_upload).performClick();
        // The cancellation photo step also receives the external case number as a string extra.
        Intent cancellation = nextStarted(centre);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), cancellation.getComponent().getClassName());
        assertEquals(CaseStatus.CanceledStatus.getType(), cancellation.getIntExtra("photoType", -1));
        assertEquals(1203, cancellation.getIntExtra("caseId", 0));
        assertEquals("EXT2-1203", cancellation.getStringExtra("externalCaseNumber2"));

        // completed, its upload failed before: retried on the upload screen
        assertTrue(text(row(list, "EXT2-1204")).contains(app.getString(R.string.button_title_retry_upload)));
        // The row already shows the retry label. Its button opens UploadPhotoActivity with the
        // case as a parcelable IncidentCaseVO.
        row(list, "EXT2-1204").findViewById(R.id.btn_media_upload).performClick();
        Intent upload = nextStarted(centre);
        assertEquals(UploadPhotoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(1204, ((IncidentCaseVO) upload.getParcelableExtra("incidentCaseVO")).getCaseId());
    }
}
