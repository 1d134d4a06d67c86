/*
 * A dialog for choosing a whole number. The minus and plus images step the value in an EditText,
 * and a text watcher caps any typed or stepped value at 99. OK reports the value through
 * OnAmountChosenListener, and the cancel label reports 0. Callers construct it, set the listener,
 * then open it with showWithCount, which seeds the field. The dialog's own close paths all end in
 * cancel(), and the answered flag ensures the listener hears only once per close.
 */
package com.dalvotix.client.uploads.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class AmountDialog extends Dialog {

    private ImageView reduceView;
    private EditText numberEdit;
    private ImageView plusView;
    private TextView cancelView;
    private TextView okView;
    private Context context;
    private OnAmountChosenListener listener;
    /**
     * The OK and cancel labels set this just before calling cancel(), so the overridden cancel()
     * knows the listener was already told; cancel() clears it again for the next showing.
     */
    private boolean answered;
    public AmountDialog(Context context) {
        super(context, R.style.exit);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_how_mutch);
        bindViews();
        numberEdit.setSelection(numberEdit.getText().length());
        bindListeners();
    }

    private void bindListeners() {
        numberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the same text again and selecting it all means one tap highlights the
                // whole number, so typing replaces it rather than inserting digits.
                numberEdit.setText(numberEdit.getText().toString());
                numberEdit.selectAll();
            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field is allowed while typing, and OK rejects it later. For a value
                // above 99, plus on 99 sets "100", this watcher fires, and it puts "99" back with
                // the cursor at the end.
                if (charSequence.length() == 0) {
                    return;
                }
                if(Integer.parseInt(charSequence.toString()) > 99) {
                    numberEdit.setText("99");
                    numberEdit.setSelection(numberEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        reduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(numberEdit.getText().toString())){
                    return;
                }

                int num = Integer.parseInt(numberEdit.getText().toString()) - 1;
                // Stepping stops at 2: from "2" the computed 1 is discarded and the text stays
                // "2".
                if (num < 2) {
                    return;
                }
                numberEdit.setText(String.valueOf(num));
                numberEdit.setSelection(numberEdit.getText().length());
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(numberEdit.getText().toString())){
                    return;
                }

                // There is no upper check here; the text watcher pulls a result of 100 back to 99.
                int num = Integer.parseInt(numberEdit.getText().toString()) + 1;
                numberEdit.setText(String.valueOf(num));
                numberEdit.setSelection(numberEdit.getText().length());
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs only when a listener is set; without one, OK just closes. Empty
                // text or a value under 2 shows a toast and keeps the dialog open.
                if (listener != null) {
                    if (TextUtils.isEmpty(numberEdit.getText().toString())) {
                        ToolUtils.showToast(getContext(), "请输入金额");
                        return;
                    } else if(Integer.parseInt(numberEdit.getText().toString()) < 2) {
                        ToolUtils.showToast(getContext(), "金额必须在2-99之间");
                        return;
                    }
                    listener.onAmountChosen(Integer.parseInt(numberEdit.getText().toString()));
                }
                answered = true;
                AmountDialog.this.cancel();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The cancel label reports 0 as the "no choice" value, the same value cancel()
                    // sends.
                    listener.onAmountChosen(0);
                }
                answered = true;
                AmountDialog.this.cancel();
            }
        });
    }

    private void bindViews() {
        reduceView = (ImageView) findViewById(R.id.reduce);
        numberEdit = (EditText) findViewById(R.id.number);
        plusView = (ImageView) findViewById(R.id.plus);
        cancelView = (TextView) findViewById(R.id.cancle);
        okView = (TextView) findViewById(R.id.ok);
    }
    public void setListener(OnAmountChosenListener listener) {
        this.listener = listener;
    }
    @Override
    public void cancel() {
        // This is also reached from the platform's back key and outside tap, where answered is
        // false, so 0 is reported. It resets before super.cancel() so a later showing starts
        // unanswered.
        if (!answered && listener != null) {
            listener.onAmountChosen(0);
        }
        answered = false;
        super.cancel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // This runs on first show, after the constructor. It fixes the width at 285 dp and turns
        // outside-tap cancelling back on.
        layoutParams.width = ToolUtils.dip2px(getContext(), 285.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showWithCount(int count) {
        // Values of 2 or less become "2". Larger ones go in as given and the watcher then cuts
        // anything over 99, so showWithCount(150) displays "99".
        if(count > 2) {
            numberEdit.setText(String.valueOf(count));
        } else {
            numberEdit.setText("2");
        }
        numberEdit.setSelection(numberEdit.getText().length());
        super.show();
    }

    public interface OnAmountChosenListener{
        void onAmountChosen(int how_many);
    }

}
