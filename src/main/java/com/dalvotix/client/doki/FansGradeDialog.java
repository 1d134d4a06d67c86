/*
 * The layout is built in code: a centered name line above one button, with 20dp of padding
 * converted by the screen density. bindGrade must be called before the dialog is shown, so that
 * the text and the button label match the medal. The click handler then reads the same grade field
 * that bindGrade set.
 */
package com.dalvotix.client.doki;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.doki.entity.FansGradeEntity;

/**
 * Asks whether to wear one of my fan medals, or to take it off when it is already my main medal
 * (mainTag 1); confirming hands the medal to the listener and closes the dialog.
 */
public class FansGradeDialog extends Dialog {

    public interface OnGradeSetListener {
        void onGradeSet(FansGradeEntity entity);
    }

    private final TextView nameView;
    private final Button setButton;
    private FansGradeEntity grade;
    private OnGradeSetListener gradeListener;

    public FansGradeDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // For example, at density 2.0 the padding is 40 pixels.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        root.addView(nameView);
        setButton = new Button(context);
        root.addView(setButton);
        setContentView(root);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no grade is bound or no listener is set, the tap only closes the dialog.
                if (gradeListener != null && grade != null) {
                    gradeListener.onGradeSet(grade);
                }
                dismiss();
            }
        });
    }

    public void bindGrade(FansGradeEntity entity) {
        grade = entity;
        // The fan name, level name and level are joined with no separator; for example, name "A",
        // level name "B" and level 3 give "AB LV3".
        nameView.setText(entity.getNN() + entity.getLevelName() + " LV" + entity.getLevel());
        // Any mainTag other than 1 offers wearing the medal.
        setButton.setText(entity.getMainTag() == 1 ? "取消佩戴" : "佩戴");
    }

    public void setGradeListener(OnGradeSetListener listener) {
        gradeListener = listener;
    }
}
