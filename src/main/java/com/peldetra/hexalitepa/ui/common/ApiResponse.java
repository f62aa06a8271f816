package com.peldetra.hexalitepa.ui.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * List envelope of the REST API: {"data": [...]}. getData is null when the key is absent.
 */
public class ApiResponse<T> {

    @SerializedName("data")
    private List<T> data;

    /**
     * Count of all cases behind the categories in data (dispatcher monitor categories).
     */
    @SerializedName("totalCount")
    private int totalCount;

    /**
     * Service-centre tab the driver case list asks the host to show.
     */
    @SerializedName("tabIndex")
    private int tabIndex;

    /**
     * Paged form ({"content": [...], "page": n, "last": bool, "totalElements": n}) of the
     * dispatcher case list.
     */
    @SerializedName("content")
    private List<T> content;

    @SerializedName("page")
    private int page;

    @SerializedName("last")
    private boolean last;

    @SerializedName("totalElements")
    private int totalElements;

    public List<T> getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public List<T> getContent() {
        return content;
    }

    public int getPage() {
        return page;
    }

    public boolean isLast() {
        return last;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
