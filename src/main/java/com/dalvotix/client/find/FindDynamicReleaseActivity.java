/*
 * Lets the user compose a post of up to 150 characters of text and at most one photo, then upload
 * it. The photo comes from the gallery or the camera, which UI messages 5 and 6 start;
 * onActivityResult decodes it, rotates it by its EXIF orientation and shows it. photoView's tag
 * holds the chosen file path, and the upload, the preview and the exit check all read it. Worker
 * message 13 uploads through DynamicFetcher.publish, first shrinking files above 1024 KB. The
 * outcome comes back to the UI thread as message 13, 14 or 15, and each of these closes the
 * loading dialog. The back key asks for confirmation whenever text or a photo is present.
 */
package com.dalvotix.client.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackService;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.FileUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.setting.AvatarPickDialog;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.SelectPicUtils;
import com.dalvotix.client.util.TextCountUtil;
import com.dalvotix.client.widget.ConfirmDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_find_dynamic_release)
public class FindDynamicReleaseActivity extends SingBaseWorkerFragmentActivity {
	public static final java.lang.String TEMP_PHOTO_PATH = ImageConfig.IMAGE_DIR+".dynamic_temp_image.png";
	/**
	 * The camera is told to write here; request 12 reads the captured image back from this path.
	 */
	public static final java.lang.String TMP_PHOTO_PATH = ImageConfig.IMAGE_DIR+".dynamic_image_tmp.jpg";
	/**
	 * Holds a size-reduced copy of a large photo, which replaces the original file in the upload.
	 */
	public static final java.lang.String TMP_PHOTO_PATH1 = ImageConfig.IMAGE_DIR+".dynamic_image_tmp1.jpg";
	@ViewById
	public ImageView photoView, photoPlaceholder;
	@ViewById
	public TextView hintText;
	@ViewById
	public EditText contentInput;
	@ViewById
	Button submitButton;
	LoadingDialog loadingDialog;
	private TextView addPhotoText;
	private TextView countText;

	/**
	 * Encodes at quality 100, then while the output is over 350 whole KB it re-encodes at 90, 80
	 * and so on down to 0. For example, 900 KB at 100, 500 KB at 90 and 300 KB at 80 stops at 80.
	 * The bytes are decoded back into a new Bitmap; if even quality 0 stays over the limit, that
	 * last encoding is used.
	 */
	private Bitmap compressBitmap(Bitmap image, Bitmap.CompressFormat type) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(type, 100, baos);
		int quality = 90;
		// Integer KB division, so 350 KB plus up to 1023 bytes still counts as within the limit.
		while (quality >= 0 && baos.toByteArray().length / 1024 > 350) {
			baos.reset();
			image.compress(type, quality, baos);
			quality -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
		return newBitmap;
	}

