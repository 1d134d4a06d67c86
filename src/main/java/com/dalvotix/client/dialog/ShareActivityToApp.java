/*
 * Lets the user edit and send a prefilled share message to a ShareSDK platform. onCreate picks the
 * default text from the type extra: 1 gives an app invitation, and 2 gives a live room carried in
 * roomInfo. It then reads the platform name, looks up views, fills the text box and wires
 * listeners; a present roomInfo also shows the room name and picture. A text watcher keeps a
 * remaining-count label and removes input past the limit. share() sends through ShareSDK behind a
 * loading dialog, and the platform callbacks post message codes that handleUiMessage turns into
 * toasts, finishing the screen on success.
 */
package com.dalvotix.client.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.entity.LiveRoomInfo;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.HashMap;

/**
 * 分享过来的页面承载
 * 
 */
public class ShareActivityToApp extends SingBaseWorkerFragmentActivity {
	private String platformName;
	private EditText editText;
	private TextView residueView;
	private TextView nameView;
	private ImageView iconView;
	/**
	 * Length budget used by the remaining-count label and by the input limit in the text watcher.
	 */
	private int maxLength = 140;
	/**
	 * Computed once in fillShareText and added back in every budget calculation.
	 */
	private int extraLength;
	private ImageView backButton;
	private TextView titleView;
	private TextView sendButton;
	private int shareType;
	private LiveRoomInfo roomInfo;

