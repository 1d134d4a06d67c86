/*
 * A full-width dialog pinned to the bottom of the screen that collects one title and passes the
 * confirm tap to a ConfirmListener. A text watcher enables the confirm button only while the field
 * holds text. It also removes the character before the cursor when that character is not an ASCII
 * letter, digit, underscore or ideograph, or when the tracked previous text is over 30 characters.
 * show() focuses the field and raises the keyboard after a delay, and callers read the result with
 * getText().
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CreateDjDialog extends Dialog implements View.OnClickListener {
    private TextView confirmButton;
    private EditText titleEdit;
    private Handler handler;

    private boolean titleValid;

    private CreateDjDialog.ConfirmListener listener;

    private Context context;

    public CreateDjDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public CreateDjDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Sets the field and moves the cursor to the end of the new text, so the argument must not be
     * null. The text watcher runs on this change and updates the confirm button.
     */
    public void setText(CharSequence charSequence) {
        if (titleEdit != null) {
            titleEdit.setText(charSequence);
            titleEdit.setSelection(charSequence.length());
        }
    }

    public String getText() {
        return titleEdit.getEditableText().toString();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    /**
     * The layout is set before any lookup because the dialog's findViewById searches that content.
     * The watcher is attached once, so every later edit, including setText, passes through it.
     */
    private void initViews() {
        setContentView(R.layout.dialog_create_dj_);
        confirmButton = (TextView) findViewById(R.id.bt_confirm);

        confirmButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.edittext_title);
        titleEdit.addTextChangedListener(textWatcher);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus bottom gravity makes the dialog span the screen edge to edge and sit
        // against the bottom.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);

    }

    /**
     * The 300 ms delay gives the dialog window time to attach before focus is requested and the
     * keyboard is shown. The runnable is posted on confirmButton, so it runs on that view's
     * thread.
     */
    @Override
    public void show() {
        super.show();
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocus();
                showKeyboard();
            }
        }, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Confirm only notifies the listener; the dialog is not dismissed here.
            case R.id.bt_confirm:
                if (listener != null)
                    listener.onConfirm();
                break;
        }

    }

    public static boolean isValidTitle(CharSequence input) throws PatternSyntaxException {

        // The pattern is anchored at both ends and uses +, so the whole input must be one or more
        // ASCII letters, digits, underscores or ideographs from U+4E00 to U+9FA5. For example,
        // "dj_1" matches, while "dj 1" and the empty string do not.
        String regExp = "^[a-zA-Z0-9_\u4E00-\u9FA5]+$";
        // Create a Pattern object
        Pattern r = Pattern.compile(regExp);
        // Now create matcher object.
        Matcher m = r.matcher(input);
        return m.find();
    }

    /**
     * 是否包含模板
     */
    public static boolean containsTemplate(CharSequence input) throws PatternSyntaxException {
        // Matches "${" followed later by "}". Because .* is greedy, in "a${x}b${y}c" the match
        // runs from the first "${" to the last "}", and removing it leaves "ac".
        String regExp = "\\$\\{.*\\}";
        Pattern r = Pattern.compile(regExp);
        Matcher m = r.matcher(input);
        return m.find();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        String lastChar;
        private CharSequence previousText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KGLog.d("tag", "beforeTextChanged--------------->");
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean validTitle = CreateDjDialog.isValidTitle(s);
            KGLog.d("msg", "" + s);
            if (validTitle) {
                titleValid = false;
                KGLog.d("msg", "" + titleValid);
            } else {
                titleValid = true;
                KGLog.d("msg", "" + titleValid);
            }
            // When the new text holds a ${...} span, the stored previous text becomes the current
            // text with that span removed. That stripped text is what the 30-character check later
            // measures.
            if (CreateDjDialog.containsTemplate(s)) {
                previousText = s.toString().replaceAll("\\$\\{.*\\}", "");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            KGLog.d("tag", "afterTextChanged--------------->");
            // The confirm button is enabled and selected only while the field holds at least one
            // character.
            if (s != null && s.length() > 0) {
                confirmButton.setEnabled(true);
                confirmButton.setSelected(true);
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setSelected(false);
            }
            if (s.length() < 1) {
                return;
            }
            selectionStart = titleEdit.getSelectionStart();
            selectionEnd = titleEdit.getSelectionEnd();
            KGLog.d("hzd", "selectionStart:" + selectionStart + "," + "selectionEnd:" + selectionEnd);
            // A cursor at position 0 has no character before it to inspect.
            if (selectionEnd == 0) {
                return;
            }
            lastChar = String.valueOf(s.charAt(selectionEnd - 1));
            KGLog.d("hzd", "最后字符:" + lastChar);
            // Java's \w covers ASCII letters, digits and underscore. Typing "!" after "ab" leaves
            // "ab!" with the cursor at 3, so trimInvalidChars runs.
            if (!lastChar.matches("[\\w\\u4e00-\\u9fa5]") || previousText.length() > 30) {
                trimInvalidChars(s);
            }

        }

        private void trimInvalidChars(Editable s) {
            // Deletes from one before the selection start up to the selection end. With a plain
            // cursor this is the single character before it, so "ab!" with the cursor at 3 becomes
            // "ab".
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionEnd;
            // Setting the text converts full-width characters to half-width and runs this watcher
            // again on the new content.
            titleEdit.setText(StringUtil.fullWidthToHalfWidth(s.toString()));
            // The saved end position is restored as the cursor, except when it was 1, which
            // returns before the template stripping below.
            if (tempSelection == 1) {

                return;
            } else {

                titleEdit.setSelection(tempSelection);
            }
            String s1 = s.toString();
            // A ${...} span that is still present is stripped, and the text is set again with the
            // same width conversion.
            if (containsTemplate(s1)) {
                String s2 = s1.replaceAll("\\$\\{.*\\}", "");
                titleEdit.setText(StringUtil.fullWidthToHalfWidth(s2.toString()));
            }


        }
    };

    public interface Callback {

    }

    public CreateDjDialog setCallback(Callback callback) {
        return CreateDjDialog.this;
    }

    /**
     * Asks the input method to show the keyboard for the title field; a keyboard that is already
     * showing stays visible.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
