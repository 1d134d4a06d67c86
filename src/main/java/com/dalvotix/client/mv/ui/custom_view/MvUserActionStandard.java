/*
 * Receives jzvd user-action callbacks, logs each type, and turns four types into app events: types
 * 7 and 8 post MvState values on the default EventBus, and types 14 and 16 send MV analytics
 * reports.
 */
package com.dalvotix.client.mv.ui.custom_view;

import cn.jzvd.JZUserAction;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.model.MvState;
import com.ypy.eventbus.EventBus;

public class MvUserActionStandard implements JZUserAction {
    @Override
    public void onEvent(int type, Object o, int screen, Object... objects) {
        KGLog.d("MvUserActionStandard......" + "type:" + type);
        switch (type) {
            case 7:
                EventBus.getDefault().post(new MvState(10));
                break;
            case 8:
                EventBus.getDefault().post(new MvState(9));
                break;
            case 14:
                MvAnalytics.reportLock();
                break;
            case 16:
                MvAnalytics.reportSwitch();
                break;
            // Every other type is only logged.
            default:
                break;
        }
    }
}
