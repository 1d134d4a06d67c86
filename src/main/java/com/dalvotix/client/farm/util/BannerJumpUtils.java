package com.dalvotix.client.farm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.ums.SourcePathHelper;

/**
 * Opens what a tapped banner links to: an app link (wusingapps://…) goes to MainActivity, which
 * routes it; any other link opens as a web topic page (FarmTopicActivity).
 */
public class BannerJumpUtils {

    public static void jump(PathInfo pathInfo, ContextProvider provider, Banner banner) {
        jump(SourcePathHelper.getPrePath(pathInfo), provider, banner, null, null);
    }

    /**
     * playPage and playSource, when given, go with the intent as the play data of what the page
     * plays.
     */
    public static void jump(String sourcePath, ContextProvider provider, Banner banner, String playPage, String playSource) {
        if (provider == null || banner == null || TextUtils.isEmpty(banner.getLinkUrl())) {
            return;
        }
        Context context = provider.getContext();
        Uri uri = Uri.parse(banner.getLinkUrl());
        Intent intent;
        if ("wusingapps".equals(uri.getScheme())) {
            intent = new Intent(Intent.ACTION_VIEW, uri, context, MainActivity.class);
        } else {
            intent = new Intent(context, FarmTopicActivity.class);
            intent.putExtra("topic", new Topic<String>(banner.getId(), banner.getTitle(), banner.getLinkUrl(), banner.getImgUrl(), -1L, ""));
        }
        if (playPage != null) {
            SingBaseCompatActivity.putPlayData(intent, playPage, playSource);
        }
        intent.putExtra("SING_PRE_PATH_KEY", sourcePath);
        provider.startActivity(intent);
    }
}
