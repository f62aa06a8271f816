/*
 * Defines six server operation names, each holding a PascalCase string that toString returns
 * instead of the constant's own name.
 */
package com.peldetra.hexalitepa.baseui;

public enum OperationName {

    DO_LOGIN("DoLogin"),

    DO_CHANGE_PASSWORD("DoChangePassword"),

    DO_UPDATE_PROFILE("DoUpdateProfile"),

    DO_TRUCK_ASSIGNMENT("DoTruckAssignment"),

    DO_TRUCK_ALLOCATIONS("DoTruckAllocations"),

    DO_TRUCK_RESULT_ASSIGNMENT("DoTruckResultAssignment");

    private String operationName = "";

    OperationName(String convertedName) {
        operationName = convertedName;
    }

    @Override
    public String toString() {
        return operationName;
    }
}
