/*
 * A jzvd standard player base that adds play-event reporting and hook methods for subclasses.
 * Prepared, pause and playing callbacks from the library first run the library's handling, then
 * call the empty hooks onVideoRenderingStart, onPlayPause and onPlayStart, which subclasses
 * override. Errors, manual completion and automatic completion may send a report through
 * reportState. A report needs a MvReportInfo set via setMvReportInfo and a SingBaseCompatActivity
 * as context; without either, nothing is sent.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class SingBaseJZVideoPlayerStandard extends JZVideoPlayerStandard {
    /**
     * Refreshed from getContext on each report and read only inside reportState.
     */
    private SingBaseCompatActivity activity;
    private MvReportInfo mvReportInfo;
    /**
     * Source path reported as fo; when it is empty or null, the activity's previous path is sent
     * instead.
     */
    private String fo;
    /** Set by each player's init: true by MV_JZVideoPlayerStandard, false by the list players (shared by all players). */
    public static boolean mvPageMode;
    /** Set by MV_JZVideoPlayerStandard's constructors. */
    public boolean mvPagePlayer;
    /** Progress (0-100) of the bar kept when a seek ends without network. */
    public int seekErrorProgress;

    public SingBaseJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public SingBaseJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends nothing unless the context is a SingBaseCompatActivity and report info is set; the
     * LinkedHashMap keeps fields in insertion order, and duration is the current position in ms.
     */
    public void reportState(String state) {
        if (!(getContext() instanceof SingBaseCompatActivity)) return;
        if (mvReportInfo == null) return;
        activity = (SingBaseCompatActivity) getContext();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fo", TextUtils.isEmpty(fo) ? activity.getPrePath() : fo);
        map.put("state", state);
        map.put("type", mvReportInfo.getIMVType());
        map.put("mvid", mvReportInfo.getIMVId());
        map.put("duration", getPlayTime());
        map.put("kw1", mvReportInfo.getIMVName());
        map.put("sty", mvReportInfo.getVideoTypeName());

        if (KGLog.isDebug()) {
            KGLog.d("JiaoZiVideoPlayer", state + "onEnd MV :  " + map.toString());
        }
        BiDataReportUtil.reportActionWithParams("4", "play", map);
    }

    /**
     * MV播放器埋点参数获取
     * IMVId mvId
     * IMVName kw1
     */
    public interface MvReportInfo {

        String getIMVType();

        String getIMVId();

        String getIMVName();

        String getIMVDuratin();

        String getVideoTypeName();
    }

    public void setMvReportInfo(MvReportInfo mvReportInfo) {
        this.mvReportInfo = mvReportInfo;
    }

    public void setFo(String fo) {
        this.fo = fo;
    }

    /** How far the video has played, in ms. */
    public long getPlayTime() {
        return getCurrentPositionWhenPlaying();
    }

    /** Sets the visibility of the top and bottom control bars. */
    public void setTopBottomVisibility(int topVisibility, int bottomVisibility) {
        topContainer.setVisibility(topVisibility);
        bottomContainer.setVisibility(bottomVisibility);
    }

    @Override
    public void onPrepared() {
        KGLog.d("fssw", "onPrepared");
        super.onPrepared();
        // The hook runs after the library's prepared handling; pause and playing use the same
        // order.
        onVideoRenderingStart();
    }

    /** Called once the first frame is shown (jzvd 6.2.12 calls onPrepared for it). */
    public void onVideoRenderingStart() {
    }

    @Override
    public void onStatePause() {
        KGLog.d("fssw", "onPaue");
        super.onStatePause();
        onPlayPause();
    }

    /** Called when playback pauses. */
    public void onPlayPause() {
    }

    @Override
    public void onStatePlaying() {
        KGLog.d("fssw", "onStart");
        super.onStatePlaying();
        onPlayStart();
    }

    /** Called when playback starts or resumes. */
    public void onPlayStart() {
    }

    @Override
    public void onError(int what, int extra) {
        KGLog.d("fssw", "onError");
        super.onError(what, extra);
        // Only reports when the state after the library's error handling equals 7.
        if (currentState == 7) {
            reportState("播放错误");
        }
    }

    @Override
    public void onCompletion() {
        if (mvReportInfo != null) {
            KGLog.d("fssw", "onCompletion:" + getPlayTime() + ":" + mvReportInfo.getIMVDuratin());
        }
        // Reported before super.onCompletion() and only if playback had moved: a position of 0 ms
        // sends nothing, while 1 ms or more sends 被终止.
        if (getPlayTime() > 0) {
            reportState("被终止");
        }
        super.onCompletion();
    }

    @Override
    public void onAutoCompletion() {
        if (mvReportInfo != null) {
            KGLog.d("fssw", "onAutoCompletion" + getPlayTime() + ":" + mvReportInfo.getIMVDuratin());
        }
        // Unlike manual completion, a full play is reported with no position check.
        reportState("完整播放");
        super.onAutoCompletion();
    }

    @Override
    public void onStateAutoComplete() {
        KGLog.d("fssw", "onStateAutoComplete");
        super.onStateAutoComplete();
    }
}
