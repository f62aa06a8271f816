/*
 * Decides whether the stored login session has expired at a given time. A missing session counts
 * as expired, and any exception while reading it counts as not expired.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;

import com.peldetra.hexalitepa.vo.LoginSession;

import java.util.Date;

public class DateCheckUtils {
    public static boolean isRecordOutdated(Context ctx, Date currTime) {
        try {

            LoginSession info = AppPreferences.getLoginInfo(ctx);
            if (info != null) {
                Date expireInDate = info.getExpireInDate();
                int compare = expireInDate.compareTo(currTime);
                return compare <= 0;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
