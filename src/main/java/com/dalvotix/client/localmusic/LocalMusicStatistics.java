/*
 * Reports user actions on the local-music screens as analytics events. Each static method writes
 * an event id to the debug log under the tag umeng, then sends the same id to
 * MobclickAgent.onEvent with the context from MyApplication. The methods keep no state and can be
 * called in any order.
 */
package com.dalvotix.client.localmusic;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class LocalMusicStatistics extends UmentStatisticsUtils {

    /**
     * Every tracker repeats its id literal in the log call and in the event call, so renaming an
     * event means changing both literals together.
     */
    public static  void trackLocalMusic() {
        KGLog.d("umeng","v610_myhome_localmusic");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic");
    }
    public static void trackSearchMusic() {
        KGLog.d("umeng","v610_myhome_localmusic_searchmusic");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_searchmusic");
    }
    public static void trackGetPic() {
        KGLog.d("umeng","v610_myhome_localmusic_getpic");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_getpic");
    }
    public static void trackPlayMusic() {
        KGLog.d("umeng","v610_myhome_localmusic_palymusic");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_palymusic");
    }
    public static void trackSinger() {
        KGLog.d("umeng","v610_myhome_localmusic_songer");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_songer");
    }
    public static void trackFile() {
        KGLog.d("umeng","v610_myhome_localmusic_file");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_file");
    }
    /**
     * Both song adapters call this after a single-song delete callback and after a confirmed batch
     * delete.
     */
    public static void trackDelete() {
        KGLog.d("umeng","v610_myhome_localmusic_delete");
        MobclickAgent.onEvent(MyApplication.getContext(),"v610_myhome_localmusic_delete");
    }




}
