/*
 * Sample image data: a list of image strings and one thumbnail.
 */
package com.peldetra.hexalitepa.data.fitwidget;

import java.util.List;

public class SampleImage {

    public List<String> images;
    public String thumbnail;

}
