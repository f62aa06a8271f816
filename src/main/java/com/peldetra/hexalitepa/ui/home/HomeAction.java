package com.peldetra.hexalitepa.ui.home;

import com.peldetra.hexalitepa.vo.PushPayLoadVO;

public interface HomeAction {
    void handlePushCase(String caseNumber, int caseId, PushPayLoadVO.NotificationType notificationType, String status);
    void release();
}
