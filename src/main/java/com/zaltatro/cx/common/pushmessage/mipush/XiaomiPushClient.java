/*
 * Forwards every PushService call to one MiPushChannel held for the object's lifetime. resume
 * becomes onConnect and stop becomes onDisconnect, and unsetTag is turned into a call that sets an
 * empty tag set.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.app.Application;
import android.content.Context;

import com.zaltatro.cx.common.pushmessage.core.PushService;

import java.util.Collections;
import java.util.Set;

/**
 * Xiaomi push as a PushService for PushRouter: the work is done by MiPushChannel.
 */
public class XiaomiPushClient implements PushService {

    private final MiPushChannel channel = new MiPushChannel();

    @Override
    public void init(PushService chain, Application application, boolean isPrimary) {
        // The chain argument is dropped. The channel always gets null in its place, together with
        // the application and the isPrimary flag.
        channel.init(null, application, isPrimary);
    }

    @Override
    public void start(Application context) {
        channel.start(context);
    }

    @Override
    public void setAlias(Context context, String alias) {
        channel.onAliasSet(context, alias);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        channel.onAliasUnset(context, alias);
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        channel.onTagsSet(context, tags);
    }

    /** Xiaomi's channel sets the whole tag set at once; removing one tag sets none. */
    @Override
    public void unsetTag(Context context, String tag) {
        channel.onTagsSet(context, Collections.<String>emptySet());
    }

    @Override
    public void resume(Context context) {
        // Resuming reconnects the channel, and stop below disconnects it.
        channel.onConnect(context);
    }

    @Override
    public void stop(Context context) {
        channel.onDisconnect(context);
    }
}
