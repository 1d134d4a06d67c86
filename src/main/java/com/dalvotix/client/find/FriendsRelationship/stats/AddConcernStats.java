/*
 * Records follow-related analytics events. Each static method sends one fixed event id through
 * MobclickAgent.onEvent with the application context. The methods share no state and need no call
 * order, and each call logs exactly one event.
 */
package com.dalvotix.client.find.FriendsRelationship.stats;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Extends UmentStatisticsUtils, but every method shown here calls MobclickAgent directly.
 */
public class AddConcernStats extends UmentStatisticsUtils {

    /**
     * Logs the unsuffixed base event. The other methods add a suffix for the screen or button.
     */
    public static void addConcern() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern");
    }

    /**
     * The event ids are sent exactly as written. Changing any string reports under a new event,
     * separate from earlier counts.
     */
    public static void addConcernSearch() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_search");
    }

    public static void addConcernMusician() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_musician");
    }

    public static void addConcernNewFriends() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_newfriends");
    }

    public static void addConcernMailListFriends() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_maillistfriends");
    }

    public static void addConcernInvitation() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_Invitation");
    }

    public static void addConcernRecommendedBatch() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_recommended_batch");
    }

    public static void addConcernRecommendedFollow() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_recommended_follow");
    }

    public static void addConcernNewFriendsFollow() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_newfriends_follow");
    }

    public static void addConcernMailListFriendsFollow() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_maillistfriends_follow");
    }
    /**
     * The maillist and weibo methods come in follow and invitation pairs, each with its own id.
     */
    public static void addConcernMailListFriendsInvitation() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_maillistfriends_invitation");
    }
    public static void addConcernWeiboFriendsFollow() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_weibofriends_follow");
    }
    public static void addConcernWeiboFriendsInvitation() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_weibofriends_invitation");
    }

    public static void addConcernMusicianFollow() {
        // The id is sent exactly as written, including the double underscore. It stays separate
        // from the one addConcernMusician sends.
        MobclickAgent.onEvent(MyApplication.getContext(), "V654_Interact_addconcern_musician__follow");

    }

}
