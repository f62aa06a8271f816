package com.peldetra.hexalitepa.repository.impl;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.MediaFile;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;

import io.realm.i0;

import java.util.List;

/**
 * Every method follows the same order: n0(), a(), query, g(), close(). Keep that order when adding
 * methods.
 */
public class MediaUploadRepositoryImpl implements MediaUploadRepository {

    private static final String TAG = "MediaUploadRepository";

    @Override
    public CaseUpload getCase(String caseId) {
        CaseUpload caseUpload;
        i0 realm = i0.n0();
        realm.a();
        // Null when no case has this caseId.
        caseUpload = realm.u0(CaseUpload.class).n("caseId", caseId).q();
        realm.g();
        realm.close();

        return caseUpload;
    }

    @Override
    public void markMediaUploaded(String mediaId) {
        i0 realm = i0.n0();
        realm.a();
        Picture picture = realm.u0(Picture.class).n("id", mediaId).q();
        if (picture != null) {
            picture.setUploaded(true);
            // An uploaded picture keeps its record but drops its image; an unknown mediaId changes
            // nothing.
            picture.setImage(null);
            realm.f0(picture);
        }
        realm.g();
        realm.close();
    }

    /**
     * Not part of the interface. Only the case's audio is marked uploaded; its groups are
     * untouched.
     */
    public void markCaseGroupDone(String caseId) {
        i0 realm = i0.n0();
        realm.a();
        CaseUpload caseUpload = realm.u0(CaseUpload.class).n("caseId", caseId).q();
        if (caseUpload != null) {
            MediaFile audio = caseUpload.getAudio();
            if (audio != null) {
                audio.setUploaded(true);
            }
            realm.f0(caseUpload);
        }
        realm.g();
        realm.close();
    }

    @Override
    public void cancelCase(String caseId) {
        i0 realm = i0.n0();
        realm.a();
        CaseUpload caseUpload = realm.u0(CaseUpload.class).n("caseId", caseId).q();
        if (caseUpload != null) {
            // A cancelled case is stored as upload-completed, with X0() called on its audio and
            // k() on its groups when present.
            caseUpload.setUploadCompleted(true);
            if (caseUpload.getAudio() != null)
                caseUpload.getAudio().X0();
            if (caseUpload.getGroups() != null)
                caseUpload.getGroups().k();
            realm.f0(caseUpload);
        }
        realm.g();
        realm.close();
    }

    @Override
    public boolean hasRequestStatus(String caseId, RequestStatus requestStatus) {
        CaseUpload caseUpload;
        i0 realm = i0.n0();
        realm.a();
        caseUpload = realm.u0(CaseUpload.class).n("caseId", caseId).q();
        boolean result = false;
        // False when the case or its groups are missing; true when at least one group holds the
        // given status.
        if (caseUpload != null && caseUpload.getGroups() != null) {
            long count = caseUpload.getGroups().q()
                    .n("requestStatus", requestStatus.getRequestStatus()).f();
            result = count > 0;
        }

        realm.g();
        realm.close();

        return result;
    }

    @Override
    public String findCancelledCaseId(List<String> caseIdList) {

        i0 realm = i0.n0();
        realm.a();
        // Combines caseIdList on "caseId" with CANCELLED_BY_AGA on "groups.requestStatus"; a
        // single matching case's id is returned, or null.
        CaseUpload cancelledCase = realm.u0(CaseUpload.class).b()
                .s("caseId", caseIdList.toArray(new String[caseIdList.size()])).x()
                .d("groups.requestStatus", RequestStatus.CANCELLED_BY_AGA.getRequestStatus()).j()
                .q();
        String cancelledCaseId = null;
        if (cancelledCase != null) {
            cancelledCaseId = cancelledCase.getCaseIdValue();
        }
        realm.g();
        realm.close();

        return cancelledCaseId;
    }

}
