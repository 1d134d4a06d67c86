/*
 * Sends one CommentRequest synchronously through CommentCreator and reports to resultHandler: what
 * 29 on success with the type in arg1, or what 32 on failure with any error text in obj. For types
 * 1 and 2, data is the local Comments or Replys object, stamped with the server id and state 2 on
 * success, or with state 3 by markFailed on every failure path.
 */
package com.dalvotix.client.play;

import android.os.Handler;
import android.os.Message;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.play.entity.ReplyEvent;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSendTask implements Runnable {

	private Handler resultHandler;
	/**
	 * 1-评论
	 * 2-回复
	 */
	private int type;
	private CommentRequest request;
	/**
	 * The casts in run and markFailed throw ClassCastException if this object does not match type.
	 */
	private Object data;
	private Refreshable callback;
	private int source;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the task, so refresh
	 * runs there; that thread must have a Looper.
	 */
	private Handler callbackHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//刷新数据
			case 100000:
				callback.refresh();
				break;

			default:
				break;
			}
		};

	};
	
	public CommentSendTask(Handler handler, int type, CommentRequest request, Object data,
			Refreshable r) {
		this.type = type;
		resultHandler = handler;
		this.request = request;
		this.data = data;
		callback = r;
	}

	public CommentSendTask setSource(int v) {
		source = v;
		return this;
	}	
	
	@Override
	public void run() {
		Message msg = resultHandler.obtainMessage();

		try {			
			CommentCreator create = new CommentCreator();
			JsonResponse response = create.send(request, source);

			if (response.isSuccess()) {
				Message msg1 = resultHandler.obtainMessage();
				msg1.what = 29;
				// Types 3 and 4 only set arg1 and leave data untouched; no case matches other
				// types, so arg1 stays 0.
				switch (type) {
					case 4:
						msg1.arg1 = 4;
						break;
					case 3:
						msg1.arg1 = 3;
						break;
					case 2:
						Replys reply = (Replys) data;
						reply.setState(2);
						reply.setId(response.getId());
						// Both ends of the distance are the current time, so the label is whatever
						// DateUtil gives for no elapsed time.
						reply.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(),System.currentTimeMillis(),System.currentTimeMillis()));
						msg1.arg1 = 2;
						msg1.obj = reply;
						//发送回复评论对应的事件
						ReplyEvent replyEvent = new ReplyEvent(reply, 2);
						// Only replies raise this event; new top-level comments reach others only
						// through the handler message.
						EventBus.getDefault().post(replyEvent);
						break;
					case 1:
						Comments c = (Comments) data;
						c.setId(response.getId());
						c.setState(2);
						c.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(),System.currentTimeMillis(),System.currentTimeMillis()));
						msg1.arg1 = 1;
						msg1.obj = c;
						break;
				}

				CircleEventReporter.reportCircleComment();
				resultHandler.sendMessage(msg1);

			} else {
				// With a callback set, refresh is posted to callbackHandler and the failure
				// message carries no text; without one, the server message is sent instead.
				if (response.getCode() == 20003) {
					// 刷新
					if (null != callback) {
						markFailed();
						callbackHandler.sendEmptyMessage(100000);
						msg.what = 32;
						resultHandler.sendMessage(msg);
					} else {
						markFailed();
						msg.what = 32;
						msg.obj = "" + response.getMessage();
						resultHandler.sendMessage(msg);
					}
				} else {
					markFailed();
					msg.what = 32;
					final LogicResult result = new LogicResult();
					try {
						// Only these codes fill the LogicResult. The summary reads
						// "message|msg|code|albumId", e.g. "no|x|200050|null" when albumId is
						// absent. A parse failure is swallowed and leaves result partly filled.
						if (response.getCode() == 200049 || response.getCode() == 200050 || response.getCode() == 200051 || response.getCode() == 200053 ||
								response.getCode() == 200052){
							result.setSuccess(false);
							result.setMessage(response.getMessage());
							result.setReturnCode(response.getCode());
							JSONObject jobjec = new JSONObject(response.getData());
							String msg2 = jobjec.optString("msg");
							String albumId = jobjec.optString("albumId",null);
							String statistics = String.format("%s|%s|%s|%s",response.getMessage(),msg2,result.getReturnCode(),albumId);
							result.setStr1(statistics);
						}

					}catch (Exception e){
					}
					// The failure text is empty when SongPurchaseChecker.handleResult returns
					// false, and is the server message when it returns true.
					if (!SongPurchaseChecker.handleResult(result))
					{
						msg.obj = "";
					}
					else {
						msg.obj = "" + response.getMessage();
					}
					resultHandler.sendMessage(msg);
				}
			}
		} catch (AppException e) {
			markFailed();
			msg.what = 32;
			// Transport errors choose between a no-network text and a general network-failure
			// text, based on the current connectivity check.
			if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
				msg.obj = "" + MyApplication.getContext().getResources().getString(R.string.http_net_unavailable);
			} else {
				MyApplication.getInstance();
				msg.obj = "" + MyApplication.getContext().getString(R.string.http_fail_net);
			}
			resultHandler.sendMessage(msg);
		} catch (TaggedException | JSONException | IOException e) {
			e.printStackTrace();
			markFailed();
			msg.what = 32;
			msg.obj = "" + MyApplication.getContext().getResources().getString(R.string.server_err);
			resultHandler.sendMessage(msg);
		}
	}
	private void markFailed() {
		switch (type) {
			case 2:
				Replys reply = (Replys) data;
				reply.setState(3);
				break;
			case 1:
				Comments c = (Comments) data;
				c.setState(3);
				break;
		}
	}
}
