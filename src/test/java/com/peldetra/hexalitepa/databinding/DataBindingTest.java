/*
 * Checks the generated data-binding layer against every layout the generated mapper knows and
 * against two list adapters. The first test inflates each mapped layout through DataBindingUtil
 * into a themed parent. It then uses reflection to collect every final, non-static view or
 * included-binding field left null, and does the same for the service-centre activity's content
 * binding. An empty list of misses is the pass condition. The second test signs in, fetches case
 * categories through the REST factory, and renders rows from the case-list and monitor adapters to
 * check their bound text and visibility.
 */
package com.peldetra.hexalitepa.databinding;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.DataBinderMapperImpl;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.centerservice.alerts.CaseExpandableAdapter;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListAdapter;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;
import com.peldetra.hexalitepa.util.AppPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The data-binding layer as the screens use it: layouts inflated through DataBindingUtil and
 * variables shown in views (the login form's fields and home's click handler: LoginActivityTest,
 * HomeTest).
 */
public class DataBindingTest extends AppTestBase {

    /**
     * A themed inflater is built on each call, so views that resolve theme attributes inflate as
     * they would inside an AppTheme activity.
     */
    private LayoutInflater inflater() {
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
    }

    /**
     * The parent only supplies layout params: every inflate call passes attachToRoot false, so no
     * view is ever added to it.
     */
    private ViewGroup parent() {
        return new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
    }

    @Test
    public void everyMappedLayoutInflatesWithEveryViewFieldSet() throws Exception {
        // The mapper's static table is keyed by layout resource id. Reading it reflectively makes
        // the loop cover every mapped layout without listing them here.
        SparseIntArray layouts = ReflectionHelpers.getStaticField(DataBinderMapperImpl.class, "INTERNAL_LAYOUT_ID_LOOKUP");
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < layouts.size(); i++) {
            // The id is turned into the layout's entry name, so a failure names the layout file
            // rather than a number.
            String name = app.getResources().getResourceEntryName(layouts.keyAt(i));
            // If inflate returns no binding, addUnsetViewFields records the layout name alone.
            addUnsetViewFields(name, DataBindingUtil.inflate(inflater(), layouts.keyAt(i), parent(), false), missing);
        }
        // a screen that sets its content through DataBindingUtil.setContentView (the service centre)
        signIn("driver1");
        // setup() drives the activity through create, start and resume, so its setContentView has
        // already run.
        CenterServiceActivity centre = Robolectric.buildActivity(CenterServiceActivity.class).setup().get();
        // The first child of android.R.id.content is the root that setContentView attached, and
        // getBinding looks up the binding bound to that root.
        View content = ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        addUnsetViewFields("activity_center_service (setContentView)", DataBindingUtil.getBinding(content), missing);

        // Pins the count, so a layout added to or dropped from the mapper is noticed even when
        // every binding passes.
        assertEquals(40, layouts.size());
        // Comparing with an empty list, rather than asserting isEmpty, makes a failure print every
        // missing entry.
        assertEquals(new ArrayList<String>(), missing);
    }

    /** Adds the binding's view and included-binding fields that are null, or the layout if there is no binding. */
    private static void addUnsetViewFields(String layout, ViewDataBinding binding, List<String> missing) throws Exception {
        if (binding == null) {
            missing.add(layout);
            return;
        }
        // Walks from the concrete generated class up to, but not into, ViewDataBinding. Fields
        // declared on both the layout binding class and its subclass are checked, while the base
        // class's own fields are skipped.
        for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Included layouts appear as fields of a binding type, so they are checked the
                // same way as views.
                boolean view = View.class.isAssignableFrom(f.getType()) || ViewDataBinding.class.isAssignableFrom(f.getType());
                // Only final instance fields are treated as bound views. Static fields and
                // non-final fields are skipped.
                if (view && Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    // Access is forced before reading, so fields of any visibility can be read.
                    f.setAccessible(true);
                    if (f.get(binding) == null) {
                        // Each miss is recorded as "layout: DeclaringClass.field", which keeps the
                        // same field name apart in different layouts.
                        missing.add(layout + ": " + c.getSimpleName() + "." + f.getName());
                    }
                }
            }
        }
    }

    @Test
    public void rowsShowTheirVariables() throws Exception {
        // the driver's case list row shows the case number of the case it is given
        signIn("driver1");
        // The case list is requested for the signed-in driver's display name, as stored by signIn.
        List<CaseCategory> categories = RestServiceFactory.create2(CaseListService.class)
                .getCases(AppPreferences.getLoginDisplayName(app)).execute().body().getData();
        CaseListAdapter cases = new CaseListAdapter(categories, null);
        // The category code at index 2 is asserted first, so a change in the server's order fails
        // here rather than at the row's text.
        int onProcess = 2;
        assertEquals("ON_PROCESS", categories.get(onProcess).getCategoryCode());
        // With a null convertView the adapter inflates a new row for child 0 of group 2. The row's
        // tag is cast to its binding.
        CaseInfoBinding row = (CaseInfoBinding) cases.getChildView(onProcess, 0, false, null, parent()).getTag();
        // Bindings normally apply their variables later. executePendingBindings applies them now,
        // so the text can be read at once.
        row.executePendingBindings();
        assertEquals("EXT2-1001", row.txtExternalCaseNo.getText().toString());

        // the monitor card shows the schedule row only for a case that has a schedule time
        ServiceCategory group = RestServiceFactory.parseBody(ServiceCategory.class, json(
                "{\"cases\": [{\"caseId\": \"3001\", \"alert\": false, \"exCaseNumber2\": \"EXT2-3001\"},"
                        + " {\"caseId\": \"3002\", \"alert\": false, \"scheduleTime\": \"2026-12-16 14:00:00\"}]}"));
        // With a one-group list, group 0's children 0 and 1 are the two cases in their JSON order.
        // Only the second case has a scheduleTime.
        List<ServiceCategory> groups = new ArrayList<>();
        groups.add(group);
        CaseExpandableAdapter monitor = new CaseExpandableAdapter(groups, null);
        CaseMonitorItemBinding plain = (CaseMonitorItemBinding) monitor.getChildView(0, 0, false, null, parent()).getTag();
        CaseMonitorItemBinding scheduled = (CaseMonitorItemBinding) monitor.getChildView(0, 1, false, null, parent()).getTag();
        plain.executePendingBindings();
        scheduled.executePendingBindings();
        assertEquals("EXT2-3001", plain.tvExcaseNo.getText().toString());
        // The check reads the visibility of the value view's parent container, the schedule row,
        // not the text view itself.
        assertEquals(View.GONE, ((View) plain.tvScheduledTimeValue.getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) scheduled.tvScheduledTimeValue.getParent()).getVisibility());
    }

    /**
     * Wraps the text as a JSON response body, so parseBody deserialises it the way it would a
     * network reply.
     */
    private static ResponseBody json(String text) {
        return ResponseBody.create(MediaType.get("application/json"), text);
    }
}
