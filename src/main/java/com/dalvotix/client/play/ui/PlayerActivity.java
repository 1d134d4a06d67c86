/*
 * Keeps a single player screen alive. On creation it posts an IntWrapper carrying its own
 * hashCode; any subscribed instance that receives a different value finishes itself, so an older
 * screen closes when a newer one is created. On destroy it clears the application-wide emojiMap.
 */
package com.dalvotix.client.play.ui;

import android.os.Bundle;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.drama.DramaPlayerActivity;
import com.dalvotix.client.drama.entity.IntWrapper;
import com.ypy.eventbus.EventBus;

public class PlayerActivity extends DramaPlayerActivity {

    public static final int MSG_WHAT_PROGRESS = 2;

    public static final int MSG_WHAT_PLAYER = 3;
    public static final int MSG_WHAT_LYRIC_TO_BAR = 4;
    public static final int MSG_WHAT_DELETE_PLAY_LIST = 5;
    public static final int MSG_WHAT_GOTO_STATIC_LYRIC = 6;
    public static final int DELETE_PLAY = 7;
    public static final int GET_PLAY_TIME = 8;
    public static final int MSG_WHAT_ADD_DANMU = 9;
    public static final int MSG_WHAT_SWITCH_DANMU = 10;

    public static final int MSG_WHAT_REMOTE_SONG = 11;
    public static final int MSG_WHAT_CLEAN_LIST = 12;
    public static final int MSG_PLAY = 13;
    public static final int MSG_PAUSE = 14;
    public static final int MSG_GET_LYRIC = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Posted after super.onCreate, so the base activity's setup is done before older instances
        // are told to close.
        EventBus.getDefault().post(new IntWrapper(hashCode()));
    }

    public void onEventMainThread(IntWrapper event){
        // The new instance also receives its own event; the values match, so it stays open.
        if(event.value!=hashCode()){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().emojiMap.clear();
    }

}
