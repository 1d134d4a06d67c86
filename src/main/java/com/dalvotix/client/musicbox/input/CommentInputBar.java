/*
 * Drives a comment entry bar made of an edit text, a send button and a toggle between the soft
 * keyboard and a paged emoticon grid. Comment actions arrive on the main thread as CommentEvent2
 * objects through EventBus. Reply events fill the shared CommentRequest target and the hint,
 * delete events open a CommentActionDialog, and resend events go straight to the
 * CommentMsgListener. Pressing send or Enter copies the trimmed text into the same target and
 * hands it to the listener. setTarget must be called before any event or send, because target is
 * used without null checks, and release undoes the EventBus registration made in the constructor.
 */
package com.dalvotix.client.musicbox.input;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.AlbumCommentActivity;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;
import com.ypy.eventbus.EventBus;

public class CommentInputBar implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener {



    /**
     * Receives what the bar produces: sendCommentMsg on send, delCommentMsg from the dialog's
     * delete action, and one of the two resendCommentMsg overloads for first-level or second-level
     * resend events.
     */
    public interface CommentMsgListener {
        void sendCommentMsg(CommentRequest request);

        void delCommentMsg(CommentRequest request);

        void resendCommentMsg(Comments bean);

        void resendCommentMsg(Replys bean);
    }

    /**
     * Called with action 1 and a null param when a logged-in user touches down on the edit text.
     * No other action value is sent from this class.
     */
    public interface InputActionListener {
        void onAction(int action, Object param);
    }

    /**
     * Called on each touch-down by a logged-in user, after the keyboard has been requested.
     */
    public interface CloseCallback {
        void onClose();
    }

    /**
     * Cleared by release. Login redirects and toasts check it for null before use.
     */
    private SingBaseCompatActivity activity;
    private Context context;
    private InputMethodManager inputMethodManager;
    private ViewPager pager;
    private ImageView inputButton;
    private SmiliesEditText editText;
    private Button sendButton;
    private PointWidget pointWidget;

    /**
     * Both modes send the same way, because case 1 falls through into case 2 in onClick.
     */
    private int replyMode = 1;//回复模式 1-说两句 2-楼层
    /**
     * When non-empty, delete dialogs get it as a remark and are updated with a fixed value in
     * place of position.
     */
    private String prefix;

    /**
     * Shared request that every reply, delete and send step changes in place. It starts null, so
     * setTarget must supply it before events or sends reach the bar.
     */
    private CommentRequest target = null;//回复的目标

    /**
     * Passed to the action dialog. It stays -1 until setPosition is called.
     */
    private int position = -1;
    /**
     * Created on the first delete event and reused after that. Later events refresh it through
     * update and give it a fresh delete listener.
     */
    private CommentActionDialog dialog;
    private CommentMsgListener commentListener;
    InputActionListener listener;
    private CloseCallback closeListener;

    private View shadowView;
    private View bgView;
    private View lineView;
    /**
     * Returns false in every branch, so the edit text still processes the touch itself, for
     * example to place the cursor. Only ACTION_DOWN does any work. A logged-out user is sent to
     * login. Otherwise the emoticon pager and indicator are hidden, the smiley icon is restored
     * and the keyboard is requested.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MyApplication.getInstance().isLogin) {
                    if (CommentInputBar.this.activity != null) {
                        CommentInputBar.this.activity.toLogin();
                    }
                    return false;
                }
                if (listener != null) {
                    listener.onAction(1, null);
                }
                pager.setVisibility(View.GONE);
                pointWidget.setVisibility(View.GONE);
                inputButton.setImageResource(R.drawable.smile_press_select);
                showKeyboard();
                // Reported only when the bar is hosted by AlbumCommentActivity.
                if (activity != null && activity instanceof AlbumCommentActivity) {
                    AlbumEvents.reportAlbumCommentInput("");
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
            return false;
        }
    };

    /**
     * Views must be looked up before setupViews attaches listeners to them. The EventBus
     * registration made here is undone only by release.
     */
    public CommentInputBar(SingBaseCompatActivity activity, View view) {
        this.context = view.getContext();
        this.activity = activity;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(view);
        setupViews();
        EventBus.getDefault().register(this);
    }

