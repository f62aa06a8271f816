/*
 * Static pass-throughs that send caught exceptions to App Center Crashes, and named events,
 * optionally with string key/value properties, to App Center Analytics.
 */
package com.peldetra.hexalitepa.util;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Map;

public class AnalyticsTracker {

    public static void trackError(Throwable throwable) {
        Crashes.trackError(throwable);
    }

    public static void trackEvent(String event) {
        Analytics.trackEvent(event);
    }

    public static void trackEventWithProperties(String event, Map<String,String> propertiesMap) {
        Analytics.trackEvent(event, propertiesMap);
    }

}
