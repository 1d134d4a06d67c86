/*
 * Drives an in-app soft keyboard panel that replaces the system input method for bound EditText
 * fields. The constructor inflates the panel into a given root and prepares a scroll handler.
 * showWithMode then binds a field, suppresses the system keyboard, picks a keyboard XML by the
 * static mode and shows the panel, while hide() reverses this and drops the field reference. Key
 * events from the KeyboardView flow through keyListener, which edits the bound field, switches
 * modes or reports to ActionListener. Typed characters can be XOR-masked with xorKey, and
 * showPassword and hidePassword flip the password field's stored text between masked and plain
 * forms.
 */
package com.zaltatro.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.keyboard.observer.ViewTreeObserverBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/***
 * 数字键盘的处理类
 */
public class KeyboardUtil {
    /**
     * Mask for typed characters. onText, showPassword, hidePassword and applyXorMask skip masking
     * when it is 0 or below, whereas onKey always XORs, which with 0 leaves the code unchanged.
     */
    private int xorKey;
    private Context context;
    private Activity activity;
    private KeyboardUtil self;
    /**
     * True while the letter keys of keyboardAbc show upper case; toggleCase flips it and the
     * mode-switch keys reset it to false.
     */
    public boolean shifted = false;
    private ScrollView scrollView;
    private Handler scrollHandler; // 触发滚动的handle
    private View parentView; // 要处理的键盘父类
    private View contentView;// 隐藏 要显示的布局，用于控制显示隐藏

    private TextView titleView; // 标题

    /**
     * Created anew by each showWithMode call that had to hide the system keyboard first; it runs
     * the delayed showInternal.
     */
    private Handler delayHandler; //代理 用于处理焦点变化分别 避免键盘一闪而过的效果
    /**
     * Target y position for the scroll view. A negative value, such as the -1 used by the
     * mode-switch keys, makes showInternal skip scrolling.
     */
    private int scrollOffset = 0; // 滚动的位移
    /**
     * Set by show() and cleared by hide() and hideInternal(); isShowing() and the duplicate check
     * in showWithMode read it.
     */
    public boolean visible = false;
    private EditText editText; // 绑定的edittext
    /**
     * Field whose whole text showPassword and hidePassword rewrite; set through setPasswordEdit
     * and kept apart from the currently bound editText.
     */
    private EditText passwordEdit;
    /**
     * Rebound on every show() by bindKeyboardView, to one of two views depending on mode.
     */
    private PpKeyBoardView keyboardView; // xml对应的keyboard选择
    private View panelView;
    /**
     * When non-null, bindKeyboardView searches this view instead of the activity.
     */
    private View rootView; //要处理的键盘的的父布局

    // 一些支持的键盘类型
    private static final int MODE_NUM_PLAIN = 1;
    private static final int MODE_NUM_OK = 2;
    private static final int MODE_NUM_POINT = 3;
    private static final int MODE_NUM_X = 4;
    private static final int MODE_NUM_NEXT = 5;
    private static final int MODE_ABC = 6;
    private static final int MODE_SYMBOL = 7;
    /**
     * In MODE_NUM_ABC onRelease ignores every key, and key code 123123 switches to this mode.
     */
    private static final int MODE_NUM_ABC = 8;

    // 缓存键盘状态
    public static int mode = MODE_NUM_PLAIN;
    /**
     * Notified on the cancel key and on the done key when rightType is 4 or 5; may be null.
     */
    ActionListener actionListener;
    /**
     * Receives 1 from showInternal after the panel appears and 2 from hide(), each with the field
     * involved.
     */
    VisibilityListener visibilityListener;

    public void setXorKey(int xorKey) {
        this.xorKey = xorKey;
    }


    /**
     * Static, so all instances share them. loadKeyboardForMode rebuilds the one for the current
     * mode on every show, discarding earlier changes such as toggleCase's relabelling.
     */
    public static Keyboard keyboardNum, keyboardAbc, keyboardSymbol;
    public static Keyboard currentKeyboard;

