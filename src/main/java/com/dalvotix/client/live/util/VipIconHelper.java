package com.dalvotix.client.live.util;

import android.widget.ImageView;

/**
 * The big-V / honor badge next to a user name, under the names its callers use. The badge itself
 * is HonorPicLoader's.
 */
public class VipIconHelper extends HonorPicLoader {

    public static void setVipIcon(int bigV, ImageView iv) {
        loadHonorPic(bigV, iv);
    }

    public static void showVipIcon(int bigV, ImageView iv) {
        loadHonorPic(bigV, iv);
    }

    public static void showBigV(int bigV, ImageView iv) {
        loadHonorPic(bigV, iv);
    }

    public static void setBigVIcon(int bigV, ImageView iv) {
        loadHonorPic(bigV, iv);
    }
}
