/*
 * Supplies three path strings that adapters and view holders forward or extend.
 */
package com.jalratia.wsing.base.contract;

public interface PathInfo {
    String getSourcePath();
    String getOtherName();
    String getPrePath();
}
