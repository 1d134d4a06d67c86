/*
 * Lets the user write lyrics or, for any other lyricType, a song inspiration text with one
 * optional picture, and passes the result to the hosting FillMusicInfoActivity. The host calls
 * setLyricType and setLyricData before the view is built, because initViews reads lyricType,
 * lyricContent and lyricPath to choose titles, hints and the saved picture; the same three fields
 * are saved in onSaveInstanceState and read back in onCreateView. Picture picks, picture removal
 * and lyric-file picks all return through onActivityResult, which updates lyricPath and calls
 * submitLyric. A picked lyric file is read on a ParseLyricThread, whose outcome reaches
 * handleUiMessage through uiHandler.
 */
package com.dalvotix.client.uploads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dialog.BottomDialog;
import com.dalvotix.client.find.FindImageDetailActivity_;
import com.dalvotix.client.util.FileUtils;
import com.dalvotix.client.util.SelectPicUtils;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 歌词填写
 *
 */
public class Fragment_FillFire_lyric extends BaseFragment implements OnClickListener{
	
	EditText lyricEditText;
	private TextView lyricCountText;
	private ImageView lyricImage, addImageButton;
	private TextView addLyricButton;
	FillMusicInfoActivity musicInfoActivity;
	String lyricContent;
	private String lyricPath;
	private BottomDialog popupDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Defaults to 5, the inspiration layout; only the value 4 selects the lyric layout in
	 * initViews and the lyric-file import in onClick.
	 */
	int lyricType = 5; // 歌词类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restoring before initViews runs lets initViews rebuild the text, picture and titles from
		// the saved fields instead of the values the host set.
		if(savedInstanceState != null) {
			lyricContent = savedInstanceState.getString("Fire_Lyric_Content");
			lyricPath = savedInstanceState.getString("Fire_Lyric_Path");
			lyricType = savedInstanceState.getInt("Fire_Lyric_Type");
		}
		
		View view = View.inflate(getActivity(), R.layout.fragment_fill_fire_lyric, null);
		
		initViews(view);
		initListeners();
		
		if(getActivity() instanceof FillMusicInfoActivity)
			musicInfoActivity = (FillMusicInfoActivity) getActivity();
		
		// Returning true consumes every touch that no child handled, so taps on empty areas do not
		// reach views lying behind this fragment.
		view.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	private void initViews(View view) {
		lyricEditText = (EditText) view.findViewById(R.id.et_lyric);
		lyricEditText.requestFocus();
		lyricImage = (ImageView) view.findViewById(R.id.iv_lyric_image);
		addLyricButton = (TextView) view.findViewById(R.id.tv_add_lyric);
		addImageButton = (ImageView) view.findViewById(R.id.iv_add_image);
		lyricCountText = (TextView) view.findViewById(R.id.tv_lyric_count);
		
		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		ImageView backButton = (ImageView) view.findViewById(R.id.btn_back);
		
		ImageView actionButton = (ImageView) view.findViewById(R.id.btn_action);
		
		actionButton.setVisibility(View.INVISIBLE);
		
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// Moving the cursor to the end means further typing appends to the restored text rather
		// than inserting at its start.
		if(!TextUtils.isEmpty(lyricContent)) {
			lyricEditText.setText(lyricContent);
			lyricEditText.setSelection(lyricContent.length()); // 调整光标位置
		}
		
		// The counter view starts hidden in both modes, although its text is still kept up to date
		// below and by the TextWatcher.
		lyricCountText.setVisibility(View.GONE);
		
		// Lyric mode only relabels the add button; the inspiration branch explicitly shows both
		// add buttons and reloads any saved picture.
		if(lyricType == 4) { // 歌词
			addLyricButton.setText("添加歌词");
			lyricEditText.setHint("填写歌词内容");
			titleText.setText("歌词填写");
		}else {
			addLyricButton.setVisibility(View.VISIBLE);
			addImageButton.setVisibility(View.VISIBLE);
			lyricEditText.setHint("填写歌曲灵感");
			titleText.setText("灵感填写");
			
			// The saved path is decoded again; if decoding returns null the picture is not shown
			// and the add buttons stay visible.
			if(!TextUtils.isEmpty(lyricPath)) {
				Bitmap bmp = SelectPicUtils.decodePic(lyricPath);
				if(bmp != null) {
					showImage(bmp, lyricPath);
				}
			}
			
			if(!TextUtils.isEmpty(lyricContent)) {
				// Remaining count is 200 minus the text length, for example 150 saved characters
				// show 50; text longer than 200 gives a negative number.
				lyricCountText.setText(new StringBuilder(String.valueOf(200 - lyricContent.length())).toString());
			}
		}
		
	}
	
