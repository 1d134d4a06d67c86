/*
 * A dialog menu of actions on a post or comment: play next, report, copy, delete, essence and pin
 * toggles, ban and del-ban rows, and an author-only filter toggle. It follows
 * CommentActionDialog's flow: build with a target, attach listeners, show, then reveal rows. The
 * essence, pin, ban and del-ban rows appear only for a member of the post's block, checked through
 * CommunityManager. Closing goes through dismiss(), which posts a RelationEvent unless a report
 * was started. The filter row posts a SelectionFlag on the event bus instead of calling a
 * listener.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.dialogs.ReportDialog;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.event.SelectionFlag;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

public class PostActionDialog extends Dialog {

	private Context context;
	private TextView deleteTv;
	private TextView copyTv,reportTv;
	private TextView insertPlayTv,essenceTv;
	private View deleteLine, copyLine, essenceLine,insertPlayLine;
	private String content;
	private OnDeleteListener deleteListener;
	private OnReportListener reportListener;
	private OnEssenceListener essenceListener;
	private Object target;
	private Song song;
	private String sourceFlag;
	private String kind;
	private int targetId;
	private Comments comment;
	private int objectType;
	private String moduleId;
    protected LogoutDialog loginDialog;
	private boolean loginRequired;
	private boolean reported = false;
	private View setTopLine;
	private TextView setTopTv;
	private OnSetTopListener setTopListener;
	private TextView banTv;
	private View banLine;
	private OnBanListener banListener;
	private TextView delBanTv;
	private View delBannedLine;
	private OnUnbanListener unbanListener;
	private TextView filterUserTv;
	private View filterUserLine;
	/**
	 * Flipped by each filter-row click and never reset, not even by update(). It decides both the
	 * next label and the value posted in SelectionFlag.
	 */
	private boolean onlyAuthor = false;


	/**
	 * A Song target fills song, and a Comments target fills comment and, when non-empty, content.
	 * Any other type leaves them null.
	 */
	public PostActionDialog(Context context, Object target, String sourceFlag, int objectType, String moduleId, boolean loginRequired) {
		super(context, R.style.dialogStyle2);
		this.target = target;
		this.sourceFlag = sourceFlag;
		this.objectType = objectType;
		this.moduleId = moduleId;
		this.context = context;
		this.loginRequired = loginRequired;
		if (target instanceof Song){
			this.song = (Song) target;
		}else if(target instanceof Comments){
			this.comment = (Comments) target;
			if(comment!=null&&!TextUtils.isEmpty(comment.getContent())){
				content = comment.getContent();
			}
		}
		reported = false;
	}

	public PostActionDialog setDeleteListener(OnDeleteListener listener){
		this.deleteListener = listener;
		return this;
	}
	
	public PostActionDialog setReportListener(OnReportListener listener){
		this.reportListener = listener;
		return this;
	}
	
	public PostActionDialog setEssenceListener(OnEssenceListener listener){
		this.essenceListener = listener;
		return this;
	}
	
	
	public PostActionDialog setSetTopListener(OnSetTopListener setTopListener) {
		this.setTopListener = setTopListener;
		return this;
	}

	public PostActionDialog setBanListener(OnBanListener banListener) {
		this.banListener = banListener;
		return this;
	}

	public PostActionDialog setUnbanListener(OnUnbanListener unbanListener) {
		this.unbanListener = unbanListener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insertplay_dialog);
		findViewById(R.id.tv_insertplay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No listener is called here; with no song the click is ignored and the dialog
				// stays open.
				if (song != null){
					cancel();
					UmengEventReporter.reportNextPlay(context.getClass().getSimpleName());
					PlayerController.insertPlay(song);
				}
			}
		});
		findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(context)) {
					ToolUtils.showToast(context, context.getString(R.string.err_no_net));
					return;
				}
				// The dialog closes before the login prompt, unlike delete, which leaves it open.
				if(!MyApplication.getInstance().isLogin){
					cancel();
					checkLogin();
					return;
				}
				// A system-generated item closes with the event, without the listener and without a
				// report dialog.
				if ("1".equals(sourceFlag)) {
					cancel();
					ToolUtils.showToast(context, "系统自动生成的动态不能被举报哦");
					return;
				}
				// Set before cancel() so that dismiss() skips the RelationEvent for this close.
				reported = true;
				if(reportListener!=null){
					reportListener.onReport();
				}
				cancel();
				// For type 3 the song's type and id are used when both are set, else the comment
				// root's kind and id. Otherwise kind and targetId keep their previous values.
				if (objectType == 3) {
					if(song!=null && !TextUtils.isEmpty(song.getType()) && song.getId()!=0){
						kind = song.getType();
						targetId = song.getId();
					}else if(comment!=null && !TextUtils.isEmpty(comment.getRootKind()) && !TextUtils.isEmpty(comment.getRootId())){
						kind = comment.getRootKind();
						// getRootId() must be numeric, or parseInt throws NumberFormatException.
						targetId = Integer.parseInt(comment.getRootId());
					}
				}
				ReportDialog dialog = new ReportDialog(context);
				dialog.setReportTarget(sourceFlag, objectType, kind, targetId,
						moduleId);
				dialog.show();
			}
		});
		insertPlayTv = (TextView) findViewById(R.id.tv_insertplay);
		insertPlayLine = findViewById(R.id.play_line);
		deleteTv = (TextView) findViewById(R.id.delete_tv);
		deleteLine = findViewById(R.id.delete_line);
		copyLine = findViewById(R.id.copy_line);
		reportTv = (TextView) findViewById(R.id.report_tv);
		copyTv = (TextView) findViewById(R.id.copy_tv);
		essenceTv = (TextView) findViewById(R.id.essenceTv);
		essenceLine = findViewById(R.id.essence_line);
		// Bound here, so updateSetTop, showBanned, showDelBanned and showFilterUser must be called
		// after onCreate has run.
		setTopTv = (TextView) findViewById(R.id.settopTv);
		setTopLine = findViewById(R.id.settop_line);
		banTv = (TextView) findViewById(R.id.bannedTv);
		banLine = findViewById(R.id.banned_line);
		delBannedLine = findViewById(R.id.del_banned_line);
		delBanTv = (TextView) findViewById(R.id.del_bannedTv);
		filterUserLine = findViewById(R.id.filter_user_line);
		filterUserTv = (TextView) findViewById(R.id.filter_user_tv);

		// Set in code, so it replaces whatever label the layout gives this row.
		delBanTv.setText("删除&禁言");
		copyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no content the click is ignored and the dialog stays open.
				if(TextUtils.isEmpty(content))
					return;
				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content); // 复制
				ToolUtils.showToast(context.getApplicationContext(), "复制成功");
				cancel();
			}
		});

		deleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(context)) {
					ToolUtils.showToast(context, context.getString(R.string.err_no_net));
					return;
				}
				// Not logged in: shows the login prompt while this dialog stays open.
				if(!MyApplication.getInstance().isLogin){
					checkLogin();
					return;
				}
				if(deleteListener!=null){
					deleteListener.onDelete();
				}
				cancel();
			}
		});
		
		essenceTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(essenceListener!=null){
					essenceListener.onEssence();
				}
				cancel();
			}
		});

		setTopTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(setTopListener != null){
					setTopListener.onSetTop();
				}
				cancel();
			}
		});

		// Debounced so that fast repeat taps do not fire twice. cancel() runs first, so dismiss()
		// has already posted its event when the listener runs.
		banTv.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				cancel();
				if (banListener != null) {
					banListener.onBan();
				}
			}
		});

		// Same order as the ban row: close first, then call the listener, which is onUnban.
		delBanTv.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				cancel();
				if (unbanListener != null) {
					unbanListener.onUnban();
				}
			}
		});
	}

    /**
     * Returns true only when logged in. When LoginPanel declines the request, a confirm dialog is
     * shown, built once and then reused; its right button starts LoginActivity.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            if (LoginPanel.requireLogin(context)) {
                return false;
            } else {
                if (loginDialog == null) {
                    loginDialog = new LogoutDialog(context)
                            .setCancelText("取消")
                            .setExitText("登录")
                            .setMessage(
                                    "该操作要登录才能使用哦!")
                            .setCancelListener(new LogoutDialog.CancelListener() {

                                @Override
                                public void leftClick() {
                                    loginDialog.cancel();
                                }
                            }).setConfirmListener(new LogoutDialog.ConfirmListener() {

                                @Override
                                public void rightClick() {
                                    Intent i = new Intent(context,
                                            LoginActivity.class);
                                    context.startActivity(i);
                                    loginDialog.cancel();
                                }
                            });
                }
                loginDialog.show();
                return false;
            }
        }
        return true;
    }
	/**
	 * Any close that is not from a report, including the filter row's dismiss(), posts
	 * RelationEvent(1).
	 */
	@Override
	public void dismiss() {
		super.dismiss();
        if(!reported){
            EventBus.getDefault().post(new RelationEvent(1));
            KGLog.d("my","弹幕恢复");
        }
	}

	/**
	 * Reuses the dialog for another target, with refId stored as sourceFlag. As in the
	 * constructor, song, comment and content come from the new target alone; what it does not
	 * fill stays null.
	 */
	public void update(Object target, String refId, int objectType, String moduleId) {
		this.target = target;
		this.sourceFlag = refId;
		this.objectType = objectType;
		this.moduleId = moduleId;
		this.song = null;
		this.comment = null;
		// Cleared on every update, so a Song target leaves copy with nothing to copy.
		content = null;
		if (target instanceof Song){
			this.song = (Song) target;
		}else if(target instanceof Comments){
			this.comment = (Comments) target;
			content = comment.getContent();
		}
		reported = false;
	}

	public interface OnDeleteListener{
		public void onDelete();
	}
	public interface OnReportListener{
		public void onReport();
	}
	public interface OnEssenceListener{
		public void onEssence();
	}
	public interface OnSetTopListener{
		public void onSetTop();
	}
	public interface OnBanListener{
		public void onBan();
	}
	public interface OnUnbanListener{
		public void onUnban();
	}

	/**
	 * Only for a member of the post's block. manage_type 10 selects the cancel-essence label, and
	 * any other value selects the add label. The row is only ever shown here, never hidden.
	 */
	public void updateEssence(Post post) {
		if (CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(getContext(), "").getUser(), post.getBlock_id())) {
			if(post.getManage_type()==10){
				essenceTv.setText("取消精华");
			}else{
				essenceTv.setText("加精华");
			}
			essenceTv.setVisibility(View.VISIBLE);
			essenceLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same membership check; manage_type 20 selects the un-pin label, and any other value the pin
	 * label.
	 */
	public void updateSetTop(Post post) {
		if (CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(getContext(), "").getUser(), post.getBlock_id())) {
			if(post.getManage_type()==20){
				setTopTv.setText("取消置顶");
			}else{
				setTopTv.setText("置顶");
			}
			setTopTv.setVisibility(View.VISIBLE);
			setTopLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The label is fixed when this runs, from onlyAuthor at that moment. Example: onlyAuthor false
	 * shows the author-only label; a click posts selected=true and sets onlyAuthor to true, so the
	 * next call shows the view-all label.
	 */
	public void showFilterUser() {
		filterUserLine.setVisibility(View.VISIBLE);
		filterUserTv.setVisibility(View.VISIBLE);
		filterUserTv.setText(onlyAuthor ? "查看全部" : "只看楼主");
		filterUserTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss() runs first, so any RelationEvent is posted before the SelectionFlag.
				dismiss();
				SelectionFlag flag = new SelectionFlag();
				flag.selected = !onlyAuthor;
				onlyAuthor = !onlyAuthor;
				EventBus.getDefault().post(flag);
			}
		});
	}

	/**
	 * Shows the ban row for block members and never hides it.
	 */
	public void showBanned(Post post){
		if (CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(getContext(), "").getUser(), post.getBlock_id())) {
			banTv.setVisibility(View.VISIBLE);
			banLine.setVisibility(View.VISIBLE);
		}
	}

	public void showDelBanned(Post post){
		if (CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(getContext(), "").getUser(), post.getBlock_id())) {
			delBannedLine.setVisibility(View.VISIBLE);
			delBanTv.setVisibility(View.VISIBLE);
		}
	}

	public PostActionDialog setDeleteVisible(boolean visible) {
		if(visible){
			deleteTv.setVisibility(View.VISIBLE);
			deleteLine.setVisibility(View.VISIBLE);
		}else{
			deleteTv.setVisibility(View.GONE);
			deleteLine.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Reads deleteTv's visibility at call time, so setDeleteVisible must be called before this for
	 * deleteLine to match.
	 */
	public PostActionDialog setReportVisible(boolean visible) {
		if(visible){
			reportTv.setVisibility(View.VISIBLE);
			if(deleteTv.getVisibility() == View.VISIBLE){
				deleteLine.setVisibility(View.VISIBLE);
			}else{
				deleteLine.setVisibility(View.GONE);
			}
		}else{
			reportTv.setVisibility(View.GONE);
			deleteLine.setVisibility(View.GONE);
		}
		return this;
	}

	public PostActionDialog setInsertPlayVisible(boolean visible){
		if(visible){
			insertPlayTv.setVisibility(View.VISIBLE);
			insertPlayLine.setVisibility(View.VISIBLE);
		}else{
			insertPlayTv.setVisibility(View.GONE);
			insertPlayLine.setVisibility(View.GONE);
		}
		return this;
	}

}
