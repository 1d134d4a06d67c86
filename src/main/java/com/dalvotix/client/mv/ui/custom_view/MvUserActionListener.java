/*
 * Logs every player user-action code it receives. Codes 7 and 8 become an MvItem posted on the
 * default EventBus, codes 14 and 16 become MvStatistics reports, and any other code is only
 * logged.
 */
package com.dalvotix.client.mv.ui.custom_view;

import cn.jzvd.JZUserAction;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.mv.event.MvItem;
import com.dalvotix.client.mv.stats.MvStatistics;
import com.ypy.eventbus.EventBus;

public class MvUserActionListener implements JZUserAction{

    @Override
    public void onEvent(int what, Object extra, int key, Object... value) {
        KGLog.d("MvUserActionStandard......type:"+ what);
        switch (what) {
            case 7:
                EventBus.getDefault().post(new MvItem(10));
                break;
            case 8:
                EventBus.getDefault().post(new MvItem(9));
                break;
            // Error and completion reports call MvStatistics directly and post nothing on the
            // event bus.
            case 14:
                MvStatistics.reportPlayError();
                break;
            case 16:
                MvStatistics.reportPlayComplete();
                break;
        }

    }
}
