/*
 * Drives a comment input bar made of a text field, a send button and an emoticon pager with page
 * dots, where the pager and the soft keyboard take turns on screen. The constructor looks up the
 * child views and wires every listener back to this object. After that, touches on the field,
 * clicks on the toggle button, Enter presses and text edits all arrive at its handlers. Sending
 * trims the text and hands it to the registered OnSendListener, then clears the field and hides
 * both the keyboard and the pager. The activity is used only to open login for logged-out users,
 * and release() drops it along with the listener.
 */
package com.dalvotix.client.message.comment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.message.MessageDetailActivity;
import com.dalvotix.client.musicbox.input.EmoticonPagerAdapter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;
import com.dalvotix.client.widget.XXListView;

public class CommentInputPanel implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener {

    private MessageDetailActivity activity;
    private RelativeLayout commentLayout;
    private RelativeLayout searchLayout;
    private Button sendButton;
    private SmiliesEditText editText;
    private ImageView emoticonButton;

    private ViewPager viewPager;
    private PointWidget pointWidget;

    private InputMethodManager inputMethodManager;
    private Context context;
    private OnSendListener sendListener;
    private XXListView listView;

    /**
     * The input method manager is fetched before bindEvents runs, because the touch and click
     * handlers wired there call showKeyboard and hideKeyboard through it.
     */
    public CommentInputPanel(MessageDetailActivity activity, View inputLayoutView, XXListView xListView) {
        this.context = inputLayoutView.getContext();
        this.activity = activity;
        this.listView = xListView;
        this.inputMethodManager = (InputMethodManager) this.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(inputLayoutView);
        bindEvents();
    }

    /**
     * The casts assume the layout holds these ids with these view types; a missing id leaves a
     * null field that fails at its first use in bindEvents.
     */
    private void initViews(View mInputView) {
        commentLayout = (RelativeLayout) mInputView
                .findViewById(R.id.comment_View);
        sendButton = (Button) mInputView.findViewById(R.id.send);
        searchLayout = (RelativeLayout) mInputView
                .findViewById(R.id.relatuve_search);
        editText = (SmiliesEditText) mInputView.findViewById(R.id.mEditText);
        emoticonButton = (ImageView) mInputView.findViewById(R.id.input_button);
        pointWidget = (PointWidget) mInputView.findViewById(R.id.pointWidget1);
        viewPager = (ViewPager) mInputView.findViewById(R.id.mViewPager);
    }

