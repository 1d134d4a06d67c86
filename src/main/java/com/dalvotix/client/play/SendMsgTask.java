package com.dalvotix.client.play;

import android.app.Activity;
import android.os.Handler;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.model.ChatMessage;
import com.dalvotix.client.model.ReplyMessage;
import com.dalvotix.client.myhome.MyHomeService;
import com.dalvotix.client.myhome.letter.SendLetterResult;

import java.util.ArrayList;

/**
 * Sends one private message (a new message or a reply) to the receiver of the MsgInfo, through
 * the letter request of {@link MyHomeService}, on the thread that runs it. The message shown in
 * the list then gets state 0 when it was sent and -1 when it was not, and the handler is told to
 * redraw the list (what 30).
 */
public class SendMsgTask implements Runnable {
    private final Activity activity;
    private final Handler handler;
    private final int mode;
    private final MsgInfo info;
    private final Object message;

    public SendMsgTask(Activity activity, Handler handler, int mode, MsgInfo info, Object message) {
        this.activity = activity;
        this.handler = handler;
        this.mode = mode;
        this.info = info;
        this.message = message;
    }

    @Override
    public void run() {
        boolean sent = false;
        try {
            ArrayList<Integer> targets = new ArrayList<>();
            targets.add(Integer.valueOf(info.getTargetId()));
            SendLetterResult result = new MyHomeService().batchOperate(activity, targets, info.getContent());
            sent = result.isSuccess();
        } catch (Exception e) {
            KGLog.e("SendMsgTask", "mode " + mode + ": " + e);
        }
        int status = sent ? 0 : -1;
        if (message instanceof ChatMessage) {
            ((ChatMessage) message).setStatus(status);
        } else if (message instanceof ReplyMessage) {
            ((ReplyMessage) message).setStatus(status);
        }
        handler.sendEmptyMessage(30);
    }
}
