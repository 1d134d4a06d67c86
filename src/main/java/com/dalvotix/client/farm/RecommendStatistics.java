package com.dalvotix.client.farm;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 推荐模块统计: competitions, crowdfunding, musician lists and "guess you like" plays.
 */
public class RecommendStatistics extends UmentStatisticsUtils {

    private static void event(String id) {
        MobclickAgent.onEvent(MyApplication.getContext(), id);
    }

    /** 比赛/专题 "更多" */
    public static void reportSubjectMore() {
        event("recommend_subject_more");
    }

    /** 猜你喜欢播放 */
    public static void reportGuessSongPlay() {
        event("recommend_guess_song_play");
    }

    /** 推荐MV点击 */
    public static void reportRecommendMvClick() {
        event("recommend_mv_click");
    }

    /** 众筹点击 */
    public static void reportCrowdFundingClick() {
        event("recommend_crowdfunding_click");
    }

    /** 众筹申请发起 */
    public static void reportCrowdFundingApply() {
        event("recommend_crowdfunding_apply");
    }

    /** 众筹购买 */
    public static void reportCrowdFundingBuy() {
        event("recommend_crowdfunding_buy");
    }

    /**
     * 众筹支付金额: the properties (pay channel, ...) with the amount as the event's value.
     */
    public static void reportCrowdFundingBuyMoney(Map<String, String> properties, int money) {
        MobclickAgent.onEventValue(MyApplication.getContext(), "recommend_crowdfunding_buy_money", properties, money);
    }

    /** 音乐人列表播放 */
    public static void reportArtistPlay() {
        event("recommend_artist_play");
    }

    public static void reportArtistRecomPlay() {
        event("recommend_artist_recom_play");
    }

    public static void reportArtistFamousPlay() {
        event("recommend_artist_famous_play");
    }

    public static void reportArtistNewPlay() {
        event("recommend_artist_new_play");
    }

    /** 音乐人列表关注 */
    public static void reportArtistFollow() {
        event("recommend_artist_follow");
    }

    public static void reportArtistRecomFollow() {
        event("recommend_artist_recom_follow");
    }

    public static void reportArtistFamousFollow() {
        event("recommend_artist_famous_follow");
    }

    public static void reportArtistNewFollow() {
        event("recommend_artist_new_follow");
    }
}
