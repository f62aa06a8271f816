/*
 * Observable model of one media entry to upload. It holds the entry's identity, its file paths
 * with per-path upload flags, capture locations and times, and the progress and state that
 * MediaUploadAdapter renders. The path and location lists start null and are created on the first
 * add call, while the time list starts empty.
 */
package com.peldetra.hexalitepa.ui.mediaUpload.model;

import androidx.databinding.BaseObservable;

import java.util.ArrayList;
import java.util.List;

public class MediaItem extends BaseObservable {

    private String id;
    private String name;
    private String caseStatus;
    private String groupFileName;
    /**
     * setPaths replaces this list wholesale, and addPath appends to whatever list is held at the
     * time, including one passed to setPaths.
     */
    private List<MediaPath> paths;
    private List<GeoLocation> latLng;
    /**
     * Created eagerly, so getTimeTaken never returns null, unlike getLatLng, which stays null
     * until the first addLatLng.
     */
    private List<String> timeTaken = new ArrayList<>();
    /**
     * Summed progress across all paths, measured against a maximum of 100 per path in the adapter.
     */
    private int progress;
    private UploadState uploadState;
    private long pendingItems;

    public void setGroupFileName(String groupFileName) {
        this.groupFileName = groupFileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaths(List<MediaPath> paths) {
        this.paths = paths;
    }

    public void setPendingItems(long pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void addTimeTaken(String timeTaken) {
        this.timeTaken.add(timeTaken);
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public void addLatLng(GeoLocation geolocation) {
        if (this.latLng == null)
            this.latLng = new ArrayList<>();

        this.latLng.add(geolocation);
    }

    public void addPath(MediaPath path) {
        if (this.paths == null) {
            this.paths = new ArrayList<>();
        }
        this.paths.add(path);
    }

    public String getCaseStatus() {
        return caseStatus;
    }

    public String getGroupFileName() {
        return groupFileName;
    }

    public String getId() {
        return id;
    }

    public List<GeoLocation> getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }

    public List<MediaPath> getPaths() {
        return paths;
    }

    public long getPendingItems() {
        return pendingItems;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getTimeTaken() {
        return timeTaken;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public void setCaseStatus(String caseStatus) {
        this.caseStatus = caseStatus;
    }

    /**
     * START and UPLOADING share the default bar drawable in the adapter; only COMPLETED shows a
     * check mark and a full bar.
     */
    public enum UploadState {
        UPLOADING, FAILED, COMPLETED, START
    }
}