	/**
	 * A null bitmap leaves the views and the stored path unchanged; otherwise the path is stored
	 * as the tag and the placeholder and hint are hidden.
	 */
	private void showPhoto(Bitmap map, String path) {
		if (map != null) {
			photoView.setTag(path);
			photoView.setImageBitmap(map);
			photoView.setVisibility(View.VISIBLE);
			photoPlaceholder.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 for normal orientation, for any other orientation value such as mirrored ones, and
	 * when the file cannot be read, since the IOException is caught.
	 */
	private int readExifRotation(String path) {

		ExifInterface exifInterface;

		int degree = 0;
		try {
			exifInterface = new ExifInterface(path);
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;

			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * These title-bar views are looked up by hand, so this must run before resetPhotoViews and
	 * setupListeners use them, as init does.
	 */
	private void findViews() {
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.tv_title);
		addPhotoText = (TextView) findViewById(R.id.tv_right);
		countText = (TextView) findViewById(R.id.count);
	}

	private void setupListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		addPhotoText.setOnClickListener(new TitleRightClickListener(this));
		TextCountUtil.bindCounter(contentInput, countText, 150);
	}

	private void resetPhotoViews() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("");
		addPhotoText.setText("");
		addPhotoText.setVisibility(View.VISIBLE);
	}

	/**
	 * 得到输入的内容
	 */
	final String getContentText() {
		return contentInput.getText().toString();
	}

	/**
	 * 显示图片选择对话框
	 */

	private void showPickerDialog() {
		AvatarPickDialog photoPickerDialog = new AvatarPickDialog(this, uiHandler);
		photoPickerDialog.show();
	}

	@AfterViews
	public void init() {
		// Views injected by annotation are ready at this point; the manual lookups follow, then
		// the reset and the listeners, in the order they depend on each other.
		loadingDialog = new LoadingDialog(this);
		photoView.setVisibility(View.GONE);
		contentInput.requestFocus();
		findViews();
		resetPhotoViews();
		setupListeners();
	}

	/**
	 * Removes any earlier copy, reduces the bitmap with compressBitmap, and writes the result as a
	 * PNG to TMP_PHOTO_PATH1. The tag is pointed at the copy only if every write step succeeds; on
	 * an IO error it keeps the previous path.
	 */
	public void savePhotoToFile(Bitmap bitmap) {
		FileUtil.createDirectory(ImageConfig.IMAGE_DIR);
		FileUtil.deleteFile(TMP_PHOTO_PATH1);
		Bitmap mid = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(new File(TMP_PHOTO_PATH1));
			mid.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			photoView.setTag(TMP_PHOTO_PATH1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 5:
			pickImageFromGallery();
			break;
		case 6:
			takePhoto();
			break;
		case 13:
			// The result messages 13, 14 and 15 each close the loading dialog only if it is
			// showing, so a dialog that is not shown is left alone.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ApiResult apiResult = (ApiResult) msg.obj;
			// Only a non-null result that reports failure shows its message and keeps the screen;
			// success and a null result both finish the activity.
			if (apiResult != null && !apiResult.isSuccess()) {
				AppUtil.showToast(this, apiResult.getMessage());
			} else {
				AppUtil.showToast(FindDynamicReleaseActivity.this, "");
				finish();
			}
			break;
		case 14:
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			AppUtil.showToast(FindDynamicReleaseActivity.this, getString(R.string.net_error_tip));
			break;
		case 15:
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			AppUtil.showToast(FindDynamicReleaseActivity.this, getString(R.string.server_error_tip));
			break;
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case 13:
			File file = null;
			// A null tag sends no file. If the tagged file is over 1024 whole KB (for example 2 MB
			// gives 2048), it is decoded, reduced and saved to TMP_PHOTO_PATH1, and that copy
			// replaces it if it was written; otherwise the original file is sent.
			if ((String) photoView.getTag() != null) {
				file = new File((String) photoView.getTag());
				if (file.isFile() && (int) (file.length() / 1024) > 1024) {
					savePhotoToFile(SelectPicUtils.decodePic(file.getAbsolutePath()));
					File tempFile = new File(TMP_PHOTO_PATH1);
					if (tempFile.isFile()) {
						file = tempFile;
					}
				}
			}
			try {
				ApiResult answerListResult = DynamicFetcher
						.publish(ApiUrls.apiBaseUrl + "recent/create", DynamicUtil.getUserId(FindDynamicReleaseActivity.this),
								file, getContentText());
				// The result is handed back to the UI thread, because this handler is not the one
				// that updates views.
				Message message = uiHandler.obtainMessage();
				message.what = 13;
				message.obj = answerListResult;
				uiHandler.sendMessage(message);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(14);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(14);
			} catch (IOException e) {
				uiHandler.sendEmptyMessage(14);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(14);
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(15);
			} catch (Exception e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(15);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 当添加照片按钮被点击
	 */

	@Click
	public void onAddPhotoClick() {
		showPickerDialog();
	}

	/**
	 * 当图片的替换按钮被点击
	 */
	@Click
	public void onChangePhotoClick() {
		showPickerDialog();
	}

	/**
	 * 当图片预览按钮被点击
	 */
	@Click
	public void onPhotoPreviewClick() {
		// Without a chosen photo nothing opens; a RESULT_OK from request 16 is handled below as
		// removing the photo.
		if ((String) photoView.getTag() != null) {
			Intent intent = new Intent();
			intent.setClass(this, FindImageDetailActivity_.class);
			intent.putExtra("path", (String) photoView.getTag());
			startActivityForResult(intent, 16);
		}
	}

	/**
	 * 确认退出
	 */
	public void confirmExit() {
		// Asks for confirmation only when there is some text or a photo path; an empty form closes
		// at once.
		if ((getContentText().length() > 0) || ((String) photoView.getTag() != null)) {

			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage("");
			confirmDialog.setLeftText("");
			confirmDialog.setRightText("");
			confirmDialog.setOnOkListener(new ExitConfirmListener(this));
			confirmDialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current photo and tag stay as they were.
		if (resultCode == RESULT_OK) {
			File photoFile;
			Bitmap originalBitmap;
			Bitmap bitmap;
			BitmapFactory.Options options;
			String path;
			int degree;
			Matrix matrix;
			switch (requestCode) {
			case 11: // 从相册选择
				// 将图片添加到图片控件内
				if (data != null) {
					Uri originalUri = data.getData();
					// On API 19 and above, a document URI carries an id of the form "type:id"; the
					// part after the colon is used as the _ID in a query for DATA on external
					// images, so "image:42" looks up row 42. Other URIs are queried directly for
					// DATA.
					if (PlaybackService.getAndroidSDKVersion() >= 19 && DocumentsContract.isDocumentUri(this, originalUri)) {
						String wholeID = DocumentsContract.getDocumentId(originalUri);
						String id = wholeID.split(":")[1];
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							path = cursor.getString(columnIndex);
						} else {
							// No matching row gives an empty path, which leads to the toast branch
							// below instead of loading a file.
							path = "";
						}
						cursor.close();
					} else {
						String[] projection = { MediaStore.Images.Media.DATA };
				        
				         Cursor cursor = getContentResolver().query(originalUri, projection, null, null, null);
				         int column_index = cursor
				        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				         cursor.moveToFirst();
				 
				         path = cursor.getString(column_index);
				        cursor.close();
					}
					Logger.debug("infox", data.toString()+"");
					if (path != null && path.length() > 0 ) {
						photoFile = new File(path);
						if (photoFile != null && photoFile.isFile()) {
							options = new BitmapFactory.Options();
							options.inSampleSize = 5;
							degree = readExifRotation(photoFile.getAbsolutePath());
							originalBitmap = SelectPicUtils.decodePic(photoFile.getAbsolutePath());
							// A non-zero EXIF angle produces a rotated copy, which is shown and
							// also passed with the file to GalleryPhotoSaveTask on the worker
							// handler. Angle 0 shows the decoded bitmap as it is.
							if (degree != 0) {
								matrix = new Matrix();
								matrix.setRotate(degree);
								bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
										originalBitmap.getHeight(), matrix, true);
								showPhoto(bitmap, photoFile.getAbsolutePath());
								workerHandler.post(new GalleryPhotoSaveTask(this, photoFile, bitmap));
							} else {
								showPhoto(originalBitmap, photoFile.getAbsolutePath());
							}
						}
					} else {
						AppUtil.showToast(FindDynamicReleaseActivity.this, "");
					}
				}
				break;

			case 12: // 拍照（未裁剪）
				// Reads back the file that takePhoto asked the camera to write; if the capture
				// produced no file, nothing changes. Rotation is handled as in the gallery case,
				// using CameraPhotoSaveTask.
				photoFile = new File(TMP_PHOTO_PATH);
				if (photoFile != null && photoFile.isFile()) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					degree = readExifRotation(TMP_PHOTO_PATH);
					originalBitmap = SelectPicUtils.decodePic(photoFile.getAbsolutePath());
					if (degree != 0) {
						matrix = new Matrix();
						matrix.setRotate(degree);
						bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
						showPhoto(bitmap, photoFile.getAbsolutePath());
						workerHandler.post(new CameraPhotoSaveTask(this, photoFile, bitmap));
					} else {
						showPhoto(originalBitmap, photoFile.getAbsolutePath());
					}
				}
				break;

			case 16: // 删除图片
				// Clearing the tag means the upload sends no file and confirmExit no longer counts
				// a photo.
				photoView.setTag(null);
				photoView.setVisibility(View.GONE);
				photoPlaceholder.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here, so super never closes the screen directly; confirmExit
			// decides.
			confirmExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当提交按钮被点击
	 */
	@Click
	public void onSubmitClick() {
	}

	/**
	 * 从相册中获取图片
	 */
	public void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chosen image is handled in onActivityResult under request 11.
		startActivityForResult(intent, 11);
	}

	public void takePhoto() {
		// A camera capture needs mounted external storage. The old temp file is deleted first, so
		// the isFile check for request 12 only succeeds for a new capture.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.local_photo_no_data);
		} else {
			FileUtil.createDirectory(ImageConfig.IMAGE_DIR);
			FileUtil.deleteFile(TMP_PHOTO_PATH);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TMP_PHOTO_PATH)));
			Logger.info("", TMP_PHOTO_PATH);
			startActivityForResult(intent, 12);
		}
	}
}
