/*
 * Sends fan-club interaction events to the analytics reporter. Each static method passes the
 * application context and one fixed event key to UmsDataReportUtil.onEvent, and no state is kept
 * between calls, so callers just invoke the method that matches the user's action.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

public class FanclubUmsReport {

    public static void reportLike(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_like");
    }

    public static void reportComment(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_comment");
    }
    /**
     * The raw share type is first mapped through getShareTypeName, and the resulting int goes out
     * as an extra argument; this is the only method here that reports more than the event key.
     */
    public static void reportShare(int type){
        int typeType = UmsDataReportUtil.getShareTypeName(type);
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_share",typeType);
    }

    public static void reportSendText(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_sendtext");
    }

    public static void reportSendPicture(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_sendpicture");
    }

    public static void reportSelect(){//精选
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_select");
    }
    public static void reportCancelSelect(){//取消精选
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_cancellselect");

    }
    public static void reportDelete(){//删除
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_fanclub_delete");

    }
}
