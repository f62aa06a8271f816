/*
 * Holds one page of trucks decoded by Gson from a paged response.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TruckPageResponse {

    /**
     * The JSON array "content" fills trucks. The other fields give the page number, page size,
     * element count and first/last flags.
     */
    @SerializedName("content")
    public List<TruckInfo> trucks;

    @SerializedName("size")
    public int size;

    @SerializedName("number")
    public int number;

    @SerializedName("first")
    public boolean first;

    @SerializedName("last")
    public boolean last;

    @SerializedName("numberOfElements")
    public int numberOfElements;
}
