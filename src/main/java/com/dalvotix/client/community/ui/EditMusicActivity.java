/*
 * Lets the user decorate a song before it is published, with an optional title and cover picture.
 * readIntentData builds one SendSongEntity from whichever song extras arrive and keeps the plate
 * or active it belongs to. songInfoView shows that entity, while addSongInfoView is where the
 * title is typed and the cover is picked. Each handler edits the shared sendSongEntity and flips
 * helpButton between "跳过" and "下一步". helpButton then forwards the entity, plus the active or else
 * the plate, to SendMusicCommunityActivity.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.event.FinishPageEvent;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.list.PostPublisher;
import com.dalvotix.client.community.widget.SongPlayStateView;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class EditMusicActivity extends SingBaseCompatActivity {

	//头
	protected TextView titleText;
	protected ImageView backButton;
	protected TextView helpButton;
	private TextView cleanButton;
	//上部分
	private SongPlayStateView songInfoView;
	private TextView tipsText;
	//中部分
	private RelativeLayout addSongLayout;
	private SongPlayStateView addSongInfoView;
	private RelativeLayout addPicLayout;
	//输入部分
	private RelativeLayout bottomLayout;
	private EditText editText;
	private TextView submitButton;

	private Plate plate;
	private CircleActive circleActive;
	/**
	 * The single entity that all handlers edit and that is forwarded on; it is created in
	 * readIntentData even when no extras arrive.
	 */
	private SendSongEntity sendSongEntity;
	private UploadInfo uploadInfo;
	private Song song;
	private KuGouSongBookEntity kugouSongBook;

	@Override
	protected int createContetntView() {
		return R.layout.activity_edit_music_community;
	}

	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	protected PostPublisher loginOneKey() {
		return new PostPublisher(TAG, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
		final Bundle bundle = intent.getExtras();
		// The entity is created before the bundle check, so later code can use it without a null
		// test even when the intent has no extras.
		sendSongEntity = new SendSongEntity();
		if (bundle != null) {
			uploadInfo = (UploadInfo) bundle.getParcelable("key_ugc_song");
			// The upload, song and song-book extras are each applied in this order whenever
			// present, so more than one can feed the same entity.
			if (uploadInfo != null) {
				sendSongEntity.createSendUgcSong(uploadInfo);
			}
			Serializable o = bundle.getSerializable("key_plate");
			if (o != null) {
				plate = (Plate) o;
			}
			o = bundle.getSerializable("key_active");
			if (o != null) {
				circleActive = (CircleActive) o;
			}
			song = (Song) bundle.getParcelable("key_song");
			if (song != null) {
				sendSongEntity.createsendSong(song);
			}
			kugouSongBook = (KuGouSongBookEntity) bundle.getParcelable("key_kugou_song");
			if (kugouSongBook != null) {
				sendSongEntity.createKuGouSongBookEntity(kugouSongBook);
			}
		}
	}

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(R.id.client_layer_title_text);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		helpButton = (TextView) findViewById(R.id.client_layer_help_button);
		cleanButton = (TextView) findViewById(R.id.clean);
		songInfoView = (SongPlayStateView) findViewById(R.id.songInfoLayout);
		tipsText = (TextView) findViewById(R.id.tips);
		cleanButton = (TextView) findViewById(R.id.clean);
		addSongLayout = (RelativeLayout) findViewById(R.id.addSongLayout);
		addSongInfoView = (SongPlayStateView) findViewById(R.id.addSongInfoLayout);
		addPicLayout = (RelativeLayout) findViewById(R.id.addPicLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		editText = (EditText) findViewById(R.id.mEdit);
		submitButton = (TextView) findViewById(R.id.submit);
	}

	@Override
	protected void initViews() {
		titleText.setText("发布歌曲");
		helpButton.setText("跳过");
		helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
		Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.player_songlist_delete_icon_h);
		drawable.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2), PorterDuff.Mode.SRC_ATOP);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		cleanButton.setCompoundDrawables(drawable, null, null, null);
		// Passes a limit of 20 and the warning shown when the title goes past it.
		editText.addTextChangedListener(new LengthLimitWatcher(editText, 20, "最多输入20字哦~"));
		editText.clearFocus();
		songInfoView.setAutoPlayAnimations(true);
		songInfoView.setShowTimeLayout(false);
		addSongInfoView.setAutoPlayAnimations(false);
		addSongInfoView.setShowTimeLayout(false);
		// The same state 4 is set again after submit and after reset, so the add view always
		// returns to this state.
		addSongInfoView.setState(4);
	}

	@Override
	protected void beginAction() {
		// readIntentData always assigns the entity, so this check only matters if that hook is
		// skipped.
		if (sendSongEntity != null) {
			songInfoView.setPlayStateEntity(sendSongEntity);
		}
	}

	@Override
	protected void addListeners() {
		//点击加图
		addPicLayout.setOnClickListener(addPicClickListener);
		//点击后显示标题输入框
		addSongInfoView.setClickCallback(new SongPlayStateView.ClickCallback() {
			@Override
			public void onEditTitleClick() {
				CommunityStats.reportMusicWriteTitleAdd();
				bottomLayout.setVisibility(View.VISIBLE);
				editText.requestFocus();
				showSoftInput();
			}
		});
		cleanButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				goPhoneLogin();
			}

		});
		//输入标题后点击确定
		submitButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				String string = editText.getText().toString();
				// TextUtils.isEmpty is true only for null or "", so a title of just spaces is
				// accepted.
				if (TextUtils.isEmpty(string)) {
					showToast("请先输入关键字");
				} else {
					// Storing the alias before setEntity lets the add view redraw with the new
					// title; the input is then cleared so the next edit starts empty.
					sendSongEntity.alias = string;
					editText.setText("");
					goPasswordLogin();
					addSongInfoView.setEntity(sendSongEntity);
					addSongInfoView.setState(4);
					hideSoftInput(EditMusicActivity.this);
					// The input bar is hidden 300 ms after the keyboard is asked to close, rather
					// than at once.
					submitButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomLayout.setVisibility(View.GONE);
						}
					}, 300);
				}
			}
		});
		//跳过
		helpButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				CommunityStats.reportMusicWriteCheck();
				Intent intent = new Intent(EditMusicActivity.this, SendMusicCommunityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_send_song", sendSongEntity);
				// An active takes precedence: the plate is forwarded only when there is no active.
				if (circleActive != null) {
					bundle.putSerializable("key_active", circleActive);
				} else if (plate != null) {
					bundle.putSerializable("key_plate", plate);
				}
				intent.putExtras(bundle);
				// A negative request code means onActivityResult is not called for this launch.
				startActivityForResult(intent, -1);
			}
		});

		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener addPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommunityStats.reportMusicWritePictureAdd();
			// The shared path store is cleared before each picker launch.
			ImagePathStore.clearPaths();
			// Request code 3 is the only code onActivityResult handles; single select with a size
			// of 1 asks for one image.
			startActivityForResult(new Intent(EditMusicActivity.this, ImageGridChoiceActivity.class)
					.putExtra("MULTI_SELECT",false) //不需要多选
					.putExtra("UPLOAD_IMG_SIZE",1), 3
			);
		}
	};

	/**
	 * 选完图后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code falls through and leaves the cover unchanged.
		if (resultCode == RESULT_OK && requestCode == 3) {
			if (data == null) {
				return;
			}
			ArrayList<String> lists = data.getStringArrayListExtra("RESULT_IMG_PATH");
			if (lists == null || lists.size() == 0) {
				return;
			}
			if (KGLog.isDebug()) {
				KGLog.d("多选图集  " + Arrays.toString(lists.toArray()));
			}
			//取第一张
			String sendCvr = lists.get(0);
			sendSongEntity.fileCover = sendCvr;
			// Any cover or title edit switches the skip button to "下一步", and goPhoneLogin switches
			// it back.
			goPasswordLogin();
			addSongInfoView.setCover(sendSongEntity);
		}
	}


	/**
	 * Undoes both edits: nulls fileCover and alias, restores "跳过" and redraws the add view with
	 * its default title and cover.
	 */
	private void goPhoneLogin() {
		helpButton.setText("跳过");
		sendSongEntity.fileCover = null;
		sendSongEntity.alias = null;
		addSongInfoView.setEntity(sendSongEntity);
		addSongInfoView.showDiyTitle();
		addSongInfoView.showDefaultCover();
		addSongInfoView.setState(4);
	}

	private void goPasswordLogin() {
		helpButton.setText("下一步");
	}

	/**
	 * Closes this page whenever a FinishPageEvent is delivered on the main thread.
	 */
	public void onEventMainThread(FinishPageEvent event) {
		finish();
	}

	@Override
	protected void flushCommunityData() {

	}

	@Override
	public void onLogicCallback(LogicResult result, int tag) {

	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected void initClass() {

	}
}
