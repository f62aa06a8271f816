/*
 * Numeric ids 11 to 14 for the mileage, VIN, arrive-on-spot and license categories.
 */
package com.peldetra.hexalitepa.data;

public class CategoryIds {
    public static int CATEGORY_ID_MILEAGE = 11;
    public static int CATEGORY_ID_VIN = 12;
    public static int CATEGORY_ID_ARRIVE_ON_SPOT = 13;
    public static int CATEGORY_ID_LICENSE = 14;
}
