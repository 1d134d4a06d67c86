/*
 * Declares what a shareable item supplies: its URLs, title, subtitle, text and share types. It
 * also holds URL constants that share code formats with ids. The URL constants are computed from
 * ShareUrls when the interface is first initialized, so they keep the web base URL of that moment.
 * A later setWebBaseUrl changes only what ShareUrls' getters return.
 */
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
    /** User and musician pages by id (format with the id), the app's page, the share-text tail. */
    String UserDetailPageUrl = USER_SHARE_URL;
    String MusicianDetailPageUrl = SINGER_SHARE_URL;
    String shareAppUrl = WEB_BASE_URL;
    String homeUrl = WEB_BASE_URL;
    /**
     * A string literal, so unlike the URL constants it is fixed when compiled.
     */
    String SHARE_CONTENT_SUFFIX = "（来自Tunevale）";
    /** The names the entities use for the same tail, home page and page formats. */
    String SHARE_SUFFIX = SHARE_CONTENT_SUFFIX, CONTENT_SUFFIX = SHARE_CONTENT_SUFFIX, shareSuffix = SHARE_CONTENT_SUFFIX;
    String SHARE_APP_URL = WEB_BASE_URL, SHARE_HOME_URL = WEB_BASE_URL, shareAppName = WEB_BASE_URL, DEFAULT_WEBPAGE_URL = WEB_BASE_URL;
    String SONG_LIST_URL_FORMAT = SONG_LIST_SHARE_URL, SHARE_URL_FORMAT = CIRCLE_SHARE_URL, shareUrlFormat = DYNAMIC_SHARE_URL;
    String SHARE_MV_URL_FORMAT = MV_SHARE_URL, VIDEO_SHARE_URL = VLOG_SHARE_URL, shareWebpageUrlFormat = VLOG_SHARE_URL;
    /** A live room by its id. */
    String LIVE_ROOM_URL_FORMAT = "http://live.example/%s", LIVE_SHARE_URL_FORMAT = LIVE_ROOM_URL_FORMAT;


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
