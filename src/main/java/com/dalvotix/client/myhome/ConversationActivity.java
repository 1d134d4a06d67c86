/*
 * Shows the default feedback conversation from the Umeng feedback agent as a chat list and lets
 * the user send text, with an optional contact appended, or a gallery image. onCreate wires the
 * views and the adapter. The adapter reads conversation.getReplyList() on every call and keeps no
 * copy, so any reply the conversation adds shows after notifyDataSetChanged. Every send goes
 * through sendMsgToDev, which adds a user reply and then calls syncConversation; the sync
 * callbacks refresh the list, scroll it and toggle the empty hint. Images go through a pick
 * intent, a confirm dialog, PhotoHelper saving and a Handler callback into sendMsgToDev.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

/**
 * 开发者回复的短信息列表界面
 */


public class ConversationActivity extends Activity {
	private static final String className = ConversationActivity.class.getName();
	/**
	 * Preference key under which putIntoFBTime stores its value in the private "fb" preferences
	 * file.
	 */
	public static String FIRST_INTO_FB = "first_into_fb";
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	private ReplyAdapter replyAdapter;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	EditText contentInput, contactInput;
	private ListView replyList;
	private View addPhotoButton; // 发图片
	private View replyHitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		addPhotoButton = findViewById(R.id.add_photo);

		replyHitView = findViewById(R.id.umeng_fb_reply_hit);
		contactInput = (EditText) findViewById(R.id.umeng_fb_reply_info);

