/*
 * Static helpers, each reporting one fixed event id through UmsDataReportUtil with the application
 * context. Methods taking an int send it along with the event, and the no-argument ones send the
 * id alone. The same letters are reused across both groups, so a(int) and a() report different
 * events.
 */
package com.dalvotix.client.videorecord.stats;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * 视频录制统计事件
 */
public class ReportEvents {

    /** 视频播放来源，打开视频播放页前设置 */
    private static int playSource;

    /**
     * Stores the source in a static field shared by all callers. Each call replaces the previous
     * value.
     */
    public static void setPlaySource(int source) {
        playSource = source;
    }

    /**
     * 发布
     */
    public static void a(int liveId) {
        // The int argument goes with the event as its value. The methods a(int) through d(int)
        // differ only in the publish event id they send.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_publish", liveId);
    }

    /**
     * 文字发布
     */
    public static void b(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_textpublish", liveId);
    }


    /**
     * 图片发布
     */
    public static void c(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_picturetpublish", liveId);
    }

    /**
     * 视频发布
     */
    public static void d(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_videopublish", liveId);
    }

    /**
     * 选择模板
     */
    public static void e(int liveId) {
        // The methods e(int) through h(int) report the template choice, record page, preview page
        // and video detail events with the given id.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_choosetemplate", liveId);
    }

    /**
     * 录像页面
     */
    public static void f(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_recordpage", liveId);
    }

    /**
     * 预览页面埋点
     */
    public static void g(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_previewpage", liveId);
    }

    /**
     * 视频详情
     */
    public static void h(int liveId) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_whole_videodetail", liveId);
    }

    /**
     * 草稿箱  列表页面打点
     */
    public static void a() {
        // The no-argument methods from here report draft box, video detail, chosen page and upload
        // page actions, one fixed id each.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_mywork_draftpage");
    }
    
    /**
     * 草稿箱  点击视频
     */
    public static void b() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_mywork_draftpage_videoclick");
    }

    /**
     * 草稿箱  删除
     */
    public static void i(int videoId) {
        // Reports a draft deletion together with the deleted video's id.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_mywork_draftpage_delete", videoId);
    }

    /**
     * 视频详情  滑动
     */
    public static void c() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_slippery");
    }

    /**
     * 视频详情  下拉
     */
    public static void d() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_dropdown");
    }

    /**
     * 视频详情  点击头像
     */
    public static void e() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_portrait");
    }

    /**
     * 视频详情  点击话题
     */
    public static void f() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_topic");
    }

    /**
     * 视频详情  发送评论
     */
    public static void g() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_commentsend");
    }

    /**
     * 视频详情  评论
     */
    public static void h() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_comment");
    }

    /**
     * 视频详情  收藏
     */
    public static void i() {
        // Reports the collect event. It shares its name with i(int), which reports draft deletion.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_collect");
    }

    /**
     * 视频详情  点赞
     */
    public static void j() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_like");
    }

    /**
     * 视频详情  关注
     */
    public static void k() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_follow");
    }

    /**
     * 推荐  精选更多
     */
    public static void l() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_recommend_chosen_more");
    }

    /**
     * 精选页  话题
     */
    public static void m() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_chosenpage_topic");
    }

    /**
     * 精选页  点赞
     */
    public static void n() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_chosenpage_like");
    }

    /**
     * 精选页  评论
     */
    public static void o() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_chosenpage_comment");
    }

    /**
     * 上传页面  点击选择视频
     */
    public static void p() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_recordpage_upload_choosevideo");
    }

    /**
     * 视频详情页，点击分享
     */
    public static void j(int count) {
        // Sends count with the share event. It overloads j(), which reports the like event.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v673_videodetail_share", count);
    }
}
