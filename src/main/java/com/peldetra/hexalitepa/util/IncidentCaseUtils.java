/*
 * Helpers around incident-case state. They reset the service and stored preferences, send two
 * status-posting broadcasts, and look up a case by id or by an active request status. The reset
 * marks the driver unavailable and clears the incident case at once. It then waits for the service
 * refresh callback before wiping stored login, provider, push, registration and truck data,
 * unbinding services and cancelling both alarms.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;
import android.content.Intent;

import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.services.ServiceAlarms;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;

import java.util.ArrayList;

public class IncidentCaseUtils {

    public static void resetServiceState(final Context context) {
        ServiceProxy.setStatus(DriverStatus.UNAVAILABLE);
        ServiceProxy.setIncidentCase(context, null);

        // Cleanup runs only inside onDone, so unbinding and alarm cancellation never come before
        // the refresh finishes; if onDone is never called, the stored data stays.
        ServiceProxy.refreshServiceWithCallback(context, new ServiceProxy.DoneCallback() {
            @Override
            public void onDone() {
                ServiceProxy.setProviderInfo(null);
                AppPreferences.saveLoginInfo(context, null);
                AppPreferences.saveProviderInfo(context, null);
                AppPreferences.saveJPushId(context, null);
                AppPreferences.setRegisterToServer(context, false);
                AppPreferences.setAssignedTruck(context, false);
                AppPreferences.saveTruckPlateSelected(context, null);

                ServiceProxy.unbindServices(context);
                ServiceAlarms.cancelProviderAlarm(context);
                ServiceAlarms.cancelNotificationAlarm(context);
            }
        });

    }

    /**
     * A non-null message goes out as the saveLockError extra; with null, the broadcast is sent
     * without that extra.
     */
    public static void sendPostStatusComplete(final Context context, final String message) {
        Intent intent = new Intent("com.peldetra.hexlaitepa.common.ACTION_POST_STATUS_COMPLETE");
        if (message != null) {
            intent.putExtra("saveLockError", message);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Scans the stored cases in order and returns the first non-null entry whose id matches.
     * Returns null when the stored list is null or nothing matches.
     */
    public static IncidentCaseVO findIncidentCaseById(final Context context, final int caseId) {
        ArrayList<IncidentCaseVO> cases = IncidentCaseHelper.getIncidentCases(context);
        if (cases != null) {
            for (int i = 0; i < cases.size(); i++) {
                if (cases.get(i) != null && cases.get(i).getCaseId() == caseId) {
                    return cases.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first case in list order whose status is one of the seven listed. For example, a
     * list holding a case with another status followed by a SERVICE_STARTED case returns the
     * second one. Returns null for a null list or when nothing matches.
     */
    public static IncidentCaseVO findActiveIncidentCase(IncidentCaseVOList incidentCaseList) {
        if (incidentCaseList == null) {
            return null;
        }
        else {
            IncidentCaseVO incidentCase = null;
            for (IncidentCaseVO ic : incidentCaseList) {
                switch (ic.getRequestStatus()) {
                    case ARRIVED_ON_SPOT:
                    case ARRIVED_AT_DELIVERY_POINT:
                    case LOADING_COMPLETED:
                    case REPAIR_COMPLETED:
                    case SERVICE_OVER:
                    case SERVICE_STARTED:
                    case DELIVERED:
                        incidentCase = ic;
                        break;
                }
                if (incidentCase != null) {
                    break;
                }
            }
            return incidentCase;
        }
    }

    public static void sendStartPostStatus(Context context) {
        context.sendBroadcast(new Intent("com.peldetra.hexlaitepa.common.ACTION_START_POST_STATUS"));
    }
}
