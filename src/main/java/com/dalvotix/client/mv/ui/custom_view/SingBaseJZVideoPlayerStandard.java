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

/**
 * Player view that reports play events through BiDataReportUtil. Nothing is reported unless the
 * host context is a SingBaseCompatActivity and report info has been set.
 */
public class SingBaseJZVideoPlayerStandard extends JZVideoPlayerStandard {
    private SingBaseCompatActivity activity;
    private MvReportInfo mvReportInfo;
    private String fo;

    public SingBaseJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public SingBaseJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reportState(String state) {
        // Both checks run before the cast. A player in any other context, or one without report
        // info, sends nothing.
        if (!(getContext() instanceof SingBaseCompatActivity)) return;
        if (mvReportInfo == null) return;
        activity = (SingBaseCompatActivity) getContext();
        Map<String, Object> map = new LinkedHashMap<>();
        // A non-empty fo from setFo wins. When fo is null or empty, the activity's previous path
        // is used.
        map.put("fo", TextUtils.isEmpty(fo) ? activity.getPrePath() : fo);
        map.put("state", state);
        map.put("type", mvReportInfo.getIMVType());
        map.put("mvid", mvReportInfo.getIMVId());
        // LinkedHashMap keeps insertion order, so the debug log lists the keys in this order.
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

    @Override
    public void f() {
        KGLog.d("fssw", "onPrepared");
        super.f();
    }

    @Override
    public void h() {
        KGLog.d("fssw", "onPaue");
        super.h();
    }

    @Override
    public void i() {
        KGLog.d("fssw", "onStart");
        super.i();
    }

    @Override
    public void b(int what, int extra) {
        KGLog.d("fssw", "onError");
        super.b(what, extra);
        // Field o is read after super.b has run, and the error state is only reported when it
        // equals 7.
        if (o == 7) {
            reportState("播放错误");
        }
    }

    @Override
    public void r() {
        if (mvReportInfo != null) {
            KGLog.d("fssw", "onCompletion:" + getPlayTime() + ":" + mvReportInfo.getIMVDuratin());
        }
        // A play time of zero sends no report, so stopping before any playback is not counted.
        if (getPlayTime() > 0) {
            reportState("被终止");
        }
        super.r();
    }

    @Override
    public void q() {
        if (mvReportInfo != null) {
            KGLog.d("fssw", "onAutoCompletion" + getPlayTime() + ":" + mvReportInfo.getIMVDuratin());
        }
        // The report is sent before super.q runs, so it is built from the state before the
        // superclass handles the call.
        reportState("完整播放");
        super.q();
    }

    @Override
    public void p() {
        KGLog.d("fssw", "onStateAutoComplete");
        super.p();
    }
}
