/*
 * Shows the detail screen for an album or a song list handed in through the launching intent. The
 * screen is a header with the cover, creator, description and tags, placed above the list of
 * songs. UI actions and lifecycle calls send numbered messages to workerHandler, which calls the
 * remote services and posts the outcomes back through uiHandler as other numbered messages, and
 * handleUiMessage applies those to the views. Fields such as djSongList, isCollected, isFollowed
 * and songList are written by one handler and read by the other. onCreate has to parse the intent
 * first and build the list and header views before initViews and bindListeners, because both read
 * the view fields. Cover editing chains the camera or gallery request into a crop request, then
 * uploads the cropped file.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.utils.FileUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.imagecrop.CropImage;
import com.zaltatro.framework.imagecrop.ImageUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.error.ApiException;
import com.dalvotix.client.loadimage.CachePaths;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.model.LocalUserData;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.FollowManager;
import com.dalvotix.client.response.ApiResult;
import com.dalvotix.client.util.DensityUtil;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;
import analytics.channel.stats.event.StatisticsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 专辑 和 歌单 详情页面
 * 
 */
public class DjListDetailActivity extends SingBaseWorkerFragmentActivity
{

	/**
	 * Inflated in createHeaderView and added to the list as a non-selectable header; every header
	 * widget field below is looked up inside it.
	 */
	private View headerView;
	ImageView coverImage;
	private TextView subtitleText;
	private ImageView creatorAvatar;
	private TextView creatorName;

	TextView descText;

	private ImageView playIcon;
	private ImageView playButton;
	private ImageView collectButton;
	private RelativeLayout ownerLayout;
	private LinearLayout countLayout;
	private FlowLayout tagFlowLayout;
	private TextView songCountText;
	boolean isLoadingData;
	private DjSongAdapter songAdapter;
	private ImageView coverPickButton;
	/**
	 * Position passed in through the "index" extra, or -1 when absent; it is handed back unchanged
	 * on the back key so the caller can match the returned list to its entry.
	 */
	int listIndex;

	/**
	 * The camera writes its full-size photo here because takePhoto passes this path as
	 * EXTRA_OUTPUT; request 12 then reads the photo from this file.
	 */
	private static final String captureImagePath =CachePaths.imageDir+ ".djsonglist_image_tmp.jpg";
	/**
	 * The cropped cover is saved here, and message 65537 uploads this file with the edited list.
	 */
	public static final String cropImagePath = CachePaths.imageDir+".onsonglist_temp_image.png";
	private TextView editDescText;
	private RelativeLayout editLayout;
	/**
	 * Written by the worker in messages 65540 and 65539, then read by the UI messages 131093 and
	 * 131076 to pick the heart icon.
	 */
	private boolean isCollected;
	/**
	 * Backing list given to the adapter in message 131075; request 14 also removes entries from it
	 * in place.
	 */
	ArrayList songList;
	private int screenWidth;
	private boolean isAlbum;

	String fromPage;
	XXListView listView;
	/**
	 * Starts as the intent extra and is replaced whole by a successful detail reload (65543); it
	 * is returned to the caller when the back key is pressed.
	 */
	DJSongList djSongList;
	private boolean isFollowed;
	/**
	 * Taken from the "isSelf" extra; it picks the owner or viewer header layout and the empty-list
	 * hint, and only the owner's list is written to DjSongListCache.
	 */
	boolean isSelfList;

	private void initListView()
	{
		initToolbar();
		listView = (XXListView) findViewById(R.id.dj_songlist_detail_listview);
	}

	/**
	 * Returns false and finishes the activity when no list was passed, and onCreate then skips all
	 * setup. isAlbum is true only when the type extra equals the album marker exactly; a missing
	 * type means a song list. The extra has to be a DJSongList, since it is cast without a check.
	 */
	private boolean parseIntentData()
	{
		Intent intent = getIntent();
		Serializable serializableExtra = intent.getSerializableExtra("djsonglist_bundle_data");
		listIndex = intent.getIntExtra("index", -1);
		isSelfList = intent.getBooleanExtra("isSelf", false);
		fromPage = intent.getStringExtra("fromWhere");
		String stringExtra = intent.getStringExtra("djsonglist_bundle_type");
		if (stringExtra != null)
		{
			isAlbum = stringExtra.equals("djsonglist_bundle_type_album");
		}
		else
		{
			isAlbum = false;
		}
		if (serializableExtra == null)
		{
			showToast("数据出错");
			DjListDetailActivity.this.finish();
			return false;
		}
		else
		{
			djSongList = (DJSongList) serializableExtra;
			Logger.debug("DjListDetailActivity", "mDJSongList.id=" + djSongList.getId());
			return true;
		}
	}

