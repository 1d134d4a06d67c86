/*
 * Posts a comment or reply through CommentApi on a worker thread and reports the outcome to the
 * owner's Handler. On success it sends message 29, with arg1 set to the type and, for types 1 and
 * 2, obj set to the model with its new id, state 2 and a fresh time label. On any failure it sends
 * message 32 with text in obj and sets type 1 and 2 models to state 3, which the adapter draws as
 * "重发". Server code 20003 also calls back Action.perform() through a handler bound to the thread
 * that built the task.
 */
package com.dalvotix.client.play;

import android.os.Handler;
import android.os.Message;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.newplay.guard.SongGuard;
import com.dalvotix.client.play.entity.ReplyEvent;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * @ClassName: SendCommentTask
 * @Description: 发送评论线程
 */
public class SendCommentTask implements Runnable {

    private int type;
    private Handler handler;
    private ReplyParams request;
    /**
     * A Comments object for type 1 or a Replys object for type 2; types 3 and 4 never read it.
     */
    private Object data;
    private Action callback;
    private int retryCount;

    /**
     * retryCount stays 0 unless setRetryCount is chained on the new task, as the adapter does
     * before starting it.
     */
    public SendCommentTask(Handler handler, int type, ReplyParams request, Object data,Action callback) {
        super();
        this.type = type;
        this.handler = handler;
        this.request = request;
        this.data = data;
        this.callback = callback;

    }

    public SendCommentTask setRetryCount(int count){
        this.retryCount = count;
        return this;
    }

    /**
     * Created by the no-argument Handler constructor, so it binds to the Looper of the thread that
     * builds the task. That is how perform() gets off the worker thread.
     */
    private Handler innerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100000:
                    callback.perform();
                    break;
            }
        }
    };
    @Override
    public void run() {
        // This single message carries every failure outcome; success uses the separate msgSuc.
        Message message = handler.obtainMessage();
        try {
            // 发送评论网络请求
            CommentApi api = new CommentApi();
            ApiResponse response = api.createComment(request,retryCount);
            if (!response.isOk()) {
                switch (response.getCode()){
                    // Code 20003 with a callback also triggers perform() and sends 32 with no obj;
                    // without a callback, obj holds the server's message text.
                    case 20003:
                        if(callback!= null){
                            markFailed();
                            innerHandler.sendEmptyMessage(100000);
                            message.what = 32;
                            handler.sendMessage(message);
                        }else {
                            // 处理返回失败逻辑
                            markFailed();
                            message.what = 32;
                            message.obj = "" + response.getMessage();
                            handler.sendMessage(message);
                        }
                        break;
                    default: {
                        markFailed();
                        message.what = 32;
                        LogicResult logicResult = new LogicResult();
                        try {
                            // Only these five codes fill logicResult; for any other code SongGuard
                            // receives an empty LogicResult. JSON parse errors are swallowed so
                            // that message 32 is still sent.
                            if (response.getCode() == 200049 || response.getCode() == 200050 || response.getCode() == 200051 || response.getCode() == 200053 || response.getCode() == 200052) {
                                logicResult.setSuccess(false);
                                logicResult.setMessage(response.getMessage());
                                logicResult.setReturnCode(response.getCode());
                                JSONObject object = new JSONObject(response.getData());
                                String msg = object.optString("msg");
                                String albumId = object.optString("albumId", null);
                                // For example, message "m", msg "x", code 200050 and no albumId
                                // give "m|x|200050|null", because %s prints the null default.
                                logicResult.setStr1(String.format("%s|%s|%s|%s", response.getMessage(), msg, logicResult.getReturnCode(), albumId));
                            }
                        } catch (Exception e1) {
                        }
                        // When SongGuard reports the result as unhandled, obj is an empty string
                        // instead of the server message.
                        if (!SongGuard.handleResponseMessage(logicResult))
                            message.obj = "";
                        else
                            message.obj = "" + response.getMessage();
                        handler.sendMessage(message);
                    }
                    break;
                }
            } else {
                // 封装消息
                Message msgSuc = handler.obtainMessage();
                msgSuc.what = 29;
                switch (type) {
                    case 1:
                        Comments comment = (Comments) data;
                        comment.setId(response.getResultId());
                        comment.setState(2);
                        comment.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(), System.currentTimeMillis(), System.currentTimeMillis()));
                        msgSuc.arg1 = 1;
                        msgSuc.obj = comment;
                        break;
                    case 2:
                        Replys reply = (Replys) data;
                        reply.setState(2);
                        reply.setId(response.getResultId());
                        reply.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(), System.currentTimeMillis(), System.currentTimeMillis()));
                        msgSuc.arg1 = 2;
                        msgSuc.obj = reply;
                        // Reply successes are also broadcast as a ReplyEvent on the default
                        // EventBus, alongside the handler message.
                        EventBus.getDefault().post(new ReplyEvent(reply, 2));
                        break;
                    case 3:
                        msgSuc.arg1 = 3;
                        break;
                    case 4:
                        msgSuc.arg1 = 4;
                        break;
                }
                // Called for every successful type before the handler is told.
                AppTaskManager.onCommentSent();
                // 发送消息
                handler.sendMessage(msgSuc);
            }
        } catch (AppException e) {
            markFailed();
            message.what = 32;
            // Network failures are split into "no connection" and general failure text, based on a
            // connectivity check made after the error.
            if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                message.obj = "" + MyApplication.getContext().getResources().getString(R.string.http_net_unavailable);
            } else {
                message.obj = "" + MyApplication.getInstance().getContext().getString(R.string.http_fail_net);
            }
            handler.sendMessage(message);
        } catch (ServerException e) {
            e.printStackTrace();
            markFailed();
            message.what = 32;
            message.obj = "" + MyApplication.getContext().getResources().getString(R.string.server_err);
            handler.sendMessage(message);
        }
    }

    /**
     * Sets state 3 on the data model so the adapter offers a resend. Types 3 and 4 have no model
     * and are left unchanged.
     */
    private void markFailed() {
        switch (type){
            case 1:
                Comments commentx = (Comments) data;
                commentx.setState(3);
                break;
            case 2:
                Replys replysx=(Replys) data;
                replysx.setState(3);
                break;
        }
    }

}
