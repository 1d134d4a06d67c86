/*
 * Shows a management action menu for a community post or comment. On top of insert-play, report,
 * copy and delete it offers essence, pin-to-top, ban, delete-and-ban and an owner-only filter.
 * onCreate inflates the layout, finds every option and wires its click, so the update*, show* and
 * set*Visible methods must run after show() or create(). Essence, pin, ban and delete-and-ban
 * appear only when CommunityManager counts the stored user as a member of the post's block, and
 * their clicks only call the matching listener. Closing posts TagHolder(1) unless the report flow
 * ran. The filter option posts a PostViewOnlyEvent.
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
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.dialogs.ReportDialog;
import com.dalvotix.client.community.event.PostViewOnlyEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

public class ManageActionDialog extends Dialog{
    private DeleteListener deleteListener;

    private EssenceListener essenceListener;

    private ReportListener reportListener;

    private SettopListener settopListener;

    private BannedListener bannedListener;

    private DelBannedListener delBannedListener;

    private Context context;

    private Object data;

    /**
     * Owner-only filter state held by this dialog instance. It starts false, flips on each filter
     * tap and chooses the label that showFilterUserOption shows.
     */
    private boolean ownerOnly = false;

    public ManageActionDialog setDeleteListener(DeleteListener callback) {
        this.deleteListener = callback;
        return this;
    }

    public ManageActionDialog setEssenceListener(EssenceListener listener){
        this.essenceListener = listener;
        return this;
    }

    public ManageActionDialog setReportListener(ReportListener listener) {
        this.reportListener = listener;
        return this;
    }

    public ManageActionDialog setSettopListener(SettopListener listener) {
        this.settopListener = listener;
        return this;
    }

    public ManageActionDialog setBannedListener(BannedListener listener) {
        this.bannedListener = listener;
        return this;
    }

    public ManageActionDialog setDelBannedListener(DelBannedListener listener) {
        this.delBannedListener = listener;
        return this;
    }

    /**
     * Content type passed on to ReportDialog; "1" makes the report option refuse with a toast.
     */
    private String contentType;

    /**
     * Report target type; only 3 makes the report click take rootKind and rootId from the song or
     * comment.
     */
    private int targetType;

    private String extra;

    /**
     * rootKind and rootId are filled only on a report click with target 3 and a usable song or
     * comment; otherwise they keep their earlier values, null and 0 at first.
     */
    private String rootKind;

    private int rootId;

    /**
     * Set once a logged-in user enters the report flow, and checked by dismiss(). The constructor
     * and setData clear it.
     */
    private boolean reported = false;

    private TextView insertPlayTv, deleteTv, reportTv, copyTv, essenceTv, settopTv,filterUserTv;

    private View deleteLine,filterUserLine, copyLine, playLine, essenceLine, settopLine;

    private Song song;

    private TextView bannedTv;

    private TextView delBannedTv;

    private Comments comments;

    private boolean canEdit;

    /**
     * Clipboard text for the copy option. It is filled only from a Comments content at
     * construction.
     */
    private String copyText;

    private View bannedLine,delBannedLine;

    /**
     * A Song enables insert-play and song report roots. A Comments enables comment roots and
     * supplies copyText when its content is non-empty. Other or null data leaves both null.
     */
    public ManageActionDialog(@NonNull Context context, Object data, String type, int target, String extra,boolean isTrue) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found here, so every later visibility call depends on this having run.
        setContentView(R.layout.insertplay_dialog);
        findViewById(R.id.tv_insertplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no insert-play listener in this dialog. Without a song the tap is
                // ignored and the dialog stays open.
                if (song != null) {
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
                    // Not logged in: the menu closes, so the restore event is posted, and
                    // checkLogin then offers login.
                    if (!MyApplication.getInstance().isLogin) {
                        cancel();
                        checkLogin();
                    } else {
                        // Set before cancel() so the resulting dismiss() skips the restore event.
                        // The listener is called even when content type "1" then blocks the
                        // report.
                        reported = true;
                        if (reportListener != null)
                            reportListener.onSelected();
                        cancel();
                        if ("1".equals(contentType)) {
                            ToolUtils.showToast(context, "系统自动生成的动态不能被举报哦");
                            return;
                        }
                        // Root selection: a song with a type and a non-zero id comes first, then a
                        // comment with both root fields. For example, a rootId of "7" becomes 7,
                        // and non-numeric text throws NumberFormatException.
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
        settopTv = (TextView) findViewById(R.id.settopTv);
        settopLine = findViewById(R.id.settop_line);
        bannedTv = (TextView) findViewById(R.id.bannedTv);
        bannedLine = findViewById(R.id.banned_line);
        delBannedLine = findViewById(R.id.del_banned_line);
        delBannedTv = (TextView) findViewById(R.id.del_bannedTv);
        filterUserLine = findViewById(R.id.filter_user_line);
        filterUserTv = (TextView) findViewById(R.id.filter_user_tv);
        // Sets the label of the combined delete-and-ban option, overriding whatever the layout
        // gives it.
        delBannedTv.setText("删除&禁言");
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null copyText makes the tap do nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(copyText)) {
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
                    // The menu is not closed before the login prompt here, unlike report.
                    if (!MyApplication.getInstance().isLogin) {
                        checkLogin();
                    } else {
                        // The listener runs while the dialog is still showing, and cancel()
                        // follows.
                        if (deleteListener != null) {
                            deleteListener.onSelected();
                        }
                        cancel();
                    }
                }
            }
        });
        essenceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Essence and pin-to-top have no network or login check; the listener is called
                // before the dialog closes.
                if (essenceListener != null){
                    essenceListener.onSelected();
                }
                cancel();
            }
        });
        settopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settopListener != null){
                    settopListener.onSelected();
                }
                cancel();
            }
        });
        bannedTv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Order is reversed compared with essence and pin: the dialog is cancelled first,
                // so the restore event has already been posted when the listener runs.
                cancel();
                if (bannedListener != null)
                    bannedListener.onSelected();
            }
        });
        delBannedTv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                cancel();
                if (delBannedListener != null)
                    delBannedListener.onSelected();
            }
        });
    }

    public interface DeleteListener {
        void onSelected();
    }

    public interface EssenceListener {
        void onSelected();
    }

    public interface SettopListener {
        void onSelected();
    }

    public interface ReportListener {
        void onSelected();
    }

    public interface BannedListener {
        void onSelected();
    }

    public interface DelBannedListener {
        void onSelected();
    }

    protected ConfirmDialog loginDialog;

    /**
     * Returns true only when logged in. If LoginPanel.requireLogin(context) returns true, nothing
     * more is shown. Otherwise a single ConfirmDialog is created on first use and shown again on
     * later calls; its right button starts LoginActivity.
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
        // cancel() from every option reaches this check.
        super.dismiss();
        // the barrage is restored unless the report flow was entered
        if (!reported) {
            EventBus.getDefault().post(new TagHolder(1));
            KGLog.d("my", "弹幕恢复");
        }
    }

    /**
     * Points the dialog at a new item and clears reported. copyText is not changed, and data that
     * is neither Song nor Comments leaves the earlier song and comments set.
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

    public void updateEssenceState(Post post){
        // Membership is checked for the user loaded through ToolUtils.loadObjectFromFile against
        // the post's block id; for non-members nothing changes. A manage type of 10 selects the
        // remove-essence label, and any other value the add-essence label.
        if (CommunityManager.getInstance().isMember(
                ToolUtils.loadObjectFromFile(getContext(),"").getUser(),
                post.getBlock_id())){
            if (post.getManage_type() == 10){
                essenceTv.setText("取消精华");
            }else{
                essenceTv.setText("加精华");
            }
            essenceTv.setVisibility(View.VISIBLE);
            essenceLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same membership check as for essence. A manage type of 20 selects the unpin label, and any
     * other value the pin label.
     */
    public void updateSettopState(Post post){
        if (CommunityManager.getInstance().isMember(
                ToolUtils.loadObjectFromFile(getContext(),"").getUser(),
                post.getBlock_id())){
            if (post.getManage_type() == 20){
                settopTv.setText("取消置顶");
            }else{
                settopTv.setText("置顶");
            }
            settopTv.setVisibility(View.VISIBLE);
            settopLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call shows the filter option and labels it from ownerOnly: false gives the owner-only
     * label and true the show-all label. The click listener is replaced on each call.
     */
    public void showFilterUserOption(){
        filterUserLine.setVisibility(View.VISIBLE);
        filterUserTv.setVisibility(View.VISIBLE);
        filterUserTv.setText(ownerOnly?"查看全部":"只看楼主");
        filterUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses dismiss() rather than cancel(), so no cancel listener runs. The event
                // carries the flipped state (false becomes true), and the field is flipped to
                // match, which changes the label on the next call.
                dismiss();
                PostViewOnlyEvent event = new PostViewOnlyEvent();
                event.ownerOnly = !ownerOnly;
                ownerOnly = !ownerOnly;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Reveals the ban option only for members of the post's block; for others its visibility stays
     * as it was.
     */
    public void showBannedOption(Post post){
        if (CommunityManager.getInstance().isMember(
                ToolUtils.loadObjectFromFile(getContext(),"").getUser(),
                post.getBlock_id())){
            bannedTv.setVisibility(View.VISIBLE);
            bannedLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same membership rule as the ban option, here revealing delete-and-ban.
     */
    public void showDelBannedOption(Post post){
        if (CommunityManager.getInstance().isMember(
                ToolUtils.loadObjectFromFile(getContext(),"").getUser(),
                post.getBlock_id())){
            delBannedLine.setVisibility(View.VISIBLE);
            delBannedTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delete option and its divider are shown or hidden together.
     */
    public ManageActionDialog setDeleteVisible(boolean v) {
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
     * With report visible, the delete divider copies the delete option's visibility. Hiding report
     * hides it in every case, so set delete visibility first.
     */
    public ManageActionDialog setReportVisible(boolean v) {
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
     * Shows or hides the insert-play option and its divider together.
     */
    public ManageActionDialog setInsertPlayVisible(boolean v) {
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