	/**
	 * Square crop settings: aspect 1:1 and a 400x400 output. Callers set the source Uri as the
	 * intent data and start it with request code 13, so the result lands in the crop branch of
	 * onActivityResult.
	 */
	private static Intent buildCropIntent(Activity activity)
	{
		Intent intent = new Intent(activity, CropImage.class);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	private void dismissProgress()
	{
		// progressDialog may be null, and it is cancelled only while it is showing.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}

	/**
	 * Used for load failures: it stops the footer's loading state and shows the message both as
	 * the footer text and as its empty hint.
	 */
	private void showEmptyHint(String hint)
	{
		listView.stopLoadMore();
		listView.setFooterEmpty(false);
		TextView textView = (TextView) listView.getXListViewFooter().findViewById(R.id.xlistview_footer_hint_textview);
		textView.setText(hint);
		listView.getXListViewFooter().setHintEmpty(hint);
	}

	/**
	 * Runs after songs arrive, so songList already holds the new page. An empty list gets a hint
	 * worded for the owner or for a viewer, chosen by isSelfList; a non-empty list returns the
	 * footer to setFooterEmpty(true), the state initViews set.
	 */
	private void updateEmptyFooter()
	{
		listView.stopLoadMore();
		if (songList.size() < 1)
		{
			listView.setFooterEmpty(false);
			TextView textView = (TextView) listView.getXListViewFooter().findViewById(R.id.xlistview_footer_hint_textview);
			String hint;
			if (isSelfList)
			{
				hint = "你有点懒,还没添加歌曲哦";
			}
			else
			{
				hint = "他有点懒,还没添加歌曲哦";
			}
			textView.setText(hint);
			listView.getXListViewFooter().setHintEmpty(hint);
		}
		else
		{
			listView.setFooterEmpty(true);
		}
	}

	/**
	 * Puts the footer into its loading state, then asks the worker for the first page (65538). The
	 * answer comes back as 131075 on success, or as 131094 or 131095 on failure.
	 */
	private void loadSongsOnStart()
	{
		listView.setFooterEmpty(false);
		listView.showFooter();
		listView.startLoadMore();
		workerHandler.sendEmptyMessage(65538);
	}

	/**
	 * The detail reload (65543) is queued only when the network is up; otherwise a toast is shown
	 * and the header keeps the data from the intent.
	 */
	private void checkNetworkAndLoad()
	{
		boolean isNetworkAvailable = ToastUtil.isNetworkAvailable(this);
		if (!isNetworkAvailable)
		{
			showToast(getString(R.string.singsx_errcode_network_unavaible));
		}
		else
		{
			workerHandler.sendEmptyMessage(65543);
		}
	}

	/**
	 * Called after a cropped cover is saved. The dialog is shown only if it is not already up;
	 * 65537 then uploads, and the reply (131073 or 131074) cancels the dialog.
	 */
	private void reloadAfterEdit()
	{
		if (progressDialog != null && !progressDialog.isShowing())
		{
			progressDialog.showMessage("正在修改,请稍候...");
		}
		workerHandler.sendEmptyMessage(65537);
	}

	/**
	 * The worker acts on 65540 only when logged in; otherwise the collect icon keeps its layout
	 * default.
	 */
	private void checkCollectState()
	{
		workerHandler.sendEmptyMessage(65540);
	}

	/**
	 * Each listener is given this activity. This must run after createHeaderView and initViews,
	 * because it calls methods on the header views and on songAdapter, which are null before those
	 * run.
	 */
	private void bindListeners()
	{

		backButton.setOnClickListener(new DetailBackClickListener(this));

		playButton.setOnClickListener(new DetailPlayClickListener(this));

		coverImage.setOnClickListener(new DetailCoverClickListener(this));

		collectButton.setOnClickListener(new DetailCollectClickListener(this));

		ownerLayout.setOnClickListener(new DetailOwnerClickListener(this));

		countLayout.setOnClickListener(new DetailInfoClickListener(this));

		editDescText.setOnClickListener(new DetailEditDescClickListener(this));

		editLayout.setOnClickListener(new DetailEditClickListener(this));

		listView.setOnItemClickListener(new DetailSongItemClickListener(this));

		coverPickButton.setOnClickListener(new DetailPickImageClickListener(this));

		creatorAvatar.setOnClickListener(new DetailAvatarClickListener(this));

		songAdapter.setOnActionListener(new DetailSongActionListener(this));

		tagFlowLayout.setOnClickListener(new DetailTagsClickListener(this));
	}

	/**
	 * The title set here is overwritten by updateHeaderInfo whenever the list has a non-empty
	 * title. The adapter created here replaces the placeholder set in createHeaderView, and it
	 * starts with no data until message 131075 supplies songs.
	 */
	protected void initViews()
	{
		backButton.setVisibility(View.VISIBLE);

		if (isAlbum)
		{
			titleView.setText("专辑");
		}else{
			titleView.setText("歌单");
		}

		isCollected = false;
		isFollowed = false;// 是否关注过
		isLoadingData = false;

		updateHeaderInfo();
		songList = new ArrayList();
		songAdapter = new DjSongAdapter(this, null, uiHandler, isAlbum, fromPage);
		listView.setAdapter(songAdapter);
		listView.setPullRefreshEnable(false);
		listView.setFooterAutoLoad(false);
		listView.setRefreshTime("");
		listView.setFooterEmpty(true);
		listView.getXListViewFooter().setHintEmpty(getString(R.string.cy_xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.cy_xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.cy_xlistview_footer_hint_ready));
		listView.setPullLoadEnable(false);

		// Albums have no play or collect controls, so both are removed from the layout.
		if (isAlbum)
		{
			playButton.setVisibility(View.GONE);
			collectButton.setVisibility(View.GONE);
		}
		
		coverImage.setImageResource(R.drawable.default_loading_album);
		LinearLayout.LayoutParams tagsLayoutParams = (LinearLayout.LayoutParams) tagFlowLayout.getLayoutParams();
		// With no tags the flow layout is collapsed to height 0; otherwise it wraps its content
		// and gets the tag views. updateHeaderInfo repeats this check when a creator is present.
		if (djSongList.getTags() == null || djSongList.getTags().size() == 0)
		{
			tagsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tagsLayoutParams.height = ToastUtil.dip2px(this, 0);
			tagFlowLayout.setLayoutParams(tagsLayoutParams);
		}
		else
		{
			tagsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tagsLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			tagFlowLayout.setLayoutParams(tagsLayoutParams);
			addTagViews();
		}
	}

	/**
	 * Clears the flow layout first, so repeated calls from initViews and updateHeaderInfo do not
	 * stack duplicates. At most 5 tags are shown: 7 tags give 5 views, 3 tags give 3. Each tag
	 * must be a String, since it is cast. The margins are raw pixels: 10 on top, 0 below (v - v)
	 * and 5 on each side.
	 */
	private void addTagViews()
	{
		tagFlowLayout.removeAllViews();
		ArrayList tagsList = djSongList.getTags();
		int curTagCount = Math.min(tagsList.size(), 5);
		for (int i = 0; i < curTagCount; i++)
		{
			String tagContent = (String) tagsList.get(i);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
			int v = 10;
			int padding = 5;
			params.topMargin = v;
			params.bottomMargin = v - v;
			params.leftMargin = padding;
			params.rightMargin = padding;
			TextView textView = new TextView(this);
			textView.setText(tagContent);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			textView.setTextColor(this.getResources().getColor(R.color.cy_gray));
			textView.setBackgroundResource(R.drawable.bg_weibo_toclite_selector);
			textView.setLayoutParams(params);
			tagFlowLayout.addView(textView);
		}
	}

	// 处理头部内容显示
	private void updateHeaderInfo()
	{
		// Fills the header from djSongList. It runs from initViews and again after each successful
		// detail reload (131092), so it has to tolerate running twice. The cover is loaded into a
		// throwaway ImageView, and DetailCoverLoadListener receives the result.
		Logger.info("infox", "setSongLsitDetial");
		ImageLoader.getInstance().loadImage(djSongList.getCoverUrl(), new ImageView(this), 2, false, new DetailCoverLoadListener(this));
		if (djSongList.getTitle() != null && djSongList.getTitle().length() > 0)
		{
			titleView.setText(djSongList.getTitle());
		}
		// The description must be non-null, because equals("") is called on it below.
		descText.setText("描述: " + djSongList.getDescription());

		// 显示部分
		int tempTopMargin = 0;
		tempTopMargin = DensityUtil.dipToPx(this, 8);
		// Owner layout. Example: an empty description with no tags shows the add-description
		// prompt with an 8dp top margin; an empty description with tags collapses the description
		// to height 0, so only the tags remain; a non-empty description wraps with the 8dp margin.
		if (isSelfList) // 我是创作者
		{
			LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descText.getLayoutParams();
			if (djSongList.getDescription().equals(""))
			{
				if (djSongList.getTags() == null || djSongList.getTags().size() == 0)
				{
					descParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					descParams.topMargin = tempTopMargin;
					descText.setText("点击添加描述");
				}
				else
				{
					descParams.topMargin = 0;
					descParams.height = 0;
				}
			}
			else
			{
				descParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				descParams.topMargin = tempTopMargin;
			}
			descText.setLayoutParams(descParams);

			creatorName.setVisibility(View.VISIBLE);
			editDescText.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
		}
		else
		// 我是欣赏者
		{
			// Viewer layout: the same four-way choice with a viewer-worded placeholder, and the
			// owner's edit controls are hidden.
			LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descText.getLayoutParams();
			if (djSongList.getDescription().equals(""))
			{
				if (djSongList.getTags() == null || djSongList.getTags().size() == 0)
				{
					descParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					descParams.topMargin = tempTopMargin;
					descText.setText("他有点懒，还没添加描述。");
				}
				else
				{
					descParams.height = 0;
					descParams.topMargin = 0;
				}
			}
			else
			{
				descParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				descParams.topMargin = tempTopMargin;
			}
			descText.setLayoutParams(descParams);

			playIcon.setImageResource(R.drawable.icon_play_commom_selector);
			creatorName.setVisibility(View.INVISIBLE);
			creatorName.setVisibility(View.VISIBLE);
			editDescText.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
		}
		// Avatar, name, song count and tags are refreshed only when the list has a creator. The
		// count shown here comes from djSongList and is later overwritten with the number of songs
		// actually fetched.
		if (djSongList.getCreator() != null)
		{
			Logger.info("infox", "专辑&歌单 创作人头像：" + djSongList.getCreator().getPhoto());
			// 创建人头像
			ImageLoader.getInstance().displayImage(ToastUtil.buildImageUrl(djSongList.getCreator().getPhoto(), this), creatorAvatar, 0, true);
			creatorName.setText(djSongList.getCreator().getName());
			songCountText.setText("全部歌曲(共" + djSongList.getSongCount() + "首)");

			LinearLayout.LayoutParams tagsLayoutParams = (LinearLayout.LayoutParams) tagFlowLayout.getLayoutParams();
			if (djSongList.getTags() == null || djSongList.getTags().size() == 0)
			{
				tagsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				tagsLayoutParams.height = ToastUtil.dip2px(this, 0);
				tagFlowLayout.setLayoutParams(tagsLayoutParams);
			}
			else
			{
				tagsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				tagsLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				tagFlowLayout.setLayoutParams(tagsLayoutParams);
				addTagViews();
			}
		}
	}

	/**
	 * Inflated without a parent and added as a non-selectable header. The FindSongListAdapter set
	 * here only fills the slot until initViews installs songAdapter. The default avatar is rounded
	 * before any photo loads, so the creator slot is never blank.
	 */
	private void createHeaderView()
	{
		headerView = LayoutInflater.from(this).inflate(R.layout.dj_binded_song_list_detail_header, null);
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(new com.dalvotix.client.find.FindSongListAdapter(this, null, uiHandler, null));
		playButton = (ImageView) headerView.findViewById(R.id.dj_song_list_detail_play_btn);
		coverImage = (ImageView) headerView.findViewById(R.id.dj_song_list_detail_coverImage);
		subtitleText = (TextView) headerView.findViewById(R.id.dj_song_list_detail_subtitle_text);
		descText = (TextView) headerView.findViewById(R.id.dj_song_list_detail_desc_text2);
		creatorAvatar = (ImageView) headerView.findViewById(R.id.dj_song_list_detail_owner_avatar);
		playIcon = (ImageView) headerView.findViewById(R.id.dj_song_list_detail_play_icon);
		creatorName = (TextView) headerView.findViewById(R.id.dj_song_list_detail_owner_name);
		songCountText = (TextView) headerView.findViewById(R.id.dj_song_list_detail_song_count);

		editDescText = (TextView) headerView.findViewById(R.id.dj_song_list_detail_edit_desc_btn);
		editLayout = (RelativeLayout) headerView.findViewById(R.id.dj_song_list_detail_edit_btn_layout);

		collectButton = (ImageView) headerView.findViewById(R.id.wj_song_list_detail_collect_btn);

		coverPickButton = (ImageView) headerView.findViewById(R.id.wj_djsonglist_detail_creator_pick_image_btn);

		ownerLayout = (RelativeLayout) headerView.findViewById(R.id.song_list_detail_owner_layout);

		countLayout = (LinearLayout) headerView.findViewById(R.id.dj_song_list_detail_info_layout);
		tagFlowLayout = (FlowLayout) headerView.findViewById(R.id.dj_song_list_detail_tags_layout);
		// Header部分默认头像
		Bitmap creatorIcon = com.dalvotix.client.util.BitmapCache.getInstance().getBitmap(getResources(), R.drawable.default_user_icon);
		creatorIcon = ImageUtil.toRoundBitmap(creatorIcon, 100);
		creatorAvatar.setImageBitmap(creatorIcon);
	}

	/**
	 * Every playback callback in this group removes any pending 131080 before posting a new one,
	 * so a burst of state changes results in a single adapter refresh.
	 */
	@Override
	public void OnPlayStateEnd()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStateError()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStateInit()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStatePaused()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStatePrepared()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStateStart()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	@Override
	public void OnPlayStateStoped()
	{
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}

	/**
	 * Request 11; on success the picked image's Uri is forwarded to the crop screen.
	 */
	public void pickImageFromGallery()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, 11);
	}

