package com.dalvotix.client.live.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.MessageParser;
import com.dalvotix.client.live.entity.AudienceInfo;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.zaltatro.framework.http.NetWorkUtil;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Loads the fans rank of the open live room on its own thread and answers on the handler:
 * 131073 with the ArrayList of AudienceInfo, 196610 without a network, 196611 on a server error,
 * 196612 while no room is open (the show has not started). After cancel, no answer is sent.
 */
public class AudienceFetcher {
    private final Handler handler;
    private volatile boolean cancelled;

    public AudienceFetcher(Context context, Handler handler) {
        this.handler = handler;
    }

    public void requestData(final Context context) {
        cancelled = false;
        new Thread("audience fetcher") {
            @Override
            public void run() {
                LiveRoomInfo room = LiveSession.getRoomInfo();
                if (room == null) {
                    send(196612, null);
                    return;
                }
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    send(196610, null);
                    return;
                }
                try {
                    ArrayList<AudienceInfo> list = MessageParser.parseAudienceInfos(
                            LiveApi.getInstance().getFansRank(room.getRoomId()));
                    send(131073, list);
                } catch (ServerException e) {
                    send(196611, null);
                } catch (JSONException e) {
                    send(196611, null);
                }
            }
        }.start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void send(int what, Object obj) {
        if (!cancelled) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
