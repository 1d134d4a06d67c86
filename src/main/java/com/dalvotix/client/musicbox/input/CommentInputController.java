/*
 * Runs a comment and reply input bar. It binds an edit text, a send button, an emoticon pager with
 * page dots and a toggle button from a root view, and turns user input into calls on an
 * InputCallback. CommentEvent2 messages arriving over EventBus fill the shared ReplyParams sender
 * with a reply target, open a FeedActionDialog for delete or report, or forward resend requests.
 * Sending copies the trimmed text into sender and passes it to the callback. The constructor
 * registers with EventBus, so release must be called later to unregister.
 */
package com.dalvotix.client.musicbox.input;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.FeedActionDialog;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.AlbumCommentActivity;
import com.dalvotix.client.musicbox.AlbumEventReporter;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;
import com.ypy.eventbus.EventBus;

public class CommentInputController implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener {

    /**
     * Values for mode. The send handler treats both the same way; what differs is the target data
     * the event handler has already written into sender.
     */
    public static final int MODE_COMMENT = 1;
    public static final int MODE_REPLY = 2;
    private InputCallback callback;
    private SmiliesEditText editText;
    private Button sendButton;
    private LinearLayout commentLayout;
    private RelativeLayout searchLayout;
    private ImageView inputButton;
    private ViewPager viewPager;
    private PointWidget pointWidget;
    /**
     * Optional observer. The touch handler calls onAction with action 1 and a null tag when a
     * logged-in user touches the edit text.
     */
    InputListener listener;
    public interface InputListener{
        void onAction(int action,Object tag);
    }
    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    private Context context;
    private SingBaseCompatActivity activity;
    private InputMethodManager inputMethodManager;
    private int mode = 1;
    /**
     * Request object shared with the callback: event handling writes target ids and users into it,
     * and send adds the content. It is never created here, so setSender must run before any event
     * or send arrives.
     */
    private ReplyParams sender = null;
    /**
     * List position passed to FeedActionDialog; stays -1 until setPosition is called.
     */
    private int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSender(ReplyParams sender) {
        this.sender = sender;
    }

    /**
     * Views are bound before setupViews because setupViews uses those fields; EventBus
     * registration comes last, once every view the event handler touches exists.
     */
    public CommentInputController(SingBaseCompatActivity activity, View rootView) {
        this.context = rootView.getContext();
        this.activity = activity;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        bindViews(rootView);
        setupViews();
        EventBus.getDefault().register(this);
    }

