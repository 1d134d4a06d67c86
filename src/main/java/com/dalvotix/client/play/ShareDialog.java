package com.dalvotix.client.play;

import android.app.Activity;
import android.os.Handler;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.model.ShareInfo;

/**
 * Share panel of a dynamic's detail page: the app's share dialog, showing the dynamic's share
 * page (by id and type) with the poster's name and the dynamic's text and picture. resource is
 * passed on as the dialog's source type; the dialog reports its results itself, so the page's
 * handler and the opening place (from) are not needed.
 */
public class ShareDialog extends com.zaltatro.common.share.ShareDialog {

    public ShareDialog(Activity activity, Handler handler, int from, ShareParams params, ShareInfo info, int resource) {
        super(activity, new DynamicShare(params, info), resource);
    }

    private static class DynamicShare implements ShareContent {

        private final ShareParams params;
        private final ShareInfo info;

        DynamicShare(ShareParams params, ShareInfo info) {
            this.params = params;
            this.info = info != null ? info : new ShareInfo();
        }

        @Override
        public String getShareMusicUrl() {
            return null;
        }

        @Override
        public String getShareWebpageUrl() {
            return String.format(DYNAMIC_SHARE_URL, params.getId(), params.getType());
        }

        @Override
        public String getShareBitmapUrl() {
            if (info.getImageUrl() != null) {
                return info.getImageUrl();
            }
            return info.getUser() != null ? info.getUser().getPhoto() : null;
        }

        @Override
        public int getShareType() {
            if ("dynamicSongList".equals(params.getType())) {
                return 108;
            }
            if ("yc".equals(params.getType()) || "fc".equals(params.getType()) || "bz".equals(params.getType())) {
                return 107;
            }
            return 109;
        }

        @Override
        public int getInShareType() {
            return 4;
        }

        @Override
        public String getShareTitle() {
            return info.getTitle() != null ? info.getTitle() : "动态";
        }

        @Override
        public String getShareSubtitleTitle() {
            return info.getUser() != null ? info.getUser().getName() : "";
        }

        @Override
        public String getShareContent() {
            return info.getContent() != null ? info.getContent() : "";
        }

        @Override
        public String getShareCopyContent() {
            return getShareContent() + getShareWebpageUrl();
        }
    }
}
