/*
 * Declares an empty MetricType annotation that the compiler discards after compilation.
 */
package com.zaltatro.modulemonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FrameMetricsAggregator {

    @Retention(RetentionPolicy.SOURCE)
    public @interface MetricType {
    }


}