    private void bindEvents() {
        // Keeps one emoticon page on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new EmoticonPagerAdapter(this.context,
                new EmoticonPanel.EmoticonCallback() {

                    @Override
                    public void onClickEmoticon(StringPair emoticon) {
                        // The selection start is negative when the field has no cursor. A negative
                        // or end-of-text cursor appends the smiley; otherwise it is inserted at
                        // the cursor. For example, with text of length 5, cursor 5 appends, while
                        // cursor 2 calls insertSmileyAt(..., 2).
                        int where = editText.getSelectionStart();
                        if (where < 0
                                || where >= editText.getEditableText().length()) {
                            editText.insertSmiley(emoticon.second);
                        } else {
                            editText.insertSmileyAt(emoticon.second, where);
                        }
                    }

                    @Override
                    public void onClickDelete() {
                        deleteCharacter();
                    }
                }));
        // Starts in keyboard mode with the pager hidden; the dot count is fixed at three rather
        // than read from the adapter.
        setPanelVisible(false);
        pointWidget.setPointCount(3);
        emoticonButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emoticonButton.setOnClickListener(this);
        editText.setOnTouchListener(touchListener);
        editText.addTextChangedListener(this);
        // Enter sends only on ACTION_DOWN but consumes both down and up, so the key never reaches
        // the field as a newline.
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
     * Afterwards, touches no longer open login and a send click falls through to the empty-content
     * toast, because the listener is null.
     */
    public void release() {
        sendListener = null;
        activity = null;
    }

    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * On ACTION_DOWN, a logged-out user is sent to login; otherwise an open pager is closed, the
     * toggle icon is reset and the keyboard is shown. It always returns false so the field still
     * gets the touch for focus and cursor placement.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MyApplication.getInstance().isLogin) {
                    if (activity != null)
                        activity.toLogin();
                    return false;
                }

                if (viewPager.getVisibility() == View.VISIBLE) {
                    setPanelVisible(false);
                    emoticonButton
                            .setImageResource(R.drawable.smile_press_select);
                }
                showKeyboard();
            }
            return false;
        }
    };

    /**
     * Receives the trimmed, non-empty text of the field.
     */
    public static interface OnSendListener {
        public void onSend(String content);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float position, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot in step with the visible emoticon page.
        pointWidget.setPoint(position);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Any non-zero length enables the button, including whitespace only; the send path trims, so "
     * " still ends in the toast.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.login_btn_bg);
            sendButton.setTextColor(context.getResources().getColor(R.color.b_color_b2));
        } else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.select_create_dj);
            sendButton.setTextColor(context.getResources().getColor(R.color.b_color_c47));
        }
    }

    @Override
    public void onClick(View v) {
        // Only VISIBLE and GONE are handled, because setPanelVisible produces only those two
        // states.
        switch (v.getId()) {
            case R.id.input_button:
                switch (viewPager.getVisibility()) {
                    case View.VISIBLE:
                        setPanelVisible(false);
                        emoticonButton
                                .setImageResource(R.drawable.smile_press_select);
                        showKeyboard();
                        break;
                    case View.GONE:
                        emoticonButton
                                .setImageResource(R.drawable.keyboard_press_select);
                        // The keyboard is hidden before the pager appears, so the two never show
                        // at once.
                        hideKeyboard();
                        setPanelVisible(true);
                        break;
                }
                break;
            case R.id.send:
                KGLog.d("发送点击事件");
                // A successful send returns early. Empty trimmed text and a missing listener both
                // fall through to the toast and refocus the field.
                String content = getInputText();
                if (content.length() > 0) {
                    if (sendListener != null) {
                        sendListener.onSend(content);
                        // 清空数据
                        clearInput();
                        // 重置输入框状态
                        resetInputState();
                        return;
                    }
                }
                ToolUtils.showToast(context, "请输入评论内容");
                editText.requestFocus();// 使得其获取焦点
                return;
        }
    }

    /**
     * Resets the hint as well as the text, so the field shows the same placeholder after every
     * send.
     */
    public void clearInput() {
        editText.setText("");
        editText.setHint("说点什么吧");
    }

    // 获取发送的文本
    private String getInputText() {
        return editText.getText().toString().trim();
    }

    /**
     * 删除光标位置的字符
     */
    private void deleteCharacter() {
        // Synthesizes a backspace key-down so the field's own key handling performs the deletion,
        // as a hardware delete key would.
        KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, backKeyEvent);
    }

    /**
     * Returns the bar to its resting state: keyboard hidden, pager closed, and the icon showing
     * the emoticon choice.
     */
    public void resetInputState() {
        hideKeyboard();
        setPanelVisible(false);
        emoticonButton.setImageResource(R.drawable.smile_press_select);
    }

    /**
     * 设置表情面板是否可见
     */
    private void setPanelVisible(boolean visible) {
        // The pager and its dots are always switched together.
        if (visible) {
            viewPager.setVisibility(View.VISIBLE);
            pointWidget.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            pointWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects only the last showKeyboard or hideKeyboard call made here, not whether the keyboard
     * is actually on screen.
     */
    boolean keyboardShown = false;

    private void hideKeyboard() {
        keyboardShown = false;
        // Hiding uses the field's window token with no flags.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    private void showKeyboard() {
        keyboardShown = true;
        inputMethodManager.showSoftInput(editText, 0);
    }

}