    //评论位置标记
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTarget(CommentRequest target) {
        this.target = target;
    }

    public CommentRequest getTarget() {
        return target;
    }

    /**
     * comment_View is optional. When it is present, its do-nothing click listener makes it consume
     * taps.
     */
    private void initViews(View view) {
        sendButton = (Button) view.findViewById(R.id.send);
        editText = (SmiliesEditText) view.findViewById(R.id.mEditText);
        inputButton = (ImageView) view.findViewById(R.id.input_button);
        pointWidget = (PointWidget) view.findViewById(R.id.pointWidget1);
        pager = (ViewPager) view.findViewById(R.id.mViewPager);
        View commentView = view.findViewById(R.id.comment_View);
        if (commentView != null) {
            commentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // 拦截点击，不做处理
                }
            });
        }
        shadowView = view.findViewById(R.id.commentShadowView);
        bgView = view.findViewById(R.id.commentBgView);
        lineView = view.findViewById(R.id.commentLineView);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Builds the emoticon pager, starts with the pager and indicator hidden, and routes the button
     * clicks and the edit text's touch, text and key events to this object.
     */
    private void setupViews() {
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new EmoticonPagerAdapter(context, new EmoticonPanel.EmoticonCallback() {
            @Override
            public void onClickEmoticon(StringPair data) {
                // Inserts at the cursor only when the cursor lies strictly inside the text. A
                // cursor at the end, for example 5 in a five-character text, or -1 with no
                // selection, goes to insertSmiley instead.
                int pos = editText.getSelectionStart();
                if (pos >= 0 && pos < editText.getEditableText().length()) {
                    editText.insertSmileyAt(data.second, pos);
                } else {
                    editText.insertSmiley(data.second);
                }
            }

            @Override
            public void onClickDelete() {
                deleteChar();
            }
        }));
        pager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        pointWidget.setPointCount(3);
        inputButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        editText.setOnTouchListener(touchListener);
        editText.addTextChangedListener(this);
        // Key code 66 is Enter. Acting only on ACTION_UP sends once per press, and returning false
        // leaves the key for the edit text to handle as well.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == 66) {//回车
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onClick(sendButton);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Drops the listener and activity references and stops EventBus delivery. It must be called
     * when the host goes away, since the constructor registered this object.
     */
    public void release() {
        commentListener = null;
        activity = null;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Dispatches on the event type. Events are ignored unless the activity is resumed, and
     * logged-out users are sent to login. The top-comment and reply cases end by focusing the edit
     * text and showing the keyboard. The delete and resend cases clear flag so the keyboard stays
     * hidden.
     */
    public void onEventMainThread(CommentEvent2 event) {
        if (!activity.ismResumed()) {
            return;
        }
        KGLog.d("");
        // Decides whether the input is focused and the keyboard shown after the switch.
        boolean flag=true;
        if (!MyApplication.getInstance().isLogin) {
            if(activity!=null)
                activity.toLogin();
            return;
        }
            switch (event.getEventType()) {//判断类型
                // A new top-level comment clears the text, the hint, and the target's comment and
                // reply user through resetInput before the hint is set.
                case CommentEvent2.TYPE_COMMENT_TOP:
                    replyMode = 1;
                    resetInput();
                    showHint("");
                    break;
                case CommentEvent2.TYPE_COMMENT_ONE://一级评论
                    // Replying to one's own comment is refused by comparing the current user id
                    // with the comment author's id as strings. Returning here skips the focus
                    // step.
                    if(TextUtils.equals(String.valueOf(UserApi.getUserId()),String.valueOf(event.getComments().getUser().getId()))){
                        if(activity!=null)
                            activity.showToast("自己不能对自己回复");
                        return;
                    }
                    replyMode = 2;
                    // Points the target at this comment and its author, and clears any reply id
                    // left over from an earlier second-level reply.
                    target.setComment(event.getComments().getId(), event.getComments().getCommentUserId());
                    target.setCommentUserId(String.valueOf(event.getComments().getUser().getId()));
                    target.setReplyUser(event.getComments().getUser());
                    target.setReplyId("");
                    showHint(event.getComments().getUser().getName());
                    break;
                case CommentEvent2.TYPE_COMMENT_TWO://二级评论
                    // Here the self-check uses the reply's author, not the comment's.
                    if(TextUtils.equals(String.valueOf(UserApi.getUserId()),String.valueOf(event.getReplys().getUser().getId()))){
                        if(activity!=null)
                            activity.showToast("自己不能对自己回复");
                        return;
                    }
                    replyMode = 2;
                    // The target keeps the parent comment and its author, while the reply user and
                    // reply id come from the reply being answered.
                    target.setComment(event.getComments().getId(), event.getComments().getCommentUserId());
                    target.setCommentUserId(String.valueOf(event.getComments().getUser().getId()));
                    target.setReplyUser(event.getReplys().getUser());
                    target.setReplyId(event.getReplys().getReplyId());
                    showHint(event.getReplys().getUser().getName());
                    break;
                // Fills the target for deleting this comment, then shows the action dialog. Delete
                // is offered only when the current user wrote the comment; otherwise report is
                // shown instead.
                case CommentEvent2.TYPE_ONE_DELETE:
                    KGLog.d("");
                    flag=false;
                    //一级评论
                    target.setComment(event.getComments().getId(),event.getComments().getCommentUserId());
                    target.setContent(event.getComments().getContent());
                    target.setReplyId("");
                    // The dialog is built only once. If the activity has already been released at
                    // that point, nothing is shown.
                    if (dialog == null) {
                        if(activity==null)
                            return;
                        dialog = new CommentActionDialog(activity, event.getComments(), event.getComments().getId(), position,"0",false);
                    }
                    dialog.show();
                    if(TextUtils.equals(String.valueOf(UserApi.getUserId()),String.valueOf(event.getComments().getUser().getId()))){
                        dialog.setDeleteVisible(true);
                        dialog.setReportVisible(false);
                    }else{
                        dialog.setDeleteVisible(false);
                        dialog.setReportVisible(true);
                    }
                    dialog.setCopyVisible(true);
                    dialog.setInsertPlayVisible(false);
                    dialog.setContent(event.getComments().getContent());
                    // With a prefix, the dialog gets it as a remark and the fixed value 12 instead
                    // of position.
                    if (!TextUtils.isEmpty(prefix)) {
                        dialog.setRemark(prefix);
                        dialog.update(event.getComments(), event.getComments().getId(), 12, "0");
                    } else {
                        dialog.update(event.getComments(), event.getComments().getId(), position, "0");
                    }
                    // Each event replaces the delete listener. The listener sends the shared
                    // target, so a delete acts on whatever the target holds when the user
                    // confirms.
                    dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            commentListener.delCommentMsg(target);
                        }
                    });

                    break;
                // Deleting a reply works the same way, with three differences. The dialog gets a
                // new Comments holding only the root comment id, the root owner and the root kind
                // taken from the reply. Ownership is checked against the reply's author. The
                // dialog shows the reply's content.
                case CommentEvent2.TYPE_TWO_DELETE:
                    KGLog.d("");
                    flag=false;
                    //二级评论
                    target.setComment(event.getComments().getId(),event.getComments().getCommentUserId());
                    target.setReplyUser(event.getReplys().getReplyUser());
                    target.setReplyId(event.getReplys().getReplyId());
                    Comments comments = new Comments();
                    comments.setRootId(event.getComments().getId(), event.getComments().getRootOwnerUserId());
                    comments.setRootKind(event.getReplys().getRootKind());
                    if (dialog == null) {
                        if(activity==null)
                            return;
                        dialog = new CommentActionDialog(activity, comments, event.getComments().getId(), position, event.getReplys().getId(),false);
                    }
                    dialog.show();
                    if(TextUtils.equals(String.valueOf(UserApi.getUserId()),String.valueOf(event.getReplys().getUser().getId()))){
                        dialog.setDeleteVisible(true);
                        dialog.setReportVisible(false);
                    }else{
                        dialog.setDeleteVisible(false);
                        dialog.setReportVisible(true);
                    }
                    dialog.setCopyVisible(true);
                    dialog.setInsertPlayVisible(false);
                    dialog.setContent(event.getReplys().getContent());
                    // Same prefix rule as for first-level deletes, with 13 as the fixed value.
                    if (!TextUtils.isEmpty(prefix)) {
                        dialog.setRemark(prefix);
                        dialog.update(comments, event.getComments().getId(), 13, event.getReplys().getId());
                    } else {
                        dialog.update(comments, event.getComments().getId(), position, event.getReplys().getId());
                    }
                    dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            commentListener.delCommentMsg(target);
                        }
                    });
                    break;
                // Resend events pass the reply or comment bean straight to the listener and leave
                // the target untouched.
                case CommentEvent2.TYPE_COMMENT_TWO_RESEND://二级补偿
                    commentListener.resendCommentMsg(event.getReplys());
                    flag=false;
                    break;
                case CommentEvent2.TYPE_COMMENT_ONE_RESEND://一级补偿
                    commentListener.resendCommentMsg(event.getComments());
                    flag=false;
                    break;
        }
        if(flag) {
                editText.requestFocus();
                showKeyboard();
        }
    }

    /**
     * Builds the hint as the given name followed by a colon; for the name abc the hint reads abc:.
     */
    private void showHint(String str) {
        editText.setHint("" + str + ":");
    }

    public void setCommentListener(CommentMsgListener listener) {
        this.commentListener = listener;
    }

    public void setCloseListener(CloseCallback listener) {
        this.closeListener = listener;
    }

    /**
     * Moves the point indicator to the selected page index.
     */
    @Override
    public void onPageSelected(int i) {
        pointWidget.setPoint(i);
    }

    /**
     * Enables send for any non-empty text, including text made only of spaces. The send handler
     * trims first, so two spaces enable the button, but a click then shows a toast instead of
     * sending.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setSelected(true);
        } else {
            sendButton.setEnabled(false);
            sendButton.setSelected(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends only when the trimmed text is non-empty and a listener is set. Otherwise it
            // shows a toast and returns focus to the edit text.
            case R.id.send:
                KGLog.d("发送点击事件");
                if (getInputText().length() > 0 && commentListener != null) {
                    // Mode 1 has no break, so it runs into mode 2. Both record the statistic, copy
                    // the trimmed text into target and send it.
                    switch (replyMode) {
                        case 1:
                            // 发表评论
                        case 2:
                            // 回复评论
                            MessageStatistics.reportSongsheetCommentClick();
                            target.setContent(getInputText());
                            commentListener.sendCommentMsg(target);
                            break;
                    }
                    // Closes the keyboard and pager after sending. The text is not cleared here;
                    // clearInput and resetInput do that.
                    hideEmoticons();
                } else {
                    ToolUtils.showToast(context, "");
                    editText.requestFocus();
                }
                break;
            // Toggles the panels. From GONE it hides the keyboard, shows the pager and switches to
            // the keyboard icon; from VISIBLE it does the reverse. An INVISIBLE pager reaches
            // default and nothing changes.
            case R.id.input_button:
                int vis = pager.getVisibility();
                switch (vis) {
                    case View.GONE:
                        hideKeyboard();
                        pager.setVisibility(View.VISIBLE);
                        pointWidget.setVisibility(View.VISIBLE);
                        inputButton.setImageResource(R.drawable.keyboard_press_select);
                        break;
                    case View.VISIBLE:
                        pager.setVisibility(View.GONE);
                        pointWidget.setVisibility(View.GONE);
                        inputButton.setImageResource(R.drawable.smile_press_select);
                        showKeyboard();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Clears the text and hint and empties the target's comment and reply user. Unlike clearInput,
     * it leaves the reply id unchanged.
     */
    public void resetInput() {
        editText.setText("");
        editText.setHint("");
        target.setComment("","");
        target.setReplyUser((User)null);
    }

    /**
     * Lighter reset that clears only the reply id, text and hint, so the target still points at
     * the same comment and reply user.
     */
    public void clearInput() {
        target.setReplyId("");
        editText.setText("");
        editText.setHint("");
    }

    private String getInputText() {
        return editText.getText().toString().trim();
    }

    /**
     * Sends a synthetic DEL key-down to the edit text, so the delete cell in the emoticon grid
     * goes through the same key handling as the keyboard's delete key.
     */
    private void deleteChar() {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
    }

    /**
     * Used after sending. It closes the keyboard and the pager and restores the smiley icon.
     */
    private void hideEmoticons() {
        hideKeyboard();
        pager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        inputButton.setImageResource(R.drawable.smile_press_select);
    }

    /**
     * Both keyboard helpers do nothing if the input method service could not be obtained in the
     * constructor.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    public void setListener(InputActionListener listener) {
        this.listener = listener;
    }

    /**
     * 进入评论输入模式
     */
    public void enterCommentMode() {
        // Switches to a compact look: send button and shadow hidden, flat background, divider
        // shown, cursor hidden, background top margin 0 and edit text top margin 12dp. setBounds
        // is needed because setCompoundDrawables draws at the drawable's bounds rather than its
        // intrinsic size.
        sendButton.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        bgView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        lineView.setVisibility(View.VISIBLE);
        editText.setCursorVisible(false);
        ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) bgView.getLayoutParams();
        bgLayoutParams.topMargin = 0;
        ViewGroup.MarginLayoutParams editLayoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        editLayoutParams.topMargin = DisplayUtil.dip2px(context, 12);
        editText.setBackgroundResource(R.drawable.gift_cout_edit_circle_bg);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.edit_6990);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3), PorterDuff.Mode.SRC_ATOP));
        editText.setCompoundDrawables(drawable,null,null,null);
    }

    /**
     * 退出评论输入模式
     */
    public void exitCommentMode() {
        // Reverses enterCommentMode. It shows the send button and shadow, restores the rounded
        // background, hides the divider, shows the cursor, sets the margins to 16dp and 32dp and
        // removes the leading icon.
        sendButton.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        bgView.setBackgroundResource(R.drawable.shape_circle_gift_bottom_card_bg);
        lineView.setVisibility(View.GONE);
        editText.setCursorVisible(true);
        ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) bgView.getLayoutParams();
        bgLayoutParams.topMargin = DisplayUtil.dip2px(context, 16);
        ViewGroup.MarginLayoutParams editLayoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        editLayoutParams.topMargin = DisplayUtil.dip2px(context, 32);
        editText.setBackgroundResource(R.drawable.gift_cout_edit_bg);
        editText.setCompoundDrawables(null,null,null,null);
    }

    /**
     * 给外部的view 设置评论输入的样式
     * @param rootView
     */
    public static void applyCommentStyle(View rootView) {
        // Applies the enterCommentMode look to a layout that no CommentInputBar owns, using the
        // application context for dp conversion. A null root, or a root without the shadow view,
        // is left unchanged.
        if (rootView == null) {
            return;
        }
        View shadowView = rootView.findViewById(R.id.commentShadowView);
        View bgView = rootView.findViewById(R.id.commentBgView);
        View lineView = rootView.findViewById(R.id.commentLineView);
        Button sendButton = (Button) rootView.findViewById(R.id.send);
        SmiliesEditText editText = (SmiliesEditText) rootView.findViewById(R.id.mEditText);
        if (shadowView != null) {
            sendButton.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            bgView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
            lineView.setVisibility(View.VISIBLE);
            editText.setCursorVisible(false);
            ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) bgView.getLayoutParams();
            bgLayoutParams.topMargin = 0;
            ViewGroup.MarginLayoutParams editLayoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
            editLayoutParams.topMargin = DisplayUtil.dip2px(MyApplication.getContext(), 12);
            editText.setBackgroundResource(R.drawable.gift_cout_edit_circle_bg);
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.edit_6990);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3), PorterDuff.Mode.SRC_ATOP));
            editText.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
