/*
 * Realm record for a single media file: its path and whether it has been uploaded, changed through
 * realmSet$ methods, with setUploaded delegating to realmSet$uploaded.
 */
package com.peldetra.hexalitepa.entity.upload;

import io.realm.RealmObject;

public class MediaFile extends RealmObject {

    private boolean uploaded;
    private String path;

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public boolean realmGet$uploaded() {
        return uploaded;
    }

    public String realmGet$path() {
        return path;
    }

    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void realmSet$path(String path) {
        this.path = path;
    }
}
