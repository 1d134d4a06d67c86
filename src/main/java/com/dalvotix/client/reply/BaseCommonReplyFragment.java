/*
 * Fragment counterpart of the reply screen. It keeps the keyboard tracking of BaseCommentFragment
 * and turns like-toggle events into praiseComment or cancelPraiseComment calls that subclasses
 * implement. It also holds an optional CommentInputBar that is released when the fragment is
 * destroyed.
 */
package com.dalvotix.client.reply;

import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;

@Deprecated
public abstract class BaseCommonReplyFragment<L extends BaseLogic> extends BaseCommentFragment<L>
        implements CommentInputBar.CommentMsgListener {
    protected CommentInputBar commentModule;

    public void onEventMainThread(CommentTarget event) {
        // Events are ignored while the fragment is not added to an activity. Logged-out users are
        // sent to login instead of liking.
        if (!isAdded()) {
            KGLog.d(tag, "不是当前列表操作..");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        // A liked comment is unliked, any other is liked; only type 101 is acted on.
        if (event.getType() == 101) {
            if (event.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                cancelPraiseComment(event.getComments().getId(), event.getComments().getCommentUserId());
            } else {
                KGLog.d("点赞。。。");
                praiseComment(event.getComments().getId(), event.getComments().getCommentUserId());
            }
        }
    }

    protected abstract void praiseComment(String id, String commentUserID);

    protected abstract void cancelPraiseComment(String id, String commentUserID);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commentModule is only set by subclasses here, hence the null check before release.
        if (commentModule != null) {
            commentModule.release();
        }
    }
}