	private void initListeners() {
		/* 唤起软键盘 */
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) lyricEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(lyricEditText, 0);
				timer.cancel();
			}
		}, 300L);
		
        lyricEditText.requestFocus();
        lyricEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				// Same 200-limit arithmetic as in initViews; it also runs when handleUiMessage
				// replaces the text with a parsed lyric file, so the count follows imported text
				// too.
				lyricCountText.setText(new StringBuilder(String.valueOf(200 - count)).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
        
        // All clicks go through onClick, which dispatches on the view id; the picker dialog's
        // buttons are registered the same way when the dialog is built.
        addLyricButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        lyricImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.btn_back:
			// Hiding the keyboard before going back keeps it from staying open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(lyricEditText.getWindowToken(), 0);
			getActivity().onBackPressed();
			break;
		case R.id.iv_lyric_image:
			// The tag holds the path of the picture on show (set in showImage, cleared on
			// removal), so null means there is nothing to enlarge.
			String p = (String) lyricImage.getTag();
			if(p != null) { // 查看大图
				Intent intent = new Intent();
				intent.setClass(getActivity(), FindImageDetailActivity_.class);
				intent.putExtra("path", (String) lyricImage.getTag());
				// An OK result for request 13 is treated in onActivityResult as removal of the
				// picture.
				startActivityForResult(intent, 13);
			}
			
			break;
		case R.id.iv_add_image:
		case R.id.tv_add_lyric:
			// In lyric mode both buttons open SelectUploadActivity with filter 18; the chosen
			// file's path returns under request 34 as the lrc_path extra.
			if(lyricType == 4) {
				Intent intent = new Intent(getActivity(), SelectUploadActivity.class);
				intent.putExtra("filter", 18);
				startActivityForResult(intent, 34);
				break;
			}else { // 添加灵感图片
				// The picker dialog is built once and reused; its cancel, camera and library
				// buttons send their clicks back into this same method.
				if(popupDialog == null) {
					View pv = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_pic, null);
					View cancelBtn = pv.findViewById(R.id.btn_cancel);
					cancelBtn.setOnClickListener(this);
					PaintDrawable defaultDrawable = new PaintDrawable(Color.parseColor("#C3C3C3"));
					defaultDrawable.getPaint().setAntiAlias(true);
					// Eight radii give each of the four corners an x and y radius of 10, rounding
					// every corner of the cancel button.
					defaultDrawable.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
					cancelBtn.setBackgroundDrawable(defaultDrawable);

					View firstBtn = pv.findViewById(R.id.btn_1);
					firstBtn.setOnClickListener(this);
					firstBtn.setBackgroundDrawable(createBackgroundDrawable(true));

					View secondBtn = pv.findViewById(R.id.btn_2);
					secondBtn.setOnClickListener(this);
					secondBtn.setBackgroundDrawable(createBackgroundDrawable(false));


					popupDialog = BottomDialog.create(getActivity(), pv);
				}
				// Skips show when the dialog is already on screen.
				if(!popupDialog.isShowing()) { // 弹出选图对话框
					popupDialog.show();
				}
			}
			
			break;
			
		case R.id.btn_cancel:
			popupDialog.dismiss();
			break;
			
		case R.id.btn_1:
			// The camera and library helpers start their activity from this fragment, so the
			// result arrives in this fragment's onActivityResult; the dialog is closed right after
			// launching.
			SelectPicUtils.takePicFromCameraByFG(this);
			popupDialog.dismiss();
			break;
			
		case R.id.btn_2:
			SelectPicUtils.takePicFromLibByFG(this, 1, 1);
			popupDialog.dismiss();
			break;
		}
		
	}
	
	final void submitLyric() { // 将数据传递给activity
		// Passes the current type, text field and picture path to the host; it relies on
		// musicInfoActivity having been set in onCreateView.
		musicInfoActivity.onUpdate(lyricType, lyricContent, lyricPath);
	}
	
	final void showLoading() {
		// The loading dialog is created on first use and reused for later parses.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show("正在读取中...");
	}
	
	private void dismissLoading() {
		// The null check lets handleUiMessage call this even if no loading dialog was ever
		// created.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private void showImage(Bitmap bmp, String path) {
		// The tag records the path so a tap on the thumbnail can open it large; showing a picture
		// hides both add buttons, since only one picture is kept.
		lyricImage.setTag(path);
		lyricImage.setImageBitmap(bmp);
		lyricImage.setVisibility(View.VISIBLE);
		addImageButton.setVisibility(View.GONE);
		addLyricButton.setVisibility(View.GONE);
	}
	
	/**
	 * Builds a button background that is light grey while pressed and white otherwise; isTopView
	 * rounds only the top corners (first four radii, top-left and top-right x and y), otherwise
	 * only the bottom corners.
	 */
	public Drawable createBackgroundDrawable(boolean isTopView) {
		PaintDrawable defaultDrawable = new PaintDrawable(Color.parseColor("#cfd4d7"));
		defaultDrawable.getPaint().setAntiAlias(true);

		PaintDrawable normalDrawable = new PaintDrawable(Color.WHITE);
		normalDrawable.getPaint().setAntiAlias(true);
		if(isTopView) {
			defaultDrawable.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
			normalDrawable.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
		}else {
			defaultDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 10, 10, 10, 10 });
			normalDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 10, 10, 10, 10 });
		}

		StateListDrawable drawable = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first entry whose
		// state matches.
		drawable.addState(new int[]{android.R.attr.state_pressed}, defaultDrawable);
		drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

		return drawable;
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		// what 0 carries the decoded file text in obj; any other value, such as the 1
		// ParseLyricThread sends on failure, shows a toast. Either way the loading dialog is then
		// closed.
		if(msg.what == 0) { // 解析成功
			lyricEditText.setText((String) msg.obj);
		}else { // 失败
			ToastUtils.getKGToast(getActivity(), "歌词文件解析失败", 0).show();
		}
		
		dismissLoading();
		
		super.handleUiMessage(msg);
	}
	
	/**
	 * Only stores the values; they reach the screen when initViews next runs, so this has to come
	 * before the view is created.
	 */
	public void setLyricData(String txt, String path) {
		lyricContent = txt;
		lyricPath = path;
	}
	
	public void setLyricType(int type) {
		lyricType = type;
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 11: // 相册
				// Only the first returned path is used.
				ArrayList<String> paths = data.getExtras().getStringArrayList("listPaths");
				
				String picPath = paths.get(0);
				Bitmap bmp = SelectPicUtils.decodePic(picPath);
				if(bmp != null) { // 保存当前路径，且更新UI
					// lyricPath changes only when the picture decodes, so an unreadable file
					// leaves the previous picture and path in place.
					lyricPath = picPath;
					submitLyric();
					
					showImage(bmp, picPath);
				}
				
				break;
			case 12: // 照相
				// The camera writes to the fixed CAMERA_TMP_FILE_PATH, so that path is both
				// decoded and stored as lyricPath.
				Bitmap bmpCamera = SelectPicUtils.decodePic(SelectPicUtils.CAMERA_TMP_FILE_PATH);
				if(bmpCamera != null) { // 保存当前路径，且更新UI
					lyricPath = SelectPicUtils.CAMERA_TMP_FILE_PATH;
					submitLyric();
					showImage(bmpCamera, SelectPicUtils.CAMERA_TMP_FILE_PATH);
				}
				break;
			case 13: // 查看大图
				// Returning OK from the detail screen removes the picture: tag and path are
				// cleared, the host is told, and the add buttons come back.
				lyricImage.setTag(null);
				lyricPath = null;
				submitLyric();
				lyricImage.setVisibility(View.GONE);
				addImageButton.setVisibility(View.VISIBLE);
				addLyricButton.setVisibility(View.VISIBLE);
				break;
			case 34:
				Editable source = lyricEditText.getText();
				
				final String ext_path = data.getStringExtra("lrc_path");
				
				// An empty editor is filled straight away; otherwise a confirm dialog asks before
				// the parsed file overwrites what the user typed.
				if(TextUtils.isEmpty(source)) { // 直接解析歌词
					showLoading();
					new ParseLyricThread(ext_path).start();
				}else { // 是否覆盖
					final ConfirmDialog dialog = new ConfirmDialog(getActivity());
					dialog.setLeftText("取消").setRightText("继续")
					.setMessage("准备解析歌词文件，将会覆盖您填写的内容，是否继续？")
					.setCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					})
					.setOnOkListener(new OnClickListener() { // 解析
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showLoading();
							new ParseLyricThread(ext_path).start();
						}
					}).show();
				}
				break;
			}
		}
	}

	/* 后台解析歌词文件，结果交给handleMessage */
	private class ParseLyricThread extends Thread {
		private final String path;

		ParseLyricThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			String lyricM;
			// Reading runs off the UI thread; an IOException and a null result both end as message
			// 1, while success posts the text as message 0 for handleUiMessage.
			try {
				lyricM = FileUtils.readerFileAsStringDecode(path);
			} catch (java.io.IOException e) {
				lyricM = null;
			}
			
			if(lyricM != null) { // 解析成功
				Message m = uiHandler.obtainMessage(0);
				m.obj = lyricM;
				uiHandler.sendMessage(m);
				return;
			}
			// 解析失败
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreateView; lyricType is always written, so the restore there
		// never falls back to getInt's default of 0.
		outState.putString("Fire_Lyric_Content", lyricContent);
		outState.putString("Fire_Lyric_Path", lyricPath);
		outState.putInt("Fire_Lyric_Type", lyricType);
		
		super.onSaveInstanceState(outState);
	}
}
