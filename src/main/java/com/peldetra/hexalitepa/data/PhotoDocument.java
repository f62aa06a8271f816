/*
 * Describes one captured photo with its category, document type, file path, capture time and
 * coordinates.
 */
package com.peldetra.hexalitepa.data;

import com.peldetra.hexalitepa.api.DocumentType;

import java.util.HashMap;

public class PhotoDocument {

    public int categoryId;
    public DocumentType docType;
    public String filePath;
    // Time
    public String photoTimeTaken;
    // Location
    public double photoLatitude;
    public double photoLongitude;

    /**
     * The keys are plain ints from two sources, CaseStatus codes and CategoryIds constants. So a
     * status code such as ServiceOverStatus (2) and the category constants all share one key
     * space.
     */
    private static HashMap<Integer, DocumentType> DOC_TYPE_MAP = new HashMap<>();

    static {
        // The table is filled once when the class loads. A later put with the same key replaces
        // the earlier value.
        DOC_TYPE_MAP.put(CaseStatus.ServiceOverStatus.getType(), DocumentType.VCRF_FINISH);
        DOC_TYPE_MAP.put(CaseStatus.RepairCompleteStatus.getType(), DocumentType.RSA_COMPLETED);
        DOC_TYPE_MAP.put(CaseStatus.LoadingCompleteStatus.getType(), DocumentType.CAR_LOADEDONTRUCK);
        DOC_TYPE_MAP.put(CaseStatus.ArrivedAtDeliveryPointStatus.getType(), DocumentType.ARRIVED_AT_REPAIR_SHOP);
        DOC_TYPE_MAP.put(CaseStatus.DeliveredStatus.getType(), DocumentType.TOWING_COMPLETED);
        DOC_TYPE_MAP.put(CategoryIds.CATEGORY_ID_MILEAGE, DocumentType.MILEAGE);
        DOC_TYPE_MAP.put(CategoryIds.CATEGORY_ID_VIN,DocumentType.VIN_NUMBER);
        DOC_TYPE_MAP.put(CategoryIds.CATEGORY_ID_LICENSE,DocumentType.LICENSE_PLATE);
        DOC_TYPE_MAP.put(CategoryIds.CATEGORY_ID_ARRIVE_ON_SPOT,DocumentType.ARRIVED_ON_SPOT);
        DOC_TYPE_MAP.put(CaseStatus.CanceledStatus.getType(),DocumentType.PICTURES_OF_ENVIRONMENT);
        DOC_TYPE_MAP.put(CaseStatus.CancellationVCRF.getType(),DocumentType.VCRF_CANCELLATION);
    }
}
