package com.peldetra.hexalitepa.ui.centerservice;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The service centre as a signed-in user opens it (the home icon starts it without extras; see
 * CenterServiceActivityTest for that hop), with helpers to read its tabs and expandable lists.
 */
public abstract class ServiceCentreTestBase extends AppTestBase {

    protected CenterServiceActivity centre;

    protected CenterServiceActivity openCentre(String username) throws Exception {
        signIn(username);
        centre = Robolectric.buildActivity(CenterServiceActivity.class).setup().get();
        return centre;
    }

    /** The tab titles, joined with "|". */
    protected static String tabs(CenterServiceActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : "|").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    /** Shows the tab at the position, as a tap on it does. */
    protected void showTab(int position) {
        ((TabLayout) centre.findViewById(R.id.tabs)).getTabAt(position).select();
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Lays the list out so that its rows exist, bound, and returns it. */
    protected static ExpandableListView laidOut(ExpandableListView list) {
        // from its top, as a user scrolls to a row (an opened group scrolls the list to its rows)
        list.smoothScrollBy(0, 0);
        list.setSelection(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // a row's data binding would otherwise run on the next frame
            ViewDataBinding binding = DataBindingUtil.getBinding(list.getChildAt(i));
            if (binding != null) {
                binding.executePendingBindings();
            }
        }
        return list;
    }

    /** The rows of the list (groups and children) as their texts, one row a line. */
    protected static String rows(ExpandableListView list) {
        laidOut(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(text(list.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** The row showing the text, laid out. */
    protected static View row(ExpandableListView list, String shown) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(shown)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + shown + " in\n" + rows(list));
    }

    /** The latest dialog shown, waiting for one. */
    protected static Dialog latestDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
