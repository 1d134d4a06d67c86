/*
 * Binds rows of a download-record cursor to list items, picking one of two row layouts by mode
 * and, per row, either the state-12 look or a look with a progress bar, size text, action button
 * and status message. newView and bindView both go through bindItem, which reads the state and key
 * columns and tags the clickable views so onClick can read them back later. In mode 0 a click on
 * the row container goes straight to the supplied listener. Otherwise onClick maps the stored
 * state to pause, restart, or a new download through DownloadHelper. setKeyword highlights its
 * first match in names, and enableAnimation arms one scale animation on the playing row's icon.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.util.ToolUtils;

public class DownloadListAdapter extends CursorAdapter implements View.OnClickListener, BaseLogic.LogicCallback {
	private String keyword;
	private View.OnClickListener clickListener;
	/**
	 * 0 selects the download_list_items layout and hands row clicks to clickListener; any other
	 * value selects downloading_list_items and state-driven click handling.
	 */
	private int mode;
	private String TAG = "DownloadsCursorAdapter";
	/**
	 * Read once when the adapter is built, so a later change in RingtoneDonateController is not
	 * seen by this adapter.
	 */
	private boolean showRing = RingtoneDonateController.isDownloadEnabled();
	private PathInfo callback;
	private DownloadHelper downloadPlayer;
	private Activity activity;
	public DownloadListAdapter(Activity context, Cursor c,View.OnClickListener clickListener,int mode) {
		// With autoRequery true, CursorAdapter re-queries the cursor when its content changes, so
		// rows follow download progress without a manual refresh.
		super(context, c, true);
		this.activity = context;
		this.clickListener = clickListener;
		this.mode=mode;


	}
	public  void setCallback(PathInfo callback) {
		this.callback = callback;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * Set by enableAnimation and cleared by startScaleAnimation, so after each arming only the
	 * first playing-row bind animates.
	 */
	private boolean animationPending;
	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View view = null;
        if(this.mode==0){
            view = LayoutInflater.from(context).inflate(R.layout.download_list_items, parent, false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.downloading_list_items, parent, false);
        }

		// CursorAdapter.getView also calls bindView after newView, so the width setup and click
		// wiring below run on a view that has already been filled.
		bindItem(view, c);
		// Caps the title at the value ToolUtils.getWidth returns, minus 115dp converted to pixels,
		// leaving room for the icons beside it.
		int width=ToolUtils.getWidth(activity)-ToolUtils.dip2px(activity, 115.0f);
		TextView songName=(TextView) view.findViewById(R.id.txt_download_song_name);
		songName.setMaxWidth(width);

		// Row-container clicks reach this adapter's onClick, which in modes other than 0 reads the
		// tags set in bindItem and bindDownloadItem.
		view.findViewById(R.id.rl_download).setOnClickListener(this);

		return view;
	}
  public void enableAnimation() {
      animationPending = true;
    }
	 @Override
	public void bindView(View view, Context context, Cursor cursor) {
		 bindItem(view, cursor);
	}

	private void bindConvertingView(View view, Cursor cursor, int status,
			String key) {
		View act_setRing=view.findViewById(R.id.setRing);
		if(showRing){
			act_setRing.setVisibility(View.VISIBLE);
		}else{
			act_setRing.setVisibility(View.GONE);
		}
		TextView songer_name = (TextView) view
				.findViewById(R.id.txt_singer_name);
		songer_name.setVisibility(View.VISIBLE);
		final View view_status = view.findViewById(R.id.play_icon);

		String fileName = cursor
				.getString(cursor
						.getColumnIndexOrThrow("fileName"));

		TextView title = (TextView) view
				.findViewById(R.id.txt_download_song_name);
		// When the key matches the song now playing, the row gets the accent colour and a visible,
		// possibly animated, play icon; otherwise the icon stays INVISIBLE, keeping its space.
		if(MyApplication.getInstance().getCurrentPlaySong()!=null&&MyApplication.getInstance().getCurrentPlaySong().getKey().equals(key)){
			title.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			songer_name.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			view_status.setVisibility(View.VISIBLE);
			startScaleAnimation(view_status);
		}else{
			title.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
			songer_name.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
			view_status.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(fileName)) {

			// Only the first occurrence is coloured, and the match is case-sensitive: for file
			// name "my song" and keyword "song", indexOf gives 3, so characters 3 to 7 get the
			// accent span.
			if(!TextUtils.isEmpty(keyword)){
				String tmepFileName=fileName;
				int location=tmepFileName.indexOf(keyword);
				if(location!=-1){
					SpannableStringBuilder styledText = new SpannableStringBuilder(tmepFileName);
					styledText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
							location, location+keyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					title.setText(styledText);
				}else{
					title.setText(tmepFileName);
				}

			}else{
				title.setText(fileName);
			}

		} else {
			title.setText("");
		}
		String nickname = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
		// An empty user name hides the singer view entirely; the text is cleared too, so a
		// recycled view shows nothing stale if it is made visible again.
		if (!TextUtils.isEmpty(nickname)) {

			if(!TextUtils.isEmpty(keyword)){
				int location=nickname.indexOf(keyword);
				if(location!=-1){
					SpannableStringBuilder styledText = new SpannableStringBuilder(nickname);
					styledText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
							location, location+keyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					songer_name.setText(styledText);
				}else{
					songer_name.setText(nickname);
				}

			}else{
				songer_name.setText(nickname);
			}




		} else {
			songer_name.setVisibility(View.GONE);
			songer_name.setText("");
		}

	}

	private void bindDownloadItem(View view, Cursor cursor, int status,
			String key) {
		ProgressBar bar = (ProgressBar) view
				.findViewById(R.id.progress_download);
		TextView txt_file_size = (TextView) view
				.findViewById(R.id.txt_file_size);
		TextView txt_singer_name = (TextView) view
				.findViewById(R.id.txt_singer_name);
		TextView txt_failure = (TextView) view.findViewById(R.id.txt_failure);
		// Made visible here and hidden for states 1 to 5 below; any state not listed in the second
		// switch keeps whatever text the view already held.
		txt_failure.setVisibility(View.VISIBLE);
		TextView btn_download = (TextView) view
				.findViewById(R.id.btn_download);

		bar.setVisibility(View.VISIBLE);
		txt_file_size.setVisibility(View.VISIBLE);
		// This layout shows size text in place of the singer name.
		txt_singer_name.setVisibility(View.GONE);

		long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("fileSize"));
		long currentSize = cursor.getLong(cursor
				.getColumnIndexOrThrow("haveRead"));
		// Formatter.formatFileSize produces locale-dependent text; formatSize then shortens every
		// "MB" to "M".
		txt_file_size.setText(formatSize(currentSize) + "/"
				+ formatSize(fileSize));
		bar.setMax(100);
		bar.setProgress(computeProgress(fileSize, currentSize));
		// onClick unboxes this tag as an Integer to decide what a click does.
		view.findViewById(R.id.rl_download).setTag(status);

		String fileName = cursor
				.getString(cursor
						.getColumnIndexOrThrow("fileName"));

		TextView title = (TextView) view
				.findViewById(R.id.txt_download_song_name);
		title.setText(fileName);
		final View view_status = view.findViewById(R.id.play_icon);

		if(MyApplication.getInstance().getCurrentPlaySong()!=null&&MyApplication.getInstance().getCurrentPlaySong().getKey().equals(key)){
			title.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			view_status.setVisibility(View.VISIBLE);
			startScaleAnimation(view_status);
		}else{
			title.setTextColor(activity.getResources().getColor(R.color.b_color_t1));
			view_status.setVisibility(View.INVISIBLE);
		}

		// States 1 to 3 show the progress bar; state 4 and every other state replace the bar with
		// the button, whose text differs for 4.
		switch (status) {
		case 1:
		case 2:
		case 3:

			bar.setVisibility(View.VISIBLE);
			btn_download.setVisibility(View.GONE);
			break;
		case 4:
			bar.setVisibility(View.GONE);
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText("等待下载");
			break;
		default:
			bar.setVisibility(View.GONE);
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText("点击继续下载");
			break;

		}
		// failure text for each download state
		switch (status) {
		case 1016:
			txt_failure.setText("文件不存在");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			txt_failure.setVisibility(View.GONE);
			break;
		case 6:
			txt_failure.setVisibility(View.VISIBLE);
			txt_failure.setText("文件创建失败");
			break;
		case 7:
			txt_failure.setVisibility(View.VISIBLE);
			txt_failure.setText("获取文件失败");
			break;
		case 8:
			txt_failure.setText("连接超时");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 9:
			txt_failure.setText("网络异常");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 10:
			txt_failure.setText("文件未找到");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 11:
			txt_failure.setText("服务器异常");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 13:
			btn_download.setText("重试");
			txt_failure.setText("无网络连接");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 14:
			txt_failure.setText("无SD卡");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 15:
			txt_failure.setText("存储空间不足");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 16:
			txt_failure.setText("付费音乐");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 17:
			txt_failure.setText("url地址未找到");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 18:
			txt_failure.setText("数据获取失败");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 19:
			txt_failure.setText("未知错误");
			txt_failure.setVisibility(View.VISIBLE);
			break;
		case 1000:
			txt_failure.setText("缺少sign");
			txt_failure.setVisibility(View.VISIBLE);
			break;
			
			case 1001:
			txt_failure.setText("请先登陆");
			txt_failure.setVisibility(View.VISIBLE);
			
			break;
			
			case 1002:
			txt_failure.setText("缺少歌曲id");
			txt_failure.setVisibility(View.VISIBLE);
			
			break;
			
			case 1003:
			txt_failure.setText("缺少歌曲类型");
			txt_failure.setVisibility(View.VISIBLE);
			
			break;
			
			case 1004:
			txt_failure.setText("歌曲不存在或状态不正常");
			txt_failure.setVisibility(View.VISIBLE);
			
			break;
			
			case 1005:
			txt_failure.setText("TA不愿给你下载哦");
			txt_failure.setVisibility(View.VISIBLE);
			
			break;
			
		case 200049:
		case 200050:
		case 200051:
		case 200052:
		// For these states the message comes from the record's error_msg column; when that is
		// empty, the generic unknown-error text is used.
		case 200053:
			// the error text is stored with the download record
			String errorText = cursor
					.getString(cursor
							.getColumnIndexOrThrow("error_msg"));
			if (!TextUtils.isEmpty(errorText)) {
				txt_failure.setText(errorText);
			} else {
				txt_failure.setText("未知错误");
			}
			txt_failure.setVisibility(View.VISIBLE);
			break;
		
		}
	}

	private void bindItem(View view, Cursor c) {
		int status = c.getInt(c
				.getColumnIndexOrThrow("state"));
		String key = c
				.getString(c
						.getColumnIndexOrThrow("key"));
		View plyaMore =view.findViewById(R.id.play_more);
		// The key is stored under the R.id.state tag id, separate from the plain tag that holds
		// the status.
		view.findViewById(R.id.rl_download).setTag(R.id.state,key);
		plyaMore.setOnClickListener(clickListener);
		plyaMore.setTag(key);
		View setRing=view.findViewById(R.id.setRing);
		setRing.setOnClickListener(clickListener);
		setRing.setTag(key);
		// State 12 takes its own binding path; every other value, including unknown ones, uses the
		// progress-style binding.
		if(status==12){
			bindConvertingView(view, c, status, key);
		}else{
			bindDownloadItem(view, c, status, key);
		}

		c.getString(c
				.getColumnIndexOrThrow("details"));
		String ext3 = c
				.getString(c
						.getColumnIndexOrThrow("ext3"));// 音质类型
		TextView bqtypeShow = (TextView) view
				.findViewById(R.id.download_song_quality);
		// The quality label is visible when ext3 is empty or parses to 1; any other number, or
		// text that is not a number, hides it.
		if (!TextUtils.isEmpty(ext3)) {
			try {
				// Set before parsing, but each switch branch and the catch overwrite it, so only
				// the parsed value decides.
				bqtypeShow.setVisibility(View.VISIBLE);
				int bqtype = Integer.parseInt(ext3);
				switch (bqtype) {
				case 1:
					bqtypeShow.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
					bqtypeShow.setVisibility(View.GONE);
					break;
				default:
					bqtypeShow.setVisibility(View.GONE);
					break;
				}
			} catch (NumberFormatException e) {
				bqtypeShow.setVisibility(View.GONE);
			}
		} else {
			bqtypeShow.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a percentage for a bar whose max is 100; for example fileSize 2000 and soFar 500
	 * give 500 * 100 / 2000 = 25. The multiplication is done in long before the cast to int.
	 */
	public int computeProgress(long fileSize, long soFar) {
		int progress = 0;

		// A size of -1 means unknown and shows 0 percent.
		if (fileSize == -1) {
			progress = 0;
		} else {
			// A zero size is replaced by 1 so the division cannot throw; progress then equals
			// soFar * 100.
			if (fileSize == 0)
				fileSize = 1;
			progress = (int) (soFar * 100 / fileSize);
		}

		return progress;
	}

	private String formatSize(long currentSize) {
		String size;
		// Negative sizes are shown as "0MB", which the replace below turns into "0M".
		if (currentSize >= 0) {

			size = Formatter.formatFileSize(activity, currentSize);
		} else {
			size = "0MB";
		}
		return size.replace("MB", "M");
	}

	@Override
	public void onClick(View v) {
		// In mode 0 the tags are not read; the outer listener decides what a click does.
		if(mode==0){
			clickListener.onClick(v);
			return;
		}
		int status = (Integer) v.getTag();
		String key = (String) v.getTag(R.id.state);

		// States 1 to 3 pause a running download and 4 pauses a waiting one. The listed error
		// states restart through DownloadServiceUtils, and 16 and 200049 to 200053 start over
		// through DownloadHelper. Any other value does nothing.
		switch (status) {
		case 1:
		case 2:
		case 3:
			DownloadServiceUtils.pauseDownload(key);
			break;
		case 4:
			DownloadServiceUtils.pausePendingDownload(key);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 19:
		case 1016:
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
			DownloadServiceUtils.restartDownload(key);
			break;
			
		case 16:
		case 200049:
		case 200050:
		case 200051:
		case 200052:
		case 200053:

			// The stored record is looked up by key and user id; a missing record or song shows a
			// toast and stops.
			DownloadFile downloadFile=KGDBDownloadOperation.queryRestartDownloadFile(activity,key,UserApi.getUserId());
			if(downloadFile==null){
				ToolUtils.showToast(activity, "downloadFile is null ");
				return;
			}
			if(downloadFile.getSong()==null){
				ToolUtils.showToast(activity, "downloadFile song is null ");
				return;
			}

			// One DownloadHelper is kept for the adapter's lifetime and given the new song on
			// later clicks.
			if(downloadPlayer==null){
				downloadPlayer=new DownloadHelper(activity, downloadFile.getSong());
			}else{
				downloadPlayer.setSong(downloadFile.getSong());
			}
			downloadPlayer.setDownloadFilePath(key);
			downloadPlayer.startDownload();
			break;
			
		default:
			break;
		}
	}


	private void startScaleAnimation(View v) {

		// One-shot: does nothing unless enableAnimation was called since the last run.
		if (!this.animationPending) {
			return;
		}

        // Grows the view vertically from 20% to full height over 300 ms at a constant rate, using
        // the nineoldandroids ObjectAnimator.
        com.nineoldandroids.animation.ObjectAnimator scaleY =com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleY",
                new float[]{0.2f, 1f});
		scaleY.setInterpolator(new LinearInterpolator());
		scaleY.setDuration(300L);
		scaleY.start();
		this.animationPending = false;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		
	}


	@Override
	public void onLogicCallback(LogicResult result, int type) {
		
		
	}
}
