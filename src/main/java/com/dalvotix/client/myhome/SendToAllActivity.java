/*
 * Composes and sends one private letter to several users at once, then shows each sent letter in a
 * list. onCreate reads the recipients and an optional pre-filled text from the Intent and binds
 * the views. It sets the title and a fading "send to" line, then opens the input dialog after a
 * 300 ms delay. Text arriving as MSG_UI_GET_SEND_TEXT is added to messages as a pending Letter and
 * passed to SendMessageTask. That task makes one batch call for every recipient id off the main
 * thread, then updates the same Letter object and the adapter. Leaving by the back button or the
 * back key broadcasts "com.firend.select.finish" before finishing.
 */
package com.dalvotix.client.myhome;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.myhome.letter.SendLetterResult;
import com.dalvotix.client.play.CommentInputDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 已废弃
 * 群发私信页面
 *
 */
@Deprecated
public class SendToAllActivity extends SingBaseWorkerFragmentActivity {

	public final int MSG_UI_SEND_MESSAGE = 0x00020002;
	/**
	 * Deserialized from the "users" extra; setupViews, the per-recipient analytics loop and
	 * SendMessageTask all read this list.
	 */
	private ArrayList<User> users;
	
	private RelativeLayout commentView;
	private TextView userNamesView;
	
	private ListView listView;
	/**
	 * Optional text from the "sendStr" extra; when non-empty, the delayed dialog opens already
	 * filled with it.
	 */
	private String sendStr;
	private TextView titleTextView;
	private ImageView backImageView;
	private MyHomeService sendHelper;
	private MessageAdapter adapter;
	/**
	 * Shared with MessageAdapter; handleUiMessage appends to it, and SendMessageTask changes its
	 * Letter objects in place.
	 */
	private ArrayList<Letter> messages;
	private LogoutDialog confirmDialog;

