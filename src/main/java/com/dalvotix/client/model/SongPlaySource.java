/*
 * Defines Chinese display labels for where a song play started. The PlayBIPageType_ constants name
 * the top-level page and the PlayBISourceType_ constants name the specific source within each
 * area. The four abstract methods let an implementing object carry one page label and one source
 * label. Both are plain Strings, so the type system does not tie a source to its page or limit
 * values to these constants.
 */
package com.dalvotix.client.model;

/**
 * BI来源引流
 */
public interface SongPlaySource {

    //顶级页面
    String PlayBIPageType_FindPage = "发现页";
    /**
     * Each value is the label text itself, so editing a string changes what any object that stored
     * it later returns from its getter.
     */
    String PlayBIPageType_Interaction = "互动";
    String PlayBIPageType_Groups = "圈子";
    String PlayBIPageType_MinePage = "我页面";
    String PlayBIPageType_SongListPage = "歌单页";
    String PlayBIPageType_MusicRank = "音乐排行榜";
    String PlayBIPageType_MusicClassify = "音乐分区";
    String PlayBIPageType_UserPage = "个人主页";
    String PlayBIPageType__PlayView = "播放页";
    String PlayBIPageType_Windows = "窗口";
    String PlayBIPageType__Activity = "活动";

    //首页
    String PlayBISourceType_First_GroupsAct = "首页圈子活动";
    String PlayBISourceType_First_PageActBanner = "首页活动banner";
    String PlayBISourceType_First_TopBanner = "首页顶部banner";
    String PlayBISourceType_First_HotGroupsRec = "首页热圈推荐";
    String PlayBISourceType_First_RcoForYou = "首页为你推荐";
    String PlayBISourceType_First_FM = "首页FM";
    String PlayBISourceType_First_Stadio = "首页广播剧";
    String PlayBISourceType_First_VIPRco = "首页VIP推广";
    /**
     * Several constants named First_ hold labels without the 首页 prefix, such as this one and the
     * search label; go by the value, not the name.
     */
    String PlayBISourceType_First_NewMusicReco = "新歌推荐";
    String PlayBISourceType_First_FcMusic = "首页翻唱歌曲";
    String PlayBISourceType_First_YcMusic = "首页原创歌曲";
    String PlayBISourceType_First_HotRecoSongList = "热门精选";
    String PlayBISourceType_First_EditorRecoSongList = "编辑推荐歌单";
    String PlayBISourceType_First_EditorMusicRco = "编辑歌曲推荐";
    String PlayBISourceType_First_RecentPlay = "首页最近播放";
    String PlayBISourceType_First_Search = "搜索";
    String PlayBISourceType_First_topic = "首页专题";


    //互动
    String PlayBISourceType_Interaction_Dynamic = "互动动态";
    String PlayBISourceType_Interaction_DokiSqure = "互动粉丝圈";
    String PlayBISourceType_Interaction_Push = "互动发布";

    //圈子
    String PlayBISourceType_Groups_GroupsSearch = "圈子搜索";
    String PlayBISourceType_Groups_HotGroups = "热门圈子";
    String PlayBISourceType_Groups_Push = "圈子发布";
    String PlayBISourceType_Groups_AttenGroups = "圈子关注";

    //我页面
    String PlayBISourceType_mine_Works = "我的作品";
    String PlayBISourceType_mine_Dynamic = "我的动态";
    String PlayBISourceType_mine_Posts = "我的帖子";
    String PlayBISourceType_mine_RecentPlay = "我的最近播放";
    String PlayBISourceType_mine_DownLoadManagement = "我的下载管理";
    String PlayBISourceType_mine_CollectionMusic = "我的收藏";
    String PlayBISourceType_mine_BuildOfOneSelfSongList = "我的自建歌单";
    String PlayBISourceType_mine_CollectionSongList = "我的收藏歌单";
    String PlayBISourceType_mine_PurchasedItems = "我的已购项目";


    //播放页
    String PlayBISourceType_PlayView_OneKeyPlay = "一键播放";
    /**
     * The constant named SameChannel holds the similar-playlist label, and SameMusic holds the
     * similar-songs label.
     */
    String PlayBISourceType_PlayView_SameChannel = "相似歌单";
    String PlayBISourceType_PlayView_SameMusic = "相似歌曲";

    //个人主页
    String PlayBISourceType_UserPage_Works = "个人主页作品";
    String PlayBISourceType_UserPage_Dynamic = "个人主页动态";
    String PlayBISourceType_UserPage_Post = "个人主页帖子";
    String PlayBISourceType_UserPage_BackupClub = "个人主页后援会";


    //窗口
    String PlayBISourceType_Windows_Flashscreen = "闪屏";
    /**
     * Together with the splash-screen constant, this is one of the two sources under the window
     * page type.
     */
    String PlayBISourceType_Windows_push = "推送";


    /**
     * 播放来源
     */
    String getPlaySource();

    /**
     * 播放页面
     */
    String getPlayPage();

    /**
     * The signature accepts any String, not only the constants above.
     */
    void setPlaySource(String playSource);

    /**
     * Independent of setPlaySource; nothing here requires both to be called.
     */
    void setPlayPage(String playPage);

}
