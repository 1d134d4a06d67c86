/*
 * Holds three static lookup tables that the static block fills once, when the class is
 * initialized: an ordered list of path prefixes for the main tabs, a map from page path keys to
 * Chinese page names, and a map from longer source path keys to the names of sections inside a
 * page. Keys are component names joined with hyphens, sometimes followed by a tab or category tag,
 * and a map lookup needs the exact string. Each of the nine prefixes is also a key of pageNames,
 * so a prefix found in the list turns into a page name with one lookup.
 */
package com.dalvotix.client.ums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面路径映射配置
 *
 */
public class PagePathMappings {
    /**
     * Page path key to page name. A HashMap lookup matches only the exact key, so a path with an
     * extra or missing hyphen gets null. A second put with the same key would replace the earlier
     * name.
     */
    public static final Map<String, String> pageNames = new HashMap<String, String>();
    /**
     * Source path key to the name of a section inside a page. The key is the component chain down
     * to an adapter or view holder, plus an optional tag. Several keys share one name, e.g. both
     * RankActivity2-yc and RankActivity2-RankSongAdapter-ViewHolder-yc give 原创榜.
     */
    public static final Map<String, String> sourceNames = new HashMap<String, String>();
    /**
     * Unlike the two maps, this list keeps the order of its add calls, and that order matters. The
     * final modifier fixes only the reference, so the contents of all three collections can still
     * be changed at run time.
     */
    public static final ArrayList<String> pathPrefixes =new ArrayList<String>();

