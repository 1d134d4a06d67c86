/*
 * Wires up a comment input bar that the host screen has already inflated: a text field, a send
 * button, an emoticon pager with a dot indicator, and a keyboard/emoticon toggle. Both
 * constructors look up the views by id from an Activity or a root View and cache the input method
 * service, then init() builds the emoticon pages and attaches the listeners. Typing enables the
 * send button. Tapping send hands the trimmed text and the current Sendable to OnSendListener, and
 * the toggle swaps the keyboard for the pager. Send, the toggle, show() and a touch on the field
 * all call isLogin(), which may redirect to the login screen.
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
import android.widget.LinearLayout;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.EmoticonItem;
import com.dalvotix.client.live.core.view.EmoticonGridAdapter;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.data.EmoticonData;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommomSendHelper {

    private LinearLayout comment_View;
    private SmiliesEditText mEditText;
    private Button send;
    private ViewPager mViewPager;
    private ImageView input_button;
    private PointWidget pointWidget1;

    private InputMethodManager manager;
    /**
     * Held weakly so the helper does not keep a finished Activity alive; each use calls get(), and
     * isLogin() checks the result for null.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Passed to OnSendListener with every message; setCurrentSendable() sets it and both reset
     * methods clear it to null.
     */
    private Sendable currentSendable;
    private OnSendListener onSendListener;
    private OnStartSendListener onStartSendListener;
    private View commentShadowView,commentBgView,commentLineView;
    /**
     * 表情数组
     **/
    public final static String[] emoticonlist = EmoticonData.ids;

    /**
     * 表情对应字符串
     **/
    public final static String[] emtionStringlist = EmoticonData.texts;

    /**
     * Looks the views up in the Activity's content, so its layout must already be set and contain
     * these ids; otherwise init() dereferences null when it first touches the pager, dots, send
     * button, toggle or field.
     */
    public CommomSendHelper(Activity activity) {
        manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mActivity = new WeakReference<>(activity);
        pointWidget1 = (PointWidget) activity.findViewById(R.id.pointWidget1);
        comment_View = (LinearLayout) activity.findViewById(R.id.comment_View);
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
     * Same lookup, but searched under the given root view; the separate Activity supplies the
     * input method service, the weak reference and the login redirect.
     */
    public CommomSendHelper(View activity, Activity act) {
        manager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        mActivity = new WeakReference<>(act);
        pointWidget1 = (PointWidget) activity.findViewById(R.id.pointWidget1);
        comment_View = (LinearLayout) activity.findViewById(R.id.comment_View);
        mEditText = (SmiliesEditText) activity.findViewById(R.id.mEditText);
        send = (Button) activity.findViewById(R.id.send);
        mViewPager = (ViewPager) activity.findViewById(R.id.mViewPager);
        input_button = (ImageView) activity.findViewById(R.id.input_button);
        commentShadowView=activity.findViewById(R.id.commentShadowView);
        commentBgView= activity.findViewById(R.id.commentBgView);
        commentLineView= activity.findViewById(R.id.commentLineView);
        init();
    }

    private void init() {
        // The pager adapter's listener sends emoticon taps into the text field and the page's
        // delete cell to deleText().
        mViewPager.setAdapter(new EmoticonViewPageAdapter(mActivity.get(), new EmoticonPanel.EmoticonListener() {
            @Override
            public void onClickEmoticon(EmoticonItem item) {
                int start = mEditText.getSelectionStart();
                // Inserts at the cursor only when the cursor is inside the text; at the end or
                // with no selection (-1) the smiley is appended. Example: with "abc", a cursor at
                // 1 inserts there, while a cursor at 3 takes the append branch.
                if (start >= 0 && start < mEditText.getEditableText().length()) {
                    mEditText.insertSmileyAt(item.label, start);
                } else {
                    mEditText.insertSmiley(item.label);
                }
            }

            @Override
            public void onClickDelete() {
                deleText();
            }
        }));
        // The indicator gets three dots; onPageSelected below moves the highlighted dot to the
        // page shown.
        pointWidget1.setPointCount(3);
        addListeners();
    }


    private void addListeners() {
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When not logged in, isLogin() has already started the login screen, so the tap
                // is dropped.
                if (!isLogin()) {

                    return;
                }

                KGLog.d("ksdf", "OnClickListener");
                // The field is cleared only when a listener took the text, so with no listener the
                // typed text stays. Clearing fires the TextWatcher, which disables send again.
                if (onSendListener != null) {
                    onSendListener.sendMessage(mEditText.getText().toString().trim(), currentSendable);
                    mEditText.setText("");
                }
            }
        });

        input_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isLogin()) {

                    return;
                }

                // A visible pager means hideViewPager() swaps back to the keyboard. A gone pager
                // means the keyboard is closed first and the pager is revealed 100 ms later on the
                // main thread, after the keyboard has had time to go away. INVISIBLE is left
                // alone.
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
                                // Switches the toggle's image while the pager is open;
                                // hideViewPager() and both reset methods set the other image back.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the swiped page.
                pointWidget1.setPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mEditText.setOnTouchListener(touch);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any content, even only spaces, enables send; the click handler trims, so a
                // message of three spaces reaches the listener as an empty string.
                if (s.length() > 0) {
                    send.setEnabled(true);
                    send.setBackgroundResource(R.drawable.login_btn_bg);
                    send.setTextColor(mActivity.get().getResources().getColor(R.color.white));
                } else {
                    send.setEnabled(false);
                    send.setBackgroundResource(R.drawable.send_btn_unpress);
                    send.setTextColor(mActivity.get().getResources().getColor(R.color.text9));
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

    private View.OnTouchListener touch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Acts only on ACTION_DOWN, once per gesture. OnStartSendListener fires before the
            // login check, so it is notified even when the user is then sent to login. Returning
            // false in every case leaves the touch to the EditText, so focus and cursor placement
            // still happen.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (onStartSendListener != null) {
                    onStartSendListener.startSend();
                }
                if (!isLogin()) {
                    return false;
                }
                hideViewPager();
            }
            return false;
        }
    };

    /**
     * Closes the emoticon pager and its dots and opens the keyboard in their place; used by the
     * toggle and by touches on the field.
     */
    public void hideViewPager() {
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        input_button.setImageResource(R.drawable.smile_press_select);
        showSoftInput();
    }

    /**
     * Sends a synthetic DEL key-down to the field, so the delete cell removes text as the
     * backspace key would.
     */
    private void deleText() {
        KeyEvent event = new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL
        );
        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    public void hideSoftInput() {
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void showSoftInput() {
        manager.showSoftInput(mEditText, 0);
    }

    /**
     * Hides the whole bar, not only the pager, and closes the keyboard; the text, hint and
     * Sendable are kept.
     */
    public void hide() {
        comment_View.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        hideSoftInput();
    }

    /**
     * Reports whether the emoticon pager is open, unlike isVisible(), which reports on the whole
     * bar.
     */
    public boolean isShow() {
        return mViewPager != null && mViewPager.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the bar to keyboard mode with the default hint and drops the Sendable, but keeps any
     * typed text.
     */
    public void resetLayout() {
        hideSoftInput();
        input_button.setImageResource(R.drawable.smile_press_select);
        mViewPager.setVisibility(View.GONE);
        pointWidget1.setVisibility(View.GONE);
        mEditText.setHint("说点什么吧");
        currentSendable = null;
    }

    /**
     * Like resetLayout(), but also empties the text, which disables send through the TextWatcher;
     * its hint string differs slightly.
     */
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
     * Does nothing when isLogin() fails. Otherwise it shows the bar and gives the field focus
     * before requesting the keyboard for it.
     */
    public void show() {
        if(!isLogin()){
            return;
        }
        comment_View.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        showSoftInput();
    }

    public boolean isVisible() {
        return comment_View.getVisibility() == View.VISIBLE;
    }

    public void setinHintText(String text) {
        if (mEditText != null)
            mEditText.setHint(text);
    }

    public void setinText(String text) {
        if (mEditText != null)
            mEditText.setText(text);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public void setOnStartSendListener(OnStartSendListener onStartSendListener) {
        this.onStartSendListener = onStartSendListener;
    }

    /**
     * Main-thread handler behind the delayed pager reveal; field initializers run before the
     * constructor body, so it exists by the time the listeners can use it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public void setCurrentSendable(Sendable currentSendable) {
        this.currentSendable = currentSendable;
    }

    public interface OnSendListener {
        void sendMessage(String msg, Sendable sendable);
    }

    public interface OnStartSendListener {
        void startSend();
    }

    /**
     * Returns false, and opens the login screen, only when the app reports no login and the
     * Activity is still alive and is a SingBaseCompatActivity. In every other case it returns
     * true, so a collected Activity or one of another type lets the action go ahead.
     */
    public boolean isLogin() {
        if (!MyApplication.getInstance().isLogin && mActivity.get() != null && mActivity.get() instanceof SingBaseCompatActivity) {
            ((SingBaseCompatActivity) mActivity.get()).toLogin();
            return false;
        }
        return true;
    }

    /**
     * Builds every emoticon page once, in its constructor, and keeps them in a list;
     * instantiateItem and destroyItem only attach and detach those same views.
     */
    public class EmoticonViewPageAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<View> emoticonViewList;
        private EmoticonPanel.EmoticonListener onClickEmoticonListener;

        public EmoticonViewPageAdapter(Context context, EmoticonPanel.EmoticonListener onClickEmoticonListener) {
            this.onClickEmoticonListener = onClickEmoticonListener;
            this.mContext = context;
            // Each page is a grid of up to 27 emoticons followed by a delete cell. Page i takes
            // array positions i*27 to i*27+26, and the text array is read at the same index, so it
            // must be at least as long. Example: 60 emoticons make three pages, and the last holds
            // positions 54–59, which is six icons plus delete.
            emoticonViewList = new ArrayList<View>(getCount());
            for (int i = 0; i < getCount(); i++) {
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.emoticon_gridview, null);
                final GridView gridView = (GridView) view
                        .findViewById(R.id.liveroom_emoticon_gridview);
                ArrayList<EmoticonItem> items = new ArrayList<EmoticonItem>();
                for (int j = 0; j < 27; j++) {
                    int location = i * 27 + j;
                    if (location < emoticonlist.length) {
                        items.add(new EmoticonItem(emoticonlist[location], emtionStringlist[location]));
                    } else {
                        break;
                    }
                }
                items.add(new EmoticonItem("fanxing_m_delete", "删除"));
                EmoticonGridAdapter adapter = new EmoticonGridAdapter(mContext, items);
                gridView.setAdapter(adapter);
                //设置表情图标点击事件监听
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        EmoticonItem item = (EmoticonItem) ((GridView) parent)
                                .getAdapter().getItem(position);
                        // The delete cell is recognised by the id appended to every page; any
                        // other cell is an emoticon. Both paths skip a null listener.
                        if ("fanxing_m_delete".equals(item.id)) {
                            if (null != onClickEmoticonListener) {
                                onClickEmoticonListener.onClickDelete();
                            }
                        } else if (null != onClickEmoticonListener) {
                            onClickEmoticonListener.onClickEmoticon(item);
                        }
                    }
                });
                emoticonViewList.add(view);
            }
        }

        @Override
        public int getCount() {
            // Ceiling division: 54 emoticons give 2 pages, 55 give 3, and an empty array gives 0.
            int count = emoticonlist.length / 27;
            if (emoticonlist.length % 27 != 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page is its own key, since instantiateItem returns the view it adds.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = emoticonViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(emoticonViewList.get(position));
        }
    }


    /**
     * Compact style: hides send and the shadow, uses a flat skin-colour background, shows the
     * divider line, and hides the cursor. It drops the background's top margin, sets the field's
     * top margin to 12 dp and adds a tinted leading icon; showCommentView() reverts all of these.
     */
    public void initCommentView(){
        send.setVisibility(View.GONE);
        commentShadowView.setVisibility(View.GONE);
        commentBgView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        commentLineView.setVisibility(View.VISIBLE);
        mEditText.setCursorVisible(false);

        // Margins are edited on the existing layout params in place, and the casts require both
        // parents to use margin-aware params.
        ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) commentBgView.getLayoutParams();
        linearParams.topMargin=0;
        linearParams = (ViewGroup.MarginLayoutParams) mEditText.getLayoutParams();
        linearParams.topMargin = DisplayUtil.dip2px(MyApplication.getContext(), 12);
        mEditText.setBackgroundResource(R.drawable.gift_cout_edit_circle_bg);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.edit_6990);
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its
        // intrinsic size first; SRC_ATOP then tints the icon with the skin colour.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3), PorterDuff.Mode.SRC_ATOP));
        mEditText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Expanded style undoing initCommentView(): send, shadow and cursor return, the line is
     * hidden, the card background is set, margins become 16 dp and 32 dp, and the leading icon is
     * removed.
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