	@Override
	protected void handleUiMessage(Message msg)
	{
		String json;
		View parent;
		switch (msg.what)
		{
			case 131080: // 刷新播放状态
				if (songAdapter != null)
				{
					songAdapter.notifyDataSetChanged();
				}
				break;
			// 131078 and 131088 carry the server's error text for failed unfollow and follow
			// calls.
			case 131078:
			case 131088:
				showToast((String) msg.obj);
				break;
			case 131089:
				showToast((String) msg.obj);
				break;
			case 131090:
				dismissProgress();
				showToast(getString(2131296461));
				break;
			case 131091:
				dismissProgress();
				showToast(getString(2131296462));
				break;
			case 131092: // 详情加载成功
				dismissProgress();
				updateHeaderInfo();
				break;
			case 131093: // 收藏状态查询成功
				// isCollected was set by the worker before it posted this message.
				if (isCollected)
				{
					collectButton.setImageResource(R.drawable.heart_collected_selector);
				}
				else
				{
					collectButton.setImageResource(R.drawable.heart_disable_selector);
				}
				break;
			case 131076: // 收藏操作完成
				// Posted after every collect attempt, including failed ones. A failure leaves
				// isCollected at its old value, so the icon goes back to matching it, and the
				// "collected" toast appears only when the resulting state is collected.
				if (isCollected)
				{
					ToastUtil.show((Context) this, (CharSequence) "已收藏");
					collectButton.setImageResource(R.drawable.heart_collected_selector);
				}
				else
				{
					collectButton.setImageResource(R.drawable.heart_disable_selector);
				}
				break;
			case 131073: // 修改结果
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				// The reply is expected to be JSON with a boolean "success". True triggers a
				// detail reload so the header shows the new cover; false shows the server's
				// "message". Bad JSON or a missing key lands in the catch below.
				json = (String) msg.obj;
				try
				{
					JSONObject jsonData = new JSONObject(json);
					boolean result = jsonData.getBoolean("success");
					if (result)
					{
						workerHandler.sendEmptyMessage(65543);
					}
					else
					{
						String reason = jsonData.getString("message");
						showToast(reason);
					}
				}
				catch (JSONException e)
				{
					showToast(getString(2131296461));
					e.printStackTrace();
				}
				break;

			case 131075: // 歌曲列表加载成功
				// The song count is overwritten with the number of songs actually fetched. Only
				// the owner's list is stored locally through DjSongListCache.
				songList.clear();
				songList.addAll((ArrayList) msg.obj);
				songAdapter.setData(songList);
				songAdapter.notifyDataSetChanged();
				djSongList.setSongCount(songList.size());
				songCountText.setText("全部歌曲(共" + djSongList.getSongCount() + "首)");
				if (isSelfList)
				{
					// 保存数据到本地
					DjSongListCache.saveSongList(this, djSongList);
				}
				// Runs last so the footer sees the new songList size.
				updateEmptyFooter();
				break;

			// 131094 comes from a BaseException in the song load, and 131095 from an ApiException
			// or a JSONException.
			case 131094:
				showEmptyHint(getString(2131296462));
				break;

			case 131095:
				showEmptyHint(getString(2131296461));
				break;
			case 131074: // 修改失败
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				showToast((String) msg.obj);
				break;
			// 6 starts camera capture and 5 the gallery picker; both continue in the crop flow in
			// onActivityResult.
			case 6:
				takePhoto();
				break;
			case 5:
				pickImageFromGallery();
				break;

			// Outcomes of sharing, shown as toasts.
			case 327683:
				showToast("微信客户端版本过低或未安装");
				break;
			case 327682:
				showToast("分享成功");
				break;
			case 327684:
				showToast("取消分享");
				break;

			case 131079:
				parent = (View) msg.obj;
				break;

			default:
				break;
		}
	}

