/*
 * Shows one local image file full screen with pinch zoom, and lets the user confirm a deletion.
 * onCreate inflates the layout and calls init, which wires the title bar buttons, reads the screen
 * size, builds the delete dialog and then loads the image. The screen size has to be read before
 * the image loads, because the bitmap is decoded against it. Confirming the dialog does not touch
 * the file here; it only returns RESULT_OK to the caller. The intent extras "path" and "hideTitle"
 * drive the screen.
 */
package com.dalvotix.client.find;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.LogoutDialog.CancelListener;
import com.dalvotix.client.widget.LogoutDialog.ConfirmListener;

import java.io.File;

public class FindImageDetailActivity extends SingBaseWorkerFragmentActivity{

	private int screenHeight;
	private int screenWidth;
	private String imagePath;
	public ImageView photo;
	public View client_common_title_rl;
	private LogoutDialog deleteDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_image_detail);
		photo = (ImageView) findViewById(R.id.photo);
		client_common_title_rl = findViewById(R.id.client_common_title_rl);
		// 拦截标题栏的点击
		client_common_title_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
			
		});
		init();
	}

	public void init() {
		// 初始化view
		initViews();

		// 设置右边的图标
		helpButton.setOnClickListener(deleteClickListener);
		helpButton.setImageResource(R.drawable.delete_img);

		// 设置左边的图标
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.client_back_2);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		titleView.setText("");

		// 右边帮助的图标
		helpButton.setVisibility(View.VISIBLE);
		// These values are read by startOneKeyLogin to size the bitmap, so they must be set before
		// that call at the end of init.
		screenHeight = ToolUtils.getHeight(this);
		screenWidth = ToolUtils.getWidth(this);

		// The left button only dismisses the dialog. The right button sets RESULT_OK and closes
		// the screen, which is the only signal of a deletion the caller receives.
		deleteDialog = new LogoutDialog(this).setTitle("是否确定删除？").setCancelText("取消").setExitText("删除").setCancelListener(new CancelListener() {
			
			@Override
			public void leftClick() {
				deleteDialog.cancel();
			}
		}).setConfirmListener(new ConfirmListener() {
			
			@Override
			public void rightClick() {
				setResult(RESULT_OK);
				finish();
			}
		});
		// The title bar stays visible when the extra is absent.
		boolean hideTitle = getIntent().getBooleanExtra("hideTitle", false);
		if(hideTitle){
			client_common_title_rl.setVisibility(View.GONE);
		}
		// Loads and shows the image named by the "path" extra.
		startOneKeyLogin();
	}
	
	private void startOneKeyLogin() {
		imagePath = getIntent().getStringExtra("path");
		// If the path does not name a regular file, the screen shows a toast and closes without
		// displaying anything.
		if (!new File(imagePath).isFile()) {
			ToolUtils.showToast(this, "文件不存在");
			finish();
			return;
		}

		Bitmap bitmap = ToolUtils.compressImageSize(imagePath, screenWidth, screenHeight);
		// The rotation is applied only when it is nonzero, so an upright image skips the extra
		// bitmap step.
		int degree = ToolUtils.readPictureDegree(imagePath);
		if (degree != 0) {
			bitmap = ToolUtils.rotaingImage(degree, bitmap);
		}
		photo.setImageBitmap(bitmap);

		// The attacher adds pinch zoom and pan to the ImageView; its tap listener does nothing.
		PhotoViewAttacher attacher = new PhotoViewAttacher(photo);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
			}
		});
	}

	@Override
	public void showPlayingAnimation(boolean isShow) {
	}

	/**
	 * The field initializer runs before onCreate, so the listener already exists when init
	 * attaches it.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			deleteDialog.show();
		}
	};
}
