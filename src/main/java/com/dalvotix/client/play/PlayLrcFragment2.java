/*
 * Shows the play page's lyrics in one of three ways: a scrolling timed view (SingSlideLyricView2),
 * a static TextPage, or a tip line, with a progress bar while waiting. Lyric searches go through
 * the DownloadPaths singleton. The fragment registers with it in onActivityCreated and unregisters
 * in onDestroyView. Its callbacks and the playback hooks move the slide view through integer
 * states. State 4 follows a successful load and is what the repeat checks look for, while 1, 2 and
 * 3 follow a started search, a miss and an error. Timed lyrics come from LyricCache by song hash
 * when the cached file still exists. Otherwise LyricLoadTask rewrites the song's embedded timed
 * words into an .lrc file off the main thread and caches it. Each show or hide helper leaves at
 * most one of the tip, progress, timed and static areas visible.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.debug.LogUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.SingSlideLyricView2;
import com.dalvotix.client.widget.TextPage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放页歌词界面
 */
public class PlayLrcFragment2 extends SingBaseWorkerFragment implements View.OnClickListener, SongPlayCallback, DownloadPaths.OnBackListener {


	private RelativeLayout viewFlipper;
	private RelativeLayout lyricRootLayout;//歌词框控件
	private RelativeLayout lyricLayout;
	private SingSlideLyricView2 slideLyricView;
	private RelativeLayout lyricStaticLayout;
	private TextPage textPage;//静态歌词见面
	private LinearLayout stateLayout;
	private TextView stateText;
	private TextView stateMakeView;//制作歌词按钮
	private ProgressBar tipsProgressBar;//等待进度
	private TextView tipsView;//歌词状态
	private RelativeLayout playLrcStateView;//歌词控件根布局

	/**
	 * Shown by updateLyric when the song has neither timed nor static lyrics.
	 */
	private String noLyricText = "没有歌词( ⊙ o ⊙ )啊！";
	/**
	 * Shown when a DownloadPaths search reports failure.
	 */
	private String lyricNotFoundText = "歌词还没找到，点我( ⊙ o ⊙ )再找找看";


	private final int stateLoading = 1;//加载中状态

	private final int stateError = 2;//搜索错误

