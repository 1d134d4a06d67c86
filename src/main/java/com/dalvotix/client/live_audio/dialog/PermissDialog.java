package com.dalvotix.client.live_audio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.PermissEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

/**
 * The actions the viewer may take on one room user: a header with the user's avatar and nickname,
 * then one row per menu item. Each row carries its action name as tag R.id.permiss_item_tag and
 * goes to the item click listener.
 */
public class PermissDialog extends Dialog {
    private final LinearLayout content;
    private View.OnClickListener itemClickListener;

    public PermissDialog(Context context) {
        super(context, R.style.dialogStyle);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        setContentView(content);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Fills the dialog for this user and shows it. */
    public void setData(List<PermissEntity.MenuItem> menu, String nickname, String userLogo, String userId, String wsingId) {
        content.removeAllViews();
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrescoDraweeView avatar = new FrescoDraweeView(context);
        int size = padding * 3;
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);
        avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        avatarParams.topMargin = padding;
        content.addView(avatar, avatarParams);
        avatar.setImageURI(userLogo);
        TextView nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(padding, padding / 2, padding, padding);
        nameView.setText(nickname);
        content.addView(nameView);
        for (PermissEntity.MenuItem item : menu) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setText(item.getName());
            row.setTag(R.id.permiss_item_tag, item.getAction());
            row.setOnClickListener(itemClickListener);
            content.addView(row);
        }
        show();
    }
}