	public final static int MSG_UI_GET_SEND_TEXT = 0x00020001;
	public final int MSG_ERR_NET = 0x00030001;
	public final int MSG_ERR_SERVER = 0x00030002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_send_to_all);
		// Order matters. Extras must be read and views bound before setupViews uses users and
		// the views, and bindListeners attaches listeners to those views.
		readIntent();
		bindViews();
		setupViews();
		bindListeners();
		
		// The 300 ms delay lets the layout settle before the input dialog and the soft keyboard
		// are shown.
		commentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!TextUtils.isEmpty(sendStr)){
					CommentInputDialog dialog=new CommentInputDialog(SendToAllActivity.this, mUiHandler,0x00010001,null,null, 0x6);
					dialog.showWithText(sendStr);
				}
				showSoftInput();
			}
		}, 300);
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		users = (ArrayList<User>)intent.getSerializableExtra("users");
		sendStr = intent.getStringExtra("sendStr");
	}
	
	 private void bindListeners(){
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes ACTION_DOWN and opens the input dialog, so the inline EditText
					// never takes the touch itself; other actions pass through.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 CommentInputDialog dialog=new CommentInputDialog(SendToAllActivity.this, mUiHandler,0x00010001,null,null, 0x6);
						 dialog.show();
						return true;
					}
					return false;
				}
			};  
			
			commentView.setOnTouchListener(touchListener);
			EditText et = (EditText)commentView.findViewById(R.id.mEditText);
			et.setOnTouchListener(touchListener);
			
			backImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Sends the same finish broadcast as onBackPressed, so both ways out notify
					// listeners of that action.
					Intent intent=new Intent("com.firend.select.finish");
					sendBroadcast(intent);
					Log.i("msg", "lkkll");
					finish();
				}
			});
		}
	
	
	
	 private void setupViews(){
		    // One recipient puts that user's name in the title; any other count uses the
		    // group-send title.
		    if(users.size() == 1){
		    	titleTextView.setText(users.get(0).getName());
		    }else{
		    	titleTextView.setText("群发私信");
		    }
		 	StringBuilder userNamesBuilder = new StringBuilder();
			userNamesBuilder.append("发送给");
			for (User user : users) {
				userNamesBuilder.append(user.getName()).append("、");
			}
			// Removes the separator after the last name, so users A and B give "发送给A、B".
			userNamesBuilder.deleteCharAt(userNamesBuilder.length()-1);
			userNamesView.setText(userNamesBuilder.toString());
			sendHelper = new MyHomeService();
			messages = new ArrayList<Letter>();
			adapter = new MessageAdapter(this, messages,users,mBackgroundHandler);
			listView.setAdapter(adapter);
			confirmDialog = new LogoutDialog(this);
			confirmDialog.hideButtons(true).setExitText("确定");

			// The recipient line fades from fully visible to invisible over 3000 ms and stays
			// invisible.
			ObjectAnimator alpha = ObjectAnimator.ofFloat(userNamesView, "alpha", 1.0f,0.0f);
			alpha.setDuration(3000);
			alpha.start();
		}
	
	
	 private void bindViews() {
			commentView = (RelativeLayout) findViewById(R.id.comment_View);
			userNamesView = (TextView)findViewById(R.id.tv_send_all_user);
			titleTextView = (TextView)findViewById(R.id.client_layer_title_text);
			listView = (ListView)findViewById(R.id.lv_send_text);
			backImageView = (ImageView)findViewById(R.id.client_layer_back_button);
		}
	
	

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_SEND_TEXT:
			String content = (String) msg.obj;
			// The letter starts with id -1 and a creation time in whole seconds; handleResult
			// later replaces these with the server's values.
			Letter message = new Letter(-1, System.currentTimeMillis()/ 1000, content, 2);
			messages.add(message);
			adapter.refreshMessages(messages);
			// One analytics event is logged for each recipient, so a message to three users counts
			// three times.
			for (int i = 0; i < users.size(); i++) {
				MobclickAgent.onEvent(this, "recallLetterCount");
			}
			// The Letter object itself goes to the task, so its later state changes show up in the
			// row already on screen.
			new SendMessageTask(message).execute();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent=new Intent("com.firend.select.finish");
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Runs on an AsyncTask and reads the outer users list when doInBackground runs, not when the
	 * task is built.
	 */
	class SendMessageTask extends AsyncTask<Void, Void, SendLetterResult>{
		
		private MyHomeService sendHelper;
		private Letter message;
		public SendMessageTask(Letter message) {
			this.message = message;
			sendHelper = new MyHomeService();
		}

		@Override
		protected SendLetterResult doInBackground(Void... arg0) {
			return send();
		}
		@Override
		protected void onPostExecute(SendLetterResult result) {
			handleResult(result);
		}
		
		protected SendLetterResult send() {
			SendLetterResult result2;
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (User user : users) {
				ids.add(user.getId());
			}
			// The three checked exceptions from batchOperate each become an unsuccessful result,
			// so handleResult is given a result object instead of the task failing.
			try {
				result2 = sendHelper.batchOperate(SendToAllActivity.this,ids, message.getContent());
			} catch (AppException e) {
				e.printStackTrace();
				result2 = new SendLetterResult();
				result2.setSuccess(false);
			} catch (TaggedException e) {
				e.printStackTrace();
				result2 = new SendLetterResult();
				result2.setSuccess(false);
			} catch (JSONException e) {
				e.printStackTrace();
				result2 = new SendLetterResult();
				result2.setSuccess(false);
			}
			return result2;
		}
		
		protected void handleResult(SendLetterResult result) {
			if (result.isSuccess()) {
				// On success, the first returned letter supplies the id, time and content for the
				// local copy, and the state becomes 0; a success with no letters sets state 1, as
				// a failure does.
				if (result.getLetters() != null && result.getLetters().size() > 0) {
					Letter last = result.getLetters().get(0);
					message.setLetterId(last.getLetterId());
					message.setCreateTime(last.getCreateTime());
					message.setContent(last.getContent());
					message.setState(0);
					adapter.notifyDataSetChanged();
				} else {
					message.setState(1);
					adapter.notifyDataSetChanged();
				}
				// Recipients who failed are listed even when the call as a whole succeeded, in a
				// single dialog, for example "发送给A、B失败，" followed by the possible reasons.
				ArrayList<FailedUser> users = result.getFailedUsers();
				if (users != null && users.size() > 0) {
					StringBuilder b = new StringBuilder();
					b.append("发送给");
					for (int i = 0; i < users.size(); i++) {
						b.append(users.get(i).getName()).append("、");
					}
					b.deleteCharAt(b.length()-1).append("失败，");
					b.append("原因可能有：\n1.对方拒绝接收私信；").append("\n2.您已被对方列入黑名单;").append("\n3.您发的内容包含非法字符。");
					LogoutDialog failedDialog = new LogoutDialog(SendToAllActivity.this);
					failedDialog.hideButtons(true).setExitText("确定").setTitle(b.toString());
					failedDialog.show();
				}
			}else{
				if (result.getErrMsg() != null) {
					showToast(result.getErrMsg());
				}
				message.setState(1);	
				adapter.notifyDataSetChanged();
			}
		}
	}
}
