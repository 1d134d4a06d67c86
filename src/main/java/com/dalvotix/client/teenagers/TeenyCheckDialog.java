/*
 * Modal dialog that collects a password of up to four entries through an input field that is
 * always emptied, shows a dot for each entry, and submits the joined code for verification. Text
 * typed into the EditText is moved into enteredDigits, the delete key pops from that list, and
 * refreshDigits mirrors the list onto four views. Confirm lazily creates a TeenyModeLogic, which
 * reports back through onLogicCallback; that method closes the dialog and tells the CheckCallback
 * whether the code passed. The constructor's mode only chooses the tip text.
 */
package com.dalvotix.client.teenagers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class TeenyCheckDialog extends Dialog implements BaseLogic.LogicCallback {
    private TextView tipsView;
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;
    private EditText codeInput;
    private TeenyModeLogic presenter;
    /**
     * Each element is one captured piece of input, with at most four kept; joined in order they
     * form the code sent for checking.
     */
    private ArrayList<String> enteredDigits = new ArrayList<>();
    private final int codeLength = 1;
    private final String tag = "TeenyCheckDialog";
    private View confirmButton;
    /**
     * True while a verify request is pending; it blocks repeat submits until onLogicCallback
     * clears it.
     */
    private boolean submitting;
    private CheckCallback listener;
    /**
     * The values 1, 2 or 3 pick the tip string in initViews; any other value leaves the layout's
     * own text.
     */
    private int mode;


    public TeenyCheckDialog(Context context, CheckCallback listener, int mode) {
        super(context, R.style.teenyDialogStyle);
        this.listener = listener;
        this.mode = mode;
        // mode must be assigned before this call, since initViews switches on it.
        initViews();
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps do not close the dialog; only the close button or a verify
        // result does.
        setCancelable(false);
    }

    private void initViews() {

        setContentView(R.layout.dialog_teeny_check);

        tipsView = (TextView) findViewById(R.id.tips);
        digit1View = (TextView) findViewById(R.id.number1);
        digit2View = (TextView) findViewById(R.id.number2);
        digit3View = (TextView) findViewById(R.id.number3);
        digit4View = (TextView) findViewById(R.id.number4);
        codeInput = (EditText) findViewById(R.id.et_code);
        confirmButton = findViewById(R.id.know_btn);

        switch (mode) {
            case 1:
                tipsView.setText(R.string.teeny_check_set_dialog_tips);
                break;
            case 2:
                tipsView.setText(R.string.teeny_check_dialog_tips);
                break;
            case 3:
                tipsView.setText(R.string.teeny_recharge_dialog_tips);
                break;
            default:
                break;
        }

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is captured and then the field is cleared; the setText("") call runs
                // this method again with empty text, which the length check skips. Example: typing
                // 7 adds "7" to the list and leaves the field blank.
                if (editable != null && editable.length() > 0) {
                    codeInput.setText("");
                    // Input after the fourth entry is dropped.
                    if (enteredDigits.size() < 4) {
                        enteredDigits.add(editable.toString());
                        refreshDigits();
                        if (enteredDigits.size() == 4) {
                        }
                    }
                }
            }
        });
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Because the field is always empty, delete is handled here: each key-down removes
                // the last entry. When the list is empty it returns false, so the key is passed
                // on.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (enteredDigits.size() > 0) {
                            enteredDigits.remove(enteredDigits.size() - 1);
                            refreshDigits();
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        findViewById(R.id.close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Closing counts as a dismissal, not a verification.
                if (listener != null) {
                    listener.onDismissed();
                }
                cancel();
                hideKeyboard();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, including one after a result, cancels requests queued under
                // this dialog's tag and releases the logic object.
                MyApplication.getRequestQueenManager().cancelAll(tag);
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        });


        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String code = joinEnteredCode();
                // Empty and short codes get the same prompt; at least four characters are
                // required.
                if (TextUtils.isEmpty(code)) {
                    ToolUtils.showToast(getContext(), "请输入密码");
                    return;
                }

                if (code.length() < 4) {
                    ToolUtils.showToast(getContext(), "请输入密码");
                    return;
                }


                if (!ToolUtils.checkNetwork(getContext())) {
                    ToolUtils.showToast(getContext(), R.string.err_no_net);
                    return;
                }

                // This check comes after validation, so taps while a request is pending do
                // nothing.
                if (submitting) {
                    return;
                }

                ensurePresenter();
                // The flag is set before the call, so a callback that arrives during the call
                // still leaves it cleared.
                submitting = true;
                presenter.verifyTeenyPassword(code);
            }
        });

    }


    private String joinEnteredCode() {
        // Joins the entries in order; with no entries the result is an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : enteredDigits) {
            stringBuffer.append(s);
        }
        return stringBuffer.toString();
    }

    private void refreshDigits() {
        // Fills one dot per entry from the left; for example, two entries give dots in the first
        // two views and blanks in the last two.
        String digit1 = enteredDigits.size() >= 1 ? "●" : "";
        String digit2 = enteredDigits.size() >= 2 ? "●" : "";
        String digit3 = enteredDigits.size() >= 3 ? "●" : "";
        String digit4 = enteredDigits.size() >= 4 ? "●" : "";
        digit1View.setText(digit1);
        digit2View.setText(digit2);
        digit3View.setText(digit3);
        digit4View.setText(digit4);
    }

    /**
     * Clears the shown dots and the stored entries together.
     */
    private void resetDigits() {
        digit1View.setText("");
        digit2View.setText("");
        digit3View.setText("");
        digit4View.setText("");
        enteredDigits.clear();

    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Code 5 is treated as a pass: the dialog closes and onVerified fires. Codes 6 and 7 show
        // the result message, clear the entries and close the dialog with onDismissed.
        switch (what) {
            case 5:
                submitting = false;
                // A result that arrives after the dialog has already closed only clears the flag
                // and does not call the listener.
                if (isShowing()) {
                    hideKeyboard();
                    cancel();
                    if (listener != null) {
                        listener.onVerified();
                    }
                }
                break;
            case 6:
            case 7:
                ToolUtils.showToast(getContext(), result.getMessage());
                resetDigits();
                submitting = false;

                if (isShowing()) {
                    hideKeyboard();
                    cancel();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created on the first submit and reused after that; its tag matches the cancelAll in the
     * dismiss listener.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new TeenyModeLogic(tag, this);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the input field's window token.
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    /**
     * onVerified fires after a passed check; onDismissed fires on close or on a failed check.
     */
    public interface CheckCallback {
        void onVerified();

        void onDismissed();
    }
}
