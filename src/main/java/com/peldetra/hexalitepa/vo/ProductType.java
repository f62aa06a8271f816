/*
 * Product type codes. fromValue compares case-insensitively, so "oem" gives OEM and "n/a" gives
 * NA, while null, empty or unmatched text gives UNKNOWN.
 */
package com.peldetra.hexalitepa.vo;

public enum ProductType {

    OEM("OEM"),
    NA("N/A"),
    FI("FI"),
    UNKNOWN("");

    private String productTypeId;

    ProductType(String id) {
        this.productTypeId = id;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public static ProductType fromValue(final String expectedId) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getProductTypeId().equalsIgnoreCase(expectedId)) {
                return values()[i];
            }
        }
        return UNKNOWN;
    }
}
