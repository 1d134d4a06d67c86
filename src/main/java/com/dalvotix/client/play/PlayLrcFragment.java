/*
 * Shows the current song's lyrics as a static text page, with a loading bar and a status line for
 * the no-song, no-lyric and not-found cases. Lyric loading reports through the LyricCallback
 * methods: start shows the loading state, failure shows a tappable retry text and success renders
 * through loadLyric. loadLyric strips [url=…]…[/url] markup down to its text and skips reloading
 * the page when that text has not changed. Tapping the status while it shows the not-found text
 * starts a new load through LyricLoader.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.TextPage;
import com.zaltatro.framework.component.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class PlayLrcFragment extends SingBaseWorkerFragment implements View.OnClickListener,LyricCallback{

	/**
	 * Last text handed to lyricPage; an identical text is not loaded again.
	 */
	private String currentLyric;

	@ViewById
	public TextPage lyricPage;
	@ViewById
	public FrameLayout lyricContainer;
	@ViewById
	public ProgressBar loadingBar;
	@ViewById
	public TextView statusText;
	@ViewById
	public RelativeLayout lyricLayout;

	/**
	 * Set by the first refresh; from then on loadLyric makes the status line's visibility follow
	 * lyricPage's.
	 */
	public boolean hasStarted = false;

	private String noLyricText = "没有歌词( ⊙ o ⊙ )啊！";
	private String lyricNotFoundText = "歌词还没找到，点我( ⊙ o ⊙ )再找找看";

	private void showStatus(String message){
		try{
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(message);
			loadingBar.setVisibility(View.GONE);
		}catch (Exception e){
		}
	}

	private void showLyric(){
		try{
			lyricContainer.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		}catch (Exception e){
		}
	}
	
	/**
	 * Replaces each [url=…]…[/url] span with its inner text, e.g. "a [url=x]b[/url] c" gives "a b
	 * c"; replace swaps every copy of a matched span, and any exception returns the title as
	 * changed so far.
	 */
	public CharSequence stripUrlTags(String title,Context context){
	    //匹配所有的url
	    try{
	        String pattern="\\[url\\=.+?\\].+?\\[\\/url\\]";
	        Pattern pat=Pattern.compile(pattern);    
	        Matcher m=pat.matcher(title);
	        while(m.find())
	        {
	        	String allMatch = m.group();
	        	if (allMatch.contains("[url=") && allMatch.contains("[/url]")) {
			        // The regex lazily ends the url part at the first "]", so indexOf("]") finds
			        // that same bracket.
			        String url = allMatch.substring(allMatch.indexOf("[url=") + "[url=".length(), allMatch.indexOf("]"));
			        String desc = allMatch.substring(allMatch.indexOf("]") + "]".length(), allMatch.indexOf("[/url]"));
			        Logger.debug("lrc", "截取的标题：" + desc);
			        Logger.debug("lrc", "截取的url：" + url);
			        title = title.replace(m.group(), desc);
	        	}
	        }
	    }catch(Exception e){
	    	
	    }
        return title;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Only the first call acts: with no song in the player it shows a blank status.
		if (!hasStarted) {
			Song s = PlaybackServiceUtil.getPlayerSong();

			if (s == null) {
				showStatus("");
			}
			hasStarted = true;
		}

	}

	/**
	 * 歌词加载完毕，继续
	 * @param song
	 */
	public void loadLyric(Song song){
		// With no song, the status is blank and the lyric container hidden.
		if(song == null){
			showStatus("");
			showLyric();
			lyricContainer.setVisibility(View.GONE);
			return;
		}

		if (song != null && lyricPage != null && !TextUtils.isEmpty(song.getLyrics())) {
			String tempLyric = this.stripUrlTags(song.getLyrics(), getActivity()).toString();

			showLyric();
			showStatus("");
			lyricContainer.setVisibility(View.VISIBLE);
			// Unchanged text returns early, so the page is not reloaded.
			if (currentLyric != null && currentLyric.equals(tempLyric)) {//歌词一样
				return;
			}

			lyricPage.loadSongLyrics(tempLyric,song);
			currentLyric = tempLyric;
		}else{
			lyricContainer.setVisibility(View.GONE);
			showStatus(noLyricText);
		}

		// Also runs after the no-lyric branch, not after the early returns.
		if (hasStarted) {
			statusText.setVisibility(lyricPage.getVisibility());
		}
	}

	@AfterViews
	public void initViews() {
		lyricLayout.setOnClickListener(this);
		statusText.setOnClickListener(this);

		showLoading();
	}

	/**
	 * Playback progress from the player screen. The lyrics here are a static page without
	 * times, so the progress moves nothing on it.
	 */
	public void onProgress(int progress) {
	}

	/**
	 * 歌词滚动到指定位置
	 * @param scrollTo
	 */
	public void scrollToLine(int scrollTo) {
		// Does nothing before the views are bound.
		if(lyricPage!=null){
		 lyricPage.seekTo(scrollTo);
		}
	}

	public void showLoading(){
		try{
			lyricContainer.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}catch (Exception e){
		}

	}

	/**
	 * 歌词正在加载中
	 */
	@Override
	public void onBackStart(Song song) {
				// The null check skips callbacks that arrive before the views are bound.
				if(lyricContainer!=null){
					showStatus("");
					showLoading();
				}
	}

	/**
	 * 歌词加载失败
	 */
	@Override
	public void onBackFailure(Song song) {
		if(lyricContainer!=null){
			showLyric();
			showStatus(lyricNotFoundText);
			lyricContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 歌词加载完毕，继续
	 */
	@Override
	public void onBackSuccess(Song song) {
		if(lyricContainer!=null){
			showLyric();
			loadLyric(song);
		}
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.song_status_view:
		case R.id.text_status:
				// Retry runs only while the status shows the not-found text, found by string
				// comparison; without network it shows a toast and stops.
				if(statusText.getText().toString().equals(lyricNotFoundText)){
					Song song = ((NewPlayActivity)getActivity()).getCurrentSong();
					 if(!AppUtil.isNetworkAvailable(getActivity())){
						AppUtil.showToast(getActivity(), getResources().getString(2131165315));
						return;
					}
					showStatus("");
					showLoading();
					LyricLoader.getInstance(MyApplication.getInstance()).load(song);
				}
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the subclass keeps the returned view as its root for lookups.
		return inflater.inflate(R.layout.fragment_play_lrc, null);
	}

}
