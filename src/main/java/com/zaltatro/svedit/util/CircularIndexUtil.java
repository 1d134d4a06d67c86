package com.zaltatro.svedit.util;

/**
 * 根据屏蔽的角标范围，把希望命中的角标偏移半个范围，结果限制在 [0, max - 1] 内
 */
public class CircularIndexUtil {
    /**
     * 计算偏移后的索引
     * @param idea 希望命中的角标
     * @param cantStart 不能使用的角标是起始index
     * @param cantEnd 结束index
     * @param max 总元素数目
     *
     * @return 偏移后的索引
     */
    public static int computeWrappedIndex(int idea, int cantStart, int cantEnd, int max) {
        // Moves idea by half the blocked width, downward when idea is below or nearer cantStart:
        // idea 5 with 2..10 blocked gives 1. A cantEnd below 1 means the last index.
        final int maxIndex = max - 1;

        if (cantStart < 0)
            cantStart = 0;

        if (cantEnd < 1)
            cantEnd = maxIndex;

        int halfIndex, index, cantDistance;

        cantDistance = cantEnd - cantStart;
        halfIndex = cantDistance / 2;

        if ((cantStart > idea)
                || ((cantEnd >= idea)
                && (cantEnd - idea > idea - cantStart)))
            index = idea - halfIndex;
        else
            index = idea + halfIndex;

        // index 出现了越界情况
        if (index < 0)
            index = 0;
        else if (index > maxIndex)
            index = maxIndex;

        return index;
    }
}
