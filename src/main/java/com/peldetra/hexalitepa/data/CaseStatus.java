/*
 * Maps integer case status codes to named constants and back.
 */
package com.peldetra.hexalitepa.data;

public enum CaseStatus {
    None(-1),
    ServiceStartStatus(0),
    ArrivedOnSpot(1),
    ServiceOverStatus(2),
    RepairCompleteStatus(3),
    LoadingCompleteStatus(4),
    ArrivedAtDeliveryPointStatus(5),
    DeliveredStatus(6),
    CanceledStatus(7),CancellationVCRF(8);
    private int type;

    CaseStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Searches the constants in order. For example, fromType(5) returns
     * ArrivedAtDeliveryPointStatus. An unknown code such as 42 returns None rather than null.
     */
    public static CaseStatus fromType(int type) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getType() == type) {
                return values()[i];
            }
        }
        return None;
    }
}
