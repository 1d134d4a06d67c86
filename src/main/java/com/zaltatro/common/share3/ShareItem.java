package com.zaltatro.common.share3;

/**
 * One entry of a share panel: its icon, its label and the platform code it shares to
 * (101 app feed, 102 WeChat, 103 WeChat moments, 104 QQ, 105 QZone, 106 Weibo, 107 copy link,
 * 108 invite).
 */
public class ShareItem {

    private final int iconRes;
    private final String title;
    private final int platform;

    public ShareItem(int iconRes, String title, int platform) {
        this.iconRes = iconRes;
        this.title = title;
        this.platform = platform;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getPlatform() {
        return platform;
    }
}
