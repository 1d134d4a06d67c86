/*
 * Static helpers that each send one fixed analytics event id through UmsDataReportUtil with the
 * application context. They let callers report MV collaboration, draft, video detail, chosen page
 * and record page actions in a single call. Methods that take an int pass it as the event value: a
 * mix id, or a code the caller chooses for the share, add and play events. The rest send only the
 * event id. No state is kept, so the methods need no setup or call order beyond
 * MyApplication.getContext() returning a context.
 */
package com.dalvotix.client.videorecord.report;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

public class UmsEventReporter {

//MV合拍分享到扩散集数
    public static void reportWholePublish(int mixId){
        // mixId is sent as the event value through the int overload; the other whole_ events below
        // follow the same shape.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_publish",mixId);
    }


//    MV合拍分享到文案编辑页数
    public static void reportWholeTextPublish(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_textpublish",mixId);
    }
//    MV合拍分享到图片编辑页数
    public static void reportWholePicturePublish(int mixId){
    UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_picturetpublish",mixId);
}
//    MV合拍分享到视频编辑页数
    public static void reportWholeVideoPublish(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_videopublish",mixId);
    }

//    MV合拍编辑选择模型页数
    public static void reportWholeChooseTemplate(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_choosetemplate",mixId);
    }
//    MV合拍编辑录制页数
    public static void reportWholeRecordPage(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_recordpage",mixId);
    }
//    MV合拍编辑预览页数
    public static void reportWholePreviewPage(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_previewpage",mixId);
    }
//    MV合拍合拍视频详情页数
    public static void reportWholeVideoDetail(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_videodetail",mixId);
    }
//    MV合拍草稿箱页数
    public static void reportDraftPage(){
        // The draft page and draft click events carry no value, unlike draft delete, which sends
        // the mix id.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_mywork_draftpage");
    }
//    MV合拍草稿箱视频点击数
    public static void reportDraftVideoClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_mywork_draftpage_videoclick");
    }
//    MV合拍草稿箱删除数
    public static void reportDraftDelete(int mixId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_mywork_draftpage_delete",mixId);
    }
//    MV合拍视频详情页view切换数
    public static void reportVideoDetailSlippery(){
        // The video detail interaction events from here to reportVideoDetailFollow send only the
        // event id.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_slippery");
    }
//    MV合拍视频详情页上下滑数
    public static void reportVideoDetailDropdown() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_dropdown");
    }
//    MV合拍视频详情页头像点击数
    public static void reportVideoDetailPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_portrait");
    }
//    MV合拍视频详情页话题点击数
    public static void reportVideoDetailTopic() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v673_videodetail_topic");
    }
//    MV合拍视频详情页评论发送数
    public static void reportVideoDetailCommentSend(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_commentsend");
    }
//    MV合拍视频详情页评论点击数
    public static void reportVideoDetailComment(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_comment");
    }
//    MV合拍视频详情页收藏数
    public static void reportVideoDetailCollect(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_collect");
    }
//    MV合拍视频详情页点赞数
    public static void reportVideoDetailLike(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_like");
    }
//    MV合拍视频详情页关注数
    public static void reportVideoDetailFollow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_videodetail_follow");
    }
//    MV合拍视频详情页分享按钮分享数
    public static void reportVideoDetailShare(int v){
        // The int is passed straight through as the value, and the caller decides what it means.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v673_videodetail_share",v);
    }
//    MV合拍"参与合拍"按钮点击数 (value: the page the button sits on)
    public static void reportAddClick(int v){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_add_click",v);
    }
//    MV合拍视频播放点击数 (value: the page the video was opened from)
    public static void reportPlayClick(int v){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_whole_play_click",v);
    }
//	推荐页精选更多数:
    public static void reportRecommendChosenMore(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_recommend_chosen_more");
    }
//	精选页话题数:
    public static void reportChosenPageTopic(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_chosenpage_topic");
    }
/**
 * Chosen-page like event, sent without a value like reportChosenPageTopic.
 */
public static void reportChosenPageLike(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_chosenpage_like");
    }
/**
 * Chosen-page comment event, also sent without a value.
 */
public static void reportChosenPageComment(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_chosenpage_comment");
    }
//    录制页上传按钮选择视频数:
    public static void reportRecordPageUploadChooseVideo(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v673_recordpage_upload_choosevideo");
    }
}
