/*
 * A dialog menu of actions on a song or a comment: play next, report, copy, delete and an essence
 * toggle. Callers build it with a target, attach listeners through the chained setters, show it,
 * and then pick which rows appear with the visibility setters, which need the views that onCreate
 * binds. A handler that completes its action closes the dialog with cancel(), and that path ends
 * in dismiss(). dismiss() posts a RelationEvent unless the report path has set reported. Report
 * and delete check the network and login state first. update() and setContent() retarget an
 * existing instance and clear reported.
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
import com.dalvotix.client.community.dialogs.ReportDialog;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

public class CommentActionDialog extends Dialog {

	private Context context;
	private TextView deleteTv;
	private TextView copyTv,reportTv;
	private TextView insertPlayTv,essenceTv;
	private View deleteLine, copyLine, essenceLine,insertPlayLine;
	private String content;
	private OnDeleteListener deleteListener;
	private OnReportListener reportListener;
	private OnEssenceClickListener essenceListener;
	private OnInsertPlayListener insertPlayListener;
	/**
	 * Kept for reference only; the handlers read song and comment, which the constructor and
	 * update() derive from it.
	 */
	private Object target;
	private Song song;
	private String sourceFlag;
	/**
	 * kind and targetId are written only by the report handler when objectType is 3. They are
	 * fields, so they keep their last values (null and 0 before any such report) across clicks and
	 * update() calls.
	 */
	private String kind;
	private int targetId;
	private Comments comment;
	private int objectType;
	private String moduleId;
	private String remark;
    protected LogoutDialog loginDialog;
	private boolean allowPlay;
	/**
	 * Set only on the path that opens a ReportDialog. It is what stops dismiss() from posting its
	 * event for that close.
	 */
	private boolean reported = false;


	/**
	 * The target's runtime type picks the branch: a Song fills song, a Comments fills comment, and
	 * content is taken only when the comment text is non-empty. Any other type leaves all three
	 * null, so copy does nothing and play next is ignored.
	 */
	public CommentActionDialog(Context context,Object target,String sourceFlag,int objectType,String moduleId,boolean allowPlay) {
		super(context, R.style.dialogStyle2);
		this.target = target;
		this.sourceFlag = sourceFlag;
		this.objectType = objectType;
		this.moduleId = moduleId;
		this.context = context;
		this.allowPlay = allowPlay;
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

	/**
	 * Copy-only form with no target. song, comment and sourceFlag stay null, so play next is
	 * ignored and a report goes out with a null sourceFlag.
	 */
	public CommentActionDialog(Context context,String content) {
		super(context, R.style.dialogStyle2);
		this.context = context;
		this.content = content;
	}

	/**
	 * Passed to the ReportDialog as extra info, and only when non-empty.
	 */
	public void setRemark(String remark){
		this.remark = remark;
	}
	
	public CommentActionDialog setDeleteListener(OnDeleteListener listener){
		this.deleteListener = listener;
		return this;
	}
	
	public CommentActionDialog setReportListener(OnReportListener listener){
		this.reportListener = listener;
		return this;
	}
	
	public CommentActionDialog setEssenceListener(OnEssenceClickListener listener){
		this.essenceListener = listener;
		return this;
	}

	public CommentActionDialog setInsertPlayListener(OnInsertPlayListener listener){
		this.insertPlayListener = listener;
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every row view is looked up here, so the visibility setters and updateEssence must run
		// after onCreate, that is after the first show() or create(); earlier calls find the view
		// fields still null.
		setContentView(R.layout.insertplay_dialog);
		findViewById(R.id.tv_insertplay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no song the click does nothing and the dialog stays open.
				if (song != null){
					if(insertPlayListener!=null){
						// The listener runs before the dialog closes and before the song is
						// queued.
						insertPlayListener.onInsertPlay(song);
					}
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
				// A logged-out user sees the dialog close first and the login prompt appear next,
				// unlike delete, which keeps the dialog open.
				if(!MyApplication.getInstance().isLogin){
					cancel();
					checkLogin();
					return;
				}
				// A system-generated item closes with the event and without the listener or a
				// report dialog.
				if ("1".equals(sourceFlag)) {
					cancel();
					ToolUtils.showToast(context, "系统自动生成的动态不能被举报哦");
					return;
				}
				// Must be set before cancel(), because cancel() ends in dismiss(), which reads
				// this flag.
				reported = true;
				if(reportListener!=null){
					reportListener.onReport();
				}
				cancel();
				// Type 3 takes its kind and id from the song when it has a type and a non-zero id,
				// and otherwise from the comment's root. Example: a song with id 0 falls through
				// to the comment branch, and a plain Song target then leaves kind and targetId
				// unchanged.
				if (objectType == 3) {
					if(song!=null && !TextUtils.isEmpty(song.getType()) && song.getId()!=0){
						kind = song.getType();
						targetId = song.getId();
					}else if(comment!=null && !TextUtils.isEmpty(comment.getRootKind()) && !TextUtils.isEmpty(comment.getRootId())){
						kind = comment.getRootKind();
						// The root id must parse as an int; a non-numeric value throws
						// NumberFormatException here.
						targetId = Integer.parseInt(comment.getRootId());
					}
				}
				ReportDialog dialog = new ReportDialog(context);
				dialog.setReportTarget(sourceFlag, objectType, kind, targetId,
						moduleId);
				if (!TextUtils.isEmpty(remark)) {
					dialog.setExtraInfo(remark);
				}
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
		copyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or null content leaves the dialog open and the clipboard untouched.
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
				// Unlike report, the dialog is not closed before the login prompt.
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
	}

    /**
     * Returns true only when already logged in. Otherwise it first lets LoginPanel handle the
     * request; if LoginPanel declines, it shows a confirm dialog whose right button opens
     * LoginActivity. Both not-logged-in branches return false.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            if (LoginPanel.requireLogin(context)) {
                return false;
            } else {
                // The prompt is built once per instance and reused on later calls.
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
	 * cancel() also ends here, so any close that is not from a report posts RelationEvent(1) once,
	 * including closes by the back key or by cancel() from the handlers.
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
	 * Reuses the dialog for another target, with refId stored as sourceFlag. content is refreshed
	 * from a Comments target. As in the constructor, song and comment come from the new target
	 * alone; what it does not fill stays null.
	 */
	public void update(Object target, String refId, int objectType, String moduleId) {
		this.target = target;
		this.sourceFlag = refId;
		this.objectType = objectType;
		this.moduleId = moduleId;
		this.song = null;
		this.comment = null;
		if (target instanceof Song){
			this.song = (Song) target;
		}else if(target instanceof Comments){
			this.comment = (Comments) target;
			content = comment.getContent();
		}
		reported = false;
	}

	/**
	 * Clearing reported lets the next close of a reused instance post the event again.
	 */
	public void setContent(String content){
		this.content = content;
		reported = false;
	}

	public interface OnDeleteListener{
		public void onDelete();
	}
	public interface OnReportListener{
		public void onReport();
	}
	public interface OnEssenceClickListener{
		public void onEssence();
	}
	public interface OnInsertPlayListener{
		public void onInsertPlay(Song song);
	}

	/**
	 * Shows the essence row only when the dynamic's supporting user id equals the current user id;
	 * its label depends on isEssenceEd. It never hides the row, so a later call with another
	 * dynamic cannot undo an earlier show.
	 */
	public void updateEssence(Dynamic dynamic) {
		if(dynamic!=null&&dynamic.getUserSupport()!=null&&dynamic.getUserSupport().getID()==UserApi.getUserId()){
			if(dynamic.isEssenceEd()){
				essenceTv.setText("取消精华");
			}else{
				essenceTv.setText("加精华");
			}
			essenceTv.setVisibility(View.VISIBLE);
			essenceLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * deleteLine is shared with setReportVisible, which may override it.
	 */
	public CommentActionDialog setDeleteVisible(boolean visible) {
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
	 * Reads deleteTv's current visibility, so call setDeleteVisible first. Example:
	 * setDeleteVisible(true) then setReportVisible(true) shows deleteLine; the reverse order
	 * leaves it matching the old delete state. Hiding report always hides deleteLine.
	 */
	public CommentActionDialog setReportVisible(boolean visible) {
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

	public CommentActionDialog setCopyVisible(boolean visible){
		if(visible){
			copyTv.setVisibility(View.VISIBLE);
			copyLine.setVisibility(View.VISIBLE);
		}else{
			copyTv.setVisibility(View.GONE);
			copyLine.setVisibility(View.GONE);
		}
		return this;
	}

	public CommentActionDialog setInsertPlayVisible(boolean visible){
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