    public static Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }

    public interface ActionListener {
        void onKeyAction(int primaryCode, EditText editText);
    }

    public interface VisibilityListener {
        // status: 1 显示, 2 隐藏
        void onVisibilityChanged(int status, EditText editText);
    }

    /**
     * Close icon handler; hide() does nothing when the panel is not showing.
     */
    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hide();
        }
    }

    private ImageView closeButton;

    /**
     * The context must be an Activity because it is cast here, otherwise construction throws
     * ClassCastException. The Handler created in setupScroll binds to the calling thread's Looper,
     * so construct on a thread that has one, normally the main thread.
     */
    public KeyboardUtil(Context _context, ViewGroup _rootView, ScrollView _scrollView) {
        context = _context;
        activity = (Activity) context;
        final DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        this.screenWidth = screenWidth;
        initPanel(_rootView);
        setupScroll(_rootView, _scrollView);
        this.self = this;
    }

    /**
     * Instance initializers run before the constructor body even though this one appears later, so
     * the width stored during construction is kept.
     */
    private int screenWidth = 0;

    /**
     * The layout is inflated without a parent, so the panel has no layout params and
     * adjustLayoutHeights creates them. The panel starts GONE and is appended as the last child of
     * the root.
     */
    private void initPanel(ViewGroup _rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        panelView = inflater.inflate(Resources2.Layout2.input, null);
        //继续初始化标题
        titleView = (TextView) panelView.findViewById(Resources2.Id.title);
        panelView.setVisibility(View.GONE);
        panelView.setBackgroundColor(activity.getResources().getColor(Resources2.Color2.keyboard_product_list_bac));
        // The cast requires the root of the input layout to be a LinearLayout.
        adjustLayoutHeights((LinearLayout) panelView);
        contentView = panelView;
        addPanel(_rootView, contentView);
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) Log.d("KeyboardUtil", "visible");
    }

    public void setTitle(String _title) {
        if (titleView != null) {
            titleView.setText(_title);
        }
    }

    protected void addPanel(ViewGroup _rootView, View contentView) {
        _rootView.addView(contentView);
    }

    /***
     * 动态修改layout的高度
     *
     * @param panel
     */
    @SuppressWarnings("deprecation")
    public void adjustLayoutHeights(LinearLayout panel) {
        // 动态调整整个布局的高度
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) panel.getLayoutParams();
        RelativeLayout rl_top = ((RelativeLayout) panel.findViewById(Resources2.Id.keyboard_view_top_rl));
        closeButton = (ImageView) panel.findViewById(Resources2.Id.iv_close);
        closeButton.setOnClickListener(new CloseClickListener());
        // Example: on a 2000-pixel-tall screen the panel gets (int)(2000 × 0.391) = 782 px and the
        // top bar (int)(2000 × 0.053) = 106 px. An inflated panel has null params, so this branch
        // creates fresh MATCH_PARENT params.
        if (params == null) {
            int totalHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.391f);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            panel.setLayoutParams(param);
        } else {
            params.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.391f);
        }
        // The cast requires the top bar's parent to be a LinearLayout.
        LinearLayout.LayoutParams topRlParams = (android.widget.LinearLayout.LayoutParams) rl_top.getLayoutParams();
        if (topRlParams == null) {
            int totalHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.053f);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) totalHeight);
            rl_top.setLayoutParams(param);
        } else {
            topRlParams.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.053f);
        }
    }

    /***
     * 屏蔽编辑框原生键盘显示
     *
     * @param editText
     */
    public boolean bindEditText(EditText editText) {
        // The field is stored immediately; showInternal sets it again when the panel actually
        // appears.
        this.editText = editText;
        //设置与数字键盘相关联的editText,屏蔽系统自带的软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean keyboardShowed = false;
        // The input method manager is asked to hide only when it is active. Its result tells
        // showWithMode whether to wait 400 ms before showing the panel.
        if (imm.isActive()) {
            keyboardShowed = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        String methodName = null;
        // From API 16 setShowSoftInputOnFocus is called through reflection, and on API 14–15 the
        // older setSoftInputShownOnFocus. Below 14 no method is tried, and TYPE_NULL keeps focus
        // from raising the system keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus"; // api 14
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = cls.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return keyboardShowed;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the panel's window token, so it works even when no field is bound.
        imm.hideSoftInputFromWindow(panelView.getWindowToken(), 0);
    }

    /**
     * Closes any system keyboard as well as the panel.
     */
    public void dismiss() {
        hideSoftInput();
        hide();
    }

    public boolean isShowing() {

        return visible;
    }

    /***
     * 就父容器和scrollview容器，这个参数可以是null
     *
     * @param _panelLayout
     * @param _scrollView
     */
    private void setupScroll(View _panelLayout, ScrollView _scrollView) {
        scrollView = _scrollView;
        this.parentView = _panelLayout;
        // 接受计算好的布局完毕的消息
        scrollHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (editText != null && msg.what == editText.getId() && scrollView != null) {
                    scrollView.smoothScrollTo(0, scrollOffset);
                }
            }
        };
    }

    /***
     * 等待每次layout稳定后触发对应的滑动and焦点
     *
     * @param _editText
     * @param scrollOffset
     */
    private void scrollOnLayout(final EditText _editText, int scrollOffset) {
        // The offset goes into the shared field, so a later call made before the message fires
        // changes where the earlier message scrolls to.
        this.scrollOffset = scrollOffset;
        final ViewTreeObserverBinder binder = new ViewTreeObserverBinder();
        // On the next global layout of the root, posts a message tagged with the field's id 500 ms
        // later and then detaches through binder, so each call yields one message.
        binder.attach(parentView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Message msg = new Message();
                msg.what = _editText.getId(); //设置对应的msg响应
                scrollHandler.sendMessageDelayed(msg, 500);
                ViewTreeObserverBinder od = new ViewTreeObserverBinder();
                od.detach();
                binder.detach();
            }
        });
    }

    /****
     * 捕获触发键盘editText的输入框选中生成并弹出键盘。
     */
    public void attachTouchListeners(EditText... editTexts) {
        if (editTexts == null)
            return;
        for (EditText editTmp : editTexts) {
            editTmp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On each finger lift the touched field becomes the bound field, and the panel
                    // is hidden at once and again 300 ms later. Returning false leaves the touch
                    // to the EditText's own handling, such as focus and cursor placement.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                }
                            }, 300);
                            editText = (EditText) v;
                            hide();
                        }
                    }

                    return false;
                }
            });
        }
    }

    /***
     * 附加OnKeyboardActionListener
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onText(CharSequence text) {
            // With no bound field, for example after hide(), the text is dropped.
            if (editText == null)
                return;
            // With masking on, only the first character of text is used, XOR-ed unless plainText
            // is set. Example: with xorKey 5, '1' (49) becomes 52, which is '4'.
            if (xorKey > 0) {
                if (plainText) {//如果已现实真实文本，不需要对字符串进行xor异或
                    text = Character.toString(text.charAt(0));
                } else {
                    char ch = (char) (text.charAt(0) ^ xorKey);
                    text = Character.toString(ch);
                }
            }
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            editText.getSelectionEnd();
            // The text is inserted at the selection start by rebuilding the string and calling
            // setText. Only the start is used, so any selected range stays and the new character
            // goes in front of it.
            String content = editable.subSequence(0, start) + text.toString() + editable.subSequence(start, editable.length());
            editText.setText(content);

            editable = editText.getText();

            // The cursor limit comes from a LengthFilter only on API 21 and above, and only when
            // it is the first filter; older versions use 16.
            int maxLen = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (editText.getFilters() != null && editText.getFilters().length > 0
                        && editText.getFilters()[0] instanceof InputFilter.LengthFilter) {
                    maxLen = ((InputFilter.LengthFilter) editText.getFilters()[0]).getMax();
                }
            } else {
                maxLen = 16;
            }

            // setText resets the cursor, so it is placed one past the insertion point, clamped to
            // maxLen. With maxLen 11 and start 11 it stays at 11.
            int newStart = start + 1;

            if (newStart > maxLen) newStart = maxLen;
            Selection.setSelection(editable, newStart);
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onRelease(int primaryCode) {
            // In MODE_NUM_ABC releases are ignored; otherwise releasing shift turns key previews
            // off.
            if (mode == MODE_NUM_ABC)
                return;
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                keyboardView.setPreviewEnabled(false);
            }
        }

        // Each branch ends with previews disabled, so pressing any key in any mode shows no
        // preview popup.
        public void onPress(int primaryCode) {
            if (MODE_NUM_ABC == mode) {
                keyboardView.setPreviewEnabled(false);
                return;
            }
            if (MODE_NUM_PLAIN == mode || MODE_NUM_POINT == mode || MODE_NUM_OK == mode || MODE_NUM_X == mode
                    || MODE_NUM_NEXT == mode) {
                keyboardView.setPreviewEnabled(false);
                return;
            }
            if (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_DELETE
                    || primaryCode == 123123 || primaryCode == 456456
                    || primaryCode == 789789 || primaryCode == 32) {
                keyboardView.setPreviewEnabled(false);
            } else {
                keyboardView.setPreviewEnabled(false);
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The cursor start is read once, before any branch, and every edit below happens at
            // that position.
            if (editText == null)
                return;
            final Editable editable = editText.getText();
            final int start = editText.getSelectionStart();

            // hide() runs before the listener and clears editText when the panel was showing, so
            // the listener then receives null as the field.
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // 完成(隐藏键盘)
                hide();
                if (actionListener != null) {
                    actionListener.onKeyAction(primaryCode, editText);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // 删除(向前删除)
                if (editable != null && editable.length() > 0) {
                    // Removes the one character before the cursor; at position 0 or on empty text
                    // nothing happens.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                //大小写切换 abc_sym
                toggleCase();
                // toggleCase changes keyboardAbc's keys in place, and setting the keyboard again
                // makes the view redraw the new labels.
                keyboardView.setKeyboard(keyboardAbc);
            } else if (primaryCode == Keyboard.KEYCODE_DONE) { // 完成按钮
                // rightType 4 hides and then notifies with 4, so the field passed is null as in
                // the cancel branch. rightType 5 notifies without hiding, and any other value does
                // nothing.
                if (keyboardView.getRightType() == 4) {
                    hide();
                    if (actionListener != null) {
                        actionListener.onKeyAction(keyboardView.getRightType(), editText);
                    }
                } else if (keyboardView.getRightType() == 5) {
                    if (actionListener != null) {
                        actionListener.onKeyAction(keyboardView.getRightType(), editText);
                    }
                }
            } else if (primaryCode == 0) {
                // 不处理
            } else if (primaryCode == 123123) {//->123 num_abc
                // The switch keys reset shift and call showWithMode with offset -1, so no scroll
                // follows. When the panel is already showing that mode for this field, the
                // duplicate guard returns early.
                shifted = false;
                showWithMode(editText, MODE_NUM_ABC, -1);
            } else if (primaryCode == 456456) {//->abc
                shifted = false;
                showWithMode(editText, MODE_ABC, -1);
            } else if (primaryCode == 789789) {//->sym
                shifted = false;
                showWithMode(editText, MODE_SYMBOL, -1);
            } else if (primaryCode == 741741) {//->abc
                // This code keeps shifted, but loadKeyboardForMode resets it for MODE_ABC anyway.
                showWithMode(editText, MODE_ABC, -1);
            } else {
                // Other codes are inserted as a single character at the cursor. In masked mode the
                // code is XOR-ed first: with xorKey 3, code 97 becomes 98.
                if (plainText) {//如果已现实真实文本，不需要对字符串进行xor异或
                    editable.insert(start, Character.toString((char) (primaryCode)));
                } else {
                    editable.insert(start, Character.toString((char) (primaryCode ^ xorKey)));
                }
            }
        }
    };

    /**
     * True between showPassword and hidePassword. While it is set, typed characters go in
     * unmasked, so the field's contents stay in plain form.
     */
    private boolean plainText;


    /**
     * XORs every character of the password field, which undoes the mask because x ^ k ^ k == x. It
     * then sets plainText so later keys insert plain characters, and reveals the text. Calls must
     * alternate with hidePassword: two calls in a row would XOR the text back to its masked form.
     */
    public void showPassword() {
        if (passwordEdit == null) {
            return;
        }
        plainText = true;
        Editable editable = passwordEdit.getText();
        Log.d("KeyboardUtil", "CheckPasswordImageView showText");
        int endIndex = editable.length();
        if (xorKey > 0) { // 异或
            char ch;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < endIndex; i++) {
                int unicode = editable.charAt(i) ^ xorKey;
                ch = (char) unicode;
                sb.append(ch);
            }
            Log.d("KeyboardUtil", "CheckPasswordImageView realText");
            passwordEdit.setText(sb.toString());
        }
        // XOR keeps one character per character, so the length read before the rewrite equals the
        // new length and moves the cursor to the end.
        passwordEdit.setSelection(endIndex);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }


    /**
     * Reverses showPassword: it XORs the plain text back to its masked form, clears plainText and
     * restores dot masking.
     */
    public void hidePassword() {
        if (passwordEdit == null) {
            return;
        }
        plainText = false;
        Editable editable = passwordEdit.getText();
        Log.d("KeyboardUtil", "CheckPasswordImageView showText");
        int endIndex = editable.length();
        if (xorKey > 0) { // 异或
            char ch;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < endIndex; i++) {
                ch = (char) (editable.charAt(i) ^ xorKey);
                sb.append(ch);
            }
            Log.d("KeyboardUtil", "CheckPasswordImageView showText");
            passwordEdit.setText(sb.toString());
        }
        passwordEdit.setSelection(endIndex);
        // 恢复默认的密码的掩码
        passwordEdit.setTransformationMethod(PasswordTransformation.getInstance());
    }

    /**
     * Applies the same per-character XOR as typed keys, so applying it twice returns the input.
     * With xorKey 0 or below, s is returned unchanged; with masking on, s must not be null.
     */
    public String applyXorMask(String s) {
        final String text;
        if (xorKey > 0) {
            final StringBuilder result = new StringBuilder();
            for (int i = 0; i < s.length(); ++i) {
                result.append((char) (s.charAt(i) ^ xorKey));
            }
            text = result.toString();
        } else {
            text = s;
        }
        return text;
    }

    public void setPasswordEdit(EditText edittextPassword) {
        this.passwordEdit = edittextPassword;
    }

    // 字母大小写变换
    private void toggleCase() {
        // Works only on keyboardAbc, which stays null until MODE_ABC has been shown once. Only
        // codes[0] of each letter key moves by 32: 'a' (97) becomes 'A' (65) and back.
        List<Keyboard.Key> keys = keyboardAbc.getKeys();
        if (shifted) {
            shifted = false;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;//大写和小写之间差32
                }
            }
        } else {
            shifted = true;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

    public void show() {
        // The old view is hidden before rebinding, since a mode switch can move the keyboard to
        // the other view in the panel.
        if (keyboardView != null)
            keyboardView.setVisibility(View.GONE);
        // keyboardView must be non-null afterwards; a mode outside the known constants leaves the
        // previous binding in place.
        loadKeyboardForMode();
        visible = true;
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the view up by id on each call and reattaches the key listener. A null result leaves
     * keyboardView null, and the next setPreviewEnabled call throws NullPointerException.
     */
    private void bindKeyboardView(int visId) {
        activity = (Activity) context;
        if (rootView != null) {
            // 直接视图绑定
            keyboardView = (PpKeyBoardView) rootView.findViewById(visId);
        } else {
            keyboardView = (PpKeyBoardView) activity.findViewById(visId);
        }
        if (keyboardView != null) {
            keyboardView.setEnabled(true);
            keyboardView.setOnKeyboardActionListener(keyListener);
            keyboardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true for ACTION_MOVE consumes moves before KeyboardView sees them,
                    // so sliding across keys is not tracked; down and up still reach the view.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Builds a new Keyboard from XML on every call. Modes 1 to 5 and MODE_NUM_ABC use
     * keyboard_view, while MODE_ABC and MODE_SYMBOL use keyboard_view_abc_sym.
     */
    private void loadKeyboardForMode() {
        if (mode == MODE_NUM_PLAIN) {
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols));
        } else if (mode == MODE_NUM_OK) {
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols_finish));
        } else if (mode == MODE_NUM_POINT) {
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols_point));
        } else if (mode == MODE_NUM_X) {
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols_x));
        } else if (mode == MODE_NUM_NEXT) {
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols_next));
        } else if (mode == MODE_ABC) {
            // Reset because the freshly built keyboard carries the labels from its XML, not any
            // earlier toggle.
            shifted = false;//强制变成小写状态
            bindKeyboardView(Resources2.Id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardAbc = new Keyboard(context, Resources2.Array2.symbols_abc));
        } else if (mode == MODE_SYMBOL) {
            bindKeyboardView(Resources2.Id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardSymbol = new Keyboard(context, Resources2.Array2.symbols_symbol));
        } else if (mode == MODE_NUM_ABC) {
            //键盘二合一
            bindKeyboardView(Resources2.Id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            setKeyboard(keyboardNum = new Keyboard(context, Resources2.Array2.symbols_num_abc));
        }
    }

    /**
     * currentKeyboard is static, so getCurrentKeyboard returns the keyboard most recently set by
     * any instance.
     */
    private void setKeyboard(Keyboard keyboard) {
        currentKeyboard = keyboard;
        keyboardView.setKeyboard(keyboard);
    }

    /***
     * 仅隐藏
     */
    public void hide() {
        // Acts only while showing, so the visibility listener fires once per show. The listener
        // gets the field before it is cleared.
        if (isShowing()) {
            if (panelView != null)
                panelView.setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(2, editText);
            }
            visible = false;
            // hideInternal sets the keyboard INVISIBLE and contentView GONE; contentView is the
            // same object as panelView.
            hideInternal();
            // 需要及时释放掉引用，否则无法回收了
            editText = null;
        }
    }

    /***
     * 仅显示当前的键盘
     *
     * @param editText
     * @param mode
     * @param startOffset
     */
    public void showWithMode(final EditText editText, int mode, int startOffset) {
        // Returns early only for the same field, already showing, in the same mode; a different
        // field or mode rebinds and reloads the keyboard.
        if (editText.equals(this.editText) && isShowing() && KeyboardUtil.mode == mode) { // 防止重复弹出同一个键盘，注意必须相同类型的键盘
            return;
        }
        // Set before showing, because loadKeyboardForMode reads the static mode.
        KeyboardUtil.mode = mode;
        this.scrollOffset = startOffset;
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) Log.d("KeyboardUtil", "visible");
        // If the system keyboard had to be hidden, the panel appears 400 ms later so the two
        // keyboards are not seen together; otherwise it shows at once.
        boolean hasHide = bindEditText(editText);
        if (hasHide) {
            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInternal(editText);
                }
            }, 400); // 防止键盘闪现
        } else {
            showInternal(editText);
        }
    }

    /**
     * Steps run in this order: the panel becomes visible, show() binds and loads the keyboard,
     * listeners get status 1, and scrolling is set up only for a non-negative offset.
     */
    private void showInternal(EditText _editText) {
        this.editText = _editText;
        if (panelView != null)
            panelView.setVisibility(View.VISIBLE);
        show();
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(1, _editText);
        if (scrollOffset >= 0) {
            scrollOnLayout(_editText, scrollOffset);
        }
    }

    /***
     * 仅隐藏不回收
     */
    private void hideInternal() {
        // The keyboard view becomes INVISIBLE rather than GONE, while the content view containing
        // it is set GONE.
        visible = false;
        if (keyboardView != null) {
            if (keyboardView.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.INVISIBLE);
            }
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * True when the lowercased label occurs in the alphabet string. For example, "Q" becomes "q",
     * found at index 16, while "DEL" becomes "del", which is not found.
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        if (wordStr.indexOf(str.toLowerCase()) > -1) {
            return true;
        } else {
            return false;
        }
    }

}
