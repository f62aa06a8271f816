/*
 * Describes one file belonging to a MediaItem: an id, a path string and a flag marking whether
 * that file has been uploaded.
 */
package com.peldetra.hexalitepa.ui.mediaUpload.model;

public class MediaPath {
    private String id;
    private String path;
    private boolean uploaded;

    public MediaPath(String id, String path, boolean uploaded) {
        this.id = id;
        this.path = path;
        this.uploaded = uploaded;
    }

    public String getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * Only the uploaded flag can change after construction; the id and path are fixed by the
     * constructor.
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
