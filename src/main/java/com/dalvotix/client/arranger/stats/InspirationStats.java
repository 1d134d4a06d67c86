/*
 * Reports user clicks to Umeng analytics as named events. Each static method sends one fixed event
 * id through MobclickAgent.onEvent, using the application-wide context from BaseApplication, so
 * callers need no Activity at hand. Methods that take a string pass it as the event's label,
 * letting one event id be split by a value such as a style or a share platform. Nothing is stored
 * between calls, so the methods can be called in any order.
 */
package com.dalvotix.client.arranger.stats;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class InspirationStats extends UmentStatisticsUtils{
    /**
     * 点击写个灵感
     *
     */
    public static void recommendInspiration() {
        // The id string is the key the count is filed under; editing it reports under a new key,
        // so earlier counts do not carry over.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_recommend_inspiration");
    }
    /**
     * 点击录制
     *
     */
    public static void recordInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_record");
    }
    /**
     * 点击关闭节拍器
     *
     */
    public static void closeInspirationBeat() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_beat_close");
    }
    /**
     * 点击选择风格
     */
    public static void chooseStyle(String ab) {
        // The label ab records which style was picked, under this one event id.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_choosestyle",ab);
    }
    /**
     * 点击重录
     *
     */
    public static void redoInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_redo");
    }
    /**
     * 点击下一句
     *
     */
    public static void nextInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_next");
    }
    /**
     * 点击跳过
     *
     */
    public static void skipInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_skip");
    }
    /**
     * 点击断句
     *
     */
    public static void splitLineInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_splitline");
    }
    /**
     * 点击取消
     */
    public static void cancelInspiration() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_cancel");
    }
    /**
     * 点击选择风格
     */
    public static void tuneChooseStyle(String ab) {
        // Same label scheme as chooseStyle, but under its own event id, so style picks in the two
        // places are counted apart.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_choosestyle",ab);
    }
    /**
     * 点击调音
     */
    public static void tuneTone(String ab) {
        // ab is sent as the label; its format is up to the caller.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_tone",ab);
    }
    /**
     *点击起始位置
     */
    public static void tuneOutset(String ab) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_outset",ab);
    }
    /**
     *点击音量
     */
    public static void tuneVolume(String ab) {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_volume",ab);
    }
    /**
     *点击完成按钮
     */
    public static void tuneFinish() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_tuneaccompaniment_finish");
    }
    /**
     *点击存至本地
     */
    public static void saveLocal() {
        // Sent from ArrangerSendActivity's save-to-local button before the input is checked, so it
        // counts taps, including ones that then fail validation.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_savelocal");
    }
    /**
     *点击发布作品
     */
    public static void savePublish() {
        // Also sent before the publish checks run, so a tap with empty title or memo is still
        // counted.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_publish");
    }
    /**
     *点击我的灵感
     */
    public static void myInspirationLibrary() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary");
    }
    /**
     *点击录制
     */
    public static void myInspirationRecord() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_record");
    }
    /**
     *点击本地播放
     */
    public static void localPlay() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_play");
    }
    /**
     *点击本地删除
     */
    public static void localDelete() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_delete");
    }
    /**
     *点击本地发布
     */
    public static void localPublish() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_local_publish");
    }
    /**
     *点击已发布
     */
    public static void publishedLibrary(String ab) {
        // The ab label splits this event by a value the caller chooses.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published",ab);
    }
    /**
     *点击在线播放
     */
    public static void publishedPlay() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_play");
    }
    /**
     *点击分享按钮
     */
    public static void publishedShare(String ab) {
        // Label ab names the share target chosen by the caller.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_share",ab);
    }
    /**
     *点击发布作品页分享按钮
     */
    public static void saveShare(String ab) {
        // ArrangerSendActivity passes the platform name of the tapped share tile, e.g. "QQ" for
        // position 3, before anything is published.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_inspiration_save_share",ab);
    }
    /**
     *点击已发布-删除按钮
     */
    public static void publishedDelete() {
        // Takes no label, so deletions are counted as one total.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "V6611_myhome_inspirationlibrary_published_delete");
    }

}
