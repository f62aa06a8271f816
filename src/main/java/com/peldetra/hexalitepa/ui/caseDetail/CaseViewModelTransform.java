/*
 * Turns a case into the CaseInformation view model shown on the case detail screen; the case can
 * be a server CaseResponse or a stored IncidentCaseVO. It can also convert a CaseResponse into an
 * IncidentCaseVO. Each source has its own private helpers that format the ETA, gear type,
 * requester name and service type label. The two public view-model builders call those helpers,
 * then copy vehicle, fault, repair shop and breakdown fields, skipping any nested object that is
 * null. All methods are static and keep no state.
 */
package com.peldetra.hexalitepa.ui.caseDetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.VehicleFromModelUtility;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceType;
import com.peldetra.hexalitepa.vo.VehicleVO;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseViewModelTransform {

    private static final String TAG = "CaseViewModelTranform";

    /**
     * Maps a service type id to its localized label, ignoring case; an unknown id is returned
     * unchanged.
     */
    private static String getServiceTypeName(Context context, String serviceType) {

        if (ServiceType.TOWING.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return context.getString(R.string.label_common_service_towing);

        } else if (ServiceType.RSA.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return context.getString(R.string.label_common_service_rsa);

        } else if (ServiceType.SPECIAL_ASSISTANCE.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return context.getString(R.string.label_common_service_special);
        }

        return serviceType;
    }


    /**
     * Uses the same matching as getServiceTypeName but yields a string resource id. An unknown id
     * falls back to the RSA label rather than to the raw value.
     */
    private static int getServiceTypeResId(String serviceType) {

        if (ServiceType.TOWING.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return R.string.label_common_service_towing;

        } else if (ServiceType.RSA.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return R.string.label_common_service_rsa;

        } else if (ServiceType.SPECIAL_ASSISTANCE.getServiceTypeId().equalsIgnoreCase(serviceType)) {
            return R.string.label_common_service_special;
        }

        return R.string.label_common_service_rsa;
    }

    /**
     * Formats an hours:minutes ETA, showing hours and minutes only when nonzero and dropping a
     * leading zero from the minutes. For example, "1:05" gives "1 <hour> 5 <minute>", and "0:30"
     * gives "30 <minute>".
     */
    private static String getEtaText(Context context, CaseResponse caseResponse) {
        String etaText = "";
        if (!TextUtils.isEmpty(caseResponse.etaExpectedByGeo)) {
            String[] eta = caseResponse.etaExpectedByGeo.split(":");
            // A value without a colon yields hours only.
            for (int i = 0; i < eta.length; i++) {
                if (i == 0 && Integer.parseInt(eta[i]) != 0) {
                    etaText = eta[i] + " " + context.getString(R.string.label_common_hour) + " ";
                }
                if (i == 1 && Integer.parseInt(eta[i]) != 0) {
                    String minute = eta[i];
                    if (minute.startsWith("0")) {
                        minute = minute.replace("0", "");
                    }
                    etaText = String.format("%s%s %s", etaText, minute, context.getString(R.string.label_common_minute));
                }

            }
        }

        // An empty, absent or all-zero ETA falls back to "0<hour> 0<minute>", with no space
        // between each number and its label.
        if (TextUtils.isEmpty(etaText)) {
            etaText = "0" +
                    context.getString(R.string.label_common_hour) + " 0" +
                    context.getString(R.string.label_common_minute);
        }
        return etaText;
    }


    /**
     * Same formatting as getEtaText, applied to the stored case's ETA string.
     */
    private static String getEtaTextFromVo(Context context, IncidentCaseVO caseResponseVO) {
        String etaText = "";
        if (!TextUtils.isEmpty(caseResponseVO.getEtaExpectedByGeo())) {
            String[] eta = caseResponseVO.getEtaExpectedByGeo().split(":");
            for (int i = 0; i < eta.length; i++) {
                if (i == 0 && Integer.parseInt(eta[i]) != 0) {
                    etaText = eta[i] + " " + context.getString(R.string.label_common_hour) + " ";
                }
                if (i == 1 && Integer.parseInt(eta[i]) != 0) {
                    String minute = eta[i];
                    if (minute.startsWith("0")) {
                        minute = minute.replace("0", "");
                    }
                    etaText = String.format("%s%s %s", etaText, minute, context.getString(R.string.label_common_minute));
                }

            }
        }

        if (TextUtils.isEmpty(etaText)) {
            etaText = "0" +
                    context.getString(R.string.label_common_hour) + " 0" +
                    context.getString(R.string.label_common_minute);
        }
        return etaText;
    }

    /**
     * Parses the stored ETA date and reformats it for display. Returns an empty string when the
     * case or its ETA date is null.
     */
    private static String getFormattedDate(IncidentCaseVO incidentCaseVO) {
        if (incidentCaseVO != null && incidentCaseVO.getEtaDatetime() != null) {
            return DateUtil.formatDisplayDate(DateUtil.parseDate(incidentCaseVO.getEtaDatetime()));
        }

        return "";
    }

    /**
     * Returns the gear type's name or an empty string. A null caseResponse raises a
     * NullPointerException, which is caught and logged, and the method returns an empty string.
     */
    public static String getGearTypeName(CaseResponse caseResponse) {
        String gearType = "";
        try {
            if (caseResponse.vehicle != null && caseResponse.vehicle.getGearType() != null) {
                gearType = caseResponse.vehicle.getGearType().getName();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getGearType.name = null", e);
        }

        return gearType;
    }

    /**
     * Stored-case variant: the gear type is already a string there, so it is returned directly.
     */
    public static String getGearTypeNameFromVo(IncidentCaseVO caseResponseVO) {
        String gearType = "";
        try {
            if (caseResponseVO.getVehicleVO() != null && caseResponseVO.getVehicleVO().getGearType() != null) {
                gearType = caseResponseVO.getVehicleVO().getGearType();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getGearType = null", e);
        }

        return gearType;
    }

    /**
     * Builds "last first" from the breakdown location's names. Any exception, such as one from a
     * missing breakdown location, is logged and yields an empty string.
     */
    private static String getRequesterName(CaseResponse caseResponse) {
        String requester = "";
        try {
            requester = String.format("%s %s",
                    caseResponse.breakdownLocationActual.getLastName(),
                    caseResponse.breakdownLocationActual.getFirstName());
        } catch (Exception ex) {
            Log.e(TAG, "getRequester.CaseResponse", ex);
        }

        return requester;
    }

    private static String getRequesterNameFromVo(IncidentCaseVO caseResponseVO) {
        String requester = "";
        try {
            requester = String.format("%s %s",
                    caseResponseVO.getBreakdownLocationActualVO().getLastName(),
                    caseResponseVO.getBreakdownLocationActualVO().getFirstName());
        } catch (Exception ex) {
            Log.e(TAG, "getRequester.IncidentCaseVO", ex);
        }

        return requester;
    }

    /**
     * The server case's type string is used as the service type id.
     */
    private static String getServiceTypeNameFromCase(Context context, CaseResponse caseResponse) {
        String caseType = caseResponse.getCaseType();
        return getServiceTypeName(context, caseType);
    }

    /**
     * The stored case's ServiceType id is matched against the same ids as the server case's type.
     */
    private static String getServiceTypeNameFromVo(Context context, IncidentCaseVO caseResponseVO) {
        String caseType = caseResponseVO.getServiceType().getServiceTypeId();
        return getServiceTypeName(context, caseType);
    }


    private static int getServiceTypeResIdFromCase(CaseResponse caseResponse) {
        String caseType = caseResponse.getCaseType();
        return getServiceTypeResId(caseType);
    }

    private static int getServiceTypeResIdFromVo(IncidentCaseVO caseResponseVO) {
        String caseType = caseResponseVO.getServiceType().getServiceTypeId();
        return getServiceTypeResId(caseType);
    }

    /**
     * Builds the view model from a server response. The service type label and resource both come
     * from the case type, which is also copied unchanged into caseType. The ETA text comes from
     * etaExpectedByGeo, and the ETA date comes from the response's own formatter.
     */
    public static CaseInformation toCaseViewModel(Context context, CaseResponse caseResponse) {

        CaseInformation caseInformation = new CaseInformation();
        caseInformation.setGearType(getGearTypeName(caseResponse));
        caseInformation.setRequester(getRequesterName(caseResponse));
        caseInformation.setCaseWithVehicle(getServiceTypeNameFromCase(context, caseResponse));
        caseInformation.setCaseWithVehicleResource(getServiceTypeResIdFromCase(caseResponse));
        caseInformation.setVehicle(VehicleFromModelUtility.vehicleDescription(caseResponse));

        // Vehicle details
        if (caseResponse.vehicle != null) {
            caseInformation.setPlate(caseResponse.vehicle.getPlate());
            caseInformation.setVinNumber(caseResponse.vehicle.getVin());
            // The fuel type is copied by name, and only when it is present.
            if (caseResponse.vehicle.getFuelType() != null) {
                caseInformation.setFuelType(caseResponse.vehicle.getFuelType().getName());
            }
        }

        // Eta details
        caseInformation.setEta(getEtaText(context, caseResponse));
        caseInformation.setEtaDatetime(caseResponse.getFormattedEtaDatetime());

        caseInformation.setCaseType(caseResponse.caseType);
        caseInformation.setSpecialCaseType(caseResponse.specialCaseType);
        caseInformation.setComment(caseResponse.comment);

        // Set other details
        caseInformation.setFault(caseResponse.faultTypeActualName);
        caseInformation.setSubFault(caseResponse.subFaultTypeActualName);
        caseInformation.setCaseId(caseResponse.caseId);

        if (caseResponse.repairShopActual != null) {
            if (caseResponse.repairShopActual.getAddress() != null) {
                caseInformation.setRepairShopAddress(caseResponse.repairShopActual.getAddress().getAddress());
            }
            caseInformation.setRepairShopName(caseResponse.repairShopActual.getRepairShopName());
        }

        // The breakdown address is set only when the location, its address object and the address
        // text are all non-null; otherwise the view model keeps its default.
        if (caseResponse.breakdownLocationActual != null
                && caseResponse.breakdownLocationActual.getAddress() != null) {
            String address = caseResponse.breakdownLocationActual.getAddress().getAddress();
            if (address != null) {
                caseInformation.setBreakdownAddress(address);
            }
        }

        return caseInformation;
    }


    /**
     * Stored-case counterpart of toCaseViewModel. Here the fuel type, repair shop address and
     * breakdown address are plain strings on the VO rather than nested objects. The ETA date is
     * parsed and reformatted by getFormattedDate.
     */
    public static CaseInformation toCaseViewModelFromVo(Context context, IncidentCaseVO caseResponseVO) {

        CaseInformation caseInformation = new CaseInformation();
        caseInformation.setGearType(getGearTypeNameFromVo(caseResponseVO));
        caseInformation.setRequester(getRequesterNameFromVo(caseResponseVO));
        caseInformation.setCaseWithVehicle(getServiceTypeNameFromVo(context, caseResponseVO));
        caseInformation.setCaseWithVehicleResource(getServiceTypeResIdFromVo(caseResponseVO));
        caseInformation.setVehicle(VehicleFromModelUtility.vehicleDescriptionFromVo(caseResponseVO));

        // Vehicle details
        VehicleVO vehicleVO = caseResponseVO.getVehicleVO();
        if (vehicleVO != null) {
            caseInformation.setPlate(vehicleVO.getPlateNumber());
            caseInformation.setFuelType(caseResponseVO.getVehicleVO().getFuelType());
            caseInformation.setVinNumber(caseResponseVO.getVehicleVO().getVinNumber());
        }

        // Eta details
        caseInformation.setEta(getEtaTextFromVo(context, caseResponseVO));
        caseInformation.setEtaDatetime(getFormattedDate(caseResponseVO));

        caseInformation.setCaseType(caseResponseVO.getCaseType());
        caseInformation.setSpecialCaseType(caseResponseVO.getSpecialCaseType());
        caseInformation.setComment(caseResponseVO.getComment());

        // Set other details
        caseInformation.setFault(caseResponseVO.getFaultTypeActualName());
        caseInformation.setSubFault(caseResponseVO.getSubFaultTypeActualName());
        caseInformation.setCaseId(caseResponseVO.getCaseId());

        if (caseResponseVO.getRepairShopActualVO() != null) {
            if (caseResponseVO.getRepairShopActualVO().getAddress() != null) {
                caseInformation.setRepairShopAddress(caseResponseVO.getRepairShopActualVO().getAddress());
            }
            caseInformation.setRepairShopName(caseResponseVO.getRepairShopActualVO().getRepairShopName());
        }

        if (caseResponseVO.getBreakdownLocationActualVO() != null) {
            if (caseResponseVO.getBreakdownLocationActualVO().getAddress() != null) {
                caseInformation.setBreakdownAddress(caseResponseVO.getBreakdownLocationActualVO().getAddress());
            }
        }

        return caseInformation;
    }

    /**
     * Converts a server case by serializing it to JSON with Gson and binding that JSON into a new
     * IncidentCaseVO, so the result holds what bindRemoteData takes from the JSON. Returns null
     * when the JSON cannot be parsed.
     */
    public static IncidentCaseVO toIncidentCaseVO(CaseResponse caseResponse) {

        String json = new Gson().toJson(caseResponse);

        IncidentCaseVO incidentCaseVO = new IncidentCaseVO();

        try {
            incidentCaseVO.bindRemoteData(new JSONObject(json));

            return incidentCaseVO;
        } catch (JSONException e) {
            Log.e(TAG, "transformCaseToIncidentCaseVO", e);
        }

        return null;
    }
}
