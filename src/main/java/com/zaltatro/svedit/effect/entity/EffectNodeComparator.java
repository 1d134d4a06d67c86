/*
 * Orders EffectNodes by end time alone and returns -1, 0 or 1. compareStartTime never reads the
 * start time, and nodes with equal end times compare as 0.
 */
package com.zaltatro.svedit.effect.entity;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 节点比较器
 *
 */
public class EffectNodeComparator implements Serializable, Comparator<EffectNode> {

    @Override
    public int compare(EffectNode ef1, EffectNode ef2) {
        return compareStartTime(ef1, ef2);
    }

    public int compareStartTime(EffectNode ef1, EffectNode ef2) {
        if (ef1.getEndTime() == ef2.getEndTime())
            return 0;
        else if (ef1.getEndTime() < ef2.getEndTime())
            return -1;
        else
            return 1;
    }

}
