package com.peldetra.hexalitepa.api;

/**
 * A step a driver takes on an assistance case; each maps to one CaseStatusApi call.
 */
public enum AssistanceAction {
    ACCEPT_AND_START_ASSISTANCE,
    START_ASSISTANCE,
    ACCEPT_BY_DRIVER,
    ON_SPOT_ASSISTANCE,
    REPAIR_COMPLETE_ASSISTANCE,
    LOADING_COMPLETE_ASSISTANCE,
    ARRIVED_AT_DELIVERY_STATUS_ASSISTANCE,
    DELIVERED_ASSISTANCE,
    SERVICE_OVER_ASSISTANCE,
    COMPLETE_ASSISTANCE,
    CANCELLED_ASSISTANCE_BY_CLIENT
}
