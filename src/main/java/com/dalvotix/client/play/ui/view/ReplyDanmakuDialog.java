/*
 * Shows a popup for a tapped danmaku with a copy of its sender's details and three actions:
 * comment, praise and report. The constructor or setDanmaku stores the danmaku and clones its
 * SendUser. show resets the replied flag and fills the views from that clone, cancelling the
 * dialog if there is no message text. Each action sets replied before cancelling, so the listener
 * hears onCancel only when the dialog closed without an action; every dismissal then releases the
 * clone's resources.
 */
package com.dalvotix.client.play.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.FeedActionDialog;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.model.SendUserSendable;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.SendUser;

public class ReplyDanmakuDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	private FrescoDraweeView avatar;
	private ImageView vipIcon;
	private TextView userName;
	private TextView timeText;
	private ReplysView msgView;
	private TextView commentView;
	private TextView praiseView;
	private TextView reportView;

	private ReplyActionListener listener;
	private BaseDanmaku danmaku;
	private SendUser sendUser;
	/**
	 * True once an action button has been used since the last show; onDismiss reads it to decide
	 * whether to call onCancel.
	 */
	private boolean replied = false;

	/**
	 * Created on the first report tap and reused after that, with setData refreshing its content
	 * each time.
	 */
	private FeedActionDialog replyDialog;

	/**
	 * Used to start the login flow in isLoggedIn and as the context for the report dialog.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_danmu_dialog);
		bindViews();
		// Registers through the superclass because this class's own setOnDismissListener ignores
		// its argument, so the dialog listens to its own dismissal.
		super.setOnDismissListener(this);
	};

	/* 不允许外部设置OnDismissListener */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	}

	private void bindViews() {
		avatar = (FrescoDraweeView) findViewById(R.id.icon);
		vipIcon = (ImageView) findViewById(R.id.user_v);
		userName = (TextView) findViewById(R.id.userName);
		timeText = (TextView) findViewById(R.id.time);
		msgView = (ReplysView) findViewById(R.id.msg);
		commentView = (TextView) findViewById(R.id.commentTv);
		praiseView = (TextView) findViewById(R.id.praiseTv);
		reportView = (TextView) findViewById(R.id.reportTv);

		commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canReply(commentView)) {
					// Set before cancel so that onDismiss sees it and skips onCancel.
					replied = true;
					ReplyDanmakuDialog.this.cancel();
					if (listener != null) {
						listener.onReply(danmaku);
					}
					PlayStats.danmakuCommentClicked();
					// Posts the cloned sender details, not the danmaku's own SendUser instance.
					EventBus.getDefault().post(new SendUserSendable(sendUser));
				}
			}
		});
		praiseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Praise only requires login; unlike comment, it does not check whether the
				// danmaku is the user's own.
				if (isLoggedIn()) {
					PlayStats.danmakuPraiseClicked();
					replied = true;
					ReplyDanmakuDialog.this.cancel();
					if (listener != null) {
						listener.onPraise(danmaku);
					}
				}
			}
		});
		reportView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					replied = true;
					ReplyDanmakuDialog.this.cancel();
					Song reportSong = new Song();
					// rootId is parsed to an int only when it is non-empty; otherwise the report
					// song keeps its default id. rootKind becomes the song's type.
					if (danmaku != null && danmaku.sendUser != null) {
						if (!TextUtils
								.isEmpty(danmaku.sendUser.rootId)) {
							reportSong.setId(Integer
									.parseInt(danmaku.sendUser.rootId));
						}
						reportSong
								.setType(danmaku.sendUser.rootKind);
					}
					if (replyDialog == null && activity != null && danmaku.sendUser != null) {
						replyDialog = new FeedActionDialog(activity,
								reportSong, danmaku.sendUser.commentId, 3, "0", false);
					}
					replyDialog.setData(reportSong,
							danmaku.sendUser.commentId, 3, "0");
					replyDialog.show();

					/* 判断是否为自己的评论 */
					if (danmaku != null && danmaku.sendUser != null) {
						if (!TextUtils.isEmpty(danmaku.sendUser.replyUserId)
								&& danmaku.sendUser.replyUserId
										.equals(String.valueOf(UserApi
												.getUserId()))) {
							replyDialog.setDeleteVisible(false);
						} else {
							replyDialog.setDeleteVisible(false);
						}
					}
					replyDialog.setInsertPlayVisible(false);
				}
			}
		});
	}

	/**
	 * If the user is not logged in and the host is a SingBaseCompatActivity, this starts its login
	 * flow. It returns false in every not-logged-in case, so the caller aborts the action.
	 */
	private boolean isLoggedIn() {
		if (!MyApplication.getInstance().isLogin) {
			if (activity instanceof SingBaseCompatActivity) {
				((SingBaseCompatActivity) activity).toLogin();
			}
			return false;
		}
		return true;
	}

	private boolean canReply(View view) {
		if (isLoggedIn()) {
			if (danmaku != null && danmaku.sendUser != null) {
				// Comparing replyUserId with the current user id as strings blocks the user from
				// acting on their own danmaku, and a toast is chosen by which button asked.
				if (!TextUtils.isEmpty(danmaku.sendUser.replyUserId)
						&& danmaku.sendUser.replyUserId.equals(String
								.valueOf(UserApi.getUserId()))) {
					
					if(view.equals(commentView)) {
						ToolUtils.showToast(getContext(), "不能给自己评论");
					} else if(view.equals(praiseView)) {
						ToolUtils.showToast(getContext(), "不能给自己点赞");
					}
					return false;
				}
				return true;
			}
		}
		// Also false when the danmaku or its sender is null.
		return false;
	}

	/**
	 * Replaces the danmaku and takes a fresh clone of its sender; the views change only on the
	 * next show.
	 */
	public void setDanmaku(BaseDanmaku danmaku) {
		this.danmaku = danmaku;
		sendUser = danmaku.sendUser.clone();
	}

	@Override
	public void show() {
		super.show();
		// Reset on every show so that a reused dialog again reports onCancel when it is closed
		// without an action.
		replied = false;
		refreshContent();
	};

	private void refreshContent() {
		// Needs bound views and a non-empty message. Otherwise the dialog closes right after
		// opening, and because replied was just reset, onDismiss reports onCancel.
		if (avatar != null && sendUser != null
				&& !TextUtils.isEmpty(sendUser.msgContent)) {
			avatar.setCustomImgUrl(ToolUtils.getPhoto(sendUser.photo, 100, 100));
			VipIconHelper.setVipIcon(sendUser.bigV, vipIcon);
			userName.setText(sendUser.name);
			msgView.setContentText(sendUser.msgContent.toString());
			timeText.setText(sendUser.msgCreatTime);

		} else {
			cancel();
		}
	}

	public void setListener(ReplyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Clones danmaku.sendUser here, so the danmaku must carry a non-null sender.
	 */
	public ReplyDanmakuDialog(@NonNull Activity context, BaseDanmaku danmaku) {
		super(context, R.style.dialogStyle);
		this.danmaku = danmaku;
		this.sendUser = danmaku.sendUser.clone();
		activity = context;
	}

	public interface ReplyActionListener {
		void onReply(BaseDanmaku danmaku);

		void onCancel(BaseDanmaku danmaku);

		void onPraise(BaseDanmaku danmaku);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null && !replied) {
			listener.onCancel(danmaku);
		}
		if (sendUser != null) {
			// Runs on every dismissal, whether it came from an action or a plain cancel.
			sendUser.releaseResource();
		}
		
	}
}
