package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.fault.FaultActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The driver on the spot picks the fault found from the fault tree of the active case's type. */
public class FaultPickerTest extends CaseScreenTestBase {

    private static List<Button> rows(FaultActivity screen) {
        ListView list = screen.findViewById(R.id.lv_fault_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<Button> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).findViewById(R.id.btn_service_item));
        }
        return rows;
    }

    private static String names(List<Button> rows) {
        List<String> names = new ArrayList<>();
        for (Button row : rows) {
            names.add(row.getText().toString());
        }
        return String.join("|", names);
    }

    @Test
    public void walksTheFaultTreeAndRecordsTheChosenFault() throws Exception {
        signIn("stepdriver1");
        AppPreferences.saveProviderInfo(app, new ProviderProfileVO());
        AppPreferences.setAssignedTruck(app, true);
        fetchCase(1103);

        FaultActivity screen = Robolectric.buildActivity(FaultActivity.class).setup().get();
        waitFor(() -> rows(screen).size() == 2);
        assertEquals("Battery|Tyre", names(rows(screen)));

        rows(screen).get(0).performClick();
        waitFor(() -> "Jump start|Battery replaced".equals(names(rows(screen))));
        assertEquals("Battery", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());

        rows(screen).get(0).performClick();
        Intent next = nextStarted(screen);
        assertEquals(CaseInformationActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(ServiceStatus.Repair.getCode(), next.getIntExtra("caseStatus", -1));
        assertTrue(screen.isFinishing());
        assertEquals(12, serverCase(1103).get("providerFaultTypeId").getAsInt());
        assertEquals("Jump start", IncidentCaseHelper.getIncidentCases(app).get(0).getProviderFaultTypeActualName());
        assertEquals("RSA", server.last("GET", "driver/getFaultTypes").query.get("serviceType"));
    }
}
