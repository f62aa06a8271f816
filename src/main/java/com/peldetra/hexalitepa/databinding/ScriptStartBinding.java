/*
 * Declares the views of a screen with start and refusal sections, a speaking-script panel, a
 * progress bar and scrollable text content, each held as a final public field assigned once in the
 * constructor. The class binds no data itself: a concrete subclass finds the views in its inflated
 * layout and passes them up, and callers then reach the views through these fields.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ScriptStartBinding extends ViewDataBinding {

    // views
    public final AppCompatButton btnContinue;
    public final AppCompatImageButton btnOpenSpeakingScript;
    public final AppCompatButton btnRefuse;
    public final AppCompatButton btnStart;
    public final LinearLayout llRefusal;
    public final LinearLayout llSpeakingScript;
    public final LinearLayout llStart;
    public final ProgressBar progress;
    public final AppCompatTextView tvSpeakingScriptContent;
    public final AppCompatTextView tvTitle;
    public final AppCompatTextView tvTitleSpeakingScript;
    public final ScrollView viewSpeakingScriptContent;

    /**
     * Parameters follow alphabetical field order, not their order in the layout, so a subclass
     * must pass views in exactly this order; swapping two views of the same type, such as two
     * AppCompatButtons, still compiles but binds the wrong view.
     */
    protected ScriptStartBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton btnContinue
            , AppCompatImageButton btnOpenSpeakingScript
            , AppCompatButton btnRefuse
            , AppCompatButton btnStart
            , LinearLayout llRefusal
            , LinearLayout llSpeakingScript
            , LinearLayout llStart
            , ProgressBar progress
            , AppCompatTextView tvSpeakingScriptContent
            , AppCompatTextView tvTitle
            , AppCompatTextView tvTitleSpeakingScript
            , ScrollView viewSpeakingScriptContent
        ) {
        // _localFieldCount goes straight to ViewDataBinding, and the final view fields can't be
        // replaced after construction.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnContinue = btnContinue;
        this.btnOpenSpeakingScript = btnOpenSpeakingScript;
        this.btnRefuse = btnRefuse;
        this.btnStart = btnStart;
        this.llRefusal = llRefusal;
        this.llSpeakingScript = llSpeakingScript;
        this.llStart = llStart;
        this.progress = progress;
        this.tvSpeakingScriptContent = tvSpeakingScriptContent;
        this.tvTitle = tvTitle;
        this.tvTitleSpeakingScript = tvTitleSpeakingScript;
        this.viewSpeakingScriptContent = viewSpeakingScriptContent;
    }
}
