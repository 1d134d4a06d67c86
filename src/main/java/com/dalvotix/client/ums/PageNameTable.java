/*
 * Holds fixed lookup tables that turn hyphen-joined screen paths into Chinese display titles,
 * filled once by a static initializer when the class is first loaded. A path is built from segment
 * names such as activity, fragment, adapter and view-holder names, sometimes followed by a suffix
 * like yc, hot or a Chinese label. pageTitles resolves a whole page, elementTitles resolves a part
 * inside a page, and fragmentPaths lists ten top-level paths that are also pageTitles keys. There
 * are no methods: readers use the public collections directly, and a map get succeeds only on an
 * exact, case-sensitive key.
 */
package com.dalvotix.client.ums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static state and declares no constructor, so the implicit public one exists but an
 * instance holds nothing; all data lives in the three static fields.
 */
public class PageNameTable {
    /**
     * Page path to page title. final fixes only the field reference; the HashMap itself stays
     * mutable, so any code can put into it after loading, and a put on an existing key replaces
     * the earlier title. An unknown path makes get return null, so callers must handle null.
     */
    public static final Map<String, String> pageTitles = new HashMap<>();
    /**
     * Element path to element title, kept apart from pageTitles so a key can sit in both without
     * one overwriting the other; VisitorActivity-SingerVisitorFragment is in each.
     */
    public static final Map<String, String> elementTitles = new HashMap<>();
    /**
     * Ordered list of top-level MainActivity paths; ArrayList keeps insertion order and allows
     * duplicates, so the order of the add calls below is the order an iterating reader sees.
     */
    public static final ArrayList<String> fragmentPaths = new ArrayList<>();

