package com.peldetra.hexalitepa.ui.caseDetail.map;

/**
 * What a case map marker stands for: the breakdown point or the repair shop (delivery point).
 */
public enum MarkerType {
    BREAKDOWN,
    REPAIR
}
