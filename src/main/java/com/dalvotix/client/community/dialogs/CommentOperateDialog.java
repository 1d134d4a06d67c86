/*
 * Builds a comment or reply action sheet on top of BottomItemDialog. showOptions picks the text
 * labels to show from an admin type, the comment level and two flags. It then routes a tap on a
 * label to a confirm dialog, a ReportDialog or a PostApi request. The ids stored by showOptions
 * and the three callbacks set through the setters are read only when a row is tapped, so the
 * setters must run before the user picks a row.
 */
package com.dalvotix.client.community.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.api.PostApi;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class CommentOperateDialog extends BottomItemDialog {

    private ArrayList<String> items = new ArrayList<>();
    private int commentId;
    private int replyId;
    private String sourceId;

    public CommentOperateDialog(Context context, String sourceId) {
        super(context);
        this.sourceId = sourceId;
    }


    /**
     * adminType 1 offers only the report row, and 2 and 6 only the delete row. Type 4 gives
     * delete, plus report unless isMine. Types 3 and 5 behave alike: they add the feature or
     * unfeature row first when level is 1, then delete and report as for 4. Any other value yields
     * no rows. Example: adminType 3, level 1, isSelect false, isMine false gives three rows in
     * order: feature, delete, report.
     */
    public void showOptions(int level, int adminType, int commentId, int replyId, boolean isSelect, boolean isMine) {
        this.commentId = commentId;
        this.replyId = replyId;
        // This clears only the label list; rows already added to the layout stay, because addItems
        // only appends.
        items.clear();
        if (adminType == 1) {
            items.add("举报");
        } else if (adminType == 2) {
            items.add("删除");
        } else if (adminType == 4) {
            items.add("删除");
            if (!isMine) {
                items.add("举报");
            }
        } else if (adminType == 3) {
            if (level == 1) {
                if (isSelect) {
                    items.add("取消该精选回复");
                } else {
                    items.add("精选该回复");
                }
            }
            items.add("删除");
            if (!isMine) {
                items.add("举报");
            }
        } else if (adminType == 5) {
            if (level == 1) {
                if (isSelect) {
                    items.add("取消该精选回复");
                } else {
                    items.add("精选该回复");
                }
            }
            items.add("删除");
            if (!isMine) {
                items.add("举报");
            }
        } else if (adminType == 6) {
            items.add("删除");
        }

        addItems(items);
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final String text) {
                KGLog.d("operate :" + text);
                // Taps are matched by exact label text, so changing a label in the branches above
                // also means changing it here.
                if (TextUtils.equals(text, "删除")) {
                    LogoutDialog dialog = new LogoutDialog(view.getContext());
                    dialog.setTitle("确认删除该评论？");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // After confirming, level 1 sends commentId with deleteListener, and
                            // level 2 sends both ids with reportListener. Any other level sends
                            // nothing.
                            if (level == 1) {
                                PostApi.getInstance().likePost(commentId, sourceId, deleteListener);
                            } else if (level == 2) {
                                PostApi.getInstance().setPostLike(commentId, replyId, sourceId, reportListener);
                            }

                        }
                    });
                    dialog.show();
                } else if (TextUtils.equals(text, "举报")) {
                    ReportDialog reportDialog = new ReportDialog(context);
                    // Level 1 reports commentId with target type 9; every other level reports
                    // replyId with type 10.
                    if (level == 1) {
                        reportDialog.setReportTarget(String.valueOf(commentId), 9, "", 0, "0");
                    } else {
                        reportDialog.setReportTarget(String.valueOf(replyId), 10, "", 0, "0");
                    }
                    reportDialog.show();
                } else if (TextUtils.equals(text, "精选该回复")) {
                    // Featuring passes 0 and unfeaturing passes 1 as the second argument; both
                    // send commentId and use selectListener.
                    PostApi.getInstance().setReplyLike(commentId, 0, sourceId, selectListener);
                } else if (TextUtils.equals(text, "取消该精选回复")) {
                    PostApi.getInstance().setReplyLike(commentId, 1, sourceId, selectListener);
                }
            }
        });
    }


    public void setDeleteListener(PostApi.PostCallback callback) {
        this.deleteListener = callback;
    }

    public void setReportListener(PostApi.PostPairCallback callback) {
        this.reportListener = callback;
    }

    public void setSelectListener(PostApi.PostIdCallback callback) {
        this.selectListener = callback;
    }

    /**
     * These callbacks are null until their setters run, and are handed to PostApi as they are.
     */
    PostApi.PostCallback deleteListener;
    PostApi.PostPairCallback reportListener;
    PostApi.PostIdCallback selectListener;
}
