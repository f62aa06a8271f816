package com.peldetra.hexalitepa.api;

/**
 * Duty status of a driver. The constant names are the values sent to and read from the server.
 */
public enum DriverStatus {
    AVAILABLE,
    ON_CASE,
    ON_BREAK,
    UNAVAILABLE
}
