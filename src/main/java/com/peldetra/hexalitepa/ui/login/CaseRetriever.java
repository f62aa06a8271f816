/*
 * Starts loading the logged-in driver's cases for a session.
 */
package com.peldetra.hexalitepa.ui.login;

import com.peldetra.hexalitepa.vo.LoginSession;

public interface CaseRetriever {

    void retrieveCases(final LoginSession session);
}
