/*
 * Supplies the Android Context used to load localized string resources.
 */
package com.peldetra.hexalitepa.ui.mediaUpload;

import android.content.Context;

public interface MediaUploadView {

    Context getContext();
}
