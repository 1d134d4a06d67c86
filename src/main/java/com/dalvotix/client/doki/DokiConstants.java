package com.dalvotix.client.doki;

/**
 * Doki (support) task reporting: the intent extras BackgroundSerivce reads, and the task ids sent
 * to user/DokiTask as taskId. Callers that report the same kind of action share an id.
 */
public class DokiConstants {

    public static final String EXTRA_DOKI_ID = "doki_id";
    public static final String EXTRA_TASK_TYPE = "task_type";
    public static final String EXTRA_SIGN = "sign";

    /** 签到 (circle sign-in) */
    public static final int SIGN_IN_TYPE = 1;
    public static final int type = SIGN_IN_TYPE;
    /** 收听/播放 */
    public static final int REPORT_TYPE_PLAY = 2;
    public static final int TYPE_VLOG_PLAY = REPORT_TYPE_PLAY;
    /** 分享 */
    public static final int SHARE = 3;
    public static final int TASK_SHARE = SHARE;
    /** 评论 */
    public static final int COMMENT_TASK = 4;
    /** 作品互动上报 (comments on and plays of a musician's works) */
    public static final int UPLOAD_TYPE = 5;
    /** 发布视频 */
    public static final int VLOG_TYPE = 6;
    /** MV播放 */
    public static final int REUPLOAD_MV = 7;
    /** 转发到动态 */
    public static final int SOURCE_DYNAMIC = 8;
}
