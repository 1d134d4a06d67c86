package com.zaltatro.materialselection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines types of selected materials
 */

@Retention(RetentionPolicy.SOURCE)
public @interface SelectionMode {
    /**
     * Only select images
     */
    int ONLY_IMAGE = 1;
    /**
     * Only take video
     */
    int ONLY_VIDEO = 2;
    /**
     * Mixed mode
     */
    int MIX = 3;
    /**
     * Automatically determined by set types
     */
    int AUTO = 4;
}
