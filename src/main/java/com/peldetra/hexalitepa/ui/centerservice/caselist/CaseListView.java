/*
 * Callbacks the presenter uses to drive the case list screen.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import android.content.Context;

public interface CaseListView {
    void selectTab(int tabIndex);
    void showError();
    void hideRefresh();
    void showRefresh();
    void expandCategories();
    Context getContext();
}
