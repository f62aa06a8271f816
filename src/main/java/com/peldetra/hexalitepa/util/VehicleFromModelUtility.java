/*
 * Joins a vehicle's brand, model, series and color into one slash-separated description, from
 * either an `IncidentCaseVO` or a `CaseResponse`. Blank or missing parts are left out.
 * `appendPart` builds the string for both entry points, and each entry point then trims the final
 * slash.
 */
package com.peldetra.hexalitepa.util;

import android.util.Log;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public class VehicleFromModelUtility {

    private static final String TAG = "VehicleFromModelUtility";

    public static String vehicleDescriptionFromVo(IncidentCaseVO incidentCase) {
        String brand = "";
        String model = "";
        String serie = "";
        String color = "";

        StringBuilder vehicleWS = new StringBuilder();

        // Each field is read in its own try block, so a null vehicle or case leaves that part
        // empty and logs it, while the other parts are still read.
        try {
            brand = incidentCase.getVehicleVO().getBrand();
        }catch (NullPointerException e) {
            Log.e(TAG, "brand = null", e);
        }

        try {
            model = incidentCase.getVehicleVO().getModel();
        }catch (NullPointerException e) {
            Log.e(TAG, "model = null", e);
        }

        try {
            serie = incidentCase.getVehicleVO().getSerie();
        }catch (NullPointerException e) {
            Log.e(TAG, "serie = null", e);
        }

        try {
            color = incidentCase.getVehicleVO().getColor();
        }catch (NullPointerException e) {
            Log.e(TAG, "color = null", e);
        }

        appendPart(vehicleWS, brand);
        appendPart(vehicleWS, model);
        appendPart(vehicleWS, serie);
        appendPart(vehicleWS, color);

        // Each appended part ends with a slash, so the last character is removed. For example,
        // brand "Toyota", model null, serie "" and color "Red" build "Toyota/Red/", which is
        // returned as "Toyota/Red".
        if (vehicleWS.length() > 0)
            return vehicleWS.substring(0, vehicleWS.length() - 1); //remove trailing /
        else
            return String.valueOf(vehicleWS);
    }
    
    /**
     * Uses explicit null checks on the case, the vehicle and each attribute object, rather than
     * catching exceptions. Each part is that attribute's name.
     */
    public static String vehicleDescription(CaseResponse caseModel) {
        String brand = "";
        if (caseModel != null && caseModel.vehicle != null && caseModel.vehicle.getBrand() != null)
            brand = caseModel.vehicle.getBrand().getName();

        String model = "";
        if (caseModel != null && caseModel.vehicle != null && caseModel.vehicle.getModel() != null)
            model = caseModel.vehicle.getModel().getName();

        String serie = "";
        if (caseModel != null && caseModel.vehicle != null && caseModel.vehicle.getSerie() != null)
            serie = caseModel.vehicle.getSerie().getName();

        String color = "";
        if (caseModel != null && caseModel.vehicle != null && caseModel.vehicle.getColor() != null)
            color = caseModel.vehicle.getColor().getName();

        StringBuilder vehicleWS = new StringBuilder();
        appendPart(vehicleWS, brand);
        appendPart(vehicleWS, model);
        appendPart(vehicleWS, serie);
        appendPart(vehicleWS, color);

        // When every part is blank, the builder stays empty and an empty string is returned.
        if (vehicleWS.length() > 0)
            return vehicleWS.substring(0, vehicleWS.length() - 1); //remove trailing /
        else
            return String.valueOf(vehicleWS);

    }

    /**
     * Skips null parts and parts that are only whitespace; any other part is appended unchanged
     * with a following slash. Returns the same builder it was given.
     */
    public static StringBuilder appendPart(StringBuilder vehicleWS, String part) {
        if (part != null && part.trim().length() > 0) {
            vehicleWS.append(part);
            vehicleWS.append("/");
        }
        return vehicleWS;
    }
}