    private void bindViews(View rootView) {
        commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_View);
        sendButton = (Button) rootView.findViewById(R.id.send);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.relatuve_search);
        editText = (SmiliesEditText) rootView.findViewById(R.id.mEditText);
        inputButton = (ImageView) rootView.findViewById(R.id.input_button);
        pointWidget = (PointWidget) rootView.findViewById(R.id.pointWidget1);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
    }

    private void setupViews() {
        viewPager.setOffscreenPageLimit(1);
        // An emoticon goes in at the cursor only when the cursor is strictly inside the text. With
        // "abc" and the cursor at 1 it is inserted at index 1. With the cursor at 3, which equals
        // the length, or at -1 when there is no selection, it is appended through insertSmiley.
        viewPager.setAdapter(new EmoticonPagerAdapter(context, new EmoticonPanel.EmoticonCallback() {
            @Override
            public void onClickEmoticon(StringPair item) {
                int selectionStart = editText.getSelectionStart();
                if (selectionStart >= 0 && selectionStart < editText.getEditableText().length()) {
                    editText.insertSmileyAt(item.second, selectionStart);
                } else {
                    editText.insertSmiley(item.second);
                }
            }

            @Override
            public void onClickDelete() {
                deleteChar();
            }
        }));
        // The emoticon panel and its dots start hidden, with three dot points prepared for the
        // pager pages.
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        pointWidget.setPointCount(3);


        inputButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        editText.setOnTouchListener(touchListener);

        editText.addTextChangedListener(this);
        // Enter acts as a send click on ACTION_DOWN. Returning true for every Enter event,
        // ACTION_UP included, keeps the key from reaching the edit text, so Enter never inserts a
        // line break and send fires once per press.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(sendButton);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Drops the callback and activity and unregisters from EventBus. Afterwards the login
     * redirects are skipped because activity is null, and send does nothing because it checks
     * callback for null.
     */
    public void release() {
        callback = null;
        activity = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns false in every case so the edit text still handles the touch itself, including focus
     * and cursor placement.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A logged-out user is sent to the login screen, and the keyboard is not opened.
                if (!MyApplication.getInstance().isLogin) {
                    if (activity != null) {
                        activity.toLogin();
                    }
                } else {
                    if(listener != null) {
                        listener.onAction(1,null);
                    }
                    viewPager.setVisibility(View.GONE);
                    pointWidget.setVisibility(View.GONE);
                    inputButton.setImageResource(R.drawable.smile_press_select);
                    showKeyboard();
                    // The input report is sent only when the host activity is an
                    // AlbumCommentActivity.
                    if(activity!=null&&activity instanceof AlbumCommentActivity){
                        AlbumEventReporter.reportAlbumCommentInput("");
                    }
                }
            }
            return false;
        }
    };

    FeedActionDialog dialog;

    /**
     * The login gate applies to every event type, including deletes and resends, so a logged-out
     * user only gets the login screen.
     */
    public void onEventMainThread(CommentEvent2 event) {
        KGLog.d("");
        if (!MyApplication.getInstance().isLogin) {
            if (activity != null) {
                activity.toLogin();
            }
            return;
        }
        // Stays true for the comment and reply cases, which focus the editor and open the
        // keyboard. The dialog and resend cases clear it.
        boolean needShowInput = true;
        switch (event.getEventType()) {
            case CommentEvent2.TYPE_COMMENT_TOP:
                mode = MODE_COMMENT;
                // Clears any earlier reply target before the bar switches back to a top-level
                // comment.
                resetInput();
                showReplyHint("");
                break;
            case CommentEvent2.TYPE_COMMENT_ONE:
                // User ids are compared as strings, so the check matches whatever type getId
                // returns. Replying to your own comment shows a toast and returns before mode or
                // sender change.
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getComments().getUser().getId()))) {
                    if (activity != null) {
                        activity.showToast("自己不能对自己回复");
                    }
                    return;
                }
                mode = MODE_REPLY;
                // Replying to a comment: the comment id and owner id go in, and an empty reply id
                // marks the target as the comment itself rather than one of its replies.
                sender.setCommentsId(event.getComments().getId(), event.getComments().getCommentUserId());
                sender.setCommentUserId(String.valueOf(event.getComments().getUser().getId()));
                sender.setReplyUser(event.getComments().getUser());
                sender.setReplyId("");
                showReplyHint(event.getComments().getUser().getName());
                break;
            case CommentEvent2.TYPE_COMMENT_TWO:
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getReplys().getUser().getId()))) {
                    if (activity != null) {
                        activity.showToast("自己不能对自己回复");
                    }
                    return;
                }
                mode = MODE_REPLY;
                // Replying to a reply: the comment ids come from the parent comment, while the
                // replied user and reply id come from the reply.
                sender.setCommentsId(event.getComments().getId(), event.getComments().getCommentUserId());
                sender.setCommentUserId(String.valueOf(event.getComments().getUser().getId()));
                sender.setReplyUser(event.getReplys().getUser());
                sender.setReplyId(event.getReplys().getReplyId());
                showReplyHint(event.getReplys().getUser().getName());
                break;
            case CommentEvent2.TYPE_ONE_DELETE:
                KGLog.d("");
                sender.setCommentsId(event.getComments().getId(), event.getComments().getCommentUserId());
                sender.setReplyId("");
                // The dialog is built once and reused. The setData call below refreshes it with
                // the current comment and position, so a reused dialog acts on the latest event.
                if (dialog == null) {
                    if (activity == null) return;
                    dialog = new FeedActionDialog(activity, event.getComments(), event.getComments().getId(), position, "0", false);
                }
                dialog.show();
                // The comment's author gets the delete action; other users get report instead.
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getComments().getUser().getId()))) {
                    dialog.setDeleteVisible(true);
                    dialog.setCopyVisible(true);
                    dialog.setReportVisible(false);
                } else {
                    dialog.setDeleteVisible(false);
                    dialog.setReportVisible(true);
                }
                dialog.setCopyVisible(false);
                dialog.setInsertPlayVisible(false);
                dialog.setData(event.getComments(), event.getComments().getId(), position, "0");
                // After delete is chosen, onDismiss receives sender, which now holds the ids of
                // the comment being deleted.
                dialog.setDeleteListener(new FeedActionDialog.DeleteListener() {
                    @Override
                    public void onSelected() {
                        callback.onDismiss(sender);
                    }
                });
                needShowInput = false;
                break;
            case CommentEvent2.TYPE_TWO_DELETE:
                KGLog.d("");
                sender.setCommentsId(event.getComments().getId(), event.getComments().getCommentUserId());
                sender.setReplyUser(event.getReplys().getReplyUser());
                sender.setReplyId(event.getReplys().getReplyId());
                // The dialog gets a minimal Comments that carries only the root id, root owner and
                // root kind. The reply's id is passed separately as the item to act on.
                Comments comments = new Comments();
                comments.setRootId(event.getComments().getId(), event.getComments().getRootOwnerUserId());
                comments.setRootKind(event.getReplys().getRootKind());
                if (dialog == null) {
                    if (activity == null) return;
                    dialog = new FeedActionDialog(activity, comments, event.getComments().getId(), position, event.getReplys().getId(), false);
                }
                dialog.show();
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getReplys().getUser().getId()))) {
                    dialog.setCopyVisible(true);
                    dialog.setDeleteVisible(true);
                    dialog.setReportVisible(true);
                } else {
                    dialog.setDeleteVisible(false);
                    dialog.setReportVisible(true);
                }
                dialog.setCopyVisible(false);
                dialog.setInsertPlayVisible(false);
                dialog.setData(comments, event.getComments().getId(), position, event.getReplys().getId());
                dialog.setDeleteListener(new FeedActionDialog.DeleteListener() {
                    @Override
                    public void onSelected() {
                        callback.onDismiss(sender);
                    }
                });
                needShowInput = false;
                break;
            // Resends hand the stored object straight to the callback. Sender and mode stay as
            // they are, and no keyboard is shown.
            case CommentEvent2.TYPE_COMMENT_TWO_RESEND:
                callback.resendReply(event.getReplys());
                needShowInput = false;
                break;
            case CommentEvent2.TYPE_COMMENT_ONE_RESEND:
                callback.resendComment(event.getComments());
                needShowInput = false;
                break;
        }
        if (needShowInput) {
            editText.requestFocus();
            showKeyboard();
        }
    }

    private void showReplyHint(String name) {
        // The hint ends with the target user's name followed by a colon.
        editText.setHint("" + name + ":");
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the dot indicator to match the emoticon page now shown.
        pointWidget.setPoint(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled by raw length, so whitespace alone enables it. For "  " the length
        // is 2 and the button turns active, but send trims to an empty string and takes the
        // rejection branch.
        if (s.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.login_btn_bg);
            sendButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.send_btn_unpress);
            sendButton.setTextColor(context.getResources().getColor(R.color.text9));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_button:
                // Toggles between the emoticon panel and the soft keyboard, hiding one before
                // showing the other, and swaps the button icon to show what a tap will open next.
                switch (viewPager.getVisibility()) {
                    case View.GONE:// 显示emotion
                        hideKeyboard();
                        viewPager.setVisibility(View.VISIBLE);
                        pointWidget.setVisibility(View.VISIBLE);
                        inputButton.setImageResource(R.drawable.keyboard_press_select);
                        break;
                    case View.VISIBLE:// 聚焦到editText
                        viewPager.setVisibility(View.GONE);
                        pointWidget.setVisibility(View.GONE);
                        inputButton.setImageResource(R.drawable.smile_press_select);
                        showKeyboard();
                        break;
                }
                break;
            case R.id.send:
                KGLog.d("发送点击事件");
                // The text is checked after trimming. Both modes report the send and submit the
                // shared sender with the trimmed content, then the panel and keyboard close. The
                // text is not cleared here.
                if (getInputText().length() > 0 && callback != null) {
                    switch (mode) {
                        case MODE_COMMENT:
                        case MODE_REPLY:
                            EventReporter.reportCommentSend();
                            sender.setContent(getInputText());
                            callback.submitReply(sender);
                            break;
                    }
                    closeEmoticonPanel();
                } else {
                    // Rejected sends show a toast and put focus back on the editor.
                    ToolUtils.showToast(context, "");
                    editText.requestFocus();
                }
                break;
        }
    }

    /**
     * Clears text, hint, target ids and reply user. Mode, reply id and content in sender are left
     * unchanged, so the caller must set mode separately.
     */
    public void resetInput() {
        editText.setText("");
        editText.setHint("");
        sender.setCommentsId("", "");
        sender.setReplyUser((User) null);
    }

    private String getInputText() {
        return editText.getText().toString().trim();
    }

    /**
     * Sends a synthetic backspace key-down to the edit text, so the delete button removes text
     * exactly as a hardware delete key would at the cursor.
     */
    private void deleteChar() {
        KeyEvent delkeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, delkeyEvent);
    }

    /**
     * Restores the collapsed state: keyboard hidden, pager and dots gone, and the icon set back to
     * the emoticon symbol.
     */
    private void closeEmoticonPanel() {
        hideKeyboard();
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        inputButton.setImageResource(R.drawable.smile_press_select);
    }

    private void hideKeyboard() {
        // Both keyboard helpers do nothing when the input method service was not available. Hiding
        // uses the editor's window token with no flags.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /**
     * Implemented by the host screen. submitReply receives sender on each send, the resend methods
     * receive the failed comment or reply, and onDismiss runs after a delete is chosen in the
     * dialog.
     */
    public interface InputCallback {
        void submitReply(ReplyParams sender);
        void resendReply(Replys replys);

        void resendComment(Comments comments);

        void onDismiss(ReplyParams sender);
    }
}
