package com.peldetra.hexalitepa.vo;

import java.util.ArrayList;

/**
 * List of IncidentCaseVO.
 */

public class IncidentCaseVOList extends ArrayList<IncidentCaseVO> {
}
