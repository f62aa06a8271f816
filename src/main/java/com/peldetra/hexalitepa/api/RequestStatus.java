package com.peldetra.hexalitepa.api;

/**
 * Status of an assistance request as the server names it (e.g. "ARRIVED_ON_SPOT").
 * The declaration order matters: IncidentCaseVO.mapCaseStatus switches on ordinals, and parcels
 * store the ordinal.
 */
public enum RequestStatus {
    NONE("NONE"),
    CREATED("CREATED"),
    ACCEPTED("ACCEPTED"),
    REFUSED_AFTER_ACCEPTATION("REFUSED_AFTER_ACCEPTATION"),
    REFUSED("REFUSED"),
    CANCELLED_BY_AGA("CANCELLED_BY_AGA"),
    CANCELLED_BY_CLIENT("CANCELLED_BY_CLIENT"),
    COMPLETED("COMPLETED"),
    CLOSED_BY_SYSTEM("CLOSED_BY_SYSTEM"),
    ASSIGNED_TO_DRIVER("ASSIGNED_TO_DRIVER"),
    ACCEPTED_BY_DRIVER("ACCEPTED_BY_DRIVER"),
    REJECTED_BY_DRIVER("REJECTED_BY_DRIVER"),
    SERVICE_STARTED("SERVICE_STARTED"),
    ARRIVED_ON_SPOT("ARRIVED_ON_SPOT"),
    REPAIR_COMPLETED("REPAIR_COMPLETED"),
    LOADING_COMPLETED("LOADING_COMPLETED"),
    ARRIVED_AT_DELIVERY_POINT("ARRIVED_AT_DELIVERY_POINT"),
    DELIVERED("DELIVERED"),
    SERVICE_OVER("SERVICE_OVER"),
    DD_REJECTED_BY_DRIVER("DD_REJECTED_BY_DRIVER"),
    DD_DRIVER_TIMEOUT("DD_DRIVER_TIMEOUT"),
    ID_DRIVER_TIMEOUT("ID_DRIVER_TIMEOUT"),
    PROVIDER_TIMEOUT("PROVIDER_TIMEOUT");

    private final String requestStatus;

    RequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * The server's text for this status; fromString reads it back.
     */
    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * Matches the server text ignoring case. Null or unknown text gives NONE.
     */
    public static RequestStatus fromString(String text) {
        if (text != null) {
            for (RequestStatus status : values()) {
                if (status.requestStatus.equalsIgnoreCase(text.trim())) {
                    return status;
                }
            }
        }
        return NONE;
    }
}
