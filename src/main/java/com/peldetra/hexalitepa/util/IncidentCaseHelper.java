/*
 * Wraps the single incident case that AppPreferences stores in class-synchronized methods, so
 * clear, read and save calls made through this class never interleave.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;

import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;

import java.io.IOException;

/**
 * Helpers to manage the current incident case.
 */
public class IncidentCaseHelper {

    /**
     * Clear the current incident case.
     */
    public static synchronized void clearIncidentCase(Context context){

        AppPreferences.clearIncidentCase(context, "");
    }

    public static synchronized IncidentCaseVOList getIncidentCases(Context context) {

        // The result has one element when a stored case parses, and is empty otherwise.
        IncidentCaseVOList incidentCaseVOS = new IncidentCaseVOList();

        IncidentCaseVO incidentCaseVO = AppPreferences.getIncidentCase(context);
        if(incidentCaseVO!=null){
            incidentCaseVOS.add(incidentCaseVO);
        }

        return incidentCaseVOS;
    }


    public static synchronized IncidentCaseVO saveIncidentCase(Context context, IncidentCaseVO caseVO)
            throws IOException {

        // Storage errors are logged inside AppPreferences and not thrown; the same caseVO object
        // is returned.
        AppPreferences.saveIncidentCase(context, caseVO);
        return caseVO;
    }
}