	private String lastStaticLyric;//之前加载的静态歌词


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_lrc_fragment2, null);

		findViews(view);
		initLyricViews(view);
		setClickListeners();
		// The view starts in the loading state until a callback or updateLyric picks another view.
		showLoading();
		return view;
	}


	/**
	 * 加载歌词
     */
	private void loadLyric(Song song, String songName) {
		String hash = song.getHash();
		LyricBean bean = LyricCache.getLyric(MyApplication.getInstance(), hash);
		// A cache hit counts only if the bean's file is still on disk. A stale entry falls through
		// to rebuilding the file from the song's timed words.
		if(bean!=null&&new File(bean.getFilePath()).isFile()){
			onCallBack(bean);
		}else{
			// Needs song.getDynamicWords() to be non-null, and updateLyric reaches this call only
			// after checking that it is not empty.
			new LyricLoadTask(song).execute();
		}
	}
	
	private void findViews(View view) {
		
		viewFlipper = (RelativeLayout) view.findViewById(R.id.viewFlipperImpl);
		lyricRootLayout = (RelativeLayout) view.findViewById(R.id.lyricRootLayout);//歌词根视图
		lyricLayout = (RelativeLayout) view.findViewById(R.id.lyricLayout);
		slideLyricView = (SingSlideLyricView2) view.findViewById(R.id.slideLyricView);//滑动歌词
		lyricStaticLayout = (RelativeLayout) view.findViewById(R.id.lyricStaticLayout);
		textPage = (TextPage) view.findViewById(R.id.textPage);//静态歌词
		stateLayout = (LinearLayout) view.findViewById(R.id.stateLayout);
		stateText = (TextView) view.findViewById(R.id.stateTv);
		stateMakeView = (TextView) view.findViewById(R.id.stateMake);//制作歌词
		playLrcStateView = (RelativeLayout) view.findViewById(R.id.play_lrc_state_view);//根视图
		tipsProgressBar = (ProgressBar) view.findViewById(R.id.tips_pbar);//进度条
		tipsView = (TextView) view.findViewById(R.id.tips_view);//歌词状态
	}

	/**
	 * 显示提示文本
	 * @param note
     */
	private void showTipsText(String note) {
		// Each show helper wraps its calls in a try block, so a call made before findViews prints
		// a stack trace instead of crashing.
		try {
			tipsView.setText(note);
			tipsView.setVisibility(View.VISIBLE);
			tipsProgressBar.setVisibility(View.GONE);
			lyricRootLayout.setVisibility(View.GONE);
			lyricStaticLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示动态歌词布局
	 */
	private void showLyricView() {
		try {
			lyricRootLayout.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.GONE);
			lyricStaticLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 歌词状态监听
	 * @param lyricState
     */
	private void onLyricStateChanged(int lyricState) {
	}

	private void initLyricViews(View view) {
		slideLyricView.setSlidingLayout(view.findViewById(R.id.player_sliding_layout));
		textPage.setHorizontalScrollBarEnabled(false);//隐藏横向进度条
		textPage.setVerticalScrollBarEnabled(false);//隐藏纵向进度条
	}


	/**
	 * 显示歌词信息
	 */
	private void showStaticLyric() {
		try {
			lyricStaticLayout.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.GONE);
			lyricRootLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏所有歌词显示
	 */
	private void hideAllLyricViews() {
		try {
			lyricStaticLayout.setVisibility(View.GONE);
			lyricRootLayout.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.GONE);
			lyricStaticLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改歌词样式
	 */
	private void applyLyricStyle() {
		if(getActivity()!=null){
			// The text size is a dp value from the LoginPref preferences, 18 when unset, converted
			// to pixels. Nothing is applied while the fragment is not attached to an activity.
			slideLyricView.setTextSize(ToolUtils.dip2px(getActivity(), ToolUtils.getPrefValue("LoginPref", getActivity(), TextSizeDialog.lyricTextSizeKey, 18)));
			slideLyricView.setPlayFrontColor(getActivity().getResources().getColor(R.color.colorPrimary));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			default:
				break;
		}
	}

	@Override
	public void onBackSuccess(Song song) {
		if (slideLyricView!=null){
			// Ignores a repeat result for the song already shown in state 4, so the view is not
			// reloaded.
			if (slideLyricView.getPlaySong()!=null&&slideLyricView.getPlaySong().equals(song)&&slideLyricView.getState()==4){
				LogUtil.info("已经有了动态歌词");
				return;
			}
			slideLyricView.setPlaySong(song);
			// A local song triggers a DownloadPaths request for the current player song. Any other
			// song goes straight to updateLyric, which reads lyrics from the song's own fields.
			if (song!=null&&song.isLocal()){//（占位歌曲是本地歌曲）
				loadPlayingLyric();
				LogUtil.info("本地歌曲，开始搜索");
			}else{
				updateLyric(song);
			}
		}
	}

	@Override
	public void onBackLocal(Song song) {
		if (slideLyricView!=null){
			slideLyricView.setState(1);
		}
	}

	@Override
	public void onBackStart(Song song) {
		// The tipsView check skips all view work until onCreateView has bound the views.
		if (tipsView!=null){
			showLoading();
			if (slideLyricView!=null){
				slideLyricView.setState(1);
			}
		}
	}

	@Override
	public void onBackFailure(Song song) {
		if (tipsView!=null){
			showTipsText(lyricNotFoundText);
		}
	}

	@Override
	public void onCallBack(LyricBean bean) {//搜索歌词成功
		LogUtil.debug("onCallBack");
		showLyricView();
		// The path, delay and style are set before state 4, because onBackSuccess and updateLyric
		// treat state 4 as already loaded.
		slideLyricView.setLyricDataPath(bean.getFilePath());
		slideLyricView.setDelay(bean.getDelay());
		applyLyricStyle();
		slideLyricView.setState(4);//将状态修改为成功状态
	}




	@Override
	public void onNotFound(Song song) {//没搜索到
		LogUtil.debug("onNotFound");
		slideLyricView.setState(2);
	}

	@Override
	public void onError(Song song) {//网络异常
		LogUtil.debug("onError");
		slideLyricView.setState(3);
		onLyricStateChanged(stateError);
	}

	@Override
	public void onPlaybackPrepared() {
		super.onPlaybackPrepared();
		// Takes the song from the playback service rather than from a callback argument.
		slideLyricView.setPlaySong(PlaybackServiceUtil.getPlayerSong());
	}

	@Override
	public void onPlaybackPaused() {
	}

	@Override
	public void onPlaybackStopped() {
		super.onPlaybackStopped();
		// Scrolling stops on both stop and end, and onResume restarts it.
		slideLyricView.stopScroll();
	}

	@Override
	public void onPlaybackEnd() {
		super.onPlaybackEnd();
		slideLyricView.stopScroll();
	}

	@Override
	public void onPlaybackError() {
		super.onPlaybackError();
	}

	/**
	 * 更新歌词
	 * @param song
	 */
	public void updateLyric(Song song) {
		// Does nothing until the views exist, and does nothing when no song is given.
		if (textPage == null || slideLyricView == null || song == null) {
			return;
		}

			if (song==null){
				hideAllLyricViews();
			}else if (slideLyricView.getState()==4&&slideLyricView.getPlaySong()!=null&&slideLyricView.getPlaySong().equals(song)){//当歌词搜索成功并且歌曲相同的时候才不去搜索
				return;
			}else{
				
				// The order of preference is timed words first, then static lyrics, then the
				// no-lyric tip.
				if (song != null && !TextUtils.isEmpty(song.getDynamicWords())) {//动态歌词
					LogUtil.debug("动态歌词");
					showLyricView();
					loadLyric(song, song.getDynamicWords());
				}else {
					LogUtil.debug("毛有动态歌词1");
					if (song != null && textPage!=null && !TextUtils.isEmpty(song.getLyrics())) {//静态歌词
						// The filtered text is used both for display and for the repeat check
						// below.
						String filterStr = stripUrlTags(song.getLyrics(),getActivity()).toString();
						showStaticLyric();
						if (lastStaticLyric==null||!lastStaticLyric.equals(filterStr)){//当静态歌词不是之前已经显示过的时候才去加载，保证同一首静态歌词加载一次
							LogUtil.debug("有静态歌词");
							textPage.loadSongLyrics(filterStr,song);
							lastStaticLyric = filterStr;
						}
					}else{//没有静态歌词
						LogUtil.debug("又没有静态歌词");
						showTipsText(noLyricText);
					}
				}
			}
		
	}

	/**
	 * 移除静态歌词中的歌词网页链接
	 *
	 * @param inputText
	 * @return
	 */
	public CharSequence stripUrlTags(String inputText,Context context) {
		try {
			// The non-greedy pattern matches each [url=address]label[/url] tag, and the whole tag
			// is replaced by its label. For example, 'see [url=x]Site[/url] now' becomes 'see Site
			// now'.
			Pattern p = Pattern.compile("\\[url\\=.+?\\].+?\\[\\/url\\]");
			Matcher m = p.matcher(inputText);
			while (m.find()) {
				String url = m.group();
				if (url.contains("[url=") && url.contains("[/url]")) {
					String tempUrl = url.substring(url.indexOf("[url=") + 5, url.indexOf("]"));
					String text = url.substring(url.indexOf("]") + 1, url.indexOf("[/url]"));
					LogUtil.info("lrc","截取的标题：" + text);
					LogUtil.info("lrc","截取的url：" + tempUrl);
					// This replaces every copy of the matched tag in inputText. The matcher keeps
					// scanning the original text, so later matches are still found.
					inputText = inputText.replace(m.group(), text);
				}
			}
			
			return inputText;
		} catch (Exception e) {
			// On any exception, the text is returned with the replacements made so far.
			return inputText;
		}
	}

	public void setClickListeners() {
		tipsView.setOnClickListener(this);
	}

	public void onEventMainThread(SongFileUpdateEvent event) {
		if (event == null)
			return;

		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		// Ignores events for any song other than the one now playing, compared by hash.
		if(playerSong==null||!event.song.getHash().equals(playerSong.getHash()))return;

		if(!new File(event.lyricBean.getFilePath()).isFile())
			return;

		// Moves the file to <hash>.krc in the lyric directory. If the rename fails, the bean keeps
		// its old path, which was already checked to exist above.
		File file = new File(LyricStore.lyricDir + File.separator + event.song.getHash() + ".krc");
		if (new File(event.lyricBean.getFilePath()).renameTo(file)) {
			event.lyricBean.setFilePath(file.getAbsolutePath());
		}
		onCallBack(event.lyricBean);
		// The lyrics are shown first and then cached under the path that is now current.
		LyricCache.saveLyric(getActivity(), event.lyricBean);
	}

	private class LyricLoadTask extends AsyncTask<Void, Void, LyricBean> {
		private Song song;
		public LyricLoadTask(Song song){
			this.song = song;
		}
		@Override
		protected LyricBean doInBackground(Void... params) {
			// Creates the lyric directory if needed, and the output goes to <hash>.lrc inside it.
			new File(LyricStore.lyricDir).mkdirs();
			File rawFile = new File(LyricStore.lyricDir+File.separator+song.getHash()+".lrc");
			String content;
			//获取动态歌词
			{
				InputStream is = new ByteArrayInputStream(song.getDynamicWords().getBytes());
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;

				StringBuffer readerBuffer = new StringBuffer();
				song.getDynamicWords();

				String lineText = "";

				try
				{
					while ((line = br.readLine()) != null)
					{
						//判断是否初始化行
						if(line.startsWith("[ti:")||line.startsWith("[ar:")||line.startsWith("[al:")||line.startsWith("[by:")){
							// Header tags are copied to the output unchanged.
							readerBuffer.append(line);
							readerBuffer.append("\n");
							continue;
						}

						// Matches [mm:ss.xx] or [mm:ss] time tags with one or two digits per
						// field. Each tag in a line produces its own output line, followed by the
						// text after the last tag. For example, '[00:12.34][01:05.00]hi' becomes
						// '[00:12.34]hi' and '[01:05.00]hi'. Lines that have neither a header nor
						// a tag are dropped.
						Pattern pattern = Pattern.compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2})\\]");
						Matcher matcher = pattern.matcher(line);
						while (matcher.find())
						{
							lineText = matcher.group(); // 时间标签
							int leftPartEnd = matcher.start(); // 时间标签开始索引号
							int rightPartStart = matcher.end(); // 歌词开始索引号
							int size = matcher.groupCount(); // 分组数

							String lt = "";  //取匹配到的整个时间标签
							for (int ii = 0; ii < size; ii++)
							{
								// Only group 0, the whole matched tag, ends up in lt.
								String g = matcher.group(ii);
								if(ii==0)
									lt = g;
							}

							// Splitting a tag-only line such as '[00:12.34]' gives an empty array,
							// because trailing empty strings are removed. Such a line is written
							// as the bare tag in the else branch.
							String[] arrLine = pattern.split(line);   //获取时间：歌词数组

							String lyric = null;
							if (arrLine.length > 0)
							{
								//获取歌词，取数组最后一个
								lyric = arrLine[arrLine.length-1];
								LogUtil.info("LyricDownloadManager",lt+":++++++++++:"+lyric); //先打印到控制台看下歌词是否解析好
								readerBuffer.append(lt+lyric);
								readerBuffer.append("\n");
							}
							else
							{
								LogUtil.info("LyricDownloadManager",lt+":++++++++++:"+lyric);
								readerBuffer.append(lt);
								readerBuffer.append("\n");
							}
						}
					}
					content = readerBuffer.toString();

				} catch (Exception e1)
				{
					// If reading fails, the raw timed words are written unchanged.
					content = song.getDynamicWords();
				}
				LyricStore.writeTextToFile(content,rawFile.getAbsolutePath());
			}
			// The bean gets zero delay, the song's duration and the new file path, and it is
			// cached by hash before it is returned.
			LyricBean bean = new LyricBean();
			bean.setConTent(content);
			bean.setDelay(0);
			bean.setDuration(song.getDuration());
			bean.setFilePath(rawFile.getAbsolutePath());
			bean.setSongHash(song.getHash());
			LyricCache.saveLyric(MyApplication.getInstance(), bean);
			return bean;
		}

		@Override
		protected void onPostExecute(LyricBean lyricBean) {
			super.onPostExecute(lyricBean);
			// onPostExecute runs on the main thread, so the view updates in onCallBack happen
			// there.
			onCallBack(lyricBean);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the views go away, matching the addListener call in
		// onActivityCreated.
		DownloadPaths.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		//重启歌词滚动
		if (slideLyricView!=null){
			slideLyricView.resumeScroll();
		}
	}

	private void loadPlayingLyric() {
		Song pSong = PlaybackServiceUtil.getPlayerSong();
		if(pSong != null){

			//计算时间
			if(pSong.getDuration()<=0){
				// A missing or zero duration is filled in from the playback service before the
				// request is made.
				pSong.setDuration(PlaybackServiceUtil.getDuration());
			}
			DownloadPaths.getInstance().requestLyric(pSong);
			slideLyricView.setState(1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers only after onCreateView has bound the views the callbacks use. State -1 marks
		// that no lyric has been handled yet.
		DownloadPaths.getInstance().addListener(this);
		slideLyricView.setState(-1);
		applyLyricStyle();

		textPage.getSettings().setBuiltInZoomControls(false);//不支持缩放
		textPage.getSettings().setSupportZoom(false);
		textPage.getSettings().setDisplayZoomControls(false);//不显示变焦工具

		// Scrolling starts here and is resumed in onResume.
		slideLyricView.startScroll();
	}

	/**
	 * 显示载入中状态
	 */
	public void showLoading() {
		try {
			tipsView.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.VISIBLE);
			lyricRootLayout.setVisibility(View.GONE);
			lyricStaticLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
