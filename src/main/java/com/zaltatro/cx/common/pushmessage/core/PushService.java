/*
 * Contract for one push channel: it is set up with init, started and stopped, resumed, and given
 * aliases and tags.
 */
package com.zaltatro.cx.common.pushmessage.core;

import android.app.Application;
import android.content.Context;

import java.util.Set;

public interface PushService {
    void setAlias(Context context, String alias);

    void unsetTag(Context context, String tag);

    void resume(Context context);

    void unsetAlias(Context context, String s);

    /**
     * 标签
     */
    void setTags(Context context, Set<String> stringSet);

    /**
     * PushRouter passes its delegate here as chain and forwards its setBubble flag as isPrimary.
     */
    void init(PushService chain, Application application, boolean isPrimary);

    /**
     * 开启单通道
     */
    void start(Application context);

    /**
     * 关闭单通道
     */
    void stop(Context context);

}
