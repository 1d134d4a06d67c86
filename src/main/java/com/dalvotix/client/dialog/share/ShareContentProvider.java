/*
 * Provides fixed share content for the app itself rather than for a song. The title is a share
 * prefix plus the app name. The body, subtitle and copy text are all the same promotional
 * sentence, with the app name and the default webpage URL appended. No music URL is given, and
 * both share type codes are constants.
 */
package com.dalvotix.client.dialog.share;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;

public class ShareContentProvider implements ShareContent {
    @Override
    public String getShareWebpageUrl() {
        return DEFAULT_WEBPAGE_URL;
    }

    @Override
    public String getShareContent() {
        return getShareSubtitleTitle();
    }

    @Override
    public String getShareTitle() {
        return "分享"+MyApplication.getInstance().getContext().getResources().getString(R.string.app_name);
    }

    @Override
    public String getShareSubtitleTitle() {
        return "古风、二次元、流行音乐？只要想听好声音，就来下载 " + MyApplication.getInstance().getContext().getResources().getString(R.string.app_name)+"  " +
                getShareWebpageUrl();
    }

    @Override
    public String getShareCopyContent() {
        return getShareContent();
    }

    @Override
    public String getShareMusicUrl() {
        return null;
    }

    @Override
    public int getShareType() {
        return 101;
    }

    @Override
    public String getShareBitmapUrl() {
        return "https://static.music.example/images/app.png";
    }

    @Override
    public int getInShareType() {
        return 4;
    }
}