	/**
	 * Needs mounted external storage. The old temp file is deleted first, so the isFile check for
	 * request 12 only succeeds once the camera has written a new photo there.
	 */
	public void takePhoto()
	{
		String sdcardState = Environment.getExternalStorageState();// 得到SD卡状态
		if (!sdcardState.equals(Environment.MEDIA_MOUNTED))
		{
			showToastById(R.string.singsx_errcode_sdcard_unavailble);
		}
		else
		{
			FileUtil.createDirectory(CachePaths.imageDir);
			FileUtil.deleteFile(captureImagePath);
			Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
			Logger.debug("DjListDetailActivity", captureImagePath);
			startActivityForResult(capture, 12);
		}
	}

	/**
	 * User data and a new FollowManager are loaded for every message, even for cases that use
	 * neither. Results reach the views only through uiHandler messages; the fields written here
	 * (isCollected, isFollowed, djSongList) are read later by handleUiMessage.
	 */
	@Override
	protected void handleWorkerMessage(Message msg)
	{
		LocalUserData userData = ToastUtil.loadUserData(this, "signsx.data");
		FollowManager followManager = new FollowManager();
		String errorMessage;
		switch (msg.what)
		{
			case 65538: // 加载歌曲列表
				// Only page 1 with a page size of 20 is requested, so at most one page of songs is
				// shown.
				ArrayList fetchedSongs = new ArrayList();
				try
				{
					if (isAlbum)
					{
						AlbumSongApi.getInstance().loadSongs(djSongList.getId(), 1, 20, fetchedSongs);
						// Album songs get the album's creator as their user, so the song rows can
						// show an owner.
						if (djSongList.getCreator() != null)
						{
							for (int i = 0; i < fetchedSongs.size(); i++)
							{
								((Song) fetchedSongs.get(i)).setUser(djSongList.getCreator());
							}
						}
					}
					else
					{
						DjSongListApi.getInstance().loadSongs(djSongList.getId(), 1, 20, fetchedSongs);
					}
					Message songsMessage = uiHandler.obtainMessage(131075, fetchedSongs);
					uiHandler.sendMessage(songsMessage);
				}
				catch (ApiException e)
				{
					uiHandler.sendEmptyMessage(131095);
					e.printStackTrace();
				}
				catch (BaseException e)
				{
					uiHandler.sendEmptyMessage(131094);
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					uiHandler.sendEmptyMessage(131095);
					e.printStackTrace();
				}
				break;

			case 65540: // 查询是否已收藏
				// Nothing is posted when logged out or when a service call throws, so the icon
				// stays as it was.
				if (MyApplication.getInstance().isLogin)
				{
					try
					{
						isCollected = DjSongListService.getInstance().isCollected(djSongList.getId(), userData.getUserId());
						uiHandler.sendEmptyMessage(131093);
					}
					catch (ApiException e)
					{
						e.printStackTrace();
					}
					catch (BaseException e)
					{
						e.printStackTrace();
					}
				}
				break;

			case 65539: // 收藏或取消收藏
				// Toggles the state: the value returned by the service becomes the new
				// isCollected. The analytics event is counted only when collecting, and the
				// statistics event only in debug builds.
				if (isCollected)
				{
					try
					{
						isCollected = DjSongListService.getInstance().cancelCollect(djSongList.getId(), userData.getUserId());
					}
					catch (ApiException e)
					{
						uiHandler.sendEmptyMessage(131090);
						e.printStackTrace();
					}
					catch (BaseException e)
					{
						uiHandler.sendEmptyMessage(131091);
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						isCollected = DjSongListService.getInstance().collect(djSongList.getId(), userData.getUserId());
						MobclickAgent.onEvent(this, "collectedSonglist");
						//友盟统计-收藏(歌单)
						if(Logger.isDebug()){
							StatisticsManager.getInstance().onEvent("点击次数-收藏(歌单)",1);}
					}
					catch (ApiException e)
					{
						uiHandler.sendEmptyMessage(131090);
						e.printStackTrace();
					}
					catch (BaseException e)
					{
						uiHandler.sendEmptyMessage(131091);
						e.printStackTrace();
					}
				}
				uiHandler.sendEmptyMessage(131076);
				break;

			case 65541: // 查询关注状态
				if (MyApplication.getInstance().isLogin)
				{
					try
					{
						// A count above 0 means the current user follows the creator. Both follow
						// cases require the list to have a creator, since its id is read.
						int count = followManager.getFollowState(djSongList.getCreator().getId(), userData.getUserId());
						isFollowed = count > 0 ? true : false;
						uiHandler.sendEmptyMessage(131081);
					}
					catch (ApiException e)
					{
						e.printStackTrace();
					}

				}
				break;

			case 65542: // 关注或取消关注
				// The action string sent is "deletefollow" when already followed and "follow"
				// otherwise. On success isFollowed flips; on failure the server's message goes to
				// 131078 or 131088.
				if (isFollowed)
				{
					try
					{
						ApiResult result = followManager.updateFollow(userData.getUserId(), djSongList.getCreator().getId(), "deletefollow");
						boolean bResult = result.isSuccess();
						if (bResult)
						{
							// bResult is true on this branch, so this sets isFollowed to false.
							isFollowed = bResult ? false : true; // 取反
							uiHandler.sendEmptyMessage(131081);
						}
						else
						{
							errorMessage = result.getMessage();
							Message message = uiHandler.obtainMessage();
							message.what = 131078;
							message.obj = errorMessage;
							uiHandler.sendMessage(message);
						}
					}
					catch (BaseException e1)
					{
						e1.printStackTrace();
						uiHandler.sendEmptyMessage(131091);
					}
					catch (ApiException e2)
					{
						e2.printStackTrace();
						uiHandler.sendEmptyMessage(131090);
					}
				}
				else
				{
					try
					{
						ApiResult result = followManager.updateFollow(userData.getUserId(), djSongList.getCreator().getId(), "follow");
						boolean bResult = result.isSuccess();
						if (bResult)
						{
							isFollowed = bResult;
							uiHandler.sendEmptyMessage(131081);
						}
						else
						{
							errorMessage = result.getMessage();
							Message message = uiHandler.obtainMessage();
							message.what = 131088;
							message.obj = errorMessage;
							uiHandler.sendMessage(message);
						}
					}
					catch (BaseException e1)
					{
						e1.printStackTrace();
						uiHandler.sendEmptyMessage(131091);
					}
					catch (ApiException e2)
					{
						e2.printStackTrace();
						uiHandler.sendEmptyMessage(131090);
					}
				}
				break;

			case 65543: // 加载歌单或专辑详情
				try
				{
					DJSongList resultDiSongList;
					if (isAlbum)
					{
						resultDiSongList = AlbumService.getInstance().getAlbum(djSongList.getId());
					}
					else
					{
						resultDiSongList = DjSongListService.getInstance().getSongList(djSongList.getId());
					}
					// djSongList is replaced only by a non-null result; a null result is reported
					// the same way as an ApiException (131090).
					if (resultDiSongList != null)
					{
						djSongList = resultDiSongList;
						uiHandler.sendEmptyMessage(131092);
					}
					else
					{
						uiHandler.sendEmptyMessage(131090);
					}
				}
				catch (ApiException e)
				{
					uiHandler.sendEmptyMessage(131090);
					e.printStackTrace();
				}
				catch (BaseException e)
				{
					uiHandler.sendEmptyMessage(131091);
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					uiHandler.sendEmptyMessage(131090);
					e.printStackTrace();
				}
				break;

			// Reports one more play of this list; errors are only logged.
			case 65544:
				try
				{
					DjSongListService.getInstance().increasePlayCount(djSongList.getId());
				}
				catch (ApiException e)
				{
					e.printStackTrace();
				}
				catch (BaseException e)
				{
					e.printStackTrace();
				}
				break;

			case 65537: // 提交修改（封面）
				try
				{
					// Sends the edited list with the cropped cover file and passes the server's
					// raw reply to 131073.
					String result = DjSongListApi.getInstance().editSongList(userData.getUserId(), djSongList, new File(cropImagePath));
					Message uiMessage = uiHandler.obtainMessage();
					uiMessage.what = 131073;
					uiMessage.obj = result;
					uiHandler.sendMessage(uiMessage);

				}
				catch (UnsupportedEncodingException e)
				{
					Message uiMessage = uiHandler.obtainMessage();
					uiMessage.what = 131074;
					uiMessage.obj = getString(2131296462);
					uiHandler.sendMessage(uiMessage);
					e.printStackTrace();
				}
				catch (ClientProtocolException e)
				{
					Message uiMessage = uiHandler.obtainMessage();
					uiMessage.what = 131074;
					uiMessage.obj = getString(2131296462);
					uiHandler.sendMessage(uiMessage);
					e.printStackTrace();
				}
				catch (IOException e)
				{
					Message uiMessage = uiHandler.obtainMessage();
					uiMessage.what = 131074;
					uiMessage.obj = getString(2131296462);
					uiHandler.sendMessage(uiMessage);
					e.printStackTrace();
				}
				catch (ApiException e)
				{
					Message uiMessage = uiHandler.obtainMessage();
					uiMessage.what = 131074;
					uiMessage.obj = getString(2131296461);
					uiHandler.sendMessage(uiMessage);
					e.printStackTrace();
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker, camera or crop does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("DjListDetailActivity", "onActivityResult:" + requestCode + "," + resultCode);
		Intent cropIntent;
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch (requestCode)
				{
					case 11: // 相册
						if (data != null)
						{
							cropIntent = buildCropIntent(this);
							cropIntent.setData(data.getData());
							startActivityForResult(cropIntent, 13);
						}
						break;
					// Proceeds only when the capture file exists; otherwise the step is only
					// logged.
					case 12: // 拍照
						File file = new File(captureImagePath);
						if (file.isFile())
						{
							cropIntent = buildCropIntent(this);
							cropIntent.setData(Uri.fromFile(file));
							Logger.debug("DjListDetailActivity", "启动裁剪");
							startActivityForResult(cropIntent, 13);
						}
						else
						{
							Logger.debug("DjListDetailActivity", "文件不存在");
						}
						break;
					case 13: // 裁剪
						if (data != null)
						{
							// The crop result arrives either inline, under the "data" extra when
							// the action is "inline-data", or as a Uri string in the action. A Uri
							// is decoded and then deleted from the content provider. Decoding
							// errors leave bmp null, which leads to the "image unusable" toast.
							String uri = data.getAction();
							Bitmap bmp = null;
							if (!TextUtils.isEmpty(uri) && "inline-data".equals(uri))
							{
								bmp = (Bitmap) data.getExtras().get("data");
							}
							else
							{
								Uri path = Uri.parse(uri);
								try
								{
									bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), path);
								}
								catch (FileNotFoundException e)
								{
								}
								catch (IOException io)
								{
								}
								getContentResolver().delete(path, null, null);

							}
							// The edit is submitted only when a bitmap was decoded and written to
							// cropImagePath.
							if (bmp != null)
							{
								ImageUtil.saveBitmap(cropImagePath, bmp);
								reloadAfterEdit();
							}
							else
							{
								showToast("图片不可用");
							}
						}
						else
						{
							showToast("图片不可用");
						}
						break;

					case 14:
						// The result map's values are the songs that were removed. They are taken
						// out of songList by Song equality, and the count drops by the map size:
						// for example 12 songs with 3 removed gives 9. The list is then fetched
						// again, and 131075 resets both the list and the count.
						if(data!=null)
						{
							Serializable resultSerial = data.getSerializableExtra("result");
							if(resultSerial!=null)
							{
								HashMap songIdMap = (HashMap) resultSerial;
								ArrayList tempSongsList = new ArrayList();
								Iterator it = songIdMap.values().iterator();
								while (it.hasNext())
								{
									Song song = (Song) it.next();
									tempSongsList.add(song);
								}
								songList.removeAll(tempSongsList);
								djSongList.setSongCount(djSongList.getSongCount()-songIdMap.size());
								songCountText.setText("全部歌曲(共" + djSongList.getSongCount() + "首)");
								if (isSelfList)
								{
									DjSongListCache.saveSongList(this, djSongList);
								}
								songAdapter.notifyDataSetChanged();
								workerHandler.sendEmptyMessage(65538);
							}
						}
						break;
						
					case 15:
						// The count is set to the map size, for example 8 entries gives 8, and the
						// songs are then fetched again.
						if (data != null)
						{
							Serializable resultSerial = data.getSerializableExtra("result");
							if(resultSerial!=null)
							{
								HashMap songIdMap = (HashMap) resultSerial;
								djSongList.setSongCount(songIdMap.size());
								songCountText.setText("全部歌曲(共" + djSongList.getSongCount() + "首)");
								if(isSelfList)
								{
									DjSongListCache.saveSongList(this,djSongList);
								}
								workerHandler.sendEmptyMessage(65538);
							}
						}
						
						break;
					// Request 16 reloads the list details.
					case 16:
						Logger.debug("label", "修改完成");
						workerHandler.sendEmptyMessage(65543);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The screen width is read here but not used by any of the code shown.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dj_list_detail);
		screenWidth = ToastUtil.getScreenWidth(this);
		// When no list was passed, the activity is already finishing and nothing below runs.
		if(parseIntentData()){
			initListView();
			createHeaderView();
			initViews();
			bindListeners();
			// Three worker requests are queued in order: collect state, then details (only when
			// online), then the first page of songs.
			checkCollectState();
			checkNetworkAndLoad();
			loadSongsOnStart();
			MobclickAgent.onEvent(this, "visitSonglistDetail");
			//友盟统计-访问歌单详情页次数
			if(Logger.isDebug()){
				StatisticsManager.getInstance().onEvent("访问歌单详情页次数",1);}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns the possibly updated list and its original index with RESULT_OK, finishes,
		// and returns false.
		boolean result = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Intent data = new Intent();
				data.putExtra("DJSongList", djSongList);
				data.putExtra("index", listIndex);
				setResult(RESULT_OK, data);
				DjListDetailActivity.this.finish();
				result = false;
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the play-state icons on return, in case playback changed while the screen was
		// hidden.
		uiHandler.removeMessages(131080);
		sendEmptyUiMessage(131080);
	}
}
