/*
 * Holds one shared instance that drives a custom action bar view. Callers pass the bar view and a
 * listener to bind, then call setTitle or setBackButtonVisible, which look up child views by id in
 * the bound view. Before bind, or when an id is missing from the bar, the lookup returns null and
 * these calls do nothing.
 */
package com.peldetra.hexalitepa.view.actionbar;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;

public class ActionBarManager {

    /**
     * Created lazily inside the class-locked getInstance.
     */
    private static ActionBarManager instance;

    private Context context;
    private View viewActionBar;

    private ActionBarListener onCustomerViewActionBarEventListener;

    private ActionBarManager(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is stored; contexts passed later are ignored.
     */
    public static synchronized ActionBarManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActionBarManager(context);
        }
        return instance;
    }

    public View findView(int id) {
        if (viewActionBar != null) {
            return viewActionBar.findViewById(id);
        }

        return null;
    }

    /**
     * Calling bind again replaces the bar view and the listener. The click handler captures the
     * listener passed to this call, not the field.
     */
    public void bind(View viewActionBar, ActionBarListener listener) {
        this.viewActionBar = viewActionBar;
        this.onCustomerViewActionBarEventListener = listener;

        ImageButton btnBack = (ImageButton) findView(R.id.imgActionBarLeft);

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener is allowed; the click then has no effect.
                    if (listener != null) {
                        listener.onBackClicked();
                    }
                }
            });
        }
    }

    public void setBackButtonVisible(boolean visible) {

        ImageButton btnBack = (ImageButton) findView(R.id.imgActionBarLeft);

        if (btnBack != null) {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setTitle(String title){

        TextView viewTitle = (TextView) findView(R.id.labelActionBarTitle);

        if (viewTitle != null) {
            viewTitle.setText(title);
        }


    }

    public interface ActionBarListener {
        void onBackClicked();
    }

}
