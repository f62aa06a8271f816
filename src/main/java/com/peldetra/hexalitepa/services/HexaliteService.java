package com.peldetra.hexalitepa.services;

import android.app.Service;

/**
 * Common base of the app's long-running services (ProviderLocationService,
 * FetchRouteUpdateMonitoringService); they use only what android.app.Service gives.
 */
public abstract class HexaliteService extends Service {
}
