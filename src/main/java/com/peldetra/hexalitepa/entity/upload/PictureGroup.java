/*
 * Realm record grouping pictures under one id with a request status string, which getStatus
 * converts through RequestStatus.fromString.
 */
package com.peldetra.hexalitepa.entity.upload;

import com.peldetra.hexalitepa.api.RequestStatus;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class PictureGroup extends RealmObject {

    /**
     * Primary key marked Required, so Realm rejects a null id.
     */
    @PrimaryKey
    @Required
    private String id;
    private RealmList<Picture> pictures;
    /**
     * Stored as text; read it through getStatus to get the typed value.
     */
    private String requestStatus;

    public RealmList<Picture> getPictures() {
        return realmGet$pictures();
    }

    public RequestStatus getStatus() {
        return RequestStatus.fromString(realmGet$requestStatus());
    }

    public String realmGet$id() {
        return id;
    }

    /**
     * Raw RealmList accessor; getPictures returns the same list typed as Picture.
     */
    public RealmList realmGet$pictures() {
        return pictures;
    }

    public String realmGet$requestStatus() {
        return requestStatus;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$pictures(RealmList pictures) {
        this.pictures = pictures;
    }

    public void realmSet$requestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }
}
