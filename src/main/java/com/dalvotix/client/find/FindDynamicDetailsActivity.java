/*
 * Shows one feed post ("dynamic") passed in through the intent: a list header with author,
 * description, song, album, playlist or photo content and like and comment counts, with an
 * expandable comment list below it. onViewsReady reads the extras, builds the share info and binds
 * the header. A post whose create time is "1" first has its detail fetched on the worker thread
 * (worker message modeSuccess), and the reply returns to handleUiMessage. Any other post is drawn
 * at once. Comment pages are loaded by LoadDataRunnable threads started from onRefresh and
 * onLoadMore, and player callbacks keep the play button in sync. Every way out goes through
 * finishWithResult, which hands the possibly changed post and its list index back to the opener.
 */
package com.dalvotix.client.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.utils.DateUtil;
import analytics.event.stats.core.EventStatistics;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.ShareInfo;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.VisitorActivity;
import com.dalvotix.client.play.CommentAdapter;
import com.dalvotix.client.play.ShareDialog;
import com.dalvotix.client.play.ShareParams;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.CollapsibleTextViewL;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.XExpandAbleListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

/**
 * 动态详情
 */
@EActivity(R.layout.activity_dynamic_details)
public class FindDynamicDetailsActivity extends SingBaseWorkerFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * The post on screen. It is read from the "dynamicData" extra, changed in place (counts, like
	 * flags, song list) and returned to the caller in finishWithResult.
	 */
	DynamicData dynamic;
	/**
	 * Built by buildShareInfo from dynamic. It stays null when dynamic is null, but onViewsReady
	 * finishes the activity in that case before any share action is wired.
	 */
	ShareInfo shareInfo;
	@ViewById
	public LinearLayout inputLayout;
	private CommentAdapter adapter;
	/**
	 * Row position given by the caller through the "index" extra, -1 when absent. It is echoed
	 * back in the result and must match the index returned in onActivityResult.
	 */
	private int listIndex = -1;
	private int pageNo = 1;
	/**
	 * Page size test: a delivered batch of at least 20 comments keeps load-more enabled, and a
	 * smaller one ends paging.
	 */
	int pageSize = 20;
	/**
	 * The same list instance is given to CommentAdapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Comments> dataList = new ArrayList<Comments>();
	private ArrayList<Comments> pendingList = new ArrayList<Comments>();
	private final int modeRefresh = 1;
	private final int modeLoadMore = 2;
	private final int modeError = 6;
	/**
	 * modeSuccess (5) is both the worker-message code that starts the detail fetch and the
	 * UI-message code that carries its ApiResult back. modeError (6) reports a failed fetch and
	 * closes the screen.
	 */
	private final int modeSuccess = 5;
	private LoadingDialog progressDialog;
	@ViewById
	public XExpandAbleListView listView;
	String dynamicType;
	/**所有的头部控件**/
	private FrescoDraweeView avatarView;
	private TextView nameText;
	private TextView actionText;
	private TextView hintText;
	private TextView timeText;
	private TextView last_comment_count_txt, last_like_count_txt;
	/**描述部分**/
	private CollapsibleTextViewL descView;
	// 专辑信息头部
	private RelativeLayout albumLayout;
	private ProgressBar progressBar;
	private ImageView albumCover;
	private TextView albumNameText;
	// 歌曲信息头部
	private RelativeLayout songLayout;
	private ImageView playButton;
	private TextView songNameText;
	private ImageView songPhotoImage;
	private FrameLayout containerLayout;
	/**
	 * Set to 1 only when populateViews shows a song. updatePlayState does nothing for any other
	 * value, so calling it earlier is harmless.
	 */
	private int itemType;
	private ImageView likeIcon;
	/**
	 * Shared by the comment EditText and its layout in onViewsReady.
	 */
	private View.OnTouchListener touchListener = new InputTouchListener(this);
	private View.OnClickListener clickListener = new InputClickListener(this);
	/**
	 * Maps filtered description text to its built emotion CharSequence, so repeated draws (each
	 * onResume, each populateViews) skip rebuilding it. Cleared in onDestroy.
	 */
	private HashMap<String, CharSequence> textCache = new HashMap<String, CharSequence>();

	/**
	 * Redraws only the description; onResume calls it. The early return on a null dynamic also
	 * covers the case where onViewsReady finished before initViews, which leaves descView null.
	 */
	private void showDescription() {
		if (dynamic == null)
			return;
		String describe = dynamic.getContent();
		if (describe != null && describe.length() > 0) {
			descView.setVisibility(View.VISIBLE);

			// The text is decoded, then filtered, and the result is the cache key, so identical
			// contents reuse the span built before.
			String content = AppUtil.filterText(AppUtil.decodeText(describe));
			descView.setVisibility(View.VISIBLE);
			if (textCache.containsKey(content)) {
				CharSequence temp = textCache.get(content);
				descView.setPlainContent(temp, dynamic);
			} else {
				// The view's text size, truncated to int, is passed so the emoticon images are
				// scaled to the font.
				CharSequence temp = AppUtil.buildEmotionText(this, content,
						(int) descView.getDescTextSize());
				descView.setPlainContent(temp, dynamic);
				textCache.put(content, temp);
			}
		} else {
			descView.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the header fields from the inflated header view. It must run before populateViews,
	 * updateLikeCounts or updatePlayState touch any of these fields.
	 */
	private void initViews(View container) {
		avatarView = (FrescoDraweeView) container.findViewById(R.id.avatar);
		nameText = (TextView) container.findViewById(R.id.txt_name);
		actionText = (TextView) container.findViewById(R.id.txt_action);
		hintText = (TextView) container.findViewById(R.id.txt_hint);
		timeText = (TextView) container.findViewById(R.id.txt_time);

		descView = (CollapsibleTextViewL) container.findViewById(R.id.desc);
		hintText.setVisibility(View.GONE);
		// Integer.MAX_VALUE lines lets the description show in full on this page.
		descView.setLines(Integer.MAX_VALUE);
		albumLayout = (RelativeLayout) container
				.findViewById(R.id.rl_album_inerest);
		progressBar = (ProgressBar) container.findViewById(R.id.pb);
		albumCover = (ImageView) container.findViewById(R.id.img_icon);
		albumNameText = (TextView) container.findViewById(R.id.txt_album_name);

		songLayout = (RelativeLayout) container
				.findViewById(R.id.list_item_layout);
		playButton = (ImageView) container.findViewById(R.id.play_button);
		songNameText = (TextView) container.findViewById(R.id.txt_song);
		songPhotoImage = (ImageView) container
				.findViewById(R.id.song_photo_image);
		containerLayout = (FrameLayout) container
				.findViewById(R.id.containerLayout);

		avatarView.setOnClickListener(this);
		songLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		songPhotoImage.setOnClickListener(this);

		likeIcon = (ImageView) container.findViewById(R.id.like_icon);
		last_comment_count_txt = (TextView) container
				.findViewById(R.id.comment_action_btn);
		last_like_count_txt = (TextView) container
				.findViewById(R.id.like_action_btn);
		final View comment_action_btn_icon = container
				.findViewById(R.id.comment_action_btn_icon);
		final ImageView imageView = (ImageView) container
				.findViewById(R.id.forward_action_btn_icon);
		// The forward icon image is an IconDrawable built from the comment icon view.
		Drawable icon = new IconDrawable(this, comment_action_btn_icon);
		imageView.setImageDrawable(icon); // Set the icon.
		// The comment count text gets CommentClickListener, while the comment_action_btn_layout
		// container gets LikeClickListener.
		last_comment_count_txt.setOnClickListener(new CommentClickListener(this));
		container.findViewById(R.id.comment_action_btn_layout).setOnClickListener(new LikeClickListener(this));
		// Play stats, collect, share and forward parts of the header layout are hidden here.
		container.findViewById(R.id.play_stat_bg).setVisibility(View.GONE);
		container.findViewById(R.id.stat).setVisibility(View.GONE);
		container.findViewById(R.id.tv_shoucang).setVisibility(View.GONE);
		container.findViewById(R.id.tv_fenxiang).setVisibility(View.GONE);
		container.findViewById(R.id.ll_forward).setVisibility(View.GONE);
	}

	/**
	 * With no user id, the icon and both like flags are reset to 0. When likeChecked is 0 and the
	 * user is logged in on a live network, a DynamicStateTask is started with the icon so it can
	 * look up the like state. Otherwise nothing changes.
	 */
	private void refreshLikeState(DynamicData dynamicData) {
		String userId = DynamicUtil.getUserId(this);
		if (userId == null || userId.length() <= 0) {
			likeIcon.setImageResource(R.drawable.icon_main_like_default);
			dynamicData.setLikeState(0);
			dynamicData.setLikeChecked(0);
		} else {
			if (dynamicData.getLikeChecked() == 0) {
				if (AppUtil.isNetworkAvailable(this) && MyApplication.getInstance().isLogin) {
					// 联网状态下获取动态的点赞状态
					DynamicStateTask task = new DynamicStateTask(dynamicData,
							likeIcon, DynamicUtil.getUserId(this), this, dynamicType, DynamicUtil.getSign(this));
					task.execute(dynamicData);
				}
			}
		}
	}

	/**
	 * A null song name hides the song row. Otherwise the action text follows the song type ("yc",
	 * "fc" or "bz"), and any other type leaves the text unchanged. The album row is hidden, the
	 * name is set and the play button is synced.
	 */
	private void showSongInfo(DynamicData dynamicData) {
		String song_name = dynamicData.getSongName();
		if (song_name == null) {
			Logger.debug("infox", "歌曲");
			songLayout.setVisibility(View.GONE);
		} else {
			Song song = dynamicData.getSong();
			if (song != null) {
				if (song.getType().equals("yc")) {
					actionText.setText("发布了一首原创");
				}
				if (song.getType().equals("fc")) {
					actionText.setText("发布了一首翻唱");
				}
				if (song.getType().equals("bz")) {
					actionText.setText("发布了一首伴奏");
				}
			}
			Logger.debug("infox", "歌曲");
			albumLayout.setVisibility(View.GONE);
			songLayout.setVisibility(View.VISIBLE);
			songNameText.setText(song_name);
			updatePlayState();
		}
	}

	/**
	 * A null list name hides both the album and the song rows. Otherwise the album row shows the
	 * name and a thumbnail of the image URL.
	 */
	private void showAlbumInfo(DynamicData dynamicData) {
		actionText.setText("创建了一张专辑");
		String album_name = dynamicData.getListName();
		if (album_name == null) {
			Logger.debug("infox", "专辑");
			albumLayout.setVisibility(View.GONE);
			songLayout.setVisibility(View.GONE);
		} else {
			albumLayout.setVisibility(View.VISIBLE);
			songLayout.setVisibility(View.GONE);
			albumNameText.setText(album_name);
			String img_url = AppUtil.getThumbnailUrl(dynamicData.getImageUrl(), this);
			ImageLoader.getInstance().displayImage(img_url, albumCover, 2, true);
		}
	}

	/**
	 * Always stops the pull refresh and stamps the refresh time. For hasMore false, an empty list
	 * shows the footer's empty hint, and a non-empty one turns pull-load off. For true, only the
	 * loading state is stopped and load-more stays on. Example: a first refresh returning 12
	 * comments gives 12 < 20, so hasMore is false with a non-empty list, and pull-load is
	 * disabled.
	 */
	private void onLoadFinished(boolean hasMore) {
		listView.stopRefresh();
		listView.setRefreshTime(getDateFormat());
		listView.requestLayout();
		if (!hasMore) {// 已经加载全部
			if (dataList.isEmpty()) {
				listView.getXListViewFooter().setEmpty(true);
			} else {
				listView.setPullLoadEnable(hasMore);
			}
		} else {
			listView.stopLoading();
		}
	}

	/**
	 * Same as showAlbumInfo except for the action text.
	 */
	private void showPlaylistInfo(DynamicData dynamicData) {
		actionText.setText("创建了一个歌单");
		String album_name = dynamicData.getListName();
		if (album_name == null) {
			Logger.debug("infox", "歌单NULL");
			albumLayout.setVisibility(View.GONE);
			songLayout.setVisibility(View.GONE);
		} else {
			songLayout.setVisibility(View.GONE);
			albumLayout.setVisibility(View.VISIBLE);
			albumNameText.setText(album_name);
			String img_url = AppUtil.getThumbnailUrl(dynamicData.getImageUrl(), this);
			ImageLoader.getInstance().displayImage(img_url, albumCover, 2, true);
		}
	}

	private void showPhotoInfo(DynamicData dynamicData) {
		// Photo posts use a different background than the line_light colour set by populateViews.
		containerLayout.setBackgroundColor(getResources().getColor(
				R.color.c18));
		if (dynamicData.getPhoto() != null && dynamicData.getPhoto().length() > 0) {
			actionText.setText("");
		} else {
			actionText.setText("");
		}
		Logger.debug("infox", "歌单setText");
		albumLayout.setVisibility(View.GONE);
		songLayout.setVisibility(View.GONE);
		String url = dynamicData.getImageUrl();
		if (url != null && url.length() > 0) {
			songPhotoImage.setVisibility(View.VISIBLE);
			// The tag keeps the unresized URL before url is reassigned below. onClick reads this
			// tag to open the image viewer.
			songPhotoImage.setTag(url);
			String connec = NetWorkUtil.getNetworkType(this);
			// On 2G or 3G a thumbnail is loaded. Any other network type gets a 480x800 sized
			// image.
			if (connec.equals("2G") || connec.equals("3G")) {
				url = AppUtil.getThumbnailUrl(url, this);
				ImageLoader.getInstance().displayImage(url, songPhotoImage, 1, false);
			} else {
				url = AppUtil.getSizedImageUrl(url, 480, 800);
				ImageLoader.getInstance().displayImage(url, songPhotoImage, 1, false);
			}
		} else {
			songPhotoImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Type defaults to "dynamicWord". For type 1, content 5 keeps it, content 8 or 15 gives
	 * "dynamicSongList", and anything else takes the song's own type, so it needs a song. For
	 * types 2-3 with content 4, or types 4-6 with content 3, a non-empty photo gives
	 * "dynamicPhoto". Example: type 5, content 3, photo "a.jpg" gives "dynamicPhoto".
	 */
	private void buildShareInfo() {
		if (dynamic == null) {
			return;
		}
		shareInfo = new ShareInfo();
		shareInfo.setId(dynamic.getId());
		shareInfo.setType("dynamicWord");

		int shareType = dynamic.getContentType();
		switch (dynamic.getType()) {
		case 1:
			switch (shareType) {
			case 5:
				break;
			case 8:
			case 15:
				shareInfo.setType("dynamicSongList");
				break;
			default:
				shareInfo.setType(dynamic.getSong().getType());
				break;
			}
			break;
		case 2:
		case 3:
			switch (shareType) {
			case 4:
				if (dynamic.getPhoto() != null && dynamic.getPhoto().length() > 0) {
					shareInfo.setType("dynamicPhoto");
				}
				break;
			default:

				break;
			}
			break;
		case 4:
		case 5:
		case 6:
			switch (shareType) {
			case 3:
				if (dynamic.getPhoto() != null && dynamic.getPhoto().length() > 0) {
					shareInfo.setType("dynamicPhoto");
				}
				break;
			default:

				break;
			}
			break;
		default:
			break;
		}
		shareInfo.setUser(dynamic.getUser());
	}

	/**
	 * Reads the extras "dynamicData", "index" and "dynamicType". It must run before buildShareInfo
	 * and the null check in onViewsReady.
	 */
	protected void readIntentExtras() {
		dynamic = (DynamicData) getIntent().getSerializableExtra("dynamicData");
		listIndex = getIntent().getIntExtra("index", -1);
		dynamicType = getIntent().getStringExtra("dynamicType");
	}

	/**
	 * Like state 0 shows the default icon and 1 the pressed one; other values keep the current
	 * icon. A count of 10000 or more is shown in 万 with integer division: 25300 becomes "2万",
	 * while 9999 stays "9999".
	 */
	private void updateLikeCounts() {
		switch (dynamic.getLikeState()) {
		case 0:
			likeIcon.setImageResource(R.drawable.icon_main_like_default);
			break;
		case 1:
			likeIcon.setImageResource(R.drawable.icon_main_like_pressed);
			break;
		}
		int small_number = dynamic.getLikeCount();
		if (small_number / 10000 > 0) {
			small_number = small_number / 10000;
			last_like_count_txt.setText(small_number + "万");
		} else {
			last_like_count_txt.setText(small_number + "");
		}
	}

	/**
	 * Same 万 formatting as updateLikeCounts, applied to both comment and like counts, without
	 * touching the like icon.
	 */
	private void updateCounts() {
		int ldy = dynamic.getCommentCount();
		if (ldy / 10000 > 0) {
			ldy = ldy / 10000;
			last_comment_count_txt.setText(ldy + "万");
		} else {
			last_comment_count_txt.setText(ldy + "");
		}
		int small_number = dynamic.getLikeCount();
		if (small_number / 10000 > 0) {
			small_number = small_number / 10000;
			last_like_count_txt.setText(small_number + "万");
		} else {
			last_like_count_txt.setText(small_number + "");
		}
	}

	/**
	 * Without login, message 10066329 makes the UI handler open login. Otherwise share parameters
	 * come from shareInfo's id and type plus the current user id.
	 */
	final void showSharePanel() {
		if (!MyApplication.getInstance().isLogin) {
			uiHandler
					.sendEmptyMessage(10066329);
			return;
		}
		DialogUtil.logShare(this);
		ShareParams params = new ShareParams("" + shareInfo.getId(),
				shareInfo.getType());
		params.setUserId(DynamicUtil.getUserId(this));
		new ShareDialog(this, uiHandler,
				1, params, adapter
						.getShareInfo(), 5).show();
	}

	/**
	 * Only acts for song posts (itemType 1). It matches the post's song id against the player's
	 * song: if that song is playing, the button shows pause; in every other case it shows play.
	 * While the matched song's player state is 1, a progress bar replaces the button. Any
	 * exception hides the song row.
	 */
	private void updatePlayState() {
		int type = itemType;

		try {
			if (type == 1) {
				Song onlineSong = PlaybackServiceUtil.getPlayerSong();
				if ((onlineSong != null) && (dynamic.getSongId() == onlineSong.getId())
						&& PlaybackServiceUtil.isPlaying()) {
					playButton.setImageResource((R.drawable.btn_actionbar_pause));
					playButton.setTag(R.id.play_button, dynamic);
					playButton.setTag(R.id.play_button, dynamic);
				} else if ((onlineSong != null)
						&& (dynamic.getSongId() == onlineSong.getId())) {
					playButton.setImageResource(R.drawable.icon_playlist_btn);
					playButton.setTag(R.id.play_button, dynamic);
				} else {
					playButton.setImageResource(R.drawable.icon_playlist_btn);
					playButton.setTag(R.id.play_button, dynamic);
				}
				if (onlineSong != null
						&& dynamic.getSongId() == onlineSong.getId()
						&& PlaybackServiceUtil.getState() == 1) {
					playButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					playButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			songLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each playback callback below only re-syncs the play button.
	 */
	@Override
	public void OnPlayOnResume() {
		updatePlayState();
	}

	@Override
	public void OnPlayStateEnd() {
		updatePlayState();
	}

	@Override
	public void OnPlayStateError() {
		updatePlayState();
	}

	@Override
	public void OnPlayStateInit() {
		updatePlayState();
	}

	@Override
	public void OnPlayStatePaused() {
		updatePlayState();
	}

	@Override
	public void OnPlayStatePrepared() {
		updatePlayState();
	}

	@Override
	public void OnPlayStateStart() {
		updatePlayState();
	}

	@Override
	public void OnPlayStateStoped() {
		updatePlayState();
	}

	/**
	 * Order matters: the extras are read before the share info is built, and the list hints and
	 * input listeners are set before the null check. The header is bound before the adapter and
	 * any drawing. updateLikeCounts runs on both branches at the end.
	 */
	@AfterViews
	public void onViewsReady() {
		progressDialog = new LoadingDialog(this);
		readIntentExtras();
		buildShareInfo();
		listView.getXListViewHeader().setHintNormal(
				getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.xlistview_header_hint_loading));
		listView.getXListViewFooter().setHintEmpty(
				getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(
				getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(
				getString(R.string.xlistview_footer_hint_ready));
		EditText et = (EditText) inputLayout
				.findViewById(R.id.feed_detail_comment_content);
		et.setOnTouchListener(touchListener);
		et.setOnClickListener(clickListener);
		inputLayout.setOnTouchListener(touchListener);
		// On a missing post the activity finishes here, before initViews, so the header fields
		// stay null.
		if (dynamic == null) {
			AppUtil.showToast(this, "参数传递失败");
			finish();
			return;
		}

		initTitleBar();
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setOnClickListener(this);
		helpButton.setImageResource(R.drawable.btn_music_share_selector);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated with a null parent, added to the list, then bound by initViews.
		View container = inflater.inflate(R.layout.feed_comment_list_header,
				null);
		listView.addHeaderView(container);
		initViews(container);
		listView.setPullRefreshEnable(true);
		// The adapter is given dataList itself, so the handler's changes to that list show after
		// notifyDataSetChanged.
		adapter = new CommentAdapter(this, dataList, shareInfo, uiHandler);
		listView.setAdapter(adapter);

		setTitleText("详情");
		initRefreshTime();
		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setGroupIndicator(null);
		// A create time of "1" means the detail is fetched first: the list is hidden, the worker
		// fetch is queued and a progress dialog waits for the modeSuccess reply. Any other post is
		// drawn and refreshed at once.
		if (dynamic.getCreateTime().equals("1")) {
			listView.setVisibility(View.GONE);
			workerHandler.sendEmptyMessage(modeSuccess);
			progressDialog.show("正在获取,请稍候...");
		} else {
			populateViews();
			listView.resetHeader();
			listView.startRefresh();
		}
		updateLikeCounts();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 1:
			// A null result counts as success here.
			ApiResult state = (ApiResult) msg.obj;
			if (state == null || state.isSuccess()) {
				AppUtil.showToast(this, "获取成功");
			} else {
				AppUtil.showToast(this, state.getMessage());
			}
			break;
		case 2:
			AppUtil.showToast(this, "网络失败");
			break;
		// A null result turns into modeError. A failed result shows its message and closes with a
		// result. On success the list is shown and the header redrawn, then a comment refresh
		// starts.
		case modeSuccess:
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ApiResult detail = (ApiResult) msg.obj;
			if (detail == null) {
				uiHandler.sendEmptyMessage(modeError);
			} else {
				if (!detail.isSuccess()) {
					AppUtil.showToast(this, detail.getMessage());
					finishWithResult();
				} else {
					listView.setVisibility(View.VISIBLE);
					onLoadFinished(true);
					populateViews();
					listView.resetHeader();
					listView.startRefresh();
				}
			}
			break;
		// The toast tells a network failure from a server failure. The screen then closes through
		// finishWithResult, so the caller still gets dynamic and its index.
		case modeError:
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (!AppUtil.isNetworkAvailable(this)) {
				AppUtil.showToast(this, getString(R.string.network_error_notice));
			} else {
				AppUtil.showToast(this, getString(R.string.server_error_notice));
			}
			finishWithResult();
			break;
		// Only a non-null failed result bumps pageNo and, if its message is non-empty, shows it.
		case 8:
			ApiResult loadResult = (ApiResult) msg.obj;
			if (loadResult != null && !loadResult.isSuccess()) {
				pageNo++;
			}
			if (loadResult != null && !loadResult.isSuccess() && loadResult.getMessage() != null
					&& loadResult.getMessage().length() > 0) {
				AppUtil.showToast(this, loadResult.getMessage());
			}
			break;
		// After the error toast, onLoadFinished(true) stops the refresh but keeps load-more
		// enabled for a retry.
		case 9:
			if (!AppUtil.isNetworkAvailable(this)) {
				AppUtil.showToast(this, getString(R.string.network_error_notice));
			} else {
				AppUtil.showToast(this, getString(R.string.server_error_notice));
			}
			onLoadFinished(true);
			break;
		// arg1 == 1 replaces the list (refresh); any other value appends (load more). A null list
		// only ends the loading state. Every group is then expanded so replies stay visible.
		case 17:
			ArrayList<Comments> temp2 = (ArrayList<Comments>) msg.obj;
			if (temp2 != null) {
				if (msg.arg1 == 1) {
					dataList.clear();
				}
				// The visit time is stored before onLoadFinished stamps the refresh time.
				lastVisitDate = new Date();
				saveLastVisitDate();
				dataList.addAll(temp2);
				// Example: 20 new comments keep paging on with hasMore true, while 7 comments end
				// it with hasMore false.
				if (temp2.size() >= pageSize) {
					listView.setPullLoadEnable(true);
					onLoadFinished(true);
				} else {
					onLoadFinished(false);
				}
			} else {
				onLoadFinished(true);
			}

			for (int i = 0; i < dataList.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			break;
		// A sent comment raises the local count by one and redraws the header. The footer state
		// follows the adapter's comment count.
		case 29:
			dynamic.setCommentCount(dynamic.getCommentCount() + 1);
			populateViews();
			adapter.notifyDataSetChanged();
			AppUtil.showToast(this, "发送成功");
			if (adapter.getCommentCount() <= 0) {
				onLoadFinished(true);
			} else {
				onLoadFinished(false);
			}
			DialogUtil.logCommentSent(this);
			break;
		// Re-expands every group after the list changes, then sets the footer by group count.
		case 30:
			for (int i = 0; i < dataList.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			if (adapter.getGroupCount() <= 0) {
				onLoadFinished(true);
			} else {
				onLoadFinished(false);
			}
			break;
		case 31:
			adapter.notifyDataSetChanged();
			break;
		// A non-null user id reloads the comments from the first page.
		case 32:
			if (msg.obj != null) {
				String userId = (String) msg.obj;
				onCommentResult(userId);
			}
			adapter.notifyDataSetChanged();
			break;
		// After the failure toast, message 263 redraws the like icon and count from dynamic.
		case 48:
			if (AppUtil.isNetworkAvailable(this)) {
				AppUtil.showToast(this, getResources().getString(
						R.string.operation_failed_notice));
			} else {
				AppUtil.showToast(this, getResources().getString(
						R.string.network_error_notice));
			}
			uiHandler
					.sendEmptyMessage(263);
			break;
		// Message 263 is always queued, and the server message is shown only on a failed result.
		case 64:
			uiHandler
					.sendEmptyMessage(263);
			ApiResult resultLike = (ApiResult) msg.obj;
			if (resultLike != null) {
				if (!resultLike.isSuccess()) {
					AppUtil.showToast(this, resultLike.getMessage());
				}
			}
			break;
		case 263:
			updateLikeCounts();
			break;
		case 10066329:
			toLogin();
			break;
		default:
			break;
		}
	}

	/** 子线程中处理业务逻辑 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		// Runs on the worker thread. The break inside the try skips the shared break below. Only
		// ApiException, ServiceException and JSONException become modeError; other exceptions are
		// not caught here.
		case modeSuccess:
			Message result;
			try {
				ApiResult detail = DynamicFetcher.getInstance().getDynamicDetail(dynamic);
				result = uiHandler.obtainMessage();
				result.what = modeSuccess;
				result.obj = detail;
				uiHandler.sendMessage(result);
				break;
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(modeError);
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(modeError);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(modeError);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Last id "0" asks for the first page. Each call starts a new thread, and the second
		// argument is true here, where onLoadMore passes false.
		String last_id = "0";
		LoadDataRunnable run = new LoadDataRunnable(this, true, last_id, true);
		new Thread(run).start();
	}

	/**
	 * A comment of userId changed on the server (message 32): the comments are loaded again.
	 */
	private void onCommentResult(String userId) {
		onRefresh();
	}

	/**
	 * Shows the stored last visit time in the header before the first load.
	 */
	public void initRefreshTime() {
		lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(getDateFormat());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from the album or playlist row in onClick. The returned song list
		// replaces the post's only when the returned index is non-negative and equals listIndex,
		// and the post already had a song list.
		if (requestCode == 100 && data != null) {

			DJSongList djInfo = (DJSongList) data
					.getSerializableExtra("DJSongList");
			int index = data.getIntExtra("index", -1);
			if (djInfo != null && index >= 0 && index == listIndex) {
				if (dynamic.getSongList() != null) {
					dynamic.setSongList(djInfo);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Any exception in a click shows a generic toast instead of escaping.
		try {
			// The title bar's help button has no id case below, so it is matched by identity
			// first.
			if (view == helpButton) {
				showSharePanel();
				return;
			}
			switch (view.getId()) {
			case R.id.back:
				finishWithResult();
				break;
			case R.id.avatar:
				DynamicData dynamicData = dynamic;
				if (dynamicData == null) {
					return;
				}
				if (dynamicData.getUser() != null) {
					Intent intent = new Intent();
					intent.setClass(this, VisitorActivity.class);
					intent.putExtra("com.dalvotix.client.userId", dynamicData.getUser().getId());
					Bundle extras = new Bundle();
					extras.putSerializable("com.dalvotix.client.userInfo", dynamicData.getUser());
					intent.putExtras(extras);
					this.startActivity(intent);
				}
				break;
			case R.id.song_photo_image:
				// The tag holds the unresized URL stored by showPhotoInfo.
				String url = (String) view.getTag();
				if (url != null) {
					Intent intent = new Intent();
					intent.setClass(this, ImagePagerActivity.class);

					ArrayList<String> array = new ArrayList<String>();
					array.add(url);
					intent.putExtra("image_urls", array);

					intent.putExtra("image_index", 1);
					startActivity(intent);
				}
				break;
			case R.id.rl_album_inerest:
				DynamicData dynamicData2 = dynamic;
				if (dynamicData2 == null) {
					return;
				}

				// Either list type opens the same detail screen with request 100. Only the album
				// launch also sends index, isSelf and the album type extra.
				if (dynamicData2.getSongList() != null) {
					Intent i = new Intent(this,
							DjListDetailActivity2.class);
					DJSongList item = dynamicData2.getSongList();
					Bundle b = new Bundle();
					b.putSerializable("djsonglist_bundle_data", item);
					i.putExtras(b);
					startActivityForResult(i, 100);
				}
				if (dynamicData2.getAlbum() != null) {
					Intent i = new Intent(this,
							DjListDetailActivity2.class);
					DJSongList item = dynamicData2.getAlbum();
					Bundle b = new Bundle();
					b.putSerializable("djsonglist_bundle_data", item);
					i.putExtras(b);
					i.putExtra("index", listIndex);
					i.putExtra("isSelf", false);
					i.putExtra("djsonglist_bundle_type",
							"djsonglist_bundle_type_album");
					startActivityForResult(i, 100);
				}
				break;

			case R.id.list_item_layout:
				DynamicData dynamicData3;
				Song song;
				Intent intent;
				if (((dynamicData3 = dynamic) == null)
						|| (dynamicData3.getSong() == null))
					return;
				song = dynamicData3.getSong();
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Song", song);
				intent.putExtras(bundle);
				// The song detail screen is named by class-name string rather than by class.
				intent.setClassName(FindDynamicDetailsActivity.this,
						"com.dalvotix.client.play.MusicdetailActivity");
				startActivity(intent);
				break;
			case R.id.play_button:
				if ((dynamic == null)
						|| (dynamic.getSong() == null))
					return;
				Song onlineSong = PlaybackServiceUtil.getPlayerSong();
				// 正在播放的歌曲，用户点击播放按钮则暂停和播放按钮的切换
				if ((onlineSong != null)
						&& (onlineSong.getId() == dynamic
								.getSong().getId())) {
					if (PlaybackServiceUtil.isPlaying()) {
						PlaybackServiceUtil.pause();
					} else {
						PlaybackServiceUtil.play();
					}
				} else {
					if (dynamicType != null) {
						if (!dynamicType.equals("com.dalvotix.client.dynamic.gc2")
								&& dynamicType.equals("com.dalvotix.client.dynamic.gc0")) {
						}
						if (dynamicType.equals("com.dalvotix.client.dynamic3")) {
						}
						if (dynamicType.equals("com.dalvotix.client.dynamic.user3")) {
						}
						DialogUtil.logPlay(this);
						if (Logger.isDebug()) {
							EventStatistics.getInstance().onEvent("", 1);
						}
					}
					PlaybackServiceUtil.playMusic(dynamic.getSong());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.showToast(this, "程序异常,请稍候再试");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the cached description spans.
		textCache.clear();
	}

	/**
	 * A deleted comment lowers the count, floored at 0: 1 gives 0, and 0 also gives 0 because 0 -
	 * 1 <= 0. Both counts are then redrawn.
	 */
	public void onEventMainThread(Comments object) {
		if (dynamic != null) {
			if (dynamic.getCommentCount() - 1 <= 0) {
				dynamic.setCommentCount(0);
			} else {
				dynamic.setCommentCount(dynamic.getCommentCount() - 1);
			}
			if (dynamic.getCommentCount() <= 0) {
			}
			updateCounts();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always closes through finishWithResult so the caller gets the updated post.
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter check covers an early finish in onViewsReady, where no adapter was created.
		updatePlayState();
		showDescription();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// The id of the last loaded comment is the paging cursor, or "0" when none are loaded.
		String last_id = getLastItemId();
		LoadDataRunnable run = new LoadDataRunnable(this, false, last_id, true);
		new Thread(run).start();
	}

	public String getLastItemId() {
		return dataList.size() > 0 ? dataList.get(dataList.size() - 1).getId()
				: "0";
	}

	// 同步UI
	public void populateViews() {
		// Resets the header to defaults (action text shown, line_light background, photo and
		// progress hidden, counts and tags refreshed), then draws the content for the post's type.
		songPhotoImage.setAdjustViewBounds(true);
		actionText.setVisibility(View.VISIBLE);
		containerLayout.setBackgroundColor(getResources().getColor(
				R.color.line_light));
		songPhotoImage.setVisibility(View.GONE);
		updateCounts();
		progressBar.setVisibility(View.GONE);
		albumLayout.setTag(dynamic);
		songLayout.setTag(dynamic);
		avatarView.setTag(dynamic);

		if (dynamic == null) {
			AppUtil.showToast(this, "参数传递失败");
			finish();
			return;
		}

		String describe = dynamic.getContent();
		if (describe != null && describe.length() > 0) {
			descView.setVisibility(View.VISIBLE);

			String content = AppUtil.filterText(AppUtil.decodeText(describe));
			descView.setVisibility(View.VISIBLE);
			if (textCache.containsKey(content)) {
				CharSequence temp = textCache.get(content);
				descView.setPlainContent(temp, dynamic);
			} else {
				CharSequence temp = AppUtil.buildEmotionText(this, content,
						(int) descView.getDescTextSize());
				descView.setPlainContent(temp, dynamic);
				textCache.put(content, temp);
			}
		} else {
			descView.setVisibility(View.GONE);
		}

		songPhotoImage.setAdjustViewBounds(true);
		avatarView.setImageURI(dynamic.getUser()
				.getPhoto(), this);

		// A create time of "1" is left unformatted, so the time text is not set.
		if (!dynamic.getCreateTime().equals("1")) {
			timeText.setText(DateUtil.twoDateDistance(this, AppUtil.toTimeMillis(dynamic.getCreateTime()),
					System.currentTimeMillis()));
		}
		nameText.setText(dynamic.getUser().getName());

		// Type 1 picks album (content 5), playlist (8 or 15) or song (else, itemType 1). Types 2-3
		// show a photo for content 4. Types 4-6 show a photo for content 3 or 8, otherwise
		// "发表了动态". Any other type hides the action text and both rows.
		int type = dynamic.getContentType();
		switch (dynamic.getType()) {
		case 1:
			Logger.debug("infox", "默认歌单");
			albumLayout.setVisibility(View.GONE);
			songLayout.setVisibility(View.VISIBLE);
			switch (type) {
			case 5:
				showAlbumInfo(dynamic);
				break;
			case 8:
			case 15:
				showPlaylistInfo(dynamic);
				break;
			default:
				itemType = 1;
				showSongInfo(dynamic);
				break;
			}
			break;
		case 2:
		case 3:
			switch (type) {
			case 4:
				showPhotoInfo(dynamic);
				break;
			default:

				break;
			}
			break;
		case 4:
		case 5:
		case 6:
			switch (type) {
			case 3:
				showPhotoInfo(dynamic);
				break;
			case 8:
				showPhotoInfo(dynamic);
				break;
			default:
				actionText.setText("发表了动态");
				Logger.debug("infox", "动态歌单");
				albumLayout.setVisibility(View.GONE);
				songLayout.setVisibility(View.GONE);
				break;
			}
			break;
		default:
			Logger.debug("infox", "默认1");
			actionText.setVisibility(View.GONE);
			albumLayout.setVisibility(View.GONE);
			songLayout.setVisibility(View.GONE);
			break;
		}
		// The like state is checked last, after the content is drawn.
		refreshLikeState(dynamic);
	}

	/**
	 * Returns the current post and its list index with RESULT_OK, then closes, so the opening list
	 * can update that row.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dynamicData", dynamic);
		intent.putExtras(bundle);
		intent.putExtra("index", listIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

}