	String shareUrl = "http://share.example/poster/click?itemId=4";
	String shareText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share);
		// Gives -1 when the extra is missing, which leaves shareText empty and skips both
		// text-setting branches in share().
		shareType = getIntent().getIntExtra("type", -1);
		switch (shareType) {
		case 1:
			shareText = "古风、二次元、流行音乐？只要想听好声音，就来下载 "
					+ getResources().getString(R.string.app_name) + " "
					+ shareUrl;
			break;
		case 2:
			roomInfo = (LiveRoomInfo) getIntent().getSerializableExtra("roomInfo");
			if(roomInfo!=null)
				
			shareText = "来5singLIVE的"+roomInfo.getName()+"直播间，看真正的音乐现场http://live.example";
			break;

		default:
			break;
		}

		// Must run before findViews, because initTitle calls platformName.equals and throws
		// NullPointerException if platformName has not been read yet.
		readIntentExtras();

		findViews();

		// Also creates the loading dialog that share() shows, so it has to run before the send
		// button can be used.
		fillShareText();
		bindListeners();
	
		setIsFragment(true);
		// The icon-and-name row is hidden by default and only shown for a live-room share.
		findViewById(R.id.RelativeLayout2).setVisibility(View.GONE);
		if(roomInfo!=null){
			findViewById(R.id.RelativeLayout2).setVisibility(View.VISIBLE);
			String livePhoto=ToolUtils.getPhoto(ImageLoaderManager.resolveImageUrl(roomInfo.getPhoto(),true), ShareActivityToApp.this);
			iconView.setVisibility(View.VISIBLE);
			nameView.setText(roomInfo.getName());
			ImageLoader.getInstance().displayImage(livePhoto, iconView, 0, true);
		};

	}

	
	private void bindListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (platformName.equals(SinaWeibo.NAME)) {
					share(platformName, editText.getText().toString(), true);
				} else {
					share(platformName, editText.getText().toString(), true);
				}

			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence beforeText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.beforeText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The edited text and shareText are measured together by getSinaLength, then
				// extraLength is added back. If getSinaLength gives 60 for shareText and the box
				// still holds it unchanged, the count is 140 - 120 + 38 = 58.
				int i = maxLength
						- StringUtil.getSinaLength(s + shareText)
						+ extraLength;

				residueView.setText(i + "");

				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// The limit check uses the text as it was before this edit. If that text already
				// exceeded the budget, the character before the cursor is removed, the text is
				// converted to half width, and the cursor is clamped to the new length.
				if (StringUtil.getSinaLength(beforeText + shareText) - extraLength > maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					// setText fires this watcher again, so the count and limit check re-run on the
					// shortened text.
					editText.setText(StringUtil.fullWidthToHalfWidth(s
							.toString()));
					editText.setSelection(Math.min(tempSelection, editText.length()));
				}
			}
		});
	}

	private void fillShareText() {
		if(dialog==null) dialog = new MessageLoadingDialog(this);
		editText.setText(StringUtil.fullWidthToHalfWidth(shareText));
		nameView.setText("");
		// For example, if getSinaLength returns 60 for shareText, extraLength is 38.
		extraLength = StringUtil.getSinaLength(shareText) - 22;
		residueView.setText(maxLength
				- StringUtil.getSinaLength(editText.getText().toString()
						+ shareText) + extraLength + "");
	}

	private void findViews() {
		initTitle();
		editText = (EditText) findViewById(R.id.et_share_text);
		residueView = (TextView) findViewById(R.id.tv_share_residue);
		iconView = (ImageView) findViewById(R.id.iv_share_icon);
		nameView = (TextView) findViewById(R.id.tv_share_name);
	}

	public void initTitle() {
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.client_layer_title_text);
		// Only the SinaWeibo platform constant gets a title here; for other platforms the layout's
		// own title text stays.
		if (platformName.equals(SinaWeibo.NAME)) {
			titleView.setText("分享到新浪微博");
		}
		sendButton = (TextView) findViewById(R.id.client_layer_help_button);
		sendButton.setText("发送");
	}

	protected void readIntentExtras() {
		Intent intent = getIntent();
		Object object = intent.getSerializableExtra("sing.share.key.song");
		if (object != null) {
		}
		// Read by initTitle and by the send button; a missing extra leaves it null.
		platformName = intent.getStringExtra("sing.share.key.platformName");
	}

	public void share(String aPlatformName, String text, boolean silent) {
		// Without a network connection only a toast is shown and no platform call is made.
		if (!ToolUtils.checkNetwork(this)) {
	        	showToast(getString(R.string.err_no_net));
		} else {
			// The dialog was created in fillShareText. Each platform callback below posts a
			// message, except a completion of a non-share action, and handleUiMessage cancels the
			// dialog on any message.
			dialog.showMessage("分享中...");
			Platform platform = ShareSDK.getPlatform(aPlatformName);
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					// Callbacks post message codes instead of touching views, so the toast, dialog
					// cancel and finish all run in handleUiMessage.
					mUiHandler.sendEmptyMessage(8195);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					// Only a completed share action posts the success code; completions of other
					// actions post nothing and leave the loading dialog up.
					if (arg1 == Platform.ACTION_SHARE) {
						mUiHandler.sendEmptyMessage(8193);
					}
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					KGLog.e("info", "取消了分享");
					mUiHandler.sendEmptyMessage(8194);
				}
			});
			Platform.ShareParams sp = new Platform.ShareParams();
			// For a live room, the text gets the room link appended, and both an image URL and a
			// local image path are set. For the app invitation only the title link and text are
			// set.
			if (shareType == 2) {//直播分享
				if (roomInfo != null) {
					String photo = ToolUtils.getPhoto(ImageLoaderManager.resolveImageUrl(roomInfo.getPhoto(), true),this);
					sp.setTitleUrl("http://live.example/" +roomInfo.getRoomId());
					sp.setImageUrl(ImageLoaderManager.resolveImageUrl(roomInfo.getPhoto(), true));
					sp.setText(text+" http://live.example/" +roomInfo.getRoomId());
					sp.setImagePath(FileUtil.getBitmapPath(this,photo, "/user/"));
				}
			}else if(shareType==1){ //5sing分享
				sp.setTitleUrl("http://share.example/poster/click?itemId=4");
				sp.setText(text);
			}
			
			sp.setShareType(1);

			// The SSO flag is the inverse of silent; the send button always passes true, so it is
			// set to false.
			platform.SSOSetting(silent ? false : true);
			platform.share(sp);
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// The loading dialog is closed for every message before the code is checked.
		if(dialog!=null&&dialog.isShowing()) dialog.cancel();
		switch (msg.what) {
		case 8193:
			showToast("分享成功");
			// Success also forwards the code to the background handler, then closes this screen;
			// failure and cancel keep the screen open so the user can send again.
			mBackgroundHandler.sendEmptyMessage(8193);
			finish();
			break;

		case 8195:
			showToast("分享失败");
			break;
		case 8194:
			showToast("取消分享");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this screen as the application's current activity each time it comes to the
		// foreground.
		MyApplication.getMyApplication().setCurrentActivity(this);
	}
}
