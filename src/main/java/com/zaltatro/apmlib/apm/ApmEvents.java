/*
 * Catalogue of the monitored request events, each a ready-made ApmDataEnum that callers pass to
 * ApmFacade, ApmReporter or ApmRecorder. Every constant uses the same flags, so only the name and
 * type differ. Following the constructor's argument order, each line reads as name, type,
 * load-time flag, delay-time flag, auto-set-end-time flag and auto-send flag. The three timing
 * flags are false and auto-send is true in every entry.
 */
package com.zaltatro.apmlib.apm;

/**
 * Interface fields are implicitly public static final, so each constant is a single instance
 * shared by all callers. Type codes run from 48004 to 48029 without gaps, then jump to 48035, and
 * each code appears once. As a result, getKey gives a distinct key for each of these constants.
 */
public interface ApmEvents {
    // 首页更多banner模块
    ApmDataEnum mainGetBanner = new ApmDataEnum("APM_MAIN_GET_BANNER", 48004, false, false, false, true);

    // 首页音乐电台-歌曲-更多模块(编辑推荐)
    ApmDataEnum mainGetRecSongsByEditor = new ApmDataEnum("APM_MAIN_GET_REC_SONGS_BY_EDITOR", 48005, false, false, false, true);

    // 首页歌单模块
    ApmDataEnum mainGetRecSonglist = new ApmDataEnum("APM_MAIN_GET_REC_SONGLIST", 48006, false, false, false, true);

    // 首页音乐电台模块(原创推荐)
    ApmDataEnum mainGetYcSongs = new ApmDataEnum("APM_MAIN_GET_YC_SONGS", 48007, false, false, false, true);

    // 首页音乐电台-新歌首发模块
    ApmDataEnum mainGetFcSongs = new ApmDataEnum("APM_MAIN_GET_FC_SONGS", 48008, false, false, false, true);

    // 首页音乐人模块
    ApmDataEnum mainGetRecMusician = new ApmDataEnum("APM_MAIN_GET_REC_MUSICIAN", 48009, false, false, false, true);

    // 首页音乐人-新晋音乐人模块
    ApmDataEnum mainGetNewJoinMusician = new ApmDataEnum("APM_MAIN_GET_NEW_JOIN_MUSICIAN", 48010, false, false, false, true);

    // 首页mv，红人秀
    ApmDataEnum mainGetRecMv = new ApmDataEnum("APM_MAIN_GET_REC_MV", 48011, false, false, false, true);

    // 首页集团军，钻友圈
    ApmDataEnum mainGetRecDrama = new ApmDataEnum("APM_MAIN_GET_REC_DRAMA", 48012, false, false, false, true);

    // 首页VIP中心
    ApmDataEnum mainGetRecVip = new ApmDataEnum("APM_MAIN_GET_REC_VIP", 48013, false, false, false, true);

    // 首页专题模块
    ApmDataEnum mainGetRecTopic = new ApmDataEnum("APM_MAIN_GET_REC_TOPIC", 48014, false, false, false, true);

    // 首页热门音乐圈
    ApmDataEnum mainGetHotCircle = new ApmDataEnum("APM_MAIN_GET_HOT_CIRCLE", 48015, false, false, false, true);

    // 首页音乐圈-音乐动态模块
    ApmDataEnum mainGetCircleActive = new ApmDataEnum("APM_MAIN_GET_CIRCLE_ACTIVE", 48016, false, false, false, true);

    // 首页歌曲模块
    ApmDataEnum mainGetRecSongs = new ApmDataEnum("APM_MAIN_GET_REC_SONGS", 48017, false, false, false, true);

    // 播放页面_歌词页面_用户身份信息查询接口
    ApmDataEnum playerActivityGetSongInfo = new ApmDataEnum("APM_PLAYER_ACTIVITY_GET_SONG_INFO", 48018, false, false, false, true);

    // 播放页面_歌词页面_获取弹幕接口
    ApmDataEnum playerActivityGetDanmu = new ApmDataEnum("APM_PLAYER_ACTIVITY_GET_DANMU", 48019, false, false, false, true);

    // 播放页面_歌词页面_打赏排行总榜接口
    ApmDataEnum playerActivitySupportRank = new ApmDataEnum("APM_PLAYER_ACTIVITY_SUPPORT_RANK", 48020, false, false, false, true);

    // 播放页面_歌词页面_推荐热门歌曲接口
    ApmDataEnum playerActivityRecHotSongs = new ApmDataEnum("APM_PLAYER_ACTIVITY_REC_HOT_SONGS", 48021, false, false, false, true);

    // 播放页面_歌词页面_打赏接口
    ApmDataEnum playerActivitySupport = new ApmDataEnum("APM_PLAYER_ACTIVITY_SUPPORT", 48022, false, false, false, true);


    // 作品上传_获取上传图片链接
    ApmDataEnum getUploadUrl = new ApmDataEnum("APM_GET_UPLOAD_URL", 48023, false, false, false, true);

    // 作品上传_上传文件
    ApmDataEnum uploadFile = new ApmDataEnum("APM_UPLOAD_FILE", 48024, false, false, false, true);

    // 作品上传_获取下载图片url
    ApmDataEnum getDownloadUrl = new ApmDataEnum("APM_GET_DOWNLOAD_URL", 48025, false, false, false, true);

    // 作品上传_下载图片
    ApmDataEnum downloadFile = new ApmDataEnum("APM_DOWNLOAD_FILE", 48026, false, false, false, true);

    // 歌曲播放_请求歌曲播放地址
    ApmDataEnum getPlayerPlayUrl = new ApmDataEnum("APM_GET_PLAYER_PLAY_URL", 48027, false, false, false, true);

    // 歌曲播放_缓冲视频文件
    ApmDataEnum playerPlayFile = new ApmDataEnum("APM_PLAYER_PLAY_FILE", 48028, false, false, false, true);


    // 我的首页_获取用户信息
    ApmDataEnum myHomeUserInfo = new ApmDataEnum("APM_MY_HOME_USER_INFO", 48029, false, false, false, true);

    // 作品上传_上传歌曲
    ApmDataEnum uploadSongInfo = new ApmDataEnum("APM_UPLOAD_SONG_INFO", 48035, false, false, false, true);

}
