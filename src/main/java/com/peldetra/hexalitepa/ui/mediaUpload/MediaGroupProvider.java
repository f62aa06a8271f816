/*
 * Builds the display groups for a stored case upload; implemented by MediaGroupFactory.
 */
package com.peldetra.hexalitepa.ui.mediaUpload;

import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;

import java.util.List;

public interface MediaGroupProvider {

    List<MediaGroup> buildGroups(CaseUpload caseId);
}
