/*
 * Service request states with integer codes 0 to 12 in declaration order. fromCode scans linearly,
 * so 9 gives ArriveDeliveryPoint, and any code outside the table, such as 13 or -1, gives NONE.
 */
package com.peldetra.hexalitepa.vo;

public enum  ServiceStatus {
    NONE(0),
    InProgress(1),
    PendingToStart(2),
    NewRequest(3),
    Rejected(4),
    Cancelled(5),
    Repair(6),
    ServiceOver(7),
    TowingLoad(8),
    ArriveDeliveryPoint(9),
    TowingDeliver(10),
    TowingDeliverNotAtRepairShop(11),
    ServiceComplete(12),
    ;

    private int status;

    ServiceStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return status;
    }


    public static ServiceStatus fromCode(final int code) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getCode() == code) {
                return values()[i];
            }
        }
        return NONE;
    }


}
