/*
 * Drives a comment input bar made of an edit field, a send button, and an emoticon pager with page
 * dots and a toggle button. The views are found either in an activity or in a given view, and init
 * then attaches the adapter and listeners. Text typed or emoticons picked are sent through
 * OnSendListener together with the current Sendable target. The emoticon pager and the soft
 * keyboard take turns: opening one hides the other, and hideViewPager, resetLayout and hide
 * restore the keyboard or closed state. The send button, toggle button and show first call
 * isLogin, which can route the user to login instead.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonGridAdapter;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 评论辅助类
 */
public class CommomSendHelper {
    private ViewPager mViewPager;
    private ImageView input_button;
    private View comment_View;
    private SmiliesEditText mEditText;
    private Button send;
    private InputMethodManager manager;
    /**
     * Held weakly so the helper does not keep the activity alive, so get() may return null once
     * the activity is collected.
     */
    private WeakReference<Activity> mActivity;
    private OnSendListener onSendListener;
    /**
     * The two arrays are read with the same index, so entry i of the resource-name array pairs
     * with entry i of the text array.
     */
    public static final String[] emoticonlist = DankuTextUtil.EMOTICON_RES_NAMES;
    public static final String[] emtionStringlist = DankuTextUtil.EMOTICON_TEXTS;
    private PointWidget pointWidget1;
    /**
     * Posts onto the main thread; used to delay showing the emoticon pager after the keyboard is
     * asked to hide.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Target passed along with each sent message; set by setCurrentSendable, cleared by the reset
     * methods, and may be null at send time.
     */
    private Sendable currentSendable;
    private OnStartSendListener onStartSendListener;
    private View commentShadowView,commentBgView,commentLineView;

    /**
     * Finds every view by id in the activity's content, so that layout must already be set and
     * contain all of them; init runs right after.
     */
    public CommomSendHelper(Activity activity) {
        manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mActivity = new WeakReference<Activity>(activity);
        pointWidget1 = (PointWidget) activity.findViewById(R.id.pointWidget1);
        comment_View = activity.findViewById(R.id.comment_View);
        mEditText = (SmiliesEditText) activity.findViewById(R.id.mEditText);
        send = (Button) activity.findViewById(R.id.send);
        mViewPager = (ViewPager) activity.findViewById(R.id.mViewPager);
        input_button = (ImageView) activity.findViewById(R.id.input_button);
        commentShadowView=activity.findViewById(R.id.commentShadowView);
        commentBgView= activity.findViewById(R.id.commentBgView);
        commentLineView= activity.findViewById(R.id.commentLineView);
        init();
    }

    /**
     * Same lookup scoped to the given view; the activity still supplies the input method service
     * and the login check.
     */
    public CommomSendHelper(View view, Activity activity) {
        manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mActivity = new WeakReference<Activity>(activity);
        pointWidget1 = (PointWidget) view.findViewById(R.id.pointWidget1);
        comment_View = view.findViewById(R.id.comment_View);
        mEditText = (SmiliesEditText) view.findViewById(R.id.mEditText);
        send = (Button) view.findViewById(R.id.send);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        input_button = (ImageView) view.findViewById(R.id.input_button);
        commentShadowView=view.findViewById(R.id.commentShadowView);
        commentBgView= view.findViewById(R.id.commentBgView);
        commentLineView= view.findViewById(R.id.commentLineView);
        init();
    }

    public void setCurrentSendable(Sendable currentSendable) {
        this.currentSendable = currentSendable;
    }

    private void init() {
        mViewPager.setAdapter(new EmoticonViewPageAdapter(mActivity.get(), new EmoticonPanel.EmoticonCallback() {
            @Override
            public void onClickEmoticon(StringPair pair) {
                // Inserts at the cursor only when it lies inside the text. Example: length 5 and
                // cursor 2 inserts at 2, while cursor 5 (end) or -1 (no selection) falls back to
                // insertSmiley.
                int start = mEditText.getSelectionStart();
                if (start >= 0 && start < mEditText.getEditableText().length()) {
                    mEditText.insertSmileyAt(pair.second, start);
                } else {
                    mEditText.insertSmiley(pair.second);
                }
            }

            @Override
            public void onClickDelete() {
                // The delete cell of the emoticon grid routes here rather than to onClickEmoticon.
                deleText();
            }
        }));
        // The dot indicator is set to three points; the page listener below highlights the point
        // matching the selected page.
        pointWidget1.setPointCount(3);
        addListeners();
    }

