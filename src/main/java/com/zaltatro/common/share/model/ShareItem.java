package com.zaltatro.common.share.model;

/**
 * One entry of a share panel: its icon, its label and the share type it stands for
 * (102 WeChat, 103 WeChat moments, 104 QQ, 105 QZone, 106 Weibo, 107 copy link).
 */
public class ShareItem {

    private final int iconResId;
    private final String name;
    private final int type;

    public ShareItem(int iconResId, String name, int type) {
        this.iconResId = iconResId;
        this.name = name;
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
