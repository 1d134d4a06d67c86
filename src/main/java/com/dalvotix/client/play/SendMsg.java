/*
 * A bottom-anchored input dialog for a private message or reply, with a text field, a send button
 * and an emoticon pager that takes turns with the soft keyboard. The constructor builds the views
 * once; show() resets them and opens the keyboard, and every dismissal is reported through
 * resultHandler. On send, the trimmed text is handled by mode. Values 1, 2 and 4 build a
 * ChatMessage or ReplyMessage, attach it to the object passed as target, notify resultHandler and
 * start a SendMsgTask thread. Values 65537 and 65540 hand the text straight to resultHandler and
 * close the dialog.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonCallback;
import com.dalvotix.client.live.data.EmoticonData;
import com.dalvotix.client.live.entity.Emoticon;
import com.dalvotix.client.model.ChatMessage;
import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.model.ReplyMessage;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;
import com.umeng.analytics.MobclickAgent;
import com.statistics.event.core.StatisticsManager;

import java.util.ArrayList;

//发送私信

public class SendMsg extends Dialog implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener,
        TextWatcher, View.OnClickListener {

    private Activity activity;
    SmiliesEditText editText;
    ImageView switchButton;
    Button sendButton;
    ViewPager viewPager;

    /**
     * Page indicator that onPageSelected keeps in step with the emoticon pager; it is always shown
     * and hidden together with the pager.
     */
    PointWidget pointWidget;

    private LinearLayout rootLayout;

    //向父窗口发送结果的 handler
    Handler resultHandler;

    //窗口类型
    private int mode;

    /**
     * Read only in updateHint, where the value 6 selects the recipient-name hint.
     */
    private int sourceType;
    private InputMethodManager inputMethodManager;

    /**
     * Its type depends on mode: an ArrayList of ChatMessage for mode 1, a ChatMessage for mode 2
     * and a MessageItem for mode 4. onClick casts it to match, so an object of another type throws
     * ClassCastException when send is pressed.
     */
    private Object target;

    private LayoutInflater inflater;

    /**
     * Holds the user, target and recipient that onClick copies into each message it builds; the
     * sent text is also stored in it before it goes to SendMsgTask.
     */
    private MsgInfo info;

    private int initialMode = MODE_ONLY_TEXT;

    //表情名字
    public static final String emoticonNames[] = EmoticonData.names;

    /**
     * Parallel to emoticonNames: index i in both arrays describes the same emoticon, and
     * EmoticonViewPageAdapter pages through them 27 at a time.
     */
    public static final String emoticonCodes[] = EmoticonData.codes;

    /**
     * Inserts the tapped emoticon as a slash followed by its code, the same text form the pager
     * callback appends. A position one past the name count deletes instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 如果点击了最后一个图片，即删除键
            if (position == emoticonNames.length + 1) {
                deleteEmoticon();
                return;
            }
            String tempMsg = "/" + emoticonCodes[position];
            Editable editable = editText.getEditableText();
            editable.append(tempMsg);
        }
    };

    // editText 获得焦点的事件
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Acts only when the finger lifts. It hides the keyboard and the emoticon pager and
        // restores the face icon, then returns false so the field still handles the touch itself.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideKeyboard();
                viewPager.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                switchButton.setImageResource(R.drawable.chat_bar_face);
            }
            return false;
        }
    };

    /**
     * Has no message handling; show() uses it only to post the delayed keyboard opening.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };


    /**
     * All arguments are stored before initViews and setupViews run, because setupViews reads mode,
     * info and sourceType when it sets the hint. setupViews must come after initViews, since it
     * uses the views initViews looks up.
     */
    public SendMsg(Activity context, Handler handler, int mode, MsgInfo info, Object bundle, int sourceType) {
        super(context, R.style.send_dialog);
        this.resultHandler = handler;
        this.info = info;
        this.sourceType = sourceType;
        this.mode = mode;
        this.target = bundle;
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        setupViews();
        setOnDismissListener(this);
    }

    private static final int MODE_ONLY_TEXT = 2;

    private void initViews() {
        setContentView(R.layout.send_msg);
        Window window = getWindow();
        // Anchors the dialog to the bottom of the screen and sets its width to the value
        // ToolUtils.getWidth returns.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ToolUtils.getWidth(getContext());
        window.setAttributes(lp);
        pointWidget = (PointWidget) findViewById(R.id.pointWidget);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        // Alpha 200 out of 255 leaves the background about 78 percent opaque.
        rootLayout.getBackground().setAlpha(200);
        editText = (SmiliesEditText) findViewById(R.id.tv_write_words);
        sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.emoticon_viewpager);
        switchButton = (ImageView) findViewById(R.id.emoticon_switch_button);
        switchButton.setOnClickListener(this);
    }

    private void setupViews() {
        viewPager.setOffscreenPageLimit(1);
        // Appends the tapped emoticon as a slash plus its code. Grid position 27 is the delete
        // entry on a full page; on any other delete entry, the empty code means the tap appends
        // nothing.
        viewPager.setAdapter(new EmoticonViewPageAdapter(this, getContext(), new EmoticonCallback() {
            public void callback(int position, Emoticon emoticon) {
                Editable editable = editText.getEditableText();
                if (position == 27) {
                    deleteEmoticon();
                    return;
                }
                if (!TextUtils.isEmpty(emoticon.code)) {
                    editable.append("/" + emoticon.code);
                }
            }
        }));
        // The pager and its indicator start hidden; only the switch button opens them, and show()
        // hides them again.
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(touchListener);
        editText.setOnKeyListener(new View.OnKeyListener() {
            // Every key event that reaches the field while it holds text clicks send and is
            // consumed. With empty text the event passes through to the field.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (editText.getText().toString() == null
                        || editText.getText().toString().length() <= 0)
                    return false;
                sendButton.performClick();
                return true;
            }
        });
        this.setOnKeyListener(keyListener);
        setOnDismissListener(this);
        // Fixed at three points; onPageSelected moves the highlight to the current page index.
        pointWidget.setPointCount(3);
        updateHint();
    }


    /**
     * 更新提醒,用于在编辑框上提示发给谁。
     */
    private void updateHint() {
        // Only modes 2 and 4 with sourceType 6 set a hint, which is the recipient's name.
        // Concatenating the empty string turns a null name into the text "null".
        switch (mode) {
            case 2:
                if (info != null && info.getToUser() != null) {
                    switch (sourceType) {
                        case 6:
                            editText.setHint(info.getToUser().getName() + "");
                            break;
                    }
                }
                break;
            case 4:
                if (info != null && info.getToUser() != null) {
                    switch (sourceType) {
                        case 6:
                            editText.setHint(info.getToUser().getName() + "");
                            break;
                    }

                }
                break;
        }

    }

    /**
     * 删除表情
     */
    final void deleteEmoticon() {
        // A synthetic DEL key-down makes the field remove text as it would for a backspace press
        // at the cursor.
        int selectionStart = editText.getSelectionStart();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * 获取编辑框中的内容
     */
    private String getInputText() {
        // Trimmed, so text made only of spaces counts as empty when sending.
        return editText.getText().toString().trim();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                0);
    }

    /**
     * 开启输入法
     */
    final void showKeyboard() {
        // Flags of 0 request the keyboard for the field with no extra options; show() calls this
        // after its delay, and the switch button calls it when closing the pager.
        inputMethodManager.showSoftInput(editText, 0);
    }


    // 这三个必须覆盖
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence seq, int start, int count,
                                  int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_send:
                // Loaded before the text is checked. When it holds a user, that user becomes the
                // fromUser of the message built below.
                final UserSign userData = ToolUtils.loadObjectFromFile(getContext(), "");
                // onTextChanged enables the button on untrimmed text, so spaces alone get this far
                // and then fall into the empty-text branch with its toast.
                if (getInputText().length() > 0) {
                    switch (mode) {
                        case 1:
                            // The caller's list receives the new message directly, so it changes
                            // without any copy.
                            ArrayList<ChatMessage> sendMsgList = (ArrayList<ChatMessage>) target;
                            final ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setUserId(info.getUserId());
                            chatMessage.setTargetId(info.getTargetId());
                            // The local id is the millisecond clock written as a decimal string,
                            // so it is set before any server reply.
                            chatMessage.setId(System.currentTimeMillis() + "");
                            chatMessage.setContent(getInputText());
                            chatMessage.setStatus(1);
                            chatMessage.setReplies(new ArrayList<ReplyMessage>());
                            // Index 0 puts the new message at the head of the list. resultHandler
                            // then receives what 30 after the list has changed and before the
                            // SendMsgTask thread starts.
                            sendMsgList.add(0, chatMessage);
                            chatMessage.setTimeText(DateUtil.twoDateDistance(activity, System.currentTimeMillis(), System.currentTimeMillis()));
                            resultHandler.sendEmptyMessage(30);
                            info.setContent(getInputText());
                            if (userData != null && userData.getUser() != null)
                                chatMessage.setFromUser(userData.getUser());
                            // The send runs on a new thread that gets the handler, the mode, info
                            // and the same message object already placed in the list.
                            new Thread(new SendMsgTask(activity, resultHandler, mode, info, chatMessage)).start();
                            // 发送私信，作为一个对象来发
                            break;
                        case 2:
                            info.setContent(getInputText());
                            ChatMessage chatMessage2 = (ChatMessage) target;
                            // 发送回复，回复的是一个对话
                            final ReplyMessage replyMessage = new ReplyMessage();
                            // The reply's parent id is the conversation's id, and the reply is
                            // appended to that conversation's own reply list before resultHandler
                            // hears what 30.
                            replyMessage.setParentId(chatMessage2.getId());
                            replyMessage.setContent(getInputText());
                            replyMessage.setId(System.currentTimeMillis() + "");
                            replyMessage.setUserId(info.getUserId());
                            replyMessage.setTargetId(info.getTargetId());
                            replyMessage.setToUser(info.getToUser());
                            if (userData != null && userData.getUser() != null)
                                replyMessage.setFromUser(userData.getUser());
                            replyMessage.setTimeText(DateUtil.twoDateDistance(activity, System.currentTimeMillis(), System.currentTimeMillis()));
                            replyMessage.setStatus(1);
                            chatMessage2.getReplies().add(replyMessage);
                            resultHandler.sendEmptyMessage(30);
                            new Thread(new SendMsgTask(activity, resultHandler, mode, info, replyMessage)).start();
                            break;
                        case 4:
                            info.setContent(getInputText());
                            MessageItem messageItem = (MessageItem) this.target;
                            ReplyMessage tempReplyMessage = new ReplyMessage();
                            tempReplyMessage.setParentId(messageItem.getId());
                            tempReplyMessage.setContent(getInputText());
                            tempReplyMessage.setId(System.currentTimeMillis() + "");
                            tempReplyMessage.setUserId(info.getUserId());
                            tempReplyMessage.setTargetId(info.getTargetId());
                            tempReplyMessage.setToUser(info.getToUser());
                            if (userData != null && userData.getUser() != null)
                                tempReplyMessage.setFromUser(userData.getUser());
                            tempReplyMessage.setTimeText(DateUtil.twoDateDistance(activity, System.currentTimeMillis(),
                                    System.currentTimeMillis()));
                            tempReplyMessage.setStatus(1);
                            // A last reply held on the item is put back into the reply list before
                            // the new reply is added.
                            ReplyMessage sublastMessage = messageItem.getLastReply();

                            // The pending reply is rebuilt and reinserted only when its index is 0
                            // or more. Setting the index to -1 afterwards means this happens at
                            // most once per item. Example: with three replies and index 1, it goes
                            // in at 1, making four, and the new reply is appended at index 4.
                            if (sublastMessage != null && messageItem.getLastReplyIndex() >= 0) {
                                if (sublastMessage.getFromUser() != null) {
                                    Logger.debug("",
                                            sublastMessage.getFromUser().getName() + "");
                                } else {
                                    Logger.debug("", "");
                                }
                                if (messageItem.getLastReply() != null
                                        && messageItem.getLastReply().getToUser() != null) {
                                    sublastMessage.setToUser(messageItem.getLastReply().getToUser());
                                } else {
                                    Logger.debug("", "");
                                }
                                sublastMessage.setParentId(messageItem.getId());
                                sublastMessage.setId(messageItem.getLastReplyId());
                                sublastMessage.setUserId(info.getUserId());
                                sublastMessage.setTargetId(info.getTargetId());
                                // replyType is 1 when the reply names no recipient and 0
                                // otherwise.
                                if (sublastMessage.getToUser() == null)
                                    sublastMessage.setReplyType(1);
                                else
                                    sublastMessage.setReplyType(0);
                                messageItem.getReplies().add(messageItem.getLastReplyIndex(), sublastMessage);
                                messageItem.setLastReplyIndex(-1);
                            }

                            messageItem.getReplies().add(tempReplyMessage);
                            resultHandler.sendEmptyMessage(30);
                            // Mode 4 passes mode 2 to SendMsgTask, so this reply goes out the same
                            // way as a mode 2 reply.
                            new Thread(new SendMsgTask(activity, resultHandler, 2,
                                    info, tempReplyMessage)).start();
                            break;
                        case 65537:
                            // Passes the raw, untrimmed text with what 131073, then cancels the
                            // dialog, which also runs onDismiss and its what 31.
                            Message msg = resultHandler.obtainMessage();
                            msg.what = 131073;
                            msg.obj = editText.getText().toString();
                            resultHandler.sendMessage(msg);
                            cancel();
                            break;
                        case 65540:
                            // Passes the trimmed text with what 65540, closes the dialog and
                            // records analytics; the StatisticsManager event is sent only when
                            // Logger debug is on.
                            Message msg2 = resultHandler.obtainMessage();
                            msg2.what = 65540;
                            msg2.obj = getInputText();
                            resultHandler.sendMessage(msg2);
                            cancel();
                            MobclickAgent.onEvent(activity, "");
                            if (Logger.isDebug()) {
                                StatisticsManager.getInstance().onEvent("", null, 1);
                            }
                            break;
                    }

                } else {
                    // Empty text keeps the dialog open and returns focus to the field.
                    ToolUtils.showToast(activity, "");
                    editText.requestFocus();
                }
                break;
            case R.id.emoticon_switch_button:
                // Swaps between the pager and the keyboard so that only one of them is shown, and
                // switches the button icon to match.
                switch (viewPager.getVisibility()) {
                    case View.VISIBLE:
                        viewPager.setVisibility(View.GONE);
                        pointWidget.setVisibility(View.GONE);
                        switchButton.setImageResource(R.drawable.chat_bar_face);
                        showKeyboard();
                        break;
                    case View.GONE:
                        hideKeyboard();
                        viewPager.setVisibility(View.VISIBLE);
                        pointWidget.setVisibility(View.VISIBLE);
                        switchButton.setImageResource(R.drawable.chat_bar_face_input_normal);
                        break;
                }
                break;
        }

    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Only the first back or home press, not its repeats, hides the keyboard. Returning
            // false lets the dialog's normal key handling continue.
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                    && event.getRepeatCount() == 0) {
                hideKeyboard();
            }
            return false;
        }
    };


    @Override
    public void onDismiss(DialogInterface dialog) {
        // resultHandler receives what 31 on every dismissal, including the cancel() calls after
        // sending.
        resultHandler.sendEmptyMessage(31);

        // Pairs with the registration in show(), so each showing must be followed by a dismissal
        // before the next one.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the indicator point matching the selected page index.
        pointWidget.setPoint(position);
    }

    // 负责更新按钮样式
    @Override
    public void onTextChanged(CharSequence seq, int start, int before, int count) {
        // Spaces count here. Any text enables the send button with its active style, and empty
        // text disables it with the muted style.
        if (seq.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.btn_send);
            sendButton.setTextColor(getContext().getResources().getColor(
                    R.color.white));

        } else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.btn_send_disable);
            sendButton.setTextColor(getContext().getResources().getColor(
                    R.color.sixc_l));

        }
    }

    /**
     * Has no action; show() registers it and onDismiss unregisters it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
        }
    };

    @Override
    public void show() {
        // super.show() runs first, so the dialog is showing before the receiver is registered and
        // the views are reset.
        super.show();
        getContext().registerReceiver(receiver, new IntentFilter(""));

        // Clears text left from an earlier showing; the change runs onTextChanged, which disables
        // the send button.
        editText.setText("");
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        switchButton.setImageResource(R.drawable.chat_bar_face);
        // The keyboard opens through handler 200 ms after the dialog is shown, not at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                showKeyboard();
            }
        }, 200);
    }
}
