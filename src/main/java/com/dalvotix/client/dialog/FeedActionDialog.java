/*
 * Shows an action menu for one feed item (a Song, a Comments entry or plain text) with
 * insert-play, report, copy, delete and essence options. The constructor or setData records the
 * item and its report target. onCreate inflates the layout, finds the option views and wires their
 * clicks, so updateEssenceState and the set*Visible methods work only after show() or create() has
 * run it. Each option hands off to a listener set by the caller, the player, the clipboard or
 * ReportDialog, then closes the dialog. Delete and report first need network and a logged-in user.
 * Closing posts a TagHolder(1) event unless the report flow was entered.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.dialogs.ReportDialog;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

public class FeedActionDialog extends Dialog{
    private DeleteListener deleteCallback;

    private ReportListener reportCallback;

    private EssenceListener essenceCallback;

    private Context context;

    private Object data;

    public FeedActionDialog setDeleteListener(DeleteListener callback) {
        this.deleteCallback = callback;
        return this;
    }

    public FeedActionDialog setReportListener(ReportListener callback) {
        this.reportCallback = callback;
        return this;
    }

    public FeedActionDialog setEssenceListener(EssenceListener callback) {
        this.essenceCallback = callback;
        return this;
    }
    private InsertPlayListener insertPlayCallback;

    /**
     * Content type passed on to ReportDialog; the value "1" makes the report option refuse with a
     * toast.
     */
    private String contentType;

    /**
     * Report target type; only the value 3 makes the report click take rootKind and rootId from
     * the song or comment.
     */
    private int targetType;

    private String extra;

    /**
     * rootKind and rootId are set only on a report click with target type 3 and a usable song or
     * comment; otherwise they keep what they held, null and 0 at first.
     */
    private String rootKind;

    private int rootId;

    /**
     * Set when a logged-in user enters the report flow. dismiss() reads it. Construction, setData
     * and setCopyText clear it.
     */
    private boolean reported = false;

    public FeedActionDialog setInsertPlayListener(InsertPlayListener callback) {
        this.insertPlayCallback = callback;
        return this;
    }

    private TextView insertPlayTv, deleteTv, reportTv, copyTv,essenceTv;

    private View deleteLine, copyLine, playLine,essenceLine;

    private Song song;

    private Comments comments;

    private boolean canEdit;

    /**
     * Text the copy option puts on the clipboard. It comes from the comment content or from the
     * text-only constructor.
     */
    private String copyText;

    /**
     * Sorts data by type. A Song enables insert-play and song-based report roots. A Comments
     * enables comment roots and supplies copyText when its content is non-empty. Any other object,
     * or null, leaves both song and comments null.
     */
    public FeedActionDialog(@NonNull Context context, Object data, String type, int target, String extra,boolean isTrue) {
        super(context, R.style.dialogStyle2);
        this.data = data;
        this.contentType = type;
        this.targetType = target;
        this.extra = extra;
        this.context = context;
        this.canEdit = isTrue;
        if (data instanceof Song) {
            this.song = (Song) data;
        } else if (data instanceof Comments) {
            comments = (Comments) data;
            if (comments != null && !TextUtils.isEmpty(comments.getContent()))
                copyText = (comments.getContent());
        }
        reported = false;
    }

    /**
     * Text-only form with no song or comment, so insert-play taps do nothing and a report would
     * send a null type with target 0.
     */
    public FeedActionDialog(@NonNull Context context, String copyText) {
        super(context, R.style.dialogStyle2);
        this.context = context;
        this.copyText = copyText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here and not in the constructor, so every visibility setter
        // needs this to have run first.
        setContentView(R.layout.insertplay_dialog);
        findViewById(R.id.tv_insertplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a song the tap is ignored and the dialog stays open. Otherwise the
                // listener receives the song before the dialog closes, and then the player inserts
                // it.
                if (song != null) {
                    if (insertPlayCallback != null)
                        insertPlayCallback.onInsertPlay(song);
                    cancel();
                    EventReporter.reportInsertPlay(context.getClass().getSimpleName());
                    PlayerController.insertPlay(song);
                }
            }
        });
        findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(context)) {
                    ToolUtils.showToast(context, context.getString(R.string.err_no_net));
                } else {
                    // Not logged in: the menu closes first and then checkLogin offers login.
                    // reported stays false, so this close still posts the restore event.
                    if (!MyApplication.getInstance().isLogin) {
                        cancel();
                        checkLogin();
                    } else {
                        // Set before cancel() so the dismiss() that cancel triggers skips the
                        // restore event. The listener is told even when the content type then
                        // proves unreportable.
                        reported = true;
                        if (reportCallback != null)
                            reportCallback.onSelected();
                        cancel();
                        // Content type "1" is refused with a toast after the dialog has already
                        // closed, and no ReportDialog opens.
                        if ("1".equals(contentType)) {
                            ToolUtils.showToast(context, "系统自动生成的动态不能被举报哦");
                            return;
                        }
                        // A song with a non-empty type and a non-zero id wins. Failing that, a
                        // comment with both root fields set is used. For example, a comment rootId
                        // of "42" gives rootId 42. A non-numeric rootId makes parseInt throw
                        // NumberFormatException.
                        if (targetType == 3
                                && song != null && !TextUtils.isEmpty(song.getType())
                                && song.getId() != 0) {
                            rootKind = song.getType();
                            rootId = song.getId();
                        } else if (targetType == 3
                                && comments != null && !TextUtils.isEmpty(comments.getRootKind())
                                && !TextUtils.isEmpty(comments.getRootId())) {
                            rootKind = comments.getRootKind();
                            rootId = Integer.parseInt(comments.getRootId());
                        }
                        // ReportDialog gets the fields as they stand, so for a target other than 3
                        // the root values are whatever rootKind and rootId held.
                        ReportDialog dialog = new ReportDialog(context);
                        dialog.setReportTarget(contentType, targetType, rootKind, rootId, extra);
                        dialog.show();
                    }

                }
            }
        });
        insertPlayTv = (TextView) findViewById(R.id.tv_insertplay);
        playLine = findViewById(R.id.play_line);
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
                // With empty or null copyText the tap has no effect and the dialog stays open.
                if (!TextUtils.isEmpty(copyText)) {
                    // CLIPBOARD_SERVICE returns a subclass of this android.text ClipboardManager,
                    // and setText replaces the current clip.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(copyText);
                    ToolUtils.showToast(context.getApplicationContext(), "复制成功");
                    cancel();
                }
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(context)) {
                    ToolUtils.showToast(context, context.getString(R.string.err_no_net));
                } else {
                    // Unlike report, the menu is not cancelled before the login prompt, so it
                    // stays open behind it.
                    if (!MyApplication.getInstance().isLogin) {
                        checkLogin();
                    } else {
                        // The listener runs before cancel(), while the dialog is still showing.
                        if (deleteCallback != null) {
                            deleteCallback.onSelected();
                        }
                        cancel();
                    }
                }
            }
        });
        essenceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network or login check here: the essence listener is called on every tap and
                // the dialog then closes.
                if (essenceCallback != null)
                    essenceCallback.onSelected();
                cancel();
            }
        });
    }

    public interface DeleteListener {
        void onSelected();
    }


    public interface ReportListener {
        void onSelected();
    }

    public interface EssenceListener{
        void onSelected();
    }

    public interface InsertPlayListener {
        void onInsertPlay(Song song);
    }

    protected ConfirmDialog loginDialog;

    /**
     * Returns true only when logged in. If LoginPanel.requireLogin(context) returns true, no
     * confirm dialog is shown. Otherwise one ConfirmDialog is built on first need, reused later
     * and shown; its right button starts LoginActivity and its left button only closes it.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            if (LoginPanel.requireLogin(context))
                return false;
            if (loginDialog == null) {
                loginDialog = new ConfirmDialog(context).setLeftText("取消").setRightText("登录").setMessage("该操作要登录才能使用哦!")
                        .setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                            @Override
                            public void leftClick() {
                                loginDialog.cancel();
                            }
                        }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                            @Override
                            public void rightClick() {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                loginDialog.cancel();
                            }
                        });
            }
            loginDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Dialog.cancel() also ends here, so every option that closes the menu passes this check.
        super.dismiss();
        // the barrage is restored unless the report flow was entered
        if (!reported) {
            EventBus.getDefault().post(new TagHolder(1));
            KGLog.d("my", "弹幕恢复");
        }
    }

    /**
     * Reuses the dialog for another item and clears reported. Unlike the constructor it does not
     * set copyText, and data that is neither Song nor Comments leaves the earlier song and
     * comments in place.
     */
    public void setData(Object data, String type, int target, String extra) {
        this.data = data;
        this.contentType = type;
        this.targetType = target;
        this.extra = extra;
        if (data instanceof Song) {
            song = (Song) data;
        } else if (data instanceof Comments) {
            comments = (Comments) data;
        }
        reported = false;
    }

    /**
     * Changes the copied text and clears reported, so the next close posts the restore event
     * again.
     */
    public void setCopyText(String text) {
        copyText = text;
        reported = false;
    }

    public void updateEssenceState(Dynamic dynamic){
        // Acts only when the dynamic's supporting user id equals UserApi.getUserId(). Otherwise
        // the essence option keeps the visibility that the layout or earlier calls gave it. The
        // label offers to remove essence if the dynamic already has it, and to add it if not.
        if (dynamic != null && dynamic.getUserSupport() != null && dynamic.getUserSupport().getID()== UserApi.getUserId()){
            if (dynamic.isEssenceEd()){
                essenceTv.setText("取消精华");
            }else {
                essenceTv.setText("加精华");
            }
            essenceTv.setVisibility(View.VISIBLE);
            essenceLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The divider follows the option.
     */
    public FeedActionDialog setDeleteVisible(boolean v) {
        if (v) {
            deleteTv.setVisibility(View.VISIBLE);
            deleteLine.setVisibility(View.VISIBLE);
        } else {
            deleteTv.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * While report is visible the delete divider copies the delete option's visibility. Hiding
     * report hides that divider in every case, so call setDeleteVisible before this when both
     * change.
     */
    public FeedActionDialog setReportVisible(boolean v) {
        if (v) {
            reportTv.setVisibility(View.VISIBLE);
            if (deleteTv.getVisibility() == View.VISIBLE) {
                deleteLine.setVisibility(View.VISIBLE);
            } else {
                deleteLine.setVisibility(View.GONE);
            }
        } else {
            reportTv.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shows or hides the copy option and its divider together.
     */
    public FeedActionDialog setCopyVisible(boolean v) {
        if (v) {
            copyTv.setVisibility(View.VISIBLE);
            copyLine.setVisibility(View.VISIBLE);
        } else {
            copyTv.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shows or hides the insert-play option and its divider together.
     */
    public FeedActionDialog setInsertPlayVisible(boolean v) {
        if (v) {
            insertPlayTv.setVisibility(View.VISIBLE);
            playLine.setVisibility(View.VISIBLE);
        } else {
            insertPlayTv.setVisibility(View.GONE);
            playLine.setVisibility(View.GONE);
        }
        return this;
    }
}
