/*
 * Builds the form where a user fills in metadata for a local music file before uploading it, and
 * holds the entered values in one UploadInfo. The form has fifteen rows, indexed 0 to 14. Rows 4
 * to 10 are inline EditTexts, and a shared TextWatcher copies their text into UploadInfo. The
 * other rows open picker, lyric or inspiration fragments through showFragment. Those fragments
 * report back through onUpdate, which records pendingField, and onBackPressed then shows the
 * chosen value before the fragment is popped. client_layer_help_button checks the required fields
 * for the current song type before it moves on to MusicInfoFragment. State survives recreation
 * through onSaveInstanceState, fillPendingValues and onResume.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.LocalLengthInputFilter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CustomerFrameLayout;
import com.dalvotix.client.widget.LogoutDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillMusicInfoActivity extends SingBaseWorkerFragmentActivity implements OnClickListener{

	TextView titleText;
	TextView backButton20;
	TextView helpButton10;
	LinearLayout contentLayout;
	/**
	 * Also the container that showFragment swaps fragments into, and the view whose height changes
	 * signal the soft keyboard hiding.
	 */
	CustomerFrameLayout rootLayout;//根布局
	/**
	 * Song type: 1 is original, 2 is cover, and any other value takes the accompaniment branch in
	 * updateItemVisibility and validation.
	 */
	private int musicType = 1;
	TextView nameText;
	TextView sizeText;
	Button replaceButton;

	private UploadInfo uploadInfo;
	/**
	 * Row views indexed by item number (0 to 14); section headers are added only to contentLayout,
	 * not here.
	 */
	private ArrayList<View> itemViews;
	/**
	 * Per-row value views, with the same indexes as itemViews: an EditText for rows 4 to 10 and a
	 * TextView otherwise.
	 */
	private ArrayList<TextView> itemTexts;
	/**
	 * Styles last reported by the style picker; onBackPressed applies them through updateQF.
	 */
	private ArrayList<String> styleList;
	// scrollView滚动的控件
	ScrollView scrollView;
	private RadioButton needPayRadio;
	private RadioButton freeRadio;
	private RadioButton notAllowRadio;
	private View needPayLine;
	private TextView goldBeanNumText;
	private LinearLayout styleContainer;
	private StyleChooseFragment optionFragment;
	private FireLyricFragment fireFragment;
	private FireLyricFragment lyricFragment;

	/**
	 * Parallel to itemHints: entry i labels row i, and the arrays' shared length of 15 sets how
	 * many rows setupViews builds.
	 */
	private String[] itemLabels = new String[] { "* 歌曲类别", "* 语种", "* 曲风", "* 版本",
			"* 歌曲名称", "* 作词", "* 作曲", "* 演唱", "   编曲", "   后期混缩", "* 原唱", "   歌词",
			"   创作灵感", "   下载设置", "   下载所需金豆数" };
	private String[] itemHints = new String[] { "未设置", "未设置", "未设置", "未设置","不能包含*¥%#等特殊字符",
			"多人填写说明，用“，”分隔开","多人填写说明，用“，”分隔开","多人填写说明，用“，”分隔开","多人填写说明，用“，”分隔开",
			"多人填写说明，用“，”分隔开","多人填写说明，用“，”分隔开","未填写","未填写","","" };
	/**
	 * Row indexes hidden when musicType is 1; the two arrays below do the same for types 2 and 3,
	 * all applied in updateItemVisibility.
	 */
	private int[] originalHiddenItems = new int[] { 3, 10 };
	private int[] coverHiddenItems = new int[] { 3, 5, 6, 8, 9 };
	private int[] accompanimentHiddenItems = new int[] { 1, 2, 5, 6, 7, 8, 9,
			12 };

	/**
	 * Row whose EditText the shared TextWatcher writes to, and whose window token is used to hide
	 * the keyboard; it starts at 0, which the watcher ignores.
	 */
	private int focusIndex;
	/**
	 * Row currently being edited with the cursor shown, or -1 after the keyboard hides.
	 */
	private int editingIndex;
	/**
	 * Row values rebuilt after recreation; onResume applies them once and then sets this to null.
	 */
	private ArrayList<String> pendingValues;
	/**
	 * Picker position from the last onUpdate, or -1; onBackPressed consumes it to refresh the
	 * matching row.
	 */
	private int pendingField;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tag is the row index, set in setupViews on each EditText that gets this
			// listener.
			final int position = (Integer) v.getTag();
			// Returning false on the row already being edited lets the EditText handle the touch
			// normally, so the cursor can move inside it.
			if (position == editingIndex) {
				return false;
			}else{

				// A first touch on another row is consumed, and on release it only moves focus, so
				// focus changes once per tap.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					focusEditText(v);
				}
			}
			return true;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each of rows 4 to 10 shares this watcher, so the target field is chosen by
			// focusIndex and not by the view that changed; text set while focusIndex is 0, for
			// example during restore, writes nothing.
			switch (focusIndex) {
			case 4:
				uploadInfo.name = s.toString();
				break;
			case 5:
				uploadInfo.lyricist = s.toString();
				break;
			case 6:
				uploadInfo.composer = s.toString();
				break;
			case 7:
				uploadInfo.singer = s.toString();
				break;
			case 8:
				uploadInfo.arrangement = s.toString();
				break;
			case 9:
				uploadInfo.postfix = s.toString();
				break;
			case 10:
				uploadInfo.original = s.toString();
				break;
			}
		}
	};

	InputFilter symbolFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source is a deletion; returning "" keeps that behaviour.
			if(source.length() <= 0){
				return "";
			}
			
			// Any character in this class is stripped from newly typed or pasted text, so typing
			// "a#b" leaves "ab"; returning null accepts the input as it is.
			String pattern_str = "[`~!@#$%^&*()+=|{}':;',.<>/?~！@#¥￥%……&*（）+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(pattern_str);
			Matcher matcher = p.matcher(source);
			if (matcher.find()) {
				return matcher.replaceAll("");
			}	
			return null;

		}
	};

	/**
	 * Request code 68 is the one onActivityResult checks before it swaps the selected file.
	 */
	void startSelectUpload() {
		Intent intent = new Intent(this, SelectUploadActivity.class);
		intent.putExtra("filter", 17);
		startActivityForResult(intent, 68);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_musicinfo);
		titleText = ((TextView) findViewById(R.id.client_layer_title_text));
		backButton20 = ((TextView) findViewById(R.id.client_layer_back_button));
		helpButton10 = ((TextView) findViewById(R.id.client_layer_help_button));
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		rootLayout = (CustomerFrameLayout) findViewById(R.id.rl);
		nameText = (TextView) findViewById(R.id.tv_name);
		sizeText = (TextView) findViewById(R.id.tv_size);
		replaceButton = (Button) findViewById(R.id.btn_replace);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		// setupViews runs before the restore block below, so uploadInfo is still null here and is
		// first built from the intent's music_info extra.
		setupViews();

		replaceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSelectUpload();
			}
		});

		backButton20.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		helpButton10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				client_layer_help_button();
			}
		});
		// Restoring runs after setupViews. updateItemVisibility checks freeRadio there, which
		// resets gold_bean_num to 0, so the saved value is put back after updateItemVisibility
		// runs again for the restored type.
		if(savedInstanceState != null){
			// Replaces the instance that setupViews built, so the restored type and fields win.
			uploadInfo = savedInstanceState.getParcelable("UploadInfo");
			musicType = savedInstanceState.getInt("mType");
			int goldBeanNum = uploadInfo.gold_bean_num;
			updateItemVisibility();
			uploadInfo.gold_bean_num = goldBeanNum;
			// The rebuilt values reach the views in onResume, which runs after onCreate.
			fillPendingValues();
		}
	}
	/**
	 * Looks up the platform's internal status_bar_height dimension id by reflection and converts
	 * it to pixels; any exception along the way leaves the result at 0.
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	/**
	 * Resolves the theme's actionBarSize attribute to pixels, or returns 0 if the theme does not
	 * define it.
	 */
	public int getActionBarHeight() {  
	    //Calculate ActionBar height  
	    int actionBarHeight = 0;  
	    TypedValue tv = new TypedValue();  
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {  
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,  
	                getResources().getDisplayMetrics());  
	    }  
	    return actionBarHeight;  
	}
	/**
	 * Builds 13 entries in row order 0 to 12 for onResume to apply. Entry 2 holds the raw
	 * "|"-joined style string, and entries 11 and 12 hold only a filled-in marker or an empty
	 * string, because those rows show status and not content.
	 */
	private void fillPendingValues() {
		pendingValues = new ArrayList<String>();
		pendingValues.add(uploadInfo.getTypeStr());
		pendingValues.add(uploadInfo.languages);
		pendingValues.add(uploadInfo.song_style);
		pendingValues.add(uploadInfo.bzkind);
		pendingValues.add(uploadInfo.name);
		pendingValues.add(uploadInfo.lyricist);
		pendingValues.add(uploadInfo.composer);
		pendingValues.add(uploadInfo.singer);
		pendingValues.add(uploadInfo.arrangement);
		pendingValues.add(uploadInfo.postfix);
		pendingValues.add(uploadInfo.original);
		if(!TextUtils.isEmpty(uploadInfo.lyric)){
			pendingValues.add("已填写");
		}else{
			pendingValues.add("");
		}
		if(!TextUtils.isEmpty(uploadInfo.fire) || !TextUtils.isEmpty(uploadInfo.fire_path)){
			pendingValues.add("已填写");
		}else{
			pendingValues.add("");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("UploadInfo", uploadInfo);
		outState.putInt("mType", musicType);
		super.onSaveInstanceState(outState);
	}
	void setupViews() {
		itemTexts = new ArrayList<TextView>();
		itemViews = new ArrayList<View>();
		Intent intent = getIntent();
		LocalMusicInfo mi = (LocalMusicInfo) intent
				.getSerializableExtra("music_info");

		// Null on each call from onCreate, so the intent must carry music_info even when the
		// activity is recreated; type defaults to original.
		if (uploadInfo == null) {
			uploadInfo = new UploadInfo();
			uploadInfo.file_name = mi.getName();
			uploadInfo.file_path = mi.getPath();
			uploadInfo.file_size = mi.getLength();
			uploadInfo.type = 1;
		}
		nameText.setText(uploadInfo.file_name);
		sizeText.setText(UploadUtils.getSize(uploadInfo.file_size));

		backButton20.setText("取消");
		titleText.setText("上传歌曲");
		helpButton10.setText("下一步");

		// Each pass adds exactly one entry to itemViews and to itemTexts, which keeps both lists
		// indexed by row number. Section headers are inserted before rows 4, 11 and 13.
		for (int i = 0; i < itemLabels.length; i++) {
			if (i == 4) {
				TextView textView = createSectionHeader("填写歌曲信息");
				contentLayout.addView(textView);
			} else if (i == 11) {
				TextView textView = createSectionHeader("填写歌曲与灵感");
				contentLayout.addView(textView);
			}else if (i == 13) {
				TextView textView = createSectionHeader("下载设置");
				contentLayout.addView(textView);
			}
			View infoItem = View.inflate(this, R.layout.music_info_item, null);
			if(i == 2) addStyleTags((RelativeLayout) infoItem);
			if(13 == i )addDownloadSettingRadio((RelativeLayout) infoItem);
			if(14 == i )addConsumesSetting((RelativeLayout) infoItem);
			itemViews.add(infoItem);
			TextView textView = (TextView) infoItem.findViewById(R.id.t1);
			textView.setText(itemLabels[i]);
			EditText editText = (EditText) infoItem
					.findViewById(R.id.et_item_info);
			// Rows 0 to 3 and 11 to 14 become tappable TextViews handled by onClick; rows 4 to 10
			// become inline EditTexts.
			if (i < 4 || i >= 11) {
				editText.setVisibility(View.GONE);
				TextView textView2 = (TextView) infoItem
						.findViewById(R.id.tv_item_info);
				textView2.setVisibility(View.VISIBLE);
				textView2.setHint(itemHints[i]);
				infoItem.setTag(i);
				infoItem.setOnClickListener(this);
				itemTexts.add(textView2);
			} else {
				editText.setHint(itemHints[i]);
				editText.setTag(i);
				editText.addTextChangedListener(textWatcher);
				editText.setFilters(new InputFilter[] { symbolFilter });
				editText.setOnTouchListener(touchListener);
				itemTexts.add(editText);
			}
			// Rows are 40dp high; row 13 wraps its radio group, and row 14 is 60dp to fit the
			// counter and its hint line.
			int hei = 40;
			if(13 == i){
				hei = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if(14 == i){
				hei = 60;
			}
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(this, hei));
			infoItem.setLayoutParams(params);
			
			contentLayout.addView(infoItem);
		}
		rootLayout.setOnSizeChangedLintener(new CustomerFrameLayout.OnSizeChangedListener() {

			@Override
			public void onSizeChanged2(int w, int h, int oldw, int oldh) {
				// A taller root is treated as the keyboard closing. Resetting editingIndex to -1
				// makes the next touch go back through focusEditText.
				if(h>oldh){
					//软键盘隐藏
					Log.d("jsmith","键盘隐藏");
					TextView targetView = itemTexts.get(focusIndex);
					editingIndex = -1;
					targetView.clearFocus();
					targetView.setCursorVisible(false);
				}
			}
		});


		optionFragment = new StyleChooseFragment();
		fireFragment = new FireLyricFragment();
		// Types 5 and 4 match the onUpdate cases that store the inspiration and the lyric.
		fireFragment.setType(5);
		lyricFragment = new FireLyricFragment();
		lyricFragment.setType(4);
		itemTexts.get(0).setBackgroundResource(R.drawable.rounded_rect_btn_bg);
		// Replaces the single-filter array set in the loop, so the song name keeps the symbol
		// filter and also gets LocalLengthInputFilter(50).
		itemTexts.get(4).setFilters(
				new InputFilter[] { new LocalLengthInputFilter(50), symbolFilter });
		// Runs while uploadInfo.type is still the default, applying the row set for musicType and
		// resetting the download choice to free.
		updateItemVisibility();
		
	}
	/**
	 * Row 13: hides the row's default l1 view and puts a three-way radio group in its place.
	 * gold_bean_num encodes the choice as -1 (not allowed), 0 (free) or a positive count (paid).
	 */
	private void addDownloadSettingRadio(RelativeLayout rl) {
		RadioGroup radioGroup = (RadioGroup) View.inflate(this, R.layout.item_fillmusiic_download_setting2 , null);
		rl.findViewById(R.id.l1).setVisibility(View.GONE);
		needPayRadio = (RadioButton) radioGroup.findViewById(R.id.rb_need_pay);
		needPayLine = radioGroup.findViewById(R.id.rb_need_pay_line);
		freeRadio = (RadioButton) radioGroup.findViewById(R.id.rb_free);
		notAllowRadio = (RadioButton) radioGroup.findViewById(R.id.rb_not_allow);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = ToolUtils.dip2px(this, 10);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		radioGroup.setLayoutParams(layoutParams);
		rl.addView(radioGroup);		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.rb_need_pay:
					// The last child of contentLayout is row 14, the gold-bean counter, because
					// setupViews adds it last.
					contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.VISIBLE);
					// Posting delays the scroll until after the counter row has been laid out, so
					// the scroll reaches the real bottom.
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
					// Selecting paid always resets the count to 2, the counter's lower bound;
					// onResume puts a saved count back afterwards.
					uploadInfo.gold_bean_num = 2;
					goldBeanNumText.setText("2");
					break;
				case R.id.rb_free:
					contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.GONE);
					uploadInfo.gold_bean_num = 0;
					break;
				case R.id.rb_not_allow:
					contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.GONE);
					uploadInfo.gold_bean_num = -1;
					break;
				}
			}
		});
		
	}
	/**
	 * Row 14: a counter whose +/- buttons keep gold_bean_num between 2 and 99. The bounds are
	 * checked on the displayed text, so "99" ignores +, "2" ignores -, and "98" then + gives 99.
	 */
	private void addConsumesSetting(RelativeLayout rl) {
		RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.item_fillmusic_download_setting_consumes , null);
		TextView add = (TextView) layout.findViewById(R.id.add);
		TextView reduce = (TextView) layout.findViewById(R.id.reduce);
		final TextView num = (TextView) layout.findViewById(R.id.num);
		// Kept so the radio listener and onResume can set the displayed count directly.
		goldBeanNumText = num;
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int numTemp = Integer.valueOf(num.getText().toString());
				if (num.getText().toString().equals("99")) {
					return;
				}
				numTemp = numTemp+1;
				num.setText(String.valueOf(numTemp));
				uploadInfo.gold_bean_num = numTemp;
			}
		});
		reduce.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int numTemp = Integer.valueOf(num.getText().toString());
				if (num.getText().toString().equals("2")) {
					return;
				}
				numTemp = numTemp-1;
				num.setText(String.valueOf(numTemp));
				uploadInfo.gold_bean_num = numTemp;
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = ToolUtils.dip2px(this, 10);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams);
		TextView t2 = (TextView) rl.findViewById(R.id.t2);
		t2.setVisibility(View.VISIBLE);
		t2.setText("所需金豆数为2-99的整数");
		rl.addView(layout);		
	}
	/**
	 * Row 2: adds three hidden style tags on the right; updateQF fills and shows at most these
	 * three.
	 */
	private void addStyleTags(RelativeLayout rl) {
		styleContainer = new LinearLayout(this);
		styleContainer.setOrientation(LinearLayout.HORIZONTAL);
		styleContainer.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		styleContainer.setLayoutParams(layoutParams);

		for (int i = 0; i < 3; i++) {
			TextView tv = new TextView(this);
			tv.setVisibility(View.GONE);
			tv.setBackgroundResource(R.drawable.rounded_rect_btn_bg);
			tv.setTextColor(Color.parseColor("#9F9F9F"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.rightMargin = ToolUtils.dip2px(this, 10);
			tv.setLayoutParams(params1);
			styleContainer.addView(tv);
		}
		rl.addView(styleContainer);
	}

	/**
	 * Makes every row visible, then hides the rows listed for musicType and sets row 0's label.
	 * Only type 1 offers the paid option.
	 */
	private void updateItemVisibility() {
		for (View view : itemViews) {
			view.setVisibility(View.VISIBLE);
		}
		int[] items = null;
		if (musicType == 1) {
			items = originalHiddenItems;
			itemTexts.get(0).setText("原创");
			needPayRadio.setVisibility(View.VISIBLE);
			needPayLine.setVisibility(View.VISIBLE);
		} else if (musicType == 2) {
			items = coverHiddenItems;
			itemTexts.get(0).setText("翻唱");
			needPayRadio.setVisibility(View.GONE);
			needPayLine.setVisibility(View.GONE);
			contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.GONE);
		} else {
			items = accompanimentHiddenItems;
			itemTexts.get(0).setText("伴奏");
			needPayRadio.setVisibility(View.GONE);
			needPayLine.setVisibility(View.GONE);
			contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.GONE);
		}
		// Checking free fires the radio listener, so gold_bean_num becomes 0 on each call;
		// onCreate and onResume depend on this and put saved counts back afterwards.
		freeRadio.setChecked(true);
		for (int index : items) {
			itemViews.get(index).setVisibility(View.GONE);
		}
		// Shows the counter row only if paid is still checked after the reset above.
		if(!needPayRadio.isChecked()){
			contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.GONE);
		}else{
			contentLayout.getChildAt(contentLayout.getChildCount()-1).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {

		// Applies values rebuilt by fillPendingValues; empty entries are skipped so their hints
		// stay visible.
		if (pendingValues != null) {
			for (int i = 0; i < pendingValues.size(); i++) {
				if(!TextUtils.isEmpty(pendingValues.get(i))){
					// Row 2 shows its value as tags, so the stored string is split on "|"; for
					// example "a|b" gives two tags.
					if (i == 2) {
						updateQF(Arrays.asList(pendingValues.get(i).split("\\|")));
					} else {
						if (i < 4) {
							itemTexts.get(i).setBackgroundResource(
									R.drawable.rounded_rect_btn_bg);
						}
						itemTexts.get(i).setText(pendingValues.get(i));
					}
				}
			}
			pendingValues = null;
		}
		// Syncs the radio group with the stored count. Checking paid fires the listener, which
		// writes 2, so the value is saved first and written back; a saved 5 ends as 5 in both the
		// field and the counter.
		if(uploadInfo.gold_bean_num == -1) {
			notAllowRadio.setChecked(true);
		}else{
			if(uploadInfo.gold_bean_num == 0) {
				freeRadio.setChecked(true);
			}else{
				int goldBeanNum = uploadInfo.gold_bean_num;
				needPayRadio.setChecked(true);
				uploadInfo.gold_bean_num = goldBeanNum;
				goldBeanNumText.setText(String.valueOf(goldBeanNum));
			}
		}
		super.onResume();
	}

	/**
	 * Grey 30dp header row placed between groups of items in setupViews.
	 */
	private TextView createSectionHeader(String text) {
		TextView textView2 = new TextView(this);
		textView2.setPadding(ToolUtils.dip2px(this, 10), 0, 0, 0);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setBackgroundColor(Color.parseColor("#EDEDED"));
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(this, 12));
		textView2.setTextColor(Color.parseColor("#A1A1A1"));
		textView2.setText(text);
		textView2.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(this, 30)));
		return textView2;
	}

	/**
	 * The title bar's next button. It checks the required fields for musicType in a fixed order
	 * and reports only the first empty one.
	 */
	public void client_layer_help_button() {
		String tips = null;
		int errorIndex = -1;
		boolean hasError = true;
		
		switch (musicType) {
		case 1:
			if (TextUtils.isEmpty(uploadInfo.languages)) {
				tips = "语种不能为空";
			} else if (TextUtils.isEmpty(uploadInfo.song_style)) {
				tips = "曲风不能为空";
			} else if(TextUtils.isEmpty(uploadInfo.name)){
				tips = "歌曲名称不能为空";
				// errorIndex is set only for EditText rows (4 to 10), because focusEditText casts
				// its argument; picker rows such as language get only the toast.
				errorIndex = 4;
			}else if(TextUtils.isEmpty(uploadInfo.lyricist)){
				tips = "作词不能为空";
				errorIndex = 5;
			}else if(TextUtils.isEmpty(uploadInfo.composer)){
				tips = "作曲不能为空";
				errorIndex = 6;
			}else if(TextUtils.isEmpty(uploadInfo.singer)){
				tips = "演唱不能为空";
				errorIndex = 7;
			}
			else {
				hasError = false;
			}
			break;
		case 2:
			if (TextUtils.isEmpty(uploadInfo.languages)) {
				tips = "语种不能为空";
			} else if (TextUtils.isEmpty(uploadInfo.song_style)) {
				tips = "曲风不能为空";
			}else if(TextUtils.isEmpty(uploadInfo.name)){
				tips = "歌曲名称不能为空";
				errorIndex = 4;
			}else if(TextUtils.isEmpty(uploadInfo.singer)){
				tips = "演唱不能为空";
				errorIndex = 7;
			}else if(TextUtils.isEmpty(uploadInfo.original)){
				tips = "原唱不能为空";
				errorIndex = 10;
			}
			else {
				hasError = false;
			}
			break;

		// Types other than 1 and 2 are validated as accompaniment, which needs the version, the
		// name and the original singer.
		case 3:
		default:
			if (TextUtils.isEmpty(uploadInfo.bzkind)) {
				tips = "版本不能为空";
			} else if(TextUtils.isEmpty(uploadInfo.name)){
				tips = "歌曲名称不能为空";
				errorIndex = 4;
			}else if(TextUtils.isEmpty(uploadInfo.original)){
				tips = "原唱不能为空";
				errorIndex = 10;
			}
			else {
				hasError = false;
			}
			break;
		}
		// For example, a cover with an empty name shows the name message and focuses row 4.
		if (hasError) {
			ToolUtils.showToast(this, tips);
			if(errorIndex != -1){
				focusEditText(itemTexts.get(errorIndex));
			}
		} else {
			uploadInfo.userid = String.valueOf(UserApi.getUserId());
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(itemTexts.get(focusIndex).getWindowToken(), 0);
			// The activity's state is handed to the next step by passing uploadInfo to the
			// fragment.
			showFragment(new MusicInfoFragment(uploadInfo));
		}
	}

	/**
	 * Precondition: view must be one of the EditText rows, tagged with its index. It updates both
	 * index fields so the shared watcher writes to this row, and it places the cursor at the end
	 * before showing the keyboard.
	 */
	private void focusEditText(View view) {
		EditText editText = (EditText) view;
		editText.setCursorVisible(true);
		editingIndex = focusIndex = (Integer) view.getTag();
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Handles taps on rows 0 to 3 and 11 to 14. The keyboard is hidden first so it does not cover
	 * the fragment.
	 */
	@Override
	public void onClick(View v) {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(itemTexts.get(focusIndex).getWindowToken(), 0);
		
		final int position = (Integer) v.getTag();
		// Cleared so that backing out of a fragment without a new selection leaves the rows
		// unchanged.
		pendingField = -1;
		switch (position) {
		case 0:
			optionFragment.setType(0);
			break;
		case 1:
			optionFragment.setType(1);
			break;
		case 2:
			optionFragment.setType(2);
			break;
		case 3:
			optionFragment.setType(3);
			break;
		// Lyric and inspiration rows open their own fragments preloaded with current content and
		// return early, skipping the picker code below.
		case 11:
			lyricFragment.setLyricSource(uploadInfo.lyric, null);
			showFragment(lyricFragment);
			MyHomeReport.reportUploadLyrics(this);
			return;
		case 12:
			fireFragment.setLyricSource(uploadInfo.fire, uploadInfo.fire_path);
			showFragment(fireFragment);
			MyHomeReport.reportUploadInspire(this);
			return;
		}
		// Row 2 preloads the picker with every stored style; rows 0, 1 and 3 preload only the
		// row's displayed text. Rows 13 and 14 reach neither branch, so a tap there only hides the
		// keyboard.
		if (position == 2) {
			if (!TextUtils.isEmpty(uploadInfo.song_style)) {
				optionFragment
						.addStyles(uploadInfo.song_style.split("\\|"));
			}
			showFragment(optionFragment);
		} else if (position < 4) {
			optionFragment.addStyles(new String[] { itemTexts.get(position).getText().toString()});
			showFragment(optionFragment);
		}
	}

	/**
	 * Replaces the content of the root container and adds the change to the back stack, so a back
	 * press pops the fragment and runs onBackPressed first.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.rl, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Shows up to three style tags and stores them "|"-joined in song_style; when the list is
	 * empty, the placeholder text reappears.
	 */
	public void updateQF(List<String> styles) {
		String styleString = "";
		if (styles == null || styles.isEmpty()) {
			itemTexts.get(2).setVisibility(View.VISIBLE);
			uploadInfo.song_style = "";
		} else {
			itemTexts.get(2).setVisibility(View.GONE);
		}
		// Loops over the three tag views, so styles past the third are neither shown nor stored.
		for (int i = 0; i < styleContainer.getChildCount(); i++) {
			TextView tv = (TextView) styleContainer.getChildAt(i);
			if (i < styles.size()) {
				String style = styles.get(i);
				tv.setText(style);
				tv.setVisibility(View.VISIBLE);
				// Each style is prefixed with "|" and the first one is stripped below, so
				// ["a","b"] becomes "|a|b" and then "a|b".
				styleString += "|" + style;
			} else {
				tv.setVisibility(View.GONE);
			}
		}
		if(!TextUtils.isEmpty(styleString)){
			styleString = styleString.substring(1);
		}
		uploadInfo.song_style = styleString;
	}

	@Override
	public void onBackPressed() {
		// Applies the selection recorded by onUpdate to its row before the fragment is popped,
		// then clears it so a later back press does not apply it again.
		int position = pendingField;
		pendingField = -1;
		switch(position){
		case 0:
			// A type change rebuilds the visible rows for the new musicType, which also resets the
			// download setting to free.
			updateItemVisibility();
			break;
		case 1:
			itemTexts.get(1).setBackgroundResource(R.drawable.rounded_rect_btn_bg);
			itemTexts.get(1).setText(uploadInfo.languages);
			break;
		case 2:
			updateQF(styleList);
			break;
		case 3:
			itemTexts.get(3).setBackgroundResource(R.drawable.rounded_rect_btn_bg);
			itemTexts.get(3).setText(uploadInfo.bzkind);
			break;
		case 4:
			if(TextUtils.isEmpty(uploadInfo.lyric)){
				itemTexts.get(11).setText("");
			}else{
				itemTexts.get(11).setText("已填写");
			}
			break;
		case 5:
			if(TextUtils.isEmpty(uploadInfo.fire) && TextUtils.isEmpty(uploadInfo.fire_path)){
				itemTexts.get(12).setText("");
			}else{
				itemTexts.get(12).setText("已填写");
			}
			break;
		}
		// With an empty back stack this ends at the overridden finish, which asks for
		// confirmation.
		super.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	public void onUpdate(int position, Object... values) {
		pendingField = position;
		switch(position){
		case 0:
			// Any label other than the original or cover label maps to type 3.
			if("原创".equals(values[0])){
				uploadInfo.type = 1;
			}else if("翻唱".equals(values[0])){
				uploadInfo.type = 2;
			}else{
				uploadInfo.type = 3;
			}
			musicType = uploadInfo.type;
			break;
		case 1:
			uploadInfo.languages = (String) values[0];
			break;
		case 2:
			// Kept aside instead of being written directly, because updateQF both shows the tags
			// and sets song_style.
			styleList = (ArrayList<String>) values[0];
			break;
		case 3:
			uploadInfo.bzkind = (String) values[0];
			break;
		case 4:
			uploadInfo.lyric = (String) values[0];
			break;
		case 5:
			uploadInfo.fire = (String) values[0];
			uploadInfo.fire_path = (String) values[1];
			break;
		}
	}

	@Override
	public void finish() {
		try {
			if(isFinishing()) return ;
			final LogoutDialog Lfd = new LogoutDialog(this);
			Lfd.setCancelText("否").setExitText("是").setTitle("是否取消上传？").setCancelListener(new LogoutDialog.CancelListener() {
				@Override
				public void leftClick() {
					Lfd.cancel();
				}
			}).setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					finishWithoutConfirm();
				}
			}).show();
		}catch(Exception e){
		}
	}

	/**
	 * Bypasses the confirmation dialog by calling the base finish directly.
	 */
	protected void finishWithoutConfirm() {
		super.finish();
	}
	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		if (resultCode == RESULT_OK) {
 			if (requestCode == 68) {
 				LocalMusicInfo musicInfo = (LocalMusicInfo) data.getSerializableExtra("music_info");
 				uploadInfo.file_name = musicInfo.getName();
 	 			uploadInfo.file_path = musicInfo.getPath();
 	 			uploadInfo.file_size = musicInfo.getLength();
 	 			
 	 			nameText.setText(musicInfo.getName());
 	 			sizeText.setText(musicInfo.getSize());
 			}
 		}
		super.onActivityResult(requestCode, resultCode, data);
 	}
}
