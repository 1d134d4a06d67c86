/*
 * Lets the user change their avatar and nickname and hands the edits back to the caller when the
 * screen closes. Tapping the avatar opens a bottom dialog. Gallery (11) and camera (12) results
 * are both sent to a 1:1 crop screen (13). The cropped bitmap is saved to TEMP_AVATAR_PATH, and a
 * worker message (14) uploads that file. The result comes back to the UI thread as 16 (failure) or
 * 17 (success). A nickname edit goes through ChangeNicknameActivity under request 36865. Back and
 * the right header button both call saveAndExit.
 */
package com.dalvotix.client.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.FileUtil;
import com.zaltatro.framework.component.widget.CustomToast;
import com.zaltatro.framework.imagecrop.ImageUtil;
import com.zaltatro.framework.imagecrop.CropImage;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.ProfileLoadTask;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 上传个人资料
 */
public class UploadActivity extends SingBaseWorkerFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request 13 writes the cropped bitmap here, and message 14 reads it back on the worker thread
	 * to upload it; this file is the only hand-off between the two steps.
	 */
	public static final String TEMP_AVATAR_PATH = ImageConfig.IMAGE_DIR
			+ ".user_temp_image.png";
	/**
	 * Camera output target. captureFromCamera deletes it before each shot, so the isFile check for
	 * request 12 only finds a photo taken in that shot.
	 */
	public static final String TEMP_BG_PATH = ImageConfig.IMAGE_DIR
			+ ".userbg_image_tmp.jpg";

	// 选中了对位图
	private Bitmap selectedBitmap = null;
	private View avatarArea, nicknameArea;
	private ImageView avatarImage;
	private TextView nicknameText;
	private ImageView titleIcon;
	/**
	 * Created in onCreate before initViews, shown by uploadAvatar and dismissed by whatever UI
	 * message arrives next.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Crops to a 1:1 aspect at 400x400 px. The caller sets the source image Uri as data and starts
	 * the intent with request 13.
	 */
	public static Intent createCropIntent(Activity act) {
		Intent intent = new Intent(act, CropImage.class);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	protected void initViews() {
		initTitleBar();
		titleIcon = (ImageView) findViewById(R.id.client_layer_title_icon);
		avatarArea = findViewById(R.id.set_avatar_area);
		nicknameArea = findViewById(R.id.set_nickname_area);
		avatarImage = (ImageView) findViewById(R.id.set_avatar_img);
		avatarArea.setOnClickListener(this);
		nicknameArea.setOnClickListener(this);
		nicknameText = (TextView) findViewById(R.id.set_nickname_txt);
		loadUserInfo();
	}

	private void loadUserInfo() {
		// The login record is reloaded from "signsx.data" on each call. If it or its user is
		// missing, the nickname and avatar keep their layout defaults, but the title bar setup
		// below still runs.
		UserSign loginInfo = ToolUtils.loadObjectFromFile(this,"signsx.data");
		if (loginInfo != null && loginInfo.getUser() != null) {
			nicknameText.setText(loginInfo.getUser().getName());
			ImageLoader.getInstance().displayImage(AppUtil.getImageUrl(loginInfo.getUser().getPhoto(), this),
					avatarImage, 0, true);
		}
		titleView.setText("修改资料");
		titleIcon.setImageResource(R.drawable.titlebar_set_img);
		titleIcon.setVisibility(View.VISIBLE);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setOnClickListener(this);
	}

	private void uploadAvatar() {

		// The dialog is only shown if it is not already up, so a repeated call does not show it
		// twice.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show("正在修改,请稍候...");
		}

		// Message 14 is handled by handleBackgroundMessage, which keeps the network upload off the
		// UI thread.
		this.workerHandler
				.sendEmptyMessage(14);
	}

	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent,
				11);
	}

	/**
	 * Any incoming message first closes the loading dialog, including the gallery and camera
	 * codes. Codes 16 and 17 are the results posted by handleBackgroundMessage.
	 */
	@Override
	protected void handleUiMessage(Message msg) {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		String msgContent;
		switch (msg.what) {
		case 17:
			showToast(R.string.up_avatar_succ);
			onUploadSucceeded();
			break;
		case 18:
			showToast(R.string.edit_profile_failed);
			break;
		case 16:
			// The offline check comes before the message text, so any failure while the network is
			// down shows net_err for 3000 ms instead.
			if (!AppUtil.isNetworkAvailable(this)) {
				CustomToast.makeText(this, getString(R.string.net_err), 3000).show();
				break;
			}
			// Only the exception path sets obj. A non-empty server reply posts 16 without obj, so
			// that case falls to the generic edit_profile_failed toast.
			msgContent = (String) msg.obj;
			if (msgContent != null && msgContent.length() > 0) {
				showToast(msgContent);
			} else {
				showToast(R.string.edit_profile_failed);
			}
			break;
		case 5:
			openGallery();
			break;
		case 6:
			captureFromCamera();
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// If no login record is found, case 14 skips the upload and posts nothing to the UI
		// handler.
		UserSign loginInfo =ToolUtils.loadObjectFromFile(this,"signsx.data");
		switch (msg.what) {
		case 14:
			if (loginInfo != null) {
				try {
					Logger.debug("lc",
							new File(UploadActivity.TEMP_AVATAR_PATH).isFile()+"修改头像"+loginInfo
									.getSign());
					String str = DynamicUtil.uploadPhoto(loginInfo.getSign(),
							new File(TEMP_AVATAR_PATH));
					Logger.debug("info", "upload photo:" + str + "end");
					// A non-empty reply is treated as an error and an empty one as success.
					// Example: "" gives 17, which shows the success toast and reloads the profile.
					if (!"".equals(str)) {
						uiHandler.sendEmptyMessage(16);
					} else {
						uiHandler.sendEmptyMessage(17);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("info", "捕获到超时异常");
					// Any exception, timeouts included, posts 16 carrying the failure text.
					Message message = uiHandler.obtainMessage();
					message.what = 16;
					message.obj = getResources().getString(
							R.string.edit_profile_failed);
					uiHandler.sendMessage(message);
				}
			}
			break;
		default:
			break;
		}
	}

	public void captureFromCamera() {
		String status = Environment.getExternalStorageState();
		// The camera writes the photo to a file path, so the capture is refused with a toast
		// unless external storage is mounted.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.sdcard_not_exist_msg);
			return;
		}
		FileUtil.deleteFile(TEMP_BG_PATH);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the photo to the file instead of returning it
		// in the intent, which is why request 12 reads the file rather than data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				TEMP_BG_PATH)));
		Logger.debug("lc", TEMP_BG_PATH);
		startActivityForResult(intent,
				12);
	}

	// 修改个人资料，退出修改页
	public void saveAndExit() {
		Logger.debug("info", "exit");
		Intent retIntent = new Intent();
		Bundle bundle = new Bundle();
		// The nickname is always returned. The photo is returned only if a crop produced a bitmap
		// during this visit.
		bundle.putString("set.nickname",nicknameText.getText().toString());
		if (selectedBitmap != null) {
			bundle.putParcelable("set.photo",
					selectedBitmap);
		}
		retIntent.putExtras(bundle);
		setResult(RESULT_OK, retIntent);
		finish();
	}

	public void onUploadSucceeded() {
		// Tell other components that user profile was updated
		sendBroadcast(new Intent("com.dalvotix.client.up_success"));
		// Reloads the profile for the user id stored under "UserIDs" in "LoginPref" (default 0),
		// passing uiHandler to the task.
		new ProfileLoadTask(this, uiHandler, AppUtil.getInt("LoginPref",UploadActivity.this, "UserIDs",
						0)).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that are not OK are ignored, so cancelling any step leaves the avatar and
		// nickname unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				if (data != null) {
					Intent intent = createCropIntent(UploadActivity.this);
					intent.setData(data.getData());
					startActivityForResult(intent,
							13);
				}
				break;
			case 12:
				File file = new File(TEMP_BG_PATH);
				// The camera returns nothing needed here; the file existing is what shows a photo
				// was taken.
				if (file.isFile()) {
					Intent intent = createCropIntent(UploadActivity.this);
					intent.setData(Uri.fromFile(file));
					startActivityForResult(intent,
							13);
				}
				break;
			case 13:
				if (data == null) {
					showToast("图片不可用");
					break;
				}
				// An action of "inline-data" means the bitmap is in the extras under "data". Any
				// other action string is parsed as an image Uri and decoded, and that Uri's row is
				// then deleted from the provider whether decoding succeeds or fails.
				final String url = data.getAction();
				if (!TextUtils.isEmpty(url) && "inline-data".equals(url)) {
					Bundle extras = data.getExtras();
					selectedBitmap = (Bitmap) extras.get("data");
				} else {
					Uri uri = Uri.parse(url);
					try {
						selectedBitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), uri);
					} catch (FileNotFoundException e) {
						getContentResolver().delete(uri, null, null);
						showToast("图片不可用");
						break;
					} catch (IOException e) {
						getContentResolver().delete(uri, null, null);
						showToast("图片不可用");
						break;
					}
					getContentResolver().delete(uri, null, null);
				}
				if (selectedBitmap != null) {
					avatarImage.setImageBitmap(selectedBitmap);
					ImageUtil.saveBitmap(TEMP_AVATAR_PATH,
							selectedBitmap);
				}
				// Called whether or not a bitmap was decoded above.
				uploadAvatar();
				break;
			// Nickname editor result; a missing extra leaves the current text unchanged.
			case 36865:
				String newNickname = data
						.getStringExtra("set.nickname");
				if (newNickname != null) {
					nicknameText.setText(newNickname);
				}
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_avatar_area:

			// The dialog receives uiHandler; codes 5 (gallery) and 6 (camera) on that handler are
			// acted on in handleUiMessage.
			Dialog dialog = new AvatarPickDialog(UploadActivity.this,uiHandler);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			dialog.show();

			break;
		case R.id.set_nickname_area:

			Intent intent = new Intent(UploadActivity.this,
					ChangeNicknameActivity.class);
			// The current nickname goes in under the same key that request 36865 reads back.
			intent.putExtra("set.nickname", nicknameText
					.getText().toString());
			startActivityForResult(intent,
					36865);
			break;
		case R.id.header_btn_right:

			saveAndExit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_upload_info);
		// Must come before initViews, because uploadAvatar and handleUiMessage only use the dialog
		// when it is non-null.
		loadingDialog = new LoadingDialog(this);
		initViews();
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always returns RESULT_OK with the current edits, and finishes before reporting
			// the key as unhandled.
			saveAndExit();
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this screen with the application as the current activity on each resume.
		MyApplication.getInstance().setCurrentActivity(this);
	}

}
