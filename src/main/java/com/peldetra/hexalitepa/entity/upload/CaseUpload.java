/*
 * Realm record tracking the upload of one case: picture groups, an audio file and a completion
 * flag. Typed getters wrap the realmGet$ accessors, and setUploadCompleted goes through
 * realmSet$uploadCompleted.
 */
package com.peldetra.hexalitepa.entity.upload;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CaseUpload extends RealmObject {

    /**
     * Primary key; it is also public, so it can be read directly or through getCaseIdValue.
     */
    @PrimaryKey
    public String caseId;

    private RealmList<PictureGroup> groups;

    private MediaFile audio;

    private boolean uploadCompleted;

    public void setUploadCompleted(boolean uploadCompleted) {
        realmSet$uploadCompleted(uploadCompleted);
    }

    public boolean realmGet$uploadCompleted() {
        return uploadCompleted;
    }

    public void realmSet$uploadCompleted(boolean uploadCompleted) {
        this.uploadCompleted = uploadCompleted;
    }

    public String realmGet$caseId() {
        return caseId;
    }

    /**
     * Returns the raw RealmList type; getGroups gives the PictureGroup-typed view of the same
     * list.
     */
    public RealmList realmGet$groups() {
        return groups;
    }

    public MediaFile realmGet$audio() {
        return audio;
    }

    public void realmSet$caseId(String caseId) {
        this.caseId = caseId;
    }

    public void realmSet$groups(RealmList groups) {
        this.groups = groups;
    }

    public void realmSet$audio(MediaFile audio) {
        this.audio = audio;
    }

    public String getCaseIdValue() {
        return realmGet$caseId();
    }

    public RealmList<PictureGroup> getGroups() {
        return realmGet$groups();
    }

    public MediaFile getAudio() {
        return realmGet$audio();
    }
}
