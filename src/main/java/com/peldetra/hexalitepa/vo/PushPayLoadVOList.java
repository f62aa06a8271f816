package com.peldetra.hexalitepa.vo;

import java.util.ArrayList;

/**
 * List of PushPayLoadVO.
 */
public class PushPayLoadVOList extends ArrayList<PushPayLoadVO> {
}
