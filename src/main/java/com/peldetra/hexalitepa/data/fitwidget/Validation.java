/*
 * Validation limits and a required flag; the constructor starts the location list as an empty list
 * rather than null.
 */
package com.peldetra.hexalitepa.data.fitwidget;

import java.util.ArrayList;
import java.util.List;

public class Validation {

    public int min;
    public int max;
    public boolean isRequired;
    public List<FitWidgetLocation> fitWidgetLocation;

    public Validation(){
        fitWidgetLocation = new ArrayList<>();
    }
}