    static {

        // Each of the ten entries added here is also a key in pageTitles, so calling
        // pageTitles.get on every entry returns a title as long as neither collection is changed
        // later. Two entries end in a bare hyphen: the parent-fragment prefix with no child
        // segment after it.
        fragmentPaths.add("MainActivity-NewMusicLibraryFragment");
        // Children are added before their parent prefix:
        // MainActivity-NewInteractionFragment-DynamicFragment starts with the entry at index 4,
        // MainActivity-NewInteractionFragment-, yet sits at index 1, so a scan in list order that
        // takes the first prefix match picks the specific child before the parent.
        fragmentPaths.add("MainActivity-NewInteractionFragment-DynamicFragment");
        fragmentPaths.add("MainActivity-NewInteractionFragment-NewDynamicPlazaFragment");
        fragmentPaths.add("MainActivity-NewInteractionFragment-NewParentStarCircleFragment");
        fragmentPaths.add("MainActivity-NewInteractionFragment-");
        // The same child-before-parent order holds for CommunityMainFragment: its three children
        // at indexes 5 to 7 precede the bare MainActivity-CommunityMainFragment- at index 8.
        fragmentPaths.add("MainActivity-CommunityMainFragment-HotPlateFragment");
        fragmentPaths.add("MainActivity-CommunityMainFragment-CommunityFcousFragment");
        fragmentPaths.add("MainActivity-CommunityMainFragment-HofFragment");
        fragmentPaths.add("MainActivity-CommunityMainFragment-");
        fragmentPaths.add("MainActivity-MyHomeFragment");

        /****************************************一级页面********************************************/

        //MainActivity下的Fragment
        pageTitles.put("MainActivity-NewMusicLibraryFragment", "发现页");
        // First-level titles keyed by exactly the strings in fragmentPaths; a HashMap ignores
        // insertion order, so this block need not follow the list, as the HotPlateFragment entry
        // placed before MainActivity-NewInteractionFragment- shows.
        pageTitles.put("MainActivity-NewInteractionFragment-DynamicFragment", "互动关注");
        pageTitles.put("MainActivity-NewInteractionFragment-NewDynamicPlazaFragment", "互动广场");
        pageTitles.put("MainActivity-NewInteractionFragment-NewParentStarCircleFragment", "粉丝圈");
        pageTitles.put("MainActivity-CommunityMainFragment-HotPlateFragment", "圈子兴趣圈页");
        pageTitles.put("MainActivity-NewInteractionFragment-", "互动");
        pageTitles.put("MainActivity-CommunityMainFragment-CommunityFcousFragment", "圈子关注页");
        pageTitles.put("MainActivity-CommunityMainFragment-HofFragment", "圈子名人堂");
        pageTitles.put("MainActivity-CommunityMainFragment-", "圈子");
        pageTitles.put("MainActivity-MyHomeFragment", "我的页");

        /****************************************二级页面*******************************************/

        pageTitles.put("MusicianClassfyActivity", "音乐人分类页");
        pageTitles.put("StyleSongsActivity2", "编辑推荐页");
        pageTitles.put("FirstInActivity", "新歌首发页");
        pageTitles.put("DjListDetailActivity2", "歌单详情页");
        pageTitles.put("CommunityInfoListActivity", "圈子详情页");
        pageTitles.put("CircleActiveDetailActivity", "圈子活动详情页");
        pageTitles.put("MvDetailActivity", "视频详情页");
        pageTitles.put("FarmClassifyActivity", "分区页");
        pageTitles.put("ClassifyActivity", "分区详情页");
        pageTitles.put("MusicRankActivity2", "支持榜");
        // Some titles are just a hyphen (RankActivity2, VisitorActivity, MusicianActivity3,
        // BlockMessageActivity); for those pages the readable names sit in elementTitles under
        // keys starting with the page name, for example RankActivity2-yc gives 原创榜.
        pageTitles.put("RankActivity2", "-");
        pageTitles.put("TypeRankActivity", "分区排行榜");
        pageTitles.put("SubjectDetailActivity", "话题详情页");

        // Visitor pages appear in two spellings, with and without a hyphen between activity and
        // fragment, each pair mapped to one title: VisitorActivityVisitorFragment and
        // VisitorActivity-VisitorFragment both give 个人页.
        pageTitles.put("VisitorActivitySingerVisitorFragment", "歌手页");
        pageTitles.put("VisitorActivity-SingerVisitorFragment", "歌手页");
        pageTitles.put("VisitorActivityVisitorFragment", "个人页");
        pageTitles.put("VisitorActivity-VisitorFragment", "个人页");
        // The bare activity key is separate from the combined keys above, so a lookup with only
        // VisitorActivity returns the hyphen title, not 歌手页 or 个人页.
        pageTitles.put("VisitorActivity", "-");
        pageTitles.put("CommunityDetailActivity", "贴子详情");
        // Not every key is a class name: H5 here, and Chinese keys such as 搜索 and 发现页 further
        // down, map to titles that are often the key itself, so get accepts a plain label as well
        // as a class path.
        pageTitles.put("H5", "H5");
        pageTitles.put("HotCircleActivity", "热圈推荐");
        pageTitles.put("HOFActivity", "名人堂");
        pageTitles.put("MyPostActivity", "我的贴子");
        pageTitles.put("DownloadActivity", "下载歌曲");
        pageTitles.put("MyCollectActivity", "我的收藏");
        pageTitles.put("搜索", "搜索页");
        // 搜索 and SearchActivity both map to 搜索页, as does FriendsSearchActivity below, so titles
        // are not unique and a title cannot be turned back into a single key.
        pageTitles.put("SearchActivity", "搜索页");
        pageTitles.put("SearchPlateActivity", "圈子搜索");
        pageTitles.put("PlayerActivity", "播放页");
        pageTitles.put("DynamicDetailActivity", "动态详情");
        pageTitles.put("MusicianActivity3", "-");

        pageTitles.put("FriendsListActivity", "添加关注");
        pageTitles.put("LatelyPlaylistActivity", "最近播放");
        pageTitles.put("RecentActivity2", "我的动态");
        pageTitles.put("AlbumBuyedActivity", "已购项目");
        pageTitles.put("MvMoreActivity", "视频列表");
        pageTitles.put("VideoRecordPlayerActivity", "合拍视频详情页");
        // These keys append the suffix with no hyphen: FansListActivity plus fans gives
        // FansListActivityfans and 粉丝, while FansListActivity-fans finds nothing.
        pageTitles.put("FansListActivityfriden", "关注");
        pageTitles.put("FansListActivityfans", "粉丝");
        pageTitles.put("FMActivity", "随心FM");
        pageTitles.put("FarmFankingActivity", "排行榜");
        pageTitles.put("AllActiveActivity", "活动页");
        pageTitles.put("FarmTopicActivity", "H5页");
        pageTitles.put("DJSonglistActivity", "歌单列表页");
        pageTitles.put("GetSendToActiveActivity", "圈子活动列表");
        pageTitles.put("MusicCommentActivity", "歌曲评论页");
        pageTitles.put("DokiTaskActivity", "打榜任务页");
        pageTitles.put("SupportListActivity", "歌曲支持榜");
        pageTitles.put("CommunityWorksActivity", "圈内作品");
        pageTitles.put("CommunityHotRankActyvity", "红人榜");
        pageTitles.put("CircleFansListActivity", "圈子关注列表");
        pageTitles.put("HofWeekRankActivity", "应援圈周榜TOP100");
        pageTitles.put("FkZpActivity", "最近访客");
        pageTitles.put("MessageActivity", "消息中心");
        pageTitles.put("MessageDetailActivity", "私信");
        pageTitles.put("DJCollectionActivity", "我的歌单");
        pageTitles.put("AlbumDetailActivity", "专辑详情页");
        pageTitles.put("MyWorkActivity", "音乐云盘");
        pageTitles.put("LocalMusicActivity2", "本地音乐");
        pageTitles.put("MusicalActivitiesActivity", "我的活动");
        pageTitles.put("FcousRankActivity", "我关注的音乐人");
        pageTitles.put("GiftWallActivity", "礼物墙");
        pageTitles.put("OtherWorksActivity", "个人作品");
        pageTitles.put("WelfareClubActivity", "音乐人福利社");
        pageTitles.put("EntryActivity", "启动页");
        pageTitles.put("EntryMainActivity", "运营引导页");
        pageTitles.put("LeadSongDetailActivity", "主打歌详情页");
        // 发现页 is both a key here and the title of MainActivity-NewMusicLibraryFragment, so that
        // page resolves from either its fragment path or this label.
        pageTitles.put("发现页", "发现页");
        pageTitles.put("MusicianWorkNotityActivity", "新歌驿站");
        pageTitles.put("HotIpActivity", "热门精选列表页");
        pageTitles.put("RadioPlayListActivity", "广播剧页");

        pageTitles.put("WebNotificationActivity", "官方公告");
        pageTitles.put("BlockMessageActivity", "-");
        pageTitles.put("MyFansGradeActivity", "粉丝勋章页");
        pageTitles.put("MusicianCenterActivity", "音乐人中心页");
        pageTitles.put("AlbumListActivity", "推广歌曲选择(专辑列表)");
        pageTitles.put("MusicListActivity", "推广歌曲选择(歌曲列表)");
        pageTitles.put("SongExtensionActivity", "歌曲推广");
        pageTitles.put("BuyVipActivity", "会员中心");
        pageTitles.put("MusicianListActivity", "音乐人页");
        pageTitles.put("FriendsSearchActivity", "搜索页");
        pageTitles.put("SubjectListActivity", "话题列表页");
        pageTitles.put("ExchangeLogActivity", "兑换记录页");
        pageTitles.put("ExchangeDetailActivity", "推广详情页");
        pageTitles.put("MyGiftWallActivity", "礼物墙主态");
        pageTitles.put("VisitorGiftWallActivity", "礼物墙客态");
        pageTitles.put("FansGiftRankActivity", "礼物墙粉丝礼物榜");
        pageTitles.put("DJReplyActivity", "歌单回复详情页");
        pageTitles.put("CommonReplyActivity", "回复详情页");
        pageTitles.put("LocalVideoListActivity", "视频素材选择页");
        pageTitles.put("EditVideoActivity", "vlog裁剪编辑页");
        pageTitles.put("EditVideoVoiceActivity", "vlog配乐编辑页");
        pageTitles.put("VideoSelectMusicianActivity", "vlog配乐选择页");
        pageTitles.put("SendUpVideoActivity", "vlog发布页");
        pageTitles.put("VlogPlayerActivity", "vlog播放页");
        pageTitles.put("VlogReplyActivity", "二级回复页");
        pageTitles.put("VlogReplyDialogActivity", "vlog弹框回复页");
        pageTitles.put("AddDJSongActivity", "添加歌曲页");
        // 推送, 推荐歌单, 每日推荐-弹窗 and 新注册推荐-弹窗 are labels mapped to themselves; the last two contain a
        // hyphen inside the label, so splitting them on hyphens would not recover one segment.
        pageTitles.put("推送", "推送");
        pageTitles.put("RecommendationActivity", "每日推荐");
        pageTitles.put("推荐歌单", "推荐歌单");
        pageTitles.put("每日推荐-弹窗", "每日推荐-弹窗");
        pageTitles.put("新注册推荐-弹窗", "新注册推荐-弹窗");
        pageTitles.put("CosListActivity", "COS列表");
        pageTitles.put("PlateMoreActivity", "热门圈子");
        // Shares the title 我的动态 with RecentActivity2 above; its element keys at the end of the
        // block add titles for two lists within this page.
        pageTitles.put("SelfDynamicActivity", "我的动态");

       /****************************************元素子页面********************************************/

        elementTitles.put("发现页-首页弹框", "发首页弹框");
        // Element keys here name a page area by label rather than a class chain, and 分享链接 maps to
        // itself.
        elementTitles.put("分享链接", "分享链接");


        /****************************************元素*******************************************/

        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-BannerVH-", "顶部Banner");
        // The last segment separates sections of one view holder: RecNewSongVH- followed by 编辑推荐,
        // 新歌推荐 or 随心FM makes three keys, each titled by that same label.
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-RecNewSongVH-编辑推荐", "编辑推荐");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-RecNewSongVH-新歌推荐", "新歌推荐");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-RecNewSongVH-随心FM", "随心FM");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotIps-FarmHotIpAdapter-VH-", "热门精选");
        // YC and FC are upper-case here, while StyleSongsActivity2 and RankActivity2 below use
        // lower-case yc and fc; keys are case-sensitive, so the case must match the page. Entries
        // with and without the FarmRankSongAdapter-VH segments give the same title, so both depths
        // resolve.
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FarmRankSongAdapter-VH-YC", "原创歌曲");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FarmRankSongAdapter-VH-FC", "翻唱歌曲");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-YC", "原创歌曲");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-YCFCVH-FC", "翻唱歌曲");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-MusicRadioListVH-HomeMvListAdapter-ItemViewHolder-", "音乐视频");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-MusicRadioListVH-HomeRadioListAdapter-ItemViewHolder-", "广播剧");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-SubjectVH-", "精选专题");
        // ClassifySongVH- and its deeper adapter path both map to 分区订阅, the same two-depth pairing
        // as the YC and FC entries.
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-ClassifySongVH-", "分区订阅");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-ClassifySongVH-ClassifySongAdapterInRec-VH-", "分区订阅");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-CircleActiveVH-RecCircleActiveAdapter-VH-", "圈子活动");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-VipSongVH-VipSongAdapter-VH-", "VIP推荐");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-CapsuleBannerVH-", "胶囊banner");
        // The hot and new suffixes split one adapter's view holder into two sections, 精选音乐人 and
        // 新晋音乐人.
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotUser-FarmHotUserAdapter-VH-hot", "精选音乐人");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-HotUser-FarmHotUserAdapter-VH-new", "新晋音乐人");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-PersonalRecommendVH-", "为你推荐");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-PlatePartVH2-PlateAdapter3-VH-", "热圈推荐");
        elementTitles.put("MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-SongListVH-RecSonglistsAdapter-ViewHolder-", "推荐歌单");

        elementTitles.put("MainActivity-NewInteractionFragment-NewDynamicPlazaFragment-DynamicPlazaFragment-DynamicNewPlazaAdapter-DynamicVH-hot", "热门");
        elementTitles.put("MainActivity-NewInteractionFragment-NewDynamicPlazaFragment-DynamicPlazaFragment-DynamicNewPlazaAdapter-DynamicVH-new", "最新");
        elementTitles.put("MainActivity-NewInteractionFragment-NewDynamicPlazaFragment-StarCircleTabFragment-StarCircleAdapter-DynamicVH-hot", "应援");
        elementTitles.put("MainActivity-NewInteractionFragment-DynamicFragment-DynamicUserAdapter2-VH-", "关注推荐");
        elementTitles.put("MainActivity-NewInteractionFragment-ParentStarCircleFragment-StarCircleTabFragment-StarCircleAdapter-DynamicVH-hot", "应援精选");
        elementTitles.put("MainActivity-NewInteractionFragment-ParentStarCircleFragment-StarCircleTabFragment-StarCircleAdapter-DynamicVH-follow", "粉丝天地");
        // Consecutive hyphens are empty segments and belong to the key: CommunityFcousFragment--
        // ends with two, and the PlateAdapter keys carry three before PlateAdapter, so a builder
        // that drops empty segments yields strings absent here.
        elementTitles.put("MainActivity-CommunityMainFragment-CommunityFcousFragment--", "圈子动态");
        elementTitles.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-fcous", "关注的圈子");
        elementTitles.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-rec", "推荐的圈子");
        elementTitles.put("MainActivity-CommunityMainFragment-HofFragment-HofAdapter", "名人堂");

        // Each of yc and fc appears both with and without a ViewHolder segment, giving 原创 and 翻唱
        // either way.
        elementTitles.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-yc", "原创");
        elementTitles.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-fc", "翻唱");
        elementTitles.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-ViewHolder-yc", "原创");
        elementTitles.put("StyleSongsActivity2-StyleSongsFragment-BaseComSongAdapter-ViewHolder-fc", "翻唱");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-all", "全部");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-new", "最新");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-essence", "精华");
        elementTitles.put("CircleActiveDetailActivity-CircleActiveTabFragment-CommunityPostAdapter-hot", "热门");
        elementTitles.put("CircleActiveDetailActivity-CircleActiveTabFragment-CommunityPostAdapter-new", "最新");
        elementTitles.put("MvDetailActivity-MVDetailFragment-MvDetailAdapter-MvUserInfoViewHolder-", "发布者信息");
        // Each rank list appears twice, for the HeadVH header holder and the VH row holder, both
        // ending in the rank name, so header and rows report one title: HeadVH-飙升榜 and VH-飙升榜 both
        // give 飙升榜.
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-应援榜", "应援榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-应援榜", "应援榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-飙升榜", "飙升榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-飙升榜", "飙升榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-新人榜", "新人榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-新人榜", "新人榜");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-HeadVH-活动榜单", "活动榜单");
        elementTitles.put("MusicianActivity3-DIYCheeringRankFragment-CheeringRankAdapter2-VH-活动榜单", "活动榜单");
        elementTitles.put("ClassifyActivity-ClassifyHotSongFragment-ClassifyHotSongAdapter-VH-", "热门歌曲");
        elementTitles.put("ClassifyActivity-ClassifySifySongFragment-ClassifySiftSongAdapter-VH-", "精选推荐");
        elementTitles.put("ClassifyActivity-ClassifyMusicianFragment-ClassifyMusicianAdapter-VH-", "音乐人");
        // Keys exist both as page name plus suffix and with the adapter chain inserted, so
        // RankActivity2-new and RankActivity2-RankSongAdapter-ViewHolder-new both give 新歌榜.
        elementTitles.put("RankActivity2-yc", "原创榜");
        elementTitles.put("RankActivity2-fc", "翻唱榜");
        elementTitles.put("RankActivity2-new", "新歌榜");
        elementTitles.put("RankActivity2-RankSongAdapter-ViewHolder-yc", "原创榜");
        elementTitles.put("RankActivity2-RankSongAdapter-ViewHolder-fc", "翻唱榜");
        elementTitles.put("RankActivity2-RankSongAdapter-ViewHolder-new", "新歌榜");
        elementTitles.put("SubjectDetailActivity-SubjectTabFragment-SubjectDeatilAdapter-DynamicVH-new", "最新");
        elementTitles.put("SubjectDetailActivity-SubjectTabFragment-SubjectDeatilAdapter-DynamicVH-hot", "热门");
        elementTitles.put("MainActivity-CommunityMainFragment-HotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter-BannerVH-", "banner");

        // A deeper path with an extra CommunityInfoListActivityFragment segment; only this form
        // has a hot key (最热), so hot under the shorter CommunityInfoListActivity path added
        // earlier returns null.
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-CommunityInfoListAdapter-all", "全部");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-CommunityInfoListAdapter-essence", "精华");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-CommunityInfoListAdapter-new", "最新");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-CommunityInfoListAdapter-hot", "最热");

        // These repeat the hyphenated visitor keys from pageTitles with the same titles, so either
        // table resolves them.
        elementTitles.put("VisitorActivity-SingerVisitorFragment", "歌手页");
        elementTitles.put("VisitorActivity-VisitorFragment", "个人页");
        // Visitor element keys repeat the fragment name after the view holder, and that suffix
        // decides the result: the AfterAidDynamicAdapter-DynamicVH- path ending in
        // SingerVisitorFragment gives 动态, while the same path ending in a bare hyphen gives 后援会.
        elementTitles.put("VisitorActivityVisitorFragment-WorkSongVisitorFragment-WorkSongVisitorAdapter-WorkSongVisitorMvListViewHold-VisitorFragment", "作品");
        elementTitles.put("VisitorActivityVisitorFragment-DynamicVisitorFragment-DynamicAdapter-DynamicVH-VisitorFragment", "动态");
        elementTitles.put("VisitorActivitySingerVisitorFragment-MVListVisitorFragment-OtherWork_MV_Adapter-ItemViewHold-SingerVisitorFragment", "MV");
        elementTitles.put("VisitorActivitySingerVisitorFragment-AfterAidVisitorFragment-AfterAidDynamicAdapter-DynamicVH-SingerVisitorFragment", "动态");
        elementTitles.put("VisitorActivityVisitorFragment-LeaveMsgVisitorFragment-LeaveMsgAdapter-VH-VisitorFragment", "留言");
        // The bare prefix with nothing after its hyphen has its own title, 打榜任务, unrelated to the
        // longer keys that begin with it.
        elementTitles.put("VisitorActivitySingerVisitorFragment-", "打榜任务");
        elementTitles.put("VisitorActivitySingerVisitorFragment-AfterAidVisitorFragment-AfterAidDynamicAdapter-DynamicVH-", "后援会");
        elementTitles.put("CommunityDetailActivity-CommunityDetailAdapter-PostVH-ItemCmyPostDetailAdapter-", "贴子信息");
        elementTitles.put("H5-", "H5");

        // Final segments can be Chinese tab labels such as 正在下载 and 已下载; the key must hold those
        // exact characters.
        elementTitles.put("DownloadActivity-DownloadFragment-正在下载", "正在下载");
        elementTitles.put("DownloadActivity-DownloadFragment-已下载", "已下载");
        elementTitles.put("MyCollectActivity-FavoriteFragment2-FavoriteSongAdapter-", "歌曲");

        elementTitles.put("搜索-歌曲-", "歌曲");
        elementTitles.put("SearchActivity-SearchFragment-SearchMusicianFragment-", "音乐人");
        elementTitles.put("SearchActivity-SearchFragment-SearchUserFragment-", "会员");
        elementTitles.put("AllActiveActivity-ActivitiesFragment-ActiveFragment2-ActiveAdapter-VH-", "官方比赛");
        elementTitles.put("AllActiveActivity-ActivitiesFragment-FundingFragment2-FundingAdapter-VH-", "众筹");
        elementTitles.put("AllActiveActivity-ActivitiesFragment-SelfCompetitionFragment-CompetitionSearchAdapter-ContentVH-", "自建比赛");
        elementTitles.put("HotCircleActivity-PlateAdapter2-VH-", "圈子列表");
        // The deeper CommunityInfoListActivity path without the adapter segment gives 全部, 精华 and
        // 最新 as the adapter form does, but has no hot entry.
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-all", "全部");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-essence", "精华");
        elementTitles.put("CommunityInfoListActivity-CommunityInfoListActivityFragment-CommunityInfoListFragment-new", "最新");

        elementTitles.put("FarmClassifyActivity-ClassifyFragment2-TypeAdapter-ClassifySongVH-ClassifySongAdapter-VH-", "推荐列表");
        elementTitles.put("ClassifyActivity-ClassifySongListFragment-ClassifySongListAdapter-VH-", "热门歌单");

        // MyLetterFragment- alone gives 私信, while adding MyLetterAdapter-PushNoticeVH- gives 新歌驿站,
        // the title of MusicianWorkNotityActivity in pageTitles; the two @我 keys below differ only
        // in the view holder name.
        elementTitles.put("MessageActivity-MyLetterFragment-", "私信");
        elementTitles.put("MessageActivity-MyLetterFragment-MyLetterAdapter-PushNoticeVH-", "新歌驿站");
        elementTitles.put("MessageActivity-MyCommentFragment-MyMessageAdapter2-VH-", "评论");
        elementTitles.put("MessageActivity-MyMessageFragment2-MyMessageAdapter2-VH-", "留言");
        elementTitles.put("MessageActivity-MyAtMsgFragment-MyAtMsgAdapter-MyAtMsgForWardViewHolder-", "@我");
        elementTitles.put("MessageActivity-MyAtMsgFragment-MyAtMsgAdapter-MyAtMsgViewHolder-", "@我");
        elementTitles.put("MessageActivity-MyNotificationFragment-MyNotificationAdapter-VH-", "通知");
        elementTitles.put("MessageActivity-PostReplyFragment-PostReplyAdapter-VH-", "回复");

        // The page title of BlockMessageActivity is a hyphen; these two entries give its readable
        // names, chosen by Chinese suffix.
        elementTitles.put("BlockMessageActivity-圈子信息", "圈子消息页");
        elementTitles.put("BlockMessageActivity-管理员信息", "管理员消息页");

        elementTitles.put("DJCollectionActivity-MyDJSongListFragment-MyDJSonglistAdapter-我的歌单", "我的歌单");
        elementTitles.put("DJCollectionActivity-MyDJSongListFragment-MyDJSonglistAdapter-收藏的歌单", "收藏的歌单");
        elementTitles.put("AlbumBuyedActivity-BuyAlbumSongListFragment-FavoriteSongAdapter-ViewHolder-", "单曲");
        elementTitles.put("MyPostActivity-CommunityMyPostFragment-CommunityPostAdapter-", "贴子列表");
        // The VH-ended and adapter-ended search song keys both give 歌曲, as does 搜索-歌曲- earlier, so
        // three paths share one element title.
        elementTitles.put("SearchActivity-SearchFragment-SearchSongFragment-SearchSongRecyclerAdapter-VH-", "歌曲");
        elementTitles.put("SearchActivity-SearchFragment-SearchSongFragment-SearchSongRecyclerAdapter-", "歌曲");
        elementTitles.put("MainActivity-NewInteractionFragment-FollowMainDynamicFragment-DynamicFragment-DynamicAdapter-DynamicVH-ProbablyUserAdapter-VH-", "关注");
        elementTitles.put("MainActivity-CommunityMainFragment-HotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter--PlateAdapter2-VH-", "圈子列表");
        elementTitles.put("AlbumBuyedActivity-BuyAlbumSongListFragment-FavoriteSongAdapter-", "单曲");
        elementTitles.put("MvMoreActivity-MvBannerAdapter-BannerViewHolder-", "banner");

        // Song sources are told apart by Chinese suffix, and each title equals a page title
        // elsewhere: 我的收藏, 最近播放 and 下载歌曲 are also the titles of MyCollectActivity,
        // LatelyPlaylistActivity and DownloadActivity.
        elementTitles.put("AddDJSongActivity-AddDJSongFragment-我的收藏", "我的收藏");
        elementTitles.put("AddDJSongActivity-AddDJSongFragment-最近播放", "最近播放");
        elementTitles.put("AddDJSongActivity-AddDJSongFragment-下载歌曲", "下载歌曲");

        // These keys have no trailing hyphen; NearlestFragment gives 音乐云盘, the same as the
        // MyWorkActivity page title, while MyCloudDiskFragment gives 我的作品.
        elementTitles.put("MyWorkActivity-NearlestFragment", "音乐云盘");
        elementTitles.put("MyWorkActivity-MyCloudDiskFragment", "我的作品");

        // Last entries of the static block; the JVM runs this initializer to completion during
        // class initialization, so both maps and the list are fully built before other classes can
        // read them.
        elementTitles.put("SelfDynamicActivity-SelfRecentFragment-DynamicAdapter-DynamicVH-", "我的动态");
        elementTitles.put("SelfDynamicActivity-CommunityMyPostFragment-CommunityPostAdapter-", "我的贴子");

    }
}
