/*
 * Sends Umeng analytics events for the inspiration recording flow and for the inspiration library
 * on the home screen. Each static method makes one MobclickAgent.onEvent call with a fixed event
 * id and the application context from BaseApplication. Methods that take par pass it as the event
 * label, so one event id can be split by a value such as a chosen style.
 */
package com.dalvotix.client.arranger.inspiration;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class InspirationStatistics extends UmentStatisticsUtils {


    /**
     * No state is kept between calls, so these methods may run in any order and as often as the
     * user action happens.
     */
    public static void trackRecommendInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_recommend_inspiration");
    }

    public static void trackInspirationRecord() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_record");
    }

    public static void trackBeatClose() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_beat_close");
    }

    /**
     * par is sent unchanged as the event label, which lets reports group this event by its value.
     */
    public static void trackChooseStyle(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_choosestyle",par);
    }

    public static void trackRedo() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_redo");
    }

    public static void trackNext() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_next");
    }

    public static void trackSkip() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_skip");
    }

    public static void trackSplitLine() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_splitline");
    }

    public static void trackCancel() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_cancel");
    }

    /**
     * The four tune methods that take par share the tuneaccompaniment prefix; trackTuneFinish is
     * the only tune event sent without a label.
     */
    public static void trackTuneChooseStyle(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_choosestyle",par);
    }

    public static void trackTuneTone(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_tone",par);
    }

    public static void trackTuneOutset(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_outset",par);
    }

    public static void trackTuneVolume(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_volume",par);
    }

    public static void trackTuneFinish() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_finish");
    }

    /**
     * Save outcomes: the local save and publish events carry no label, while trackSaveShare
     * further down does.
     */
    public static void trackSaveLocal() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_savelocal");
    }

    public static void trackSavePublish() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_publish");
    }

    /**
     * Apart from trackSaveShare, the methods from here on send ids under the myhome inspiration
     * library prefix.
     */
    public static void trackMyInspirationLibrary() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary");
    }

    public static void trackLibraryRecord() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_record");
    }

    /**
     * Local library entries have play, delete and publish events, none of them labelled.
     */
    public static void trackLocalPlay() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_play");
    }

    public static void trackLocalDelete() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_delete");
    }

    public static void trackLocalPublish() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_publish");
    }

    /**
     * The label par lets this published-list event be split by its value; the play and delete
     * events below send no label, but share does.
     */
    public static void trackPublished(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published",par);
    }

    public static void trackPublishedPlay() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_play");
    }

    public static void trackPublishedShare(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_share",par);
    }
    /**
     * Same labelled form as trackPublishedShare but under the inspiration save id, so shares from
     * the saving flow are counted apart from shares from the library.
     */
    public static void trackSaveShare(String par) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_share",par);
    }


    public static void trackPublishedDelete() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_delete");
    }

}
