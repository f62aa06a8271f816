package com.peldetra.hexalitepa.api;

/**
 * Kinds of case documents (photos and forms) uploaded for a case, as the server names them.
 */
public enum DocumentType {
    ARRIVED_ON_SPOT,
    PICTURES_OF_ENVIRONMENT,
    MILEAGE,
    VIN_NUMBER,
    LICENSE_PLATE,
    CAR_LOADEDONTRUCK,
    ARRIVED_AT_REPAIR_SHOP,
    TOWING_COMPLETED,
    RSA_COMPLETED,
    VCRF_FINISH,
    VCRF_CANCELLATION
}
