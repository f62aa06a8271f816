/*
 * Text helpers: converting HTML to Spanned across API levels, underlining a whole string, and a
 * blank check that ignores surrounding whitespace.
 */
package com.peldetra.hexalitepa.util;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class TextFormatUtils {

    public static Spanned fromHtmlCompat(String html) {
        Spanned
                reasonSpanned = null;
        // API 24 and later take the flagged overload; legacy mode keeps the older one-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            reasonSpanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            reasonSpanned = Html.fromHtml(html);
        }
        return reasonSpanned;
    }

    public static SpannableString underline(String text) {
        SpannableString spanString = new SpannableString(text);
        if(text != null)
            spanString.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Because of trim, "  " counts as blank, unlike with StringUtils.isNullOrEmpty.
     */
    public static boolean isBlank(String text)
    {
        if(text != null && text.trim().length() > 0)
            return false;
        return true;
    }
}
