package com.zaltatro.common.share3;

public interface ShareContent {
    String POSTER_CLICK_URL = ShareUrls.getPosterClickUrl();
    String SHARE_BASE_URL = ShareUrls.getShareBaseUrl();
    String SONG_SHARE_URL = ShareUrls.getSongShareUrl();
    String SONG_LIST_SHARE_URL = ShareUrls.getSongListShareUrl();
    String DYNAMIC_SHARE_URL = ShareUrls.getDynamicShareUrl();
    String ARRANGER_URL_FORMAT = ShareUrls.getArrangerUrlFormat();
    String MV_SHARE_URL = ShareUrls.getMvShareUrl();
    String USER_SHARE_URL = ShareUrls.getUserShareUrl();
    String SINGER_SHARE_URL = ShareUrls.getSingerShareUrl();
    String WEB_BASE_URL = ShareUrls.getWebBaseUrl();
    String VLOG_SHARE_URL = ShareUrls.getVlogShareUrl();
    String POSTER_SHARE_URL = ShareUrls.getPosterShareUrl();
    String CIRCLE_SHARE_URL = ShareUrls.getCircleShareUrl();
    String PROP_SONG_SHARE_URL = ShareUrls.getPropSongShareUrl();


    String getShareMusicUrl();

    String getShareWebpageUrl();

    String getShareBitmapUrl();

    int getShareType();

    int getInShareType();

    String getShareTitle();

    String getShareSubtitleTitle();

    String getShareContent();

    String getShareCopyContent();
}