    static {
        // Within each tab group, the longer prefixes go in before the shorter group prefix they
        // extend. A path like
        // MainActivity-NewInteractionFragment-FollowMainDynamicFragment-DynamicFragment starts
        // with both the second entry and MainActivity-NewInteractionFragment-, so a scan that
        // stops at the first prefix the path starts with gets 动态 rather than 互动.
        pathPrefixes.add("MainActivity-NewMusicLibraryFragment");//发现页
        pathPrefixes.add("MainActivity-NewInteractionFragment-FollowMainDynamicFragment");//动态
        pathPrefixes.add("MainActivity-NewInteractionFragment-ParentStarCircleFragment");//粉丝圈
        // This group prefix ends in a hyphen and must stay after the two NewInteractionFragment
        // entries above it, or it would shadow them in a first-match scan.
        pathPrefixes.add("MainActivity-NewInteractionFragment-");//互动
        pathPrefixes.add("MainActivity-CommunityMainFragment-HotPlateFragment");//热门
        pathPrefixes.add("MainActivity-CommunityMainFragment-CommunityFcousFragment");//关注
        pathPrefixes.add("MainActivity-CommunityMainFragment-HofFragment");//名人堂
        // The circle group follows the same rule: its three CommunityMainFragment children come
        // before this catch-all prefix, which maps to 圈子 below.
        pathPrefixes.add("MainActivity-CommunityMainFragment-");
        pathPrefixes.add("MainActivity-MyHomeFragment");//我的页
        // Each of the nine prefix strings is put here with the same spelling, trailing hyphen
        // included, so a matched prefix resolves straight to its tab name.
        pageNames.put("MainActivity-NewMusicLibraryFragment", "发现页");//发现页
        pageNames.put("MainActivity-NewInteractionFragment-FollowMainDynamicFragment", "动态");//动态
        pageNames.put("MainActivity-NewInteractionFragment-ParentStarCircleFragment", "粉丝圈");//粉丝圈
        pageNames.put("MainActivity-CommunityMainFragment-HotPlateFragment", "圈子热圈页");//热门
        pageNames.put("MainActivity-NewInteractionFragment-", "互动");//互动
        pageNames.put("MainActivity-CommunityMainFragment-CommunityFcousFragment", "圈子关注页");//关注
        pageNames.put("MainActivity-CommunityMainFragment-HofFragment", "圈子名人堂");//名人堂
        pageNames.put("MainActivity-CommunityMainFragment-", "圈子");
        pageNames.put("MainActivity-MyHomeFragment", "我的页");

        // From here on, most keys are a single Activity name, for pages outside the main tabs.
        pageNames.put("MusicianClassfyActivity", "音乐人分类页");

        pageNames.put("StyleSongsActivity2", "编辑推荐页");
        pageNames.put("FirstInActivity", "新歌首发页");
        pageNames.put("DjListDetailActivity2", "歌单详情页");
        pageNames.put("CommunityInfoListActivity", "圈子详情页");

        pageNames.put("CircleActiveDetailActivity", "圈子活动详情页");
        pageNames.put("MvDetailActivity", "视频详情页");
        pageNames.put("FarmClassifyActivity", "分区");
        pageNames.put("ClassifyActivity", "分区详情");

        pageNames.put("MusicRankActivity2", "支持榜");
        pageNames.put("RankActivity2", "排行榜");
        pageNames.put("TypeRankActivity", "分区榜");
        pageNames.put("SubjectDetailActivity", "话题详情");

        // Visitor pages are registered both with and without a hyphen between the Activity and
        // Fragment names, so either spelling of the key resolves to the same name.
        pageNames.put("VisitorActivitySingerVisitorFragment", "歌手页");
        pageNames.put("VisitorActivity-SingerVisitorFragment", "歌手页");
        pageNames.put("VisitorActivityVisitorFragment", "个人页");
        pageNames.put("VisitorActivity-VisitorFragment", "个人页");

        // This plain Activity key has no fragment part and is a separate entry from the four
        // composite keys above, which map to other names.
        pageNames.put("VisitorActivity", "用户客态页");

        pageNames.put("CommunityDetailActivity", "贴子详情");
        // H5 is a label key rather than a class name. sourceNames uses H5- as its matching source
        // key.
        pageNames.put("H5", "H5");


        pageNames.put("HotCircleActivity", "热圈推荐");
        pageNames.put("HOFActivity", "名人堂");

        pageNames.put("MyPostActivity", "我的贴子");

        pageNames.put("DownloadActivity", "下载歌曲");
        pageNames.put("MyCollectActivity", "我的收藏");
        // 搜索 is a label key used alongside SearchActivity. Both give 搜索页, and the source key
        // 搜索-歌曲- below builds on it.
        pageNames.put("搜索","搜索页");
        pageNames.put("SearchActivity","搜索页");
        pageNames.put("SearchPlateActivity", "圈子搜索");
        pageNames.put("PlayerActivity", "播放页");
        pageNames.put("DynamicDetailActivity", "动态详情");
        pageNames.put("MusicianActivity3","应援榜");
        pageNames.put("FriendsListActivity","添加关注");
        pageNames.put("LatelyPlaylistActivity","最近播放");
        pageNames.put("RecentActivity2","我的动态");
        pageNames.put("AlbumBuyedActivity","已购项目");
        pageNames.put("MvMoreActivity","视频列表");
        pageNames.put("VideoRecordPlayerActivity","合拍视频详情页");
        // The tag is appended straight to the class name with no hyphen and selects between two
        // lists of the same Activity: friden gives 关注 and fans gives 粉丝.
        pageNames.put("FansListActivityfriden","关注");
        pageNames.put("FansListActivityfans","粉丝");
        pageNames.put("FMActivity","随心FM");

        pageNames.put("FarmFankingActivity","排行榜页");
        pageNames.put("AllActiveActivity","活动页");
        pageNames.put("FarmTopicActivity","H5页");
        pageNames.put("DJSonglistActivity","歌单列表页");
        pageNames.put("GetSendToActiveActivity","圈子活动列表");

        pageNames.put("MusicCommentActivity","歌曲评论页");
        pageNames.put("DokiTaskActivity","打榜任务页");

        pageNames.put("SupportListActivity","歌曲支持榜");

        pageNames.put("CommunityWorksActivity","圈内作品");

        pageNames.put("CommunityHotRankActyvity","红人榜");

        pageNames.put("CircleFansListActivity","圈子关注列表");

        pageNames.put("HofWeekRankActivity","应援圈周榜TOP100");

        pageNames.put("FkZpActivity","最近访客");

        pageNames.put("MessageActivity","消息通知");

        pageNames.put("MessageDetailActivity","私信");

        pageNames.put("DJCollectionActivity","我的歌单");

        pageNames.put("AlbumDetailActivity","专辑详情");

        pageNames.put("MyWorkActivity","我的作品");

        pageNames.put("LocalMusicActivity2","本地音乐");

        pageNames.put("MusicalActivitiesActivity","我的活动");

        pageNames.put("FcousRankActivity","我关注的音乐人");

        pageNames.put("GiftWallActivity","礼物墙");

        pageNames.put("OtherWorksActivity","个人作品");

        pageNames.put("WelfareClubActivity","音乐人福利社");

        // Source keys for the discovery tab extend the prefix MainActivity-NewMusicLibraryFragment
        // with the fragment, adapter and view holder chain. Most of them end in a hyphen where a
        // further tag would follow.
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-BannerVH-", "顶部Banner");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-AttentionIconsVH-", "导航图标");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-RecNewSongVH-", "编辑推荐三模块");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotIps-FarmHotIpAdapter-VH-", "热门精选");
        // The final YC or FC tag separates original songs from cover songs within the same view
        // holder chain.
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FarmRankSongAdapter-VH-YC", "原创歌曲");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FarmRankSongAdapter-VH-FC", "翻唱歌曲");
        // These shorter variants lack the inner FarmRankSongAdapter-VH segment but map to the same
        // names, so both depths of the chain resolve.
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-YC", "原创歌曲");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FC", "翻唱歌曲");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-MusicRadioListVH-HomeMvListAdapter-ItemViewHolder-", "音乐视频");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-MusicRadioListVH-HomeRadioListAdapter-ItemViewHolder-", "广播剧");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-SubjectVH-", "精选专题");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-ClassifySongVH-", "分区订阅");
        // This nested adapter key names the same section as the line above, and both give 分区订阅.
        // CircleActiveVH and PlatePartVH2 below follow the same pattern.
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-ClassifySongVH-ClassifySongAdapterInRec-VH-", "分区订阅");

        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-PlatePartVH2-", "热圈推荐");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-CircleActiveVH-", "圈子活动");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-CircleActiveVH-RecCircleActiveAdapter-VH-", "圈子活动");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-VipSongVH-VipSongAdapter-VH-", "VIP推荐");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-CapsuleBannerVH-", "胶囊banner");
        // The tags hot and new, with no trailing hyphen, split the musician list into two
        // sections.
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotUser-FarmHotUserAdapter-VH-hot", "精选音乐人");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotUser-FarmHotUserAdapter-VH-new", "新晋音乐人");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-PersonalRecommendVH-", "为你推荐");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-PlatePartVH2-PlateAdapter3-VH-", "热圈推荐");
        sourceNames.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-SongListVH-RecSonglistsAdapter-ViewHolder-", "推荐歌单");

        // The dynamics tab uses hot and new tags on the plaza chain, while the follow chain ends
        // in a bare hyphen.
        sourceNames.put("MainActivity-NewInteractionFragment-FollowMainDynamicFragment-DynamicPlazaFragment-DynamicNewPlazaAdapter-DynamicVH-hot", "热门");
        sourceNames.put("MainActivity-NewInteractionFragment-FollowMainDynamicFragment-DynamicPlazaFragment-DynamicNewPlazaAdapter-DynamicVH-new", "最新");
        sourceNames.put("MainActivity-NewInteractionFragment-FollowMainDynamicFragment-DynamicFragment-DynamicAdapter-DynamicVH-", "关注");

        sourceNames.put("MainActivity-NewInteractionFragment-ParentStarCircleFragment-StarCircleTabFragment-StarCircleAdapter-DynamicVH-hot", "应援精选");
        sourceNames.put("MainActivity-NewInteractionFragment-ParentStarCircleFragment-StarCircleTabFragment-StarCircleAdapter-DynamicVH-follow", "粉丝天地");


        // These keys contain empty segments, with two or three hyphens in a row, and a match must
        // reproduce them exactly.
        sourceNames.put("MainActivity-CommunityMainFragment-CommunityFcousFragment--", "圈子动态");
        sourceNames.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-fcous", "关注的圈子");
        sourceNames.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-rec", "推荐的圈子");
        sourceNames.put("MainActivity-CommunityMainFragment-HofFragment-HofAdapter", "名人堂");

        // The yc and fc tags here are lowercase, unlike the uppercase YC and FC on the discovery
        // tab. Keys compare exactly, so the case must match.
        sourceNames.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-yc", "原创");
        sourceNames.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-fc", "翻唱");

        sourceNames.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-all", "全部");
        sourceNames.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-new", "最新");
        sourceNames.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-essence", "精华");

        sourceNames.put("CircleActiveDetailActivity-CircleActiveTabFragment-CommunityPostAdapter-hot", "热门");
        sourceNames.put("CircleActiveDetailActivity-CircleActiveTabFragment-CommunityPostAdapter-new", "最新");

        sourceNames.put("MvDetailActivity-MVDetailFragment-MvDetailAdapter-MvUserInfoViewHolder-", "发布者信息");

        // Header (HeadVH) and row (VH) holders are registered separately, with the Chinese tab
        // label as the tag. Each pair gives the same name as its tag.
        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-应援榜", "应援榜");
        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-应援榜", "应援榜");

        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-飙升榜", "飙升榜");
        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-飙升榜", "飙升榜");

        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-新人榜", "新人榜");
        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-新人榜", "新人榜");

        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-活动榜单", "活动榜单");
        sourceNames.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-活动榜单", "活动榜单");

        // This key is only the Activity name plus a hyphen, with nothing after it.
        sourceNames.put("FriendsListActivity-", "感兴趣的人");

        sourceNames.put("ClassifyActivity-ClassifyHotSongFragment-ClassifyHotSongAdapter-VH-", "热门歌曲");
        sourceNames.put("ClassifyActivity-ClassifySifySongFragment-ClassifySiftSongAdapter-VH-", "精选推荐");
        sourceNames.put("ClassifyActivity-ClassifyMusicianFragment-ClassifyMusicianAdapter-VH-", "音乐人");

        // Ranking keys come at two depths: Activity plus tag, and Activity plus adapter chain plus
        // tag. The three tags give the same three names at both depths.
        sourceNames.put("RankActivity2-yc", "原创榜");
        sourceNames.put("RankActivity2-fc", "翻唱榜");
        sourceNames.put("RankActivity2-new", "新歌榜");

        sourceNames.put("RankActivity2-RankSongAdapter-ViewHolder-yc", "原创榜");
        sourceNames.put("RankActivity2-RankSongAdapter-ViewHolder-fc", "翻唱榜");
        sourceNames.put("RankActivity2-RankSongAdapter-ViewHolder-new", "新歌榜");

        sourceNames.put("SubjectDetailActivity-SubjectTabFragment-SubjectDeatilAdapter-DynamicVH-new", "最新");
        sourceNames.put("SubjectDetailActivity-SubjectTabFragment-SubjectDeatilAdapter-DynamicVH-hot", "热门");

        sourceNames.put("MainActivity-CommunityMainFragment-HotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter-BannerVH-", "banner");
        sourceNames.put("VisitorActivityVisitorFragment-NewHeadViewModule-VisitorFragment", "头部");
        // These two keys also exist in pageNames with the same names, so the same string resolves
        // in either map.
        sourceNames.put("VisitorActivity-SingerVisitorFragment", "歌手页");
        sourceNames.put("VisitorActivity-VisitorFragment", "个人页");
        sourceNames.put("VisitorActivityVisitorFragment-LeaveMsgVisitorFragment-LeaveMsgAdapter-VH-VisitorFragment", "留言");

        sourceNames.put("VisitorActivitySingerVisitorFragment-HeadViewModule-", "头部");
        sourceNames.put("VisitorActivitySingerVisitorFragment-HeadViewModule-SingerVisitorFragment", "头部");
        // This bare Activity-and-fragment key with a trailing hyphen maps to 打榜任务, a different
        // name from the HeadViewModule keys above, which give 头部.
        sourceNames.put("VisitorActivitySingerVisitorFragment-", "打榜任务");
        sourceNames.put("VisitorActivitySingerVisitorFragment-AfterAidVisitorFragment-AfterAidDynamicAdapter-DynamicVH-", "后援会");

        sourceNames.put("CommunityDetailActivity-CommunityDetailAdapter-PostVH-ItemCmyPostDetailAdapter-", "贴子信息");
        sourceNames.put("H5-", "H5");
        // The download tab labels form the tag here, and both tabs map to one name.
        sourceNames.put("DownloadActivity-DownloadFragment-正在下载", "下载歌曲");
        sourceNames.put("DownloadActivity-DownloadFragment-已下载", "下载歌曲");

        sourceNames.put("MyCollectActivity-FavoriteFragment2-FavoriteSongAdapter-", "歌曲");

        sourceNames.put("搜索-歌曲-", "歌曲");

        sourceNames.put("SearchActivity-SearchFragment-SearchMusicianFragment-", "音乐人");
        sourceNames.put("SearchActivity-SearchFragment-SearchUserFragment-", "会员");

        sourceNames.put("AllActiveActivity-ActivitiesFragment-ActiveFragment2-ActiveAdapter-VH-", "官方比赛");
        sourceNames.put("AllActiveActivity-ActivitiesFragment-FundingFragment2-FundingAdapter-VH-", "众筹");
        sourceNames.put("AllActiveActivity-ActivitiesFragment-SelfCompetitionFragment-CompetitionSearchAdapter-ContentVH-", "自建比赛");

        sourceNames.put("AlbumBuyedActivity-BuyAlbumSongListFragment-FavoriteSongAdapter-", "单曲");


        // This is the last entry. sourceNames has no key for many pages listed in pageNames, such
        // as PlayerActivity, so a source lookup for them returns null.
        sourceNames.put("MvMoreActivity-MvBannerAdapter-BannerViewHolder-", "banner");

    }
}