		// This listener is set before the try block, so a failure here is not caught by the
		// finish-on-error handler below.
		addPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPhotoToDev();

			}
		});

		// Any exception while getting the conversation or wiring views finishes the activity
		// rather than leaving a half-initialised screen.
		try {
			feedbackAgent = new FeedbackAgent(this);
			conversation = feedbackAgent.getDefaultConversation();
			replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
			replyAdapter = new ReplyAdapter(this);
			replyList.setAdapter(replyAdapter);

			findViewById(R.id.umeng_fb_conversation_to_contact).setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Intent Intent = new Intent();
					Intent.setClass(ConversationActivity.this, ContactActivity.class);
					startActivity(Intent);

				}
			});

			findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The empty catch lets finish() still run when hiding the keyboard throws, for
					// example when getCurrentFocus() returns null.
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
					ConversationActivity.this.finish();
				}
			});
			contentInput = (EditText) findViewById(R.id.umeng_fb_reply_content);
			contentInput.requestFocus();
			findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Trimmed text, so input of only spaces counts as empty and shows the toast
					// instead of sending.
					String content = contentInput.getEditableText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						ToolUtils.showToast(ConversationActivity.this, "请输入内容");
					} else {
						// The text is already captured in content, so clearing the field here does
						// not affect what is sent.
						contentInput.getEditableText().clear();// 发送前先清除
						sendMsgToDev(content, "text_reply");

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
						}
						ToolUtils.showToast(ConversationActivity.this,
								getString(R.string.umeng_fb_send_msg).toString());
					}

				}
			});
			// The first sync pulls any stored or new replies and sets the initial visibility of
			// the empty hint.
			syncConversation();
		} catch (Exception e) {
			finish();
		}
	}

	public View getTitleBar() {
		return findViewById(R.id.common_title_bar_root);
	}

	/**
	 * Registers a listener, then sets the hint from the current count at once, since the callbacks
	 * may arrive later. It also clears both input fields, so the contact field empties after every
	 * send.
	 */
	void syncConversation() {
		// Both callbacks ignore their list argument and re-read the conversation through the
		// adapter. They scroll to the last row and hide the hint when at least one reply exists.
		SyncListener listener = new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				replyAdapter.notifyDataSetChanged();
				ConversationActivity.this.replyList
						.smoothScrollToPosition(ConversationActivity.this.replyList.getAdapter().getCount() - 1);
				if (replyAdapter.getCount() > 0) {
					replyHitView.setVisibility(View.GONE);
				} else {
					replyHitView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				replyAdapter.notifyDataSetChanged();
				ConversationActivity.this.replyList
						.smoothScrollToPosition(ConversationActivity.this.replyList.getAdapter().getCount() - 1);
				if (replyAdapter.getCount() > 0) {
					replyHitView.setVisibility(View.GONE);
				} else {
					replyHitView.setVisibility(View.VISIBLE);
				}

			}
		};

		conversation.sync(listener);

		if (replyAdapter.getCount() > 0) {
			replyHitView.setVisibility(View.GONE);
		} else {
			replyHitView.setVisibility(View.VISIBLE);
		}
		contentInput.setText("");
		contactInput.setText("");

	}

	public void putIntoFBTime(String values) {
		putString(FIRST_INTO_FB, values);
	}

	public String getIntoFBTime() {
		return getString(FIRST_INTO_FB, "");
	}

	/**
	 * All preference helpers share this one file, opened in private mode.
	 */
	private SharedPreferences getPreferences() {
		return getSharedPreferences("fb", MODE_PRIVATE);
	}

	public boolean putString(String key, String values) {
		// commit() writes synchronously and returns whether the write succeeded.
		return getPreferences().edit().putString(key, values).commit();
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers this screen as the application's current activity each time it returns to the
		// foreground.
		MyApplication.getMyApplication().setCurrentActivity(this);
	}

	// 发送图片
	public void sendPhotoToDev() {
		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is the value that onActivityResult and getPhotoFromAlbum check for.
		startActivityForResult(intent, 1);

	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with data asks for confirmation; choosing the left "舍弃" button
		// does not reach the upload.
		if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
			ConfirmDialog mD = new ConfirmDialog(this);
			mD.setMessage("确定上传该图片？");
			mD.setRightText("确定");
			mD.setLeftText("舍弃");
			mD.setRightClickListener(new ConfirmDialog.RightClickListener() {
				@Override
				public void rightClick() {
					getPhotoFromAlbum(requestCode, resultCode, data);
				}
			});
			mD.show();
		}
	}


	public void getPhotoFromAlbum(int requestCode, int resultCode, Intent data) {
		// Repeats the caller's checks because this method is public and can be called directly.
		if (resultCode != Activity.RESULT_OK || requestCode != 1 || data == null) {
			return;
		}

		if (PhotoHelper.isValidImage(this, data.getData())) {
			// The saved image gets a name of "R" plus a random UUID. The Handler is created on the
			// calling thread, so handleMessage runs there and sends msg.obj, cast to String, as an
			// image reply.
			PhotoHelper.saveImage(this, data.getData(), "R" + UUID.randomUUID().toString(),
					new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							sendMsgToDev((String) msg.obj, "image_reply");
						}
					});
		}
	}


	public void sendMsgToDev(String str, String type) {
		// Text replies get the contact appended when the contact field is non-empty. For example,
		// "hi" with contact "123" becomes "hi\n联系方式：123". The contact is read here, before
		// syncConversation clears the field.
		if(type.equals("text_reply")){
			str=!TextUtils.isEmpty(contactInput.getText().toString()) 
					? str+="\n联系方式："+contactInput.getText().toString():str;
			conversation.addUserReply(str);
		}else if(type.equals("image_reply")){
			// Image replies carry no text; str is passed as the second argument with type
			// "image_reply".
			conversation.addUserReply("",str,"image_reply",-1.0F);
		}else if(type.equals("audio_reply")){
			
		}
		// Syncs after every type, including "audio_reply", which adds nothing.
		syncConversation();
	}

	class ReplyAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public ReplyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			List<Reply> replyList = conversation.getReplyList();
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts: type 1 for "dev_reply" rows and type 0 for all others. This matches
			// getView's choice of layout, so a recycled view always has the right layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Reply rpy = (Reply) conversation.getReplyList().get(position);
			return rpy.type.equals("dev_reply") ? 1 : rpy.type.equals("user_reply") ? 0 : 0;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Reply reply = conversation.getReplyList().get(position);
			ViewHolder holder;
			if (convertView == null) {
				if (reply.type.equals("dev_reply")) {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item_left, null);
				} else {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item_right, null);
				}
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.imageView = (ImageView) convertView.findViewById(R.id.umeng_fb_reply_img);
				holder.imageView.setOnClickListener(emptyClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Resets the tag on every bind so a recycled row does not keep a reply_id from an
			// earlier image row; only image rows set it again.
			holder.imageView.setTag("");
			// created_at must parse as a decimal millisecond count; a non-numeric string throws
			// NumberFormatException.
			holder.dateView.setText(dateFormat.format(Long.valueOf(reply.created_at)));
			// Each case sets the visibility of both the image and the text view, because recycled
			// rows keep the previous binding's state.
			switch (reply.content_type) {
			case "text_reply": {
				holder.imageView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(reply.content);
			}
				break;
			case "image_reply": {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);

				final String imagePath = com.umeng.fb.util.c_2.b(context, reply.reply_id);
				// The image view's tag carries the reply_id of the bound image reply.
				holder.imageView.setTag(reply.reply_id);

				com.umeng.fb.image.a_2.a()
						.a(imagePath, holder.imageView,

								getMinScreenSide(this.context));
			}
				break;

			// Unknown content types hide both views, leaving only the date.
			default: {
				holder.imageView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
			}
				break;
			}

			return convertView;
		}

		private View.OnClickListener emptyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getVisibility() == View.VISIBLE) {
					if (!TextUtils.isEmpty((String) v.getTag())) {
						
					}
				}
			}
		};

		/**
		 * Returns the shorter screen side in pixels, used as the size bound for the image load
		 * above.
		 */
		private int getMinScreenSide(Context ctx) {
			DisplayMetrics dm = new DisplayMetrics();

			((WindowManager) ctx.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			// For example, 1080×1920 gives 1080 and 1920×1080 also gives 1080, so rotation does
			// not change the result.
			return dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the id; ids are not stable if replies are inserted
			// before existing ones.
			return position;
		}

		/**
		 * Cached child views stored in the row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView dateView;
			TextView contentView;
			ImageView imageView;

		}
	}
}
