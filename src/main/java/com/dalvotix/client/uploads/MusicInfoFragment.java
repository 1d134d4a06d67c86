/*
 * Shows a read-only summary of an UploadInfo and starts its upload when the user confirms.
 * onCreateView fills the header text views and draws a small gradient triangle behind the top
 * view. It then chooses by uploadInfo.type which info lines to append to the container, followed
 * by a wrapping row of coloured tags. addRow and addTag share currentRow, lineWidth and
 * maxLineWidth, so each branch calls addRow before its first addTag. uploadInfo is written to the
 * saved Bundle and read back in onCreate, so it survives recreation. The back button defers to the
 * activity; confirm starts the upload, reports it, then finishes the host FillMusicInfoActivity.
 */
package com.dalvotix.client.uploads;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ToolUtils;

public class MusicInfoFragment extends BaseFragment implements View.OnClickListener {

	
	/**
	 * Set by the one-argument constructor or restored from the saved state. onCreateView reads it
	 * without a null check.
	 */
	UploadInfo uploadInfo;
	int tagIndex = 0;
	int[] tagColors = { Color.parseColor("#F9FAEC"),
			Color.parseColor("#E4F0C2"), Color.parseColor("#DCF5F9"),
			Color.parseColor("#FFDDD1"), Color.parseColor("#F7EECE") };
	private View rootView;
	private LinearLayout container;
	/**
	 * No-argument form used when the fragment is recreated; uploadInfo then comes only from the
	 * saved Bundle.
	 */
	public MusicInfoFragment() {
		
	}
	
	public MusicInfoFragment(UploadInfo info) {
		uploadInfo = info;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the info before super.onCreate so the field is filled before onCreateView runs.
		if (savedInstanceState != null) {
			uploadInfo = (UploadInfo) savedInstanceState.getParcelable("UploadInfo_");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("UploadInfo_", uploadInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_show_musicinfo, null);
		TextView back = (TextView) rootView.findViewById(R.id.client_layer_back_button);
		back.setText("上一步");
		back.setTextColor(getResources().getColor(R.color.white));
		back.setOnClickListener(this);
		TextView confirm = (TextView) rootView.findViewById(R.id.client_layer_help_button);
		confirm.setText("完成");
		confirm.setOnClickListener(this);
		View topView = rootView.findViewById(R.id.View);
		// Background for topView that fills a triangular path with a diagonal gradient; the alpha
		// and colour-filter hooks are left empty.
		Drawable d = new Drawable() {

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {

			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL);
				p.setShader(new LinearGradient(0, 0, ToolUtils.dip2px(
						getActivity(), 20),
						ToolUtils.dip2px(getActivity(), 60), Color
								.parseColor("#EEEEEE"), Color
								.parseColor("#FBFBFB"),
						Shader.TileMode.MIRROR));
				Path path = new Path();
				// The path mixes raw pixels (10, 20) with dp values. At density 2, 20dp is 40px
				// and 60dp is 120px, so the points are (0,10), (0,120) and (40,100).
				path.moveTo(0, 10);
				path.lineTo(0, ToolUtils.dip2px(getActivity(), 60));
				path.lineTo(
						ToolUtils.dip2px(getActivity(), 20),
						ToolUtils.dip2px(getActivity(), 60) - 20);
				path.lineTo(0, 10);
				canvas.drawPath(path, p);
			}
		};

		topView.setBackgroundDrawable(d);

		setTextById(R.id.tv_name, uploadInfo.file_name);
		setTextById(R.id.tv_size, UploadUtils.getSize(uploadInfo.file_size));
		setTextById(R.id.tv_song_name, uploadInfo.name);
		this.container = (LinearLayout) rootView.findViewById(R.id.ll);
		// Type 1 lists full credits, type 2 lists singer and original, and any other type lists
		// only the original plus its bzkind tag.
		int type = uploadInfo.type;
		if (type == 1) {
			addInfoLine("作词：" + uploadInfo.lyricist);
			addInfoLine("作曲：" + uploadInfo.composer);
			addInfoLine("演唱：" + uploadInfo.singer);
			if (!TextUtils.isEmpty(uploadInfo.arrangement)) {
				addInfoLine("编曲：" + uploadInfo.arrangement);
			}
			if (!TextUtils.isEmpty(uploadInfo.postfix)) {
				addInfoLine("后期混缩：" + uploadInfo.postfix);
			}
			// A count of zero is still shown; only negative values hide the line.
			if(uploadInfo.gold_bean_num>=0){
				addInfoLine("下载所需金豆： "+uploadInfo.gold_bean_num);
			}
			// Opens the first tag row with 5dp above and 8dp below, and sets maxLineWidth.
			addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
			addTag(uploadInfo.getTypeStr());
			addTag(uploadInfo.languages);
			// song_style is split on a literal '|', so "A|B" becomes two tags, A and B.
			String[] split = uploadInfo.song_style.split("\\|");
			for (int i = 0; i < split.length; i++) {
				addTag(split[i]);
			}
		} else if (uploadInfo.type == 2) {
			addInfoLine("演唱：" + uploadInfo.singer);
			addInfoLine("原唱：" + uploadInfo.original);
			addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
			addTag(uploadInfo.getTypeStr());
			addTag(uploadInfo.languages);
			String[] split = uploadInfo.song_style.split("\\|");
			for (int i = 0; i < split.length; i++) {
				addTag(split[i]);
			}
		} else {
			addInfoLine("原唱：" + uploadInfo.original);
			addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
			addTag(uploadInfo.getTypeStr());
			addTag(uploadInfo.bzkind);
		}
		//拦截触摸事件，避免点穿到下层界面
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return rootView;
	}
	
