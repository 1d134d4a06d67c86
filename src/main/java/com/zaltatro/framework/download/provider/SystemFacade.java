/*
 * Gathers the system calls the download code makes behind one interface: sending broadcasts and
 * cancelling notifications.
 */
package com.zaltatro.framework.download.provider;

import android.content.Intent;

/**
 * 下载模块用到的系统服务（广播、通知），RealSystemFacade 是基于 Context 的实现
 */
public interface SystemFacade {
    void sendBroadcast(Intent intent);

    void cancelNotification();

    void cancelAllNotifications();
}
