/*
 * Owns the one current SearchSession and controls when it starts and ends. startSession requires
 * the previous session to be ended first. endSession closes the session, and when its tab is one
 * of four main tabs it posts a SearchTabEvent on the default EventBus so other code can read the
 * finished session.
 */
package com.dalvotix.client.search.session;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.search.session.item.SearchTabEvent;
import com.ypy.eventbus.EventBus;

/**
 * 统计的记录在逻辑上分离出来
 * 记录分了会话
 */
public class SearchSessionManager {

    private static SearchSessionManager instance = new SearchSessionManager();

    public static SearchSessionManager getInstance() {
        return instance;
    }

    /**
     * Starts true so the first startSession succeeds; startSession sets it false and endSession
     * sets it true again.
     */
    private boolean finished = true;     //当前状态是否已受理结束
    private SearchSession session;

    private SearchSessionManager() {

    }

    public void startSession() {
        if (!finished) {
            throw new IllegalStateException("上一次记录过程未结束");
        }
        finished = false;
        session = new SearchSession();
    }


    public SearchSession getSession() {
        return session;
    }

    /**
     * 结束未结束的会话并开始新的会话
     */
    public void restartSession() {
        if (!finished) {
            endSession();
        }
        startSession();
    }

    /**
     * Does nothing before the first startSession; after endSession the kept session drops the item
     * itself because it is finished.
     */
    public void addItem(SearchTrackItem t) {
        if (session == null) return;
        session.addItem(t);
    }

    /**
     * 结束会话, tab 为全部/原创/翻唱/伴奏 时发出事件, 否则记为无效记录
     */
    public void endSession() {
        // Sets finished before the null check, so a second call returns at once.
        if (finished) return;
        finished = true;
        if (session == null) return;
        session.finish();
        KGLog.d("searchLog", "结束时状态:" + session.getState().getTab());

        if (session.getState().getTab().equals("全部")
                || session.getState().getTab().equals("原创")
                || session.getState().getTab().equals("翻唱")
                || session.getState().getTab().equals("伴奏"))
            EventBus.getDefault().post(new SearchTabEvent(session, session.getState().getTab()));
        else KGLog.d("searchLog", "无效记录");

    }
}