	/**
	 * Row that addTag appends to, replaced whenever a tag would overflow.
	 */
	private LinearLayout currentRow;
	/**
	 * Running width of tags in currentRow, including each tag's 10dp of horizontal margin.
	 */
	private int lineWidth;
	private int maxLineWidth;

	/**
	 * Sets the wrap limit to the screen width minus 40dp and appends a new horizontal row with the
	 * given vertical margins. It does not reset lineWidth; addTag does that after wrapping.
	 */
	private void addRow(int top, int bottom) {
		maxLineWidth = ToolUtils.getWidth(getActivity())- ToolUtils.dip2px(getActivity(), 40);
		currentRow = new LinearLayout(getActivity());
		currentRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.topMargin = top;
		lParams.bottomMargin = bottom;
		container.addView(currentRow, lParams);
	}

	private void addTag(String name) {
		TextView tag = new TextView(getActivity());
		tag.setSingleLine(true);
		tag.setTextColor(Color.parseColor("#666666"));
		tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tag.setText(name);
		// Each tag takes the next colour from tagColors in order. The index is never reset and
		// wraps around the array.
		tag.setBackgroundDrawable(createTagBackground(tagColors[tagIndex % tagColors.length]));
		tag.setPadding(ToolUtils.dip2px(getActivity(), 8),
				ToolUtils.dip2px(getActivity(), 3),
				ToolUtils.dip2px(getActivity(), 8),
				ToolUtils.dip2px(getActivity(), 3));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = ToolUtils.dip2px(getActivity(), 5);
		lp.rightMargin = ToolUtils.dip2px(getActivity(), 5);
		// measure(0, 0) passes UNSPECIFIED for both sides, giving the tag's natural single-line
		// width.
		tag.measure(0, 0);
		// 超出一行宽度时另起一行
		lineWidth += tag.getMeasuredWidth()
				+ ToolUtils.dip2px(getActivity(), 10);
		// With maxLineWidth 1000 and tags 300px wide plus 20px margin, the totals run 320, 640,
		// 960, then 1280. The fourth tag therefore starts a new row, and lineWidth restarts at
		// 320.
		if (lineWidth > maxLineWidth) {
			addRow(0, ToolUtils.dip2px(getActivity(), 8));
			lineWidth = tag.getMeasuredWidth() + ToolUtils.dip2px(getActivity(), 10);
		}
		currentRow.addView(tag, lp);
		tagIndex++;
	}

	/**
	 * Appends one plain single-line text view directly to the container, outside any tag row.
	 */
	private void addInfoLine(String name) {
		TextView tid = new TextView(getActivity());
		tid.setSingleLine(true);
		tid.setTextColor(Color.parseColor("#666666"));
		tid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tid.setText(name);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(tid, lp);
	}

	private void setTextById(int id, String text) {
		((TextView) rootView.findViewById(id)).setText(text);
	}

	/**
	 * Rounded rectangle with a 1dp grey border, 5dp corners and the given fill colour.
	 */
	private Drawable createTagBackground(int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(ToolUtils.dip2px(getActivity(), 1), Color.parseColor("#999999"));
		gd.setCornerRadius(ToolUtils.dip2px(getActivity(), 5));
		gd.setColor(color);
		return gd;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.client_layer_back_button) {
			getActivity().onBackPressed();
		} else if (id == R.id.client_layer_help_button){
			// The upload is started and reported before the host activity is closed. The cast
			// requires the host to be FillMusicInfoActivity.
			UploadUtils.startUpload(uploadInfo);
			MyHomeReport.reportUploadSubmit(getActivity());
			((FillMusicInfoActivity)getActivity()).finishWithoutConfirm();
		}
	}
}
