/*
 * Callback pair telling a caller that permission handling was refused or ended.
 */
package com.dalvotix.client.permissions;

public interface PermissionCallback {

    /**
     * 已被拒绝
     */
    void onRefuse();

    /**
     * 结束
     */
    void onEnd();

}
