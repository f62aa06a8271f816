/*
 * The single call DebugPresenter makes on its screen when a request ends: hide the progress
 * indicator.
 */
package com.peldetra.hexalitepa.ui.qadebug;

public interface DebugView {
    void hideProgress();

}
