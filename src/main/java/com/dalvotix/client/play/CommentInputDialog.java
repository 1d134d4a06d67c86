/*
 * Bottom-anchored dialog for typing a song comment or reply, with a paged emoticon grid that takes
 * turns with the soft keyboard. On send it either builds a Comments or Replys object, adds it to
 * the caller's data at once and starts a CommentSendTask thread, or, for the room input types,
 * hands the text to the caller's Handler and cancels. Messages go through sendHandler, which
 * copies each one to the caller's Handler and dismisses on codes 29, 30 and 32. Every dismiss
 * reports 31 to the caller and unregisters the close-broadcast receiver, which showWithText
 * registers again on the next show.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.live.core.view.EmoticonGridAdapter;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.TipUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;

import java.util.ArrayList;

/**
 * One object serves every listener role: page changes move the dot indicator, text changes enable
 * or disable send, and clicks handle the emoticon toggle and send. It implements Refreshable so it
 * can be handed to each CommentSendTask.
 */
public class CommentInputDialog extends Dialog implements
        DialogInterface.OnDismissListener,
        ViewPager.OnPageChangeListener,
        TextWatcher,
        View.OnClickListener,Refreshable {

    /**
     * Caller's Handler: receives copies of sendHandler messages, code 31 on every dismiss, and the
     * typed text for input types 65537 and 65540.
     */
    private Handler handler;
    /**
     * Selects the send branch in onClick and the hint in updateHint; the handled values are 1, 2,
     * 4, 65537 and 65540, and with any other value a send does nothing beyond the statistics check
     * and the file read.
     */
    private int inputType;
    /**
     * Meaning depends on inputType: an ArrayList of Comments for 1, a Comments for 2, a Related
     * for 4; the cast in onClick throws ClassCastException if the object does not match.
     */
    private Object target;
    /**
     * Supplies root id, root kind, owner and reply user for new items and receives the sent text
     * through setContent; cases 1, 2 and 4 dereference it, so it must be non-null for them.
     */
    private CommentRequest commentSource;
    private SmiliesEditText editText;
    private InputMethodManager inputMethodManager;
    private ImageView emoticonButton;
    private Button sendButton;
    /**
     * Only read by updateHint, where the value 6 enables the reply hint.
     */
    private int sourceType;
    /**
     * Passed to every CommentSendTask through setSource.
     */
    private int requestOffset;

    private Activity activity;
    private ViewPager viewPager;
    private PointWidget pointWidget;
    private int pageLimit = 2;

    /**
     * 用于缓存ViewPager的布局View
     */
    public class EmoticonPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<View> views;
        private EmoticonPanel.EmoticonCallback callback;

        /**
         * Builds every page once, up front: page i gets emoticons i*27 through i*27+26 (page 1
         * holds indexes 27 to 53), stopping early at the end of emoticonNames, followed by a
         * delete cell, so a full page has 28 cells. instantiateItem hands out these cached views
         * instead of inflating one per position.
         */
        public EmoticonPagerAdapter(Context context,
                                    EmoticonPanel.EmoticonCallback callback) {
            this.callback = callback;
            this.context = context;
            views = new ArrayList<View>(getCount());
            for (int i = 0; i < getCount(); i++) {
                View v = LayoutInflater.from(this.context).inflate(
                        R.layout.emoticon_gridview, null);
                GridView gridView = (GridView) v
                        .findViewById(R.id.liveroom_emoticon_gridview);
                ArrayList<StringPair> list = new ArrayList<StringPair>();
                for (int j = 0; j < 27; j++) {
                    int index = i * 27 + j;
                    if (index < emoticonNames.length) {
                        list.add(new StringPair(emoticonNames[index],
                                emoticonCodes[index]));
                    } else {
                        break;
                    }
                }
                // The delete cell is told apart by this name in onItemClick, so an emoticon with
                // the same name would act as delete.
                list.add(new StringPair("fanxing_m_delete", "删除"));
                EmoticonGridAdapter adapter = new EmoticonGridAdapter(
                        this.context, list);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked pair is read back from this page's own adapter, so the
                        // position needs no page offset.
                        StringPair item = (StringPair) ((GridView) parent).getAdapter().getItem(position);
                        if ("fanxing_m_delete".equals(item.first)) {
                            // With a null callback, clicks are ignored.
                            if (callback != null)
                                callback.onClickDelete();
                        } else {
                            if (callback != null)
                                callback.onClickEmoticon(item);
                        }
                    }
                });
                views.add(v);
            }
        }

        @Override
        public int getCount() {
            // Rounded-up division: 60 names give 60/27 = 2 with a remainder, so 3 pages.
            return emoticonNames.length % 27 == 0 ? emoticonNames.length / 27
                    : emoticonNames.length / 27 + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the cached page view
            // itself as the page key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views and is attached again when the page comes
            // back.
            container.removeView(views.get(position));
        }

    }

    /**
     * Names and codes share indexes: name i is shown and code i is inserted. The adapter reads
     * emoticonCodes at every index valid for emoticonNames, so the two arrays must be the same
     * length.
     */
    public static final String[] emoticonNames = DankuTextUtil.emoticonNames;

    public static final String[] emoticonCodes = DankuTextUtil.emoticonCodes;

    private LayoutInflater inflater;
    /**
     * Closes the dialog when the close broadcast arrives. It is registered in init and again on
     * a show after a dismiss, and unregistered in onDismiss.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //监听关闭通知
            if (action.equals("com.dalvotix.client.colse")) {
                dismiss();
            }
        }
    };

    /**
     * Java runs instance field initialisers right after the super call, so sendHandler,
     * touchListener and keyListener already exist when init installs them.
     */
    public CommentInputDialog(Activity context, Handler handler, int inputType,
                              CommentRequest source, Object target, int type) {
        super(context, R.style.load);
        init(context, handler, inputType, source, target, type);
    }

    private void init(Activity context, Handler callbackhandler, int type,
                      CommentRequest source, Object target, int st) {
        this.activity = context;
        this.handler = callbackhandler;
        this.commentSource = source;
        this.sourceType = st;
        this.inputType = type;
        this.target = target;
        inflater = LayoutInflater.from(context);
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be looked up first, because initPager uses viewPager, editText and
        // pointWidget.
        initViews();
        initPager();
        this.setOnDismissListener(this);
        //注册关闭广播
        getContext().registerReceiver(connectionReceiver,
                new IntentFilter("com.dalvotix.client.colse"));
        receiverRegistered = true;
    }

    private void initViews() {
        // The content view is set before any findViewById call, which would otherwise return null.
        setContentView(R.layout.send_msg);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM); // 将弹出框位置置于最底部。
        WindowManager.LayoutParams attributes = win.getAttributes();
        attributes.width = ToolUtils.getWidth(getContext());
        win.setAttributes(attributes);
        this.pointWidget = (PointWidget) findViewById(R.id.pointWidget1);
        editText = (SmiliesEditText) this.findViewById(R.id.mEditText);
        this.findViewById(R.id.commentShadowView).setVisibility(View.INVISIBLE);
        sendButton = (Button) this.findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        viewPager = (ViewPager) this.findViewById(R.id.mViewPager);
        emoticonButton = (ImageView) this.findViewById(R.id.input_button);
        emoticonButton.setOnClickListener(this);

    }

    /**
     * Wires the emoticon pager and the input listeners, then hides the pager so the dialog starts
     * in keyboard mode.
     */
    private void initPager() {
        /**
         *预留一屏在屏幕两侧
         */
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new EmoticonPagerAdapter(this.getContext(),
                new EmoticonPanel.EmoticonCallback() {

                    @Override
                    public void onClickEmoticon(StringPair item) {
                        // A cursor strictly inside the text inserts the code there; a cursor at
                        // the end (selection equal to length) or no selection (-1) goes to
                        // insertSmiley without a position. Example: in "abc" a cursor at 1 inserts
                        // at 1, while a cursor at 3 takes the second call.
                        int selectPos = editText.getSelectionStart();
                        if (selectPos >= 0
                                && selectPos < editText.getEditableText()
                                .length()) {
                            editText.insertSmileyAt(item.second, selectPos);
                        } else {
                            editText.insertSmiley(item.second);
                        }

                    }

                    @Override
                    public void onClickDelete() {
                        deleteChar();
                    }
                }));
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(touchListener);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-up of Enter, so one press sends once, and returns true so
                // the field does not also handle the key; all other keys are left to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    onClick(sendButton);
                    return true;
                }
                return false;
            }
        });
        // Back dismisses the dialog; see keyListener.
        setOnKeyListener(keyListener);
        setOnDismissListener(this);
        // The indicator gets three dots; onPageSelected moves the highlight as pages change.
        pointWidget.setPointCount(3);
        // The hint is set once, from the values given to the constructor.
        updateHint();
    }

    // 按当前页码把点击位置换算为表情代码
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int currentItem = viewPager.getCurrentItem();
            String smiley;
            if (currentItem == 0) {
                if (position == 34) {
                    deleteChar();
                    return;
                }
                smiley = "[p" + position + "]";
            } else if (currentItem == 1) {
                if (position == 33) {
                    deleteChar();
                    return;
                }
                smiley = "[p" + (position + 34) + "]";
            } else {
                smiley = "";
            }
            int selectPos = editText.getSelectionStart();
            if (selectPos >= 0 && selectPos < editText.getEditableText().length()) {
                editText.insertSmileyAt(smiley, selectPos);
            } else {
                editText.insertSmiley(smiley);
            }
        }
    };

    /**
     * Touching the field switches back to keyboard mode: pager and dots hidden, smile icon
     * restored, keyboard requested. Returning false lets the field still handle the touch itself,
     * for example to place the cursor.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                viewPager.setVisibility(View.GONE);
                pointWidget.setVisibility(View.GONE);
                emoticonButton.setImageResource(R.drawable.smile_press_select);
                showKeyboard();
            }
            return false;
        }
    };

    @Override
    public void show() {
        // Same as showWithText with an empty string.
        showWithText("");
    }

    /**
     * text must be non-null, since its length places the cursor after it. Each show resets the
     * dialog to keyboard mode, whatever mode it was dismissed in.
     */
    public void showWithText(String text) {
        super.show();
        // After a dismiss, onDismiss has unregistered the receiver, and this brings it back; the
        // first show after construction skips this because init already registered it.
        if (!receiverRegistered) {
            getContext().registerReceiver(connectionReceiver,
                    new IntentFilter("com.dalvotix.client.colse"));
            receiverRegistered = true;
        }
        editText.setText(text);
        editText.setSelection(text.length());
        viewPager.setVisibility(View.GONE);
        pointWidget.setVisibility(View.GONE);
        emoticonButton.setImageResource(R.drawable.smile_press_select);
        // The keyboard request is posted as a Runnable 200 ms later; Handler runs a posted
        // Runnable directly, so handleMessage is not involved and nothing is forwarded to the
        // caller.
        sendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        },200);
    }

    /**
     * Only input types 2 and 4 get a hint, and only when sourceType is 6 and commentSource has a
     * reply user; otherwise the layout's own hint stays. Both cases set the same text.
     */
    private void updateHint() {

        switch (inputType) {
            case 2:
                if (commentSource != null && commentSource.getReplyUser() != null) {
                    if (sourceType == 6) {
                        editText.setHint("回复 @：" + commentSource.getReplyUser().getName());
                    }
                }

                break;
            case 4:
                if (commentSource != null && commentSource.getReplyUser() != null) {
                    if (sourceType == 6) {
                        editText.setHint("回复 @：" + commentSource.getReplyUser().getName());
                    }
                }
                break;
        }
    }

    /**
     * Sends a synthetic DEL key-down to the field, so deletion behaves like a backspace press
     * there rather than editing the text directly.
     */
    private void deleteChar() {
        int p = editText.getSelectionStart();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * Surrounding whitespace is dropped; the result decides whether a send goes ahead and is the
     * text stored in new items.
     */
    private String getInputText() {
        return editText.getText().toString()
                .trim();
    }

    /**
     * Bound to the looper of the thread that builds the dialog. Each message is copied into a
     * fresh one from the caller's handler, because Android refuses to send a Message again while
     * it is still being dispatched.
     */
    private Handler sendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //转发消息给外部handler
            Message msg2 = handler.obtainMessage();
            msg2.what = msg.what;
            msg2.obj = msg.obj;
            msg2.arg1 = msg.arg1;
            msg2.arg2 = msg.arg2;
            handler.sendMessage(msg2);
            // Forwarding happens first, then these codes close the dialog; other codes are only
            // forwarded. Send posts 30 itself, so the dialog closes once the current onClick
            // returns.
            if (29 == msg.what
                    || 30 == msg.what || 32 == msg.what) {
                CommentInputDialog.this.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.input_button) {
            // Pager visibility serves as the mode flag: GONE is keyboard mode and VISIBLE is
            // emoticon mode; INVISIBLE falls to default and does nothing.
            int p = viewPager.getVisibility();
            switch (p) {
                case View.GONE:
                    // Emoticon mode: the keyboard is hidden, pager and dots are shown, and the
                    // button shows the keyboard icon for switching back.
                    hideKeyboard();
                    viewPager.setVisibility(View.VISIBLE);
                    pointWidget.setVisibility(View.VISIBLE);
                    emoticonButton
                            .setImageResource(R.drawable.keyboard_press_select);
                    break;
                case View.VISIBLE:
                    viewPager.setVisibility(View.GONE);
                    pointWidget.setVisibility(View.GONE);
                    emoticonButton.setImageResource(R.drawable.smile_press_select);
                    showKeyboard();
                    break;
                default:
                    break;

            }
        } else if (i == R.id.send) {
            // These statistics are counted on every tap of send with input type 1, including taps
            // with empty text.
            if (inputType == 1) {
                SongDetailStatistics.trackComment();
                UmengEventReporter.reportMusicComment();
            }
            // The signed-in user is read from a local file; it may be null, and new items are then
            // built without a user.
            UserSign us = (UserSign) ToolUtils.loadObjectFromFile(getContext(), "signsx.data");
            // The check uses the trimmed text, so input of only spaces takes the toast branch.
            if (getInputText().length() > 0) {
                switch (inputType) {
                    case 1:
                        // Unchecked cast: target must be the caller's live comment list, because
                        // the new comment is added to it directly and appears before the network
                        // send starts.
                        ArrayList<Comments> commentArray = (ArrayList<Comments>) target;
                        Comments comment = new Comments();
                        comment.setRootId(commentSource.getRootId(),
                                commentSource.getRootOwnerUserId());
                        comment.setRootKind(commentSource.getRootKind());
                        // The local id is the current time in milliseconds as a string.
                        comment.setId(System.currentTimeMillis() + "");
                        comment.setContent(getInputText());
                        comment.setState(1);
                        comment.setReplys(new ArrayList<Replys>());
                        // Inserted at index 0, so it leads the list; the create time and user set
                        // after this still show, because the list holds this same object.
                        commentArray.add(0, comment);
                        // Both arguments are the same instant, so the distance given to
                        // twoDateDistance is zero.
                        comment.setCreateTime(DateUtil.twoDateDistance(
                                getContext(), System.currentTimeMillis(),
                                System.currentTimeMillis()));
                        // This is posted, not run at once: the forward to the caller and the
                        // dismiss happen on the looper after onClick returns, so the rest of this
                        // case runs first.
                        sendHandler.sendEmptyMessage(30);
                        commentSource.setContent(getInputText());
                        if (us != null && us.getUser() != null) {
                            comment.setUser(us.getUser());
                        }
                        try {
                            // Integer.parseInt throws for a root id that is not a plain int; the
                            // catch prints the error and the send carries on without the record.
                            UflRecorder.addRecord(getContext(), new Song(Integer.parseInt(comment.getRootId())
                                    , comment.getRootKind()), "comment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActivityStatistics.reportCommentClick("歌曲评论","评论");
                        // The network send runs on a new thread. It gets sendHandler, so any
                        // message it sends reaches the caller the same way, and this dialog as its
                        // Refreshable.
                        new Thread(new CommentSendTask(sendHandler,
                                inputType, commentSource, comment, this)
                                .setSource(requestOffset)).start();
                        break;
                    case 65537:
                        Message message = handler.obtainMessage();
                        message.what = 131073;
                        // Unlike the other branches, this sends the raw untrimmed text, under code
                        // 131073.
                        message.obj = editText.getText().toString();
                        handler.sendMessage(message);
                        // cancel also dismisses, so onDismiss still sends 31 and unregisters the
                        // receiver.
                        cancel();
                        break;
                    case 2:
                        commentSource.setContent(getInputText());
                        // target must be the Comments being replied to; the reply is appended to
                        // the end of its replies list.
                        Comments com = (Comments) target;
                        Replys reply = new Replys();
                        reply.setComments_id(com.getId(), com.getCommentUserId());
                        reply.setContent(getInputText());
                        reply.setId(System.currentTimeMillis() + "");
                        reply.setRootId(commentSource.getRootId(),
                                commentSource.getRootOwnerUserId());
                        reply.setRootKind(commentSource.getRootKind());
                        reply.setReplyUser(commentSource.getReplyUser());
                        if (us != null && us.getUser() != null) {
                            reply.setUser(us.getUser());
                        }
                        reply.setCreateTime(DateUtil.twoDateDistance(
                                getContext(), System.currentTimeMillis(),
                                System.currentTimeMillis()));
                        reply.setState(1);
                        com.getReplys().add(reply);
                        sendHandler.sendEmptyMessage(30);
                        ActivityStatistics.reportCommentClick("歌曲评论","回复");
                        new Thread(new CommentSendTask(sendHandler,
                                inputType, commentSource, reply, this)
                                .setSource(requestOffset)).start();
                        break;
                    case 65540:
                        Message roomMessage = handler.obtainMessage();
                        roomMessage.what = 65540;
                        // The trimmed text is forwarded under the same code, 65540.
                        roomMessage.obj = getInputText();
                        handler.sendMessage(roomMessage);
                        cancel();
                        break;
                    case 4:
                        commentSource.setContent(getInputText());
                        // target must be a Related; its pending reply, if any, is merged in before
                        // the new reply is appended.
                        final Related reply2 = (Related) target;
                        final Replys r = new Replys();
                        r.setComments_id(reply2.getCommentId(), reply2.getCommentUserId());
                        r.setContent(getInputText());
                        r.setId(System.currentTimeMillis() + "");
                        r.setRootId(commentSource.getRootId(),
                                commentSource.getRootOwnerUserId());
                        r.setRootKind(commentSource.getRootKind());
                        r.setReplyUser(commentSource.getReplyUser());
                        if (us != null && us.getUser() != null) {
                            r.setUser(us.getUser());
                        }
                        r.setCreateTime(DateUtil.twoDateDistance(
                                getContext(), System.currentTimeMillis(),
                                System.currentTimeMillis()));
                        r.setState(1);
                        Replys replysx = reply2.getNewReplys();
                        // A pending reply exists when getNewReplys is non-null and getNewState is
                        // at least 0; getNewState is then its insert index. Example: replies [a,
                        // b, c] with state 2 become [a, b, pending, c], and appending the new
                        // reply gives [a, b, pending, c, r].
                        if (replysx != null && reply2.getNewState() >= 0) {
                            if (replysx.getUser() != null)
                                KGLog.d("lcxx", "" + replysx.getUser().getName());
                            else
                                KGLog.d("lcxx", "抠门那个");
                            if (reply2.getNewReplys() != null && reply2.getNewReplys().getReplyUser() != null) {
                                replysx.setReplyUser(reply2.getNewReplys().getReplyUser());
                            } else
                                KGLog.d("lcxx", "抠门那个");
                            replysx.setComments_id(reply2.getCommentId(), reply2.getCommentUserId());
                            replysx.setId(reply2.getId());
                            replysx.setRootId(commentSource.getRootId(), commentSource.getRootOwnerUserId());
                            replysx.setRootKind(commentSource.getRootKind());
                            if (replysx.getReplyUser() == null) {
                                replysx.setReplyState(1);
                            } else {
                                replysx.setReplyState(0);
                            }
                            reply2.getReplys().add(reply2.getNewState(), replysx);
                            // Resetting to -1 stops the pending reply from being inserted again on
                            // a later send.
                            reply2.setNewState(-1);
                        }
                        reply2.getReplys().add(r);
                        sendHandler.sendEmptyMessage(30);
                        // Sent as type 2, the same as a direct reply, not as 4.
                        new Thread(new CommentSendTask(sendHandler, 2, commentSource, r, this)
                                .setSource(requestOffset)).start();
                        break;
                }
            } else {
                ToolUtils.showToast(getContext(), "请输入评论内容");
                editText.requestFocus();
            }
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                0);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Raw length decides here, so spaces alone enable the button; the trimmed check in onClick
        // still turns that send into the empty-input toast.
        if (s.length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setSelected(true);

        } else {
            sendButton.setEnabled(false);
            sendButton.setSelected(false);

        }
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // Sent on every dismiss, whether it comes from send, cancel, Back, the close broadcast or
        // a forwarded code.
        handler.sendEmptyMessage(31);
        //注销关闭广播接收
        if (connectionReceiver != null && receiverRegistered) {
            getContext().unregisterReceiver(connectionReceiver);
            receiverRegistered = false;
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Dismisses on both the down and the up event of Back and returns false, so the
            // dialog's default Back handling also runs.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                CommentInputDialog.this.dismiss();
            }
            return false;
        }
    };


    @Override
    public void onPageSelected(int position) {
        pointWidget.setPoint(position);
    }

    /**
     * Refreshable entry point, given to each CommentSendTask: shows a tip asking to bind a phone
     * or email, and its right button opens BindAccountActivity.
     */
    @Override
    public void refresh() {
        TipUtils.showTipsDialog(activity, (getContext().getString(R.string.tips_bang_phone_or_email)), new ConfirmDialog.ConfirmListener() {

            @Override
            public void rightClick() {

                Intent intent = new Intent(getContext(), BindAccountActivity.class);
                getContext().startActivity(intent);
            }
        }, getContext().getString(R.string.button_bang));
    }
}
