/*
 * Implements MediaUploadRepository on the default Realm, each call opening an instance and running
 * its query inside a write transaction. Cases are found by caseId and pictures by id with
 * findFirst, so only the first match is read or changed. markMediaUploaded and markCaseGroupDone
 * set upload flags, and cancelCase completes a case and removes its audio and groups.
 * hasRequestStatus and findCancelledCaseId inspect the statuses of a case's groups.
 */
package com.peldetra.hexalitepa.repository.impl;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.MediaFile;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;

import io.realm.Realm;

import java.util.List;

/**
 * Every method follows the same order: getDefaultInstance(), beginTransaction(), query,
 * commitTransaction(), close(). Keep that order when adding methods.
 */
public class MediaUploadRepositoryImpl implements MediaUploadRepository {

    private static final String TAG = "MediaUploadRepository";

    /**
     * Returns the first CaseUpload with that caseId, or null when none exists.
     */
    @Override
    public CaseUpload getCase(String caseId) {
        CaseUpload caseUpload;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        caseUpload = realm.where(CaseUpload.class).equalTo("caseId", caseId).findFirst();
        realm.commitTransaction();
        realm.close();

        return caseUpload;
    }

    @Override
    public void markMediaUploaded(String mediaId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Marks the picture uploaded and clears its stored image data in the same transaction; an
        // unknown id changes nothing.
        Picture picture = realm.where(Picture.class).equalTo("id", mediaId).findFirst();
        if (picture != null) {
            picture.setUploaded(true);
            picture.setImage(null);
            realm.copyToRealmOrUpdate(picture);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Marks only the case's audio as uploaded, and only when audio is present; the groups are left
     * as they are.
     */
    public void markCaseGroupDone(String caseId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CaseUpload caseUpload = realm.where(CaseUpload.class).equalTo("caseId", caseId).findFirst();
        if (caseUpload != null) {
            MediaFile audio = caseUpload.getAudio();
            if (audio != null) {
                audio.setUploaded(true);
            }
            realm.copyToRealmOrUpdate(caseUpload);
        }
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void cancelCase(String caseId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CaseUpload caseUpload = realm.where(CaseUpload.class).equalTo("caseId", caseId).findFirst();
        if (caseUpload != null) {
            // A cancelled case is stored as upload-completed, with its audio and groups deleted
            // when present.
            caseUpload.setUploadCompleted(true);
            if (caseUpload.getAudio() != null)
                caseUpload.getAudio().deleteFromRealm();
            if (caseUpload.getGroups() != null)
                caseUpload.getGroups().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(caseUpload);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * True when at least one of the case's groups has the given status value; a missing case or
     * null groups gives false.
     */
    @Override
    public boolean hasRequestStatus(String caseId, RequestStatus requestStatus) {
        CaseUpload caseUpload;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        caseUpload = realm.where(CaseUpload.class).equalTo("caseId", caseId).findFirst();
        boolean result = false;
        if (caseUpload != null && caseUpload.getGroups() != null) {
            long count = caseUpload.getGroups().where()
                    .equalTo("requestStatus", requestStatus.getRequestStatus()).count();
            result = count > 0;
        }

        realm.commitTransaction();
        realm.close();

        return result;
    }

    /**
     * Returns the caseId of the first case from the list that has any group with the
     * CANCELLED_BY_AGA status, or null when there is none.
     */
    @Override
    public String findCancelledCaseId(List<String> caseIdList) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CaseUpload cancelledCase = realm.where(CaseUpload.class).beginGroup()
                .in("caseId", caseIdList.toArray(new String[caseIdList.size()])).and()
                .contains("groups.requestStatus", RequestStatus.CANCELLED_BY_AGA.getRequestStatus()).endGroup()
                .findFirst();
        String cancelledCaseId = null;
        if (cancelledCase != null) {
            cancelledCaseId = cancelledCase.getCaseIdValue();
        }
        realm.commitTransaction();
        realm.close();

        return cancelledCaseId;
    }

}
