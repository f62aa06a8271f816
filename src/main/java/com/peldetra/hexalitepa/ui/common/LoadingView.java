/*
 * Callbacks a view exposes so that long-running work can show and hide its loading indicator.
 */
package com.peldetra.hexalitepa.ui.common;

public interface LoadingView {
    public void showLoading();
    public void hideLoading();
}
