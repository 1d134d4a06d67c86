package com.zaltatro.cx.common.pushmessage.mzpush;

import android.app.Application;
import android.content.Context;

import com.zaltatro.cx.common.pushmessage.core.PushService;

import java.util.Set;

/**
 * Meizu push for PushRouter. The Meizu push SDK is not part of this build, so the client never
 * registers: it sets no alias or tag and receives nothing.
 */
public class MeizuPushClient implements PushService {

    @Override
    public void init(PushService chain, Application application, boolean isPrimary) {
    }

    @Override
    public void start(Application context) {
    }

    @Override
    public void setAlias(Context context, String alias) {
    }

    @Override
    public void unsetAlias(Context context, String alias) {
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
    }

    @Override
    public void unsetTag(Context context, String tag) {
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void stop(Context context) {
    }
}
