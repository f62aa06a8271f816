/*
 * Realm record of voice-recording state for one case: the user, a state text, two permission flags
 * and a file name. Each field has a paired realmGet$/realmSet$ accessor, and toString reads
 * through the getters rather than the fields.
 */
package com.peldetra.hexalitepa.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CaseVoice extends RealmObject {

    /**
     * Primary key, so a Realm holds at most one record per case id.
     */
    @PrimaryKey
    private String caseId;
    private String userId;
    private String state;
    /**
     * Both flags default to false until set, so a new record starts neither allowed nor accepted.
     */
    private boolean isAllowed;
    private boolean isAcceptedContinueRecording;
    private String fileName;

    /**
     * Builds a debug string labelled CaseVoiceEntity; string fields are wrapped in single quotes,
     * so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "CaseVoiceEntity{" +
                "caseId='" + realmGet$caseId() + '\'' +
                ", userId='" + realmGet$userId() + '\'' +
                ", state='" + realmGet$state() + '\'' +
                ", isAllowed=" + realmGet$isAllowed() +
                ", isAcceptedContinueRecording=" + realmGet$isAcceptedContinueRecording() +
                ", fileName='" + realmGet$fileName() + '\'' +
                '}';
    }

    public void realmSet$caseId(String caseId) {
        this.caseId = caseId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public void realmSet$state(String state) {
        this.state = state;
    }

    public void realmSet$isAllowed(boolean allowed) {
        isAllowed = allowed;
    }

    public void realmSet$isAcceptedContinueRecording(boolean acceptedContinueRecording) {
        isAcceptedContinueRecording = acceptedContinueRecording;
    }

    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    public String realmGet$caseId() {
        return caseId;
    }

    public String realmGet$userId() {
        return userId;
    }

    public String realmGet$state() {
        return state;
    }

    public boolean realmGet$isAllowed() {
        return isAllowed;
    }

    public boolean realmGet$isAcceptedContinueRecording() {
        return isAcceptedContinueRecording;
    }

    public String realmGet$fileName() {
        return fileName;
    }
}