    private void addListeners() {
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When not logged in, the click only triggers the login route, and the text is
                // left untouched.
                if (!isLogin()) {
                    return;
                }
                KGLog.d("ksdf", "OnClickListener");
                // Without a listener the click does nothing. Blank or whitespace-only text shows a
                // toast and is kept; otherwise the trimmed text is sent and the field is cleared.
                // Example: "  hi " sends "hi".
                if (onSendListener != null) {
                    if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtils.show(mActivity.get(), "评论不能为空哦");
                        return;
                    }
                    onSendListener.sendMessage(mEditText.getText().toString().trim(), currentSendable);
                    mEditText.setText("");
                }
            }
        });
        input_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    return;
                }
                // Pager visible switches back to the keyboard. Pager gone hides the keyboard first
                // and shows the pager 100 ms later, so the two are not opened together. INVISIBLE
                // falls to default and does nothing.
                switch (mViewPager.getVisibility()) {
                    case View.VISIBLE:
                        hideViewPager();
                        break;
                    case View.GONE:
                        hideSoftInput();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setVisibility(View.VISIBLE);
                                pointWidget1.setVisibility(View.VISIBLE);
                                // The toggle shows the keyboard image while the pager is open, and
                                // hideViewPager sets it back to the smile image.
                                input_button.setImageResource(R.drawable.keyboard_press_select);
                            }
                        }, 100);
                        break;

                    default:
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pointWidget1.setPoint(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key release goes through the same path as tapping send, including the
                // login and blank checks. Returning false lets the field still handle the key
                // itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    send.performClick();
                }
                return false;
            }
        });
        mEditText.setOnTouchListener(touch);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled and selected whenever the field holds at least one character. Spaces
                // count here, so the button can be enabled while a click still rejects blank text.
                if (s.length() > 0) {
                    send.setEnabled(true);
                    send.setSelected(true);
                } else {
                    send.setEnabled(false);
                    send.setSelected(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * On touch down it notifies onStartSendListener before the login check, so it fires even when
     * logged out. If logged in, it then closes the pager and brings up the keyboard. Returning
     * false leaves the touch to the EditText for focus and cursor placement.
     */
    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onStartSendListener != null)
                    onStartSendListener.startSend();
                if (!isLogin()) {
                    return false;
                }
                hideViewPager();
            }
            return false;
        }
    };

    /**
     * Closing the pager always brings the keyboard up; hide and resetLayout are the ways to close
     * both.
     */
    public void hideViewPager() {
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        input_button.setImageResource(R.drawable.smile_press_select);
        showSoftInput();
    }

    /**
     * Deletion is sent to the field as a DEL key-down, so it goes through the same handling as a
     * keyboard backspace.
     */
    private void deleText() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    public void hideSoftInput() {
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void showSoftInput() {
        manager.showSoftInput(mEditText, 0);
        mEditText.requestFocus();
    }

    /**
     * Hides the whole bar, pager, dots and keyboard, but keeps the typed text and currentSendable.
     */
    public void hide() {
        comment_View.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        hideSoftInput();
    }

    /**
     * Reports only the emoticon pager's visibility; isVisible reports the whole comment bar.
     */
    public boolean isShow() {
        if (mViewPager == null)
            return false;
        return mViewPager.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Clearing the text also disables the send button through the TextWatcher. currentSendable is
     * cleared 800 ms later via the field's post, so code running in that window still sees the old
     * target. resetLayoutNoDelay clears it at once.
     */
    public void resetLayout() {
        hideSoftInput();
        input_button.setImageResource(R.drawable.smile_press_select);
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        mEditText.setHint("说点什么吧~");
        mEditText.setText("");
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentSendable = null;
            }
        }, 800);
    }

    public void resetLayoutNoDelay() {
        hideSoftInput();
        input_button.setImageResource(R.drawable.smile_press_select);
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        mEditText.setHint("说点什么吧~");
        mEditText.setText("");
        currentSendable = null;
    }

    /**
     * Leaves the pager state as it was; only the bar and the keyboard are opened.
     */
    public void show() {
        if (!isLogin()) {
            return;
        }
        comment_View.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        showSoftInput();
    }

    public boolean isVisible() {
        return comment_View.getVisibility() == View.VISIBLE;
    }

    public void setinHintText(String s) {
        if (mEditText != null) {
            mEditText.setHint(s);
        }
    }

    public void setinText(String s) {
        if (mEditText != null) {
            mEditText.setText(s);
        }
    }

    /**
     * Receives the trimmed, non-blank text and the current Sendable, which may be null.
     */
    public interface OnSendListener {
        void sendMessage(String content, Sendable sendable);
    }

    /**
     * Fired on each touch down in the edit field, before the login check.
     */
    public interface OnStartSendListener {
        void startSend();
    }


    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public void setOnStartSendListener(OnStartSendListener onStartSendListener) {
        this.onStartSendListener = onStartSendListener;
    }

    /**
     * Builds all emoticon pages up front. Each page holds up to 27 emoticons followed by a delete
     * cell.
     */
    public class EmoticonViewPageAdapter extends PagerAdapter {
        private ArrayList<View> emoticonViewList;
        private EmoticonPanel.EmoticonCallback onClickEmoticonListener;
        private Context mContext;

        public EmoticonViewPageAdapter(Context mContext, EmoticonPanel.EmoticonCallback onClickEmoticonListener) {
            this.onClickEmoticonListener = onClickEmoticonListener;
            this.mContext = mContext;
            // Calling getCount inside the constructor works because it only reads the static
            // emoticon array.
            emoticonViewList = new ArrayList<View>(getCount());
            for (int j = 0; j < getCount(); j++) {
                View emoticonView = LayoutInflater.from(mContext).inflate(R.layout.emoticon_gridview, null);
                GridView mGridView = (GridView) emoticonView.findViewById(R.id.liveroom_emoticon_gridview);
                ArrayList<StringPair> list = new ArrayList<StringPair>();
                // Page j takes entries 27*j through 27*j+26, stopping at the array end. Example:
                // with 60 emoticons, page 2 holds entries 54–59 (six cells) plus delete.
                for (int i = 0; i < 27; i++) {
                    if (i + j * 27 >= emoticonlist.length) {
                        break;
                    }
                    list.add(new StringPair(emoticonlist[i + 27 * j], emtionStringlist[i + 27 * j]));
                }
                // The delete cell is recognized by its resource name in the click handler, so any
                // emoticon with that same name would also act as delete.
                list.add(new StringPair("fanxing_m_delete", "删除"));
                EmoticonGridAdapter mGridViewAdapter = new EmoticonGridAdapter(mContext, list);
                mGridView.setAdapter(mGridViewAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        StringPair pair = (StringPair) ((GridView) parent).getAdapter().getItem(position);
                        if ("fanxing_m_delete".equals(pair.first)) {
                            if (onClickEmoticonListener != null)
                                onClickEmoticonListener.onClickDelete();
                        } else {
                            if (onClickEmoticonListener != null)
                                onClickEmoticonListener.onClickEmoticon(pair);
                        }
                    }
                });
                emoticonViewList.add(emoticonView);
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int id, Object object) {
            // Pages are kept in the list for the adapter's life. Destroying only detaches a view,
            // and instantiating reattaches the same instance.
            container.removeView(emoticonViewList.get(id));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int id) {
            View mview = emoticonViewList.get(id);
            container.addView(mview);
            return mview;
        }

        @Override
        public int getCount() {
            // Ceiling division by 27. Example: 54 entries give 2 pages, and 55 give 3.
            int count = emoticonlist.length / 27;
            if (0 != emoticonlist.length % 27) {
                count++;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
    }

    /**
     * Returns false only when the app is logged out and the activity is still alive and a
     * SingBaseCompatActivity, in which case toLogin is called. If the user is logged out but the
     * activity is another type or already collected, it returns true.
     */
    public boolean isLogin() {
        if (!MyApplication.getInstance().isLogin && mActivity.get() != null
                && mActivity.get() instanceof SingBaseCompatActivity) {
            ((SingBaseCompatActivity) (mActivity.get())).toLogin();
            return false;
        }
        return true;
    }

    /**
     * Switches the bar to its compact look: the send button and shadow are hidden, the line is
     * shown, and the cursor is hidden. It also sets the top margins to 0 and 12 dp and adds a
     * tinted leading drawable; showCommentView reverses each of these.
     */
    public void initCommentView(){
        send.setVisibility(View.GONE);
        commentShadowView.setVisibility(View.GONE);
        commentBgView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        commentLineView.setVisibility(View.VISIBLE);
        mEditText.setCursorVisible(false);

        // Margins are written into the existing layout params, which must be MarginLayoutParams
        // for the casts to succeed.
        ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) commentBgView.getLayoutParams();
        linearParams.topMargin=0;
        linearParams = (ViewGroup.MarginLayoutParams) mEditText.getLayoutParams();
        linearParams.topMargin = DisplayUtil.dip2px(MyApplication.getContext(), 12);
        mEditText.setBackgroundResource(R.drawable.gift_cout_edit_circle_bg);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.edit_6990);
        // setCompoundDrawables uses the bounds as given, so they are set to the intrinsic size.
        // SRC_ATOP tints the drawable's opaque pixels with the skin color.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3), PorterDuff.Mode.SRC_ATOP));
        mEditText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Restores the expanded look with the send button, the shadow, the card background, a visible
     * cursor, top margins of 16 and 32 dp, and no leading drawable.
     */
    public void showCommentView() {
        send.setVisibility(View.VISIBLE);
        commentShadowView.setVisibility(View.VISIBLE);
        commentBgView.setBackgroundResource(R.drawable.shape_circle_gift_bottom_card_bg);
        commentLineView.setVisibility(View.GONE);
        mEditText.setCursorVisible(true);
        ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams)  commentBgView.getLayoutParams();
        linearParams.topMargin=(DisplayUtil.dip2px(MyApplication.getContext(),16));
        linearParams = ( ViewGroup.MarginLayoutParams) mEditText.getLayoutParams();
        linearParams.topMargin = DisplayUtil.dip2px(MyApplication.getContext(), 32);
        mEditText.setBackgroundResource(R.drawable.gift_cout_edit_bg);
        mEditText.setCompoundDrawables(null,null,null,null);
    }
}
