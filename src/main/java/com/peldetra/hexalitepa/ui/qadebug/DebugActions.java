/*
 * Actions the debug screen asks of its presenter: drop the view reference, and complete a case by
 * id.
 */
package com.peldetra.hexalitepa.ui.qadebug;

public interface DebugActions {
    void clear();
    void completeCase(String caseId);
}
