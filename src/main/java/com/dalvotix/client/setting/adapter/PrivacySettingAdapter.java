/*
 * Lists app permissions with their state and a link to a help page. For logged-in users, one extra
 * row follows that opens the other privacy settings screen. Positions below the list size are
 * permission rows and the position equal to the size is the extra row, so view type, item lookup
 * and item count must agree on that boundary. Tapping a permission row opens the system settings
 * page for this app. Tapping its description opens a help page chosen by the permission name.
 */
package com.dalvotix.client.setting.adapter;

import android.Manifest;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.setting.OtherPrivacySettingActivity;
import com.dalvotix.client.setting.entity.PrivacyEntity;

import java.util.ArrayList;

public class PrivacySettingAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * These two codes decide which holder is built; createItemViewHolder builds OtherVH for any
     * code other than privacyViewType.
     */
    private final int otherViewType = 1;
    private final int privacyViewType = 0;

    public PrivacySettingAdapter(PathInfo pathInfo, ArrayList list) {
        super(pathInfo, list);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType != privacyViewType) {
            return new OtherVH(inflate2(R.layout.adapter_privacy_other, parent, false), pathInfo);
        } else {
            return new VH(inflate2(R.layout.adapter_privacy, parent, false), pathInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three permissions, positions 0 to 2 are permission rows, and position 3 is the
        // extra row, which exists only when logged in.
        return position < data.size() ? privacyViewType : otherViewType;
    }

    @Override
    public Object getItem(int position) {
        // The extra row has no entity, so null is returned instead of reading past the list.
        return getItemViewType(position) == privacyViewType ? super.getItem(position) : null;
    }

    // Logged-in users get one extra row leading to the other privacy settings
    @Override
    public int getItemCount() {
        return MyApplication.getMyApplication().isLogin ? super.getItemCount() + 1 : super.getItemCount();
    }

    private class VH extends TempletBaseVH2<PrivacyEntity> {
        private TextView titleView;
        private TextView desView;
        private TextView openView;
        private TextView privacyView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.titleTv);
            desView = (TextView) rootView.findViewById(R.id.desTv);
            openView = (TextView) rootView.findViewById(R.id.openTv);
            privacyView = (TextView) rootView.findViewById(R.id.privacyTv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        // Opens the system details page for this package. Any exception, such as
                        // no activity being able to handle the intent, is printed and ignored.
                        getContext().startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", getContext().getPackageName(), null)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            desView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent(getContext(), RegRuleActivity.class);
                    // The permission must not be null, because a switch on a null String throws
                    // NullPointerException.
                    String permission = data.permission;
                    // Stays -1 for any permission not listed below; the second switch then matches
                    // nothing and no page opens.
                    int state = -1;
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            state = 0;
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            state = 1;
                            break;
                        case Manifest.permission.READ_CONTACTS:
                            state = 2;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            state = 3;
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            state = 4;
                            break;
                    }
                    // Each case puts a title and a help page address on the intent as extras and
                    // starts RegRuleActivity. For example, READ_CONTACTS maps to state 2 and its
                    // own page.
                    switch (state) {
                        case 0:
                            intent.putExtra("DES_TITLE", "相机功能");
                            intent.putExtra("DES_URL", "https://music.example/topic/help/rule_3.html");
                            getContext().startActivity(intent);
                            break;
                        case 1:
                            intent.putExtra("DES_TITLE", "麦克风功能");
                            intent.putExtra("DES_URL", "https://music.example/topic/help/rule_4.html");
                            getContext().startActivity(intent);
                            break;
                        case 2:
                            intent.putExtra("DES_TITLE", "通讯录信息");
                            intent.putExtra("DES_URL", "https://music.example/topic/help/rule_6.html");
                            getContext().startActivity(intent);
                            break;
                        case 3:
                            intent.putExtra("DES_TITLE", "文件存储和访问功能");
                            intent.putExtra("DES_URL", "https://music.example/topic/help/rule_2.html");
                            getContext().startActivity(intent);
                            break;
                        case 4:
                            intent.putExtra("DES_TITLE", "电话信息");
                            intent.putExtra("DES_URL", "https://music.example/topic/help/rule_1.html");
                            getContext().startActivity(intent);
                            break;
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            titleView.setText(data.title);
            // The open flag only picks the status label; tapping the row leads to system settings
            // in both cases.
            if (data.open){
                openView.setText("已开启");
            }else {
                openView.setText("去设置");
            }
            SpannableStringBuilder builder = new SpannableStringBuilder("查看详细");
            builder.append(data.privacy);
            // The prefix is four characters long, so a span from 4 to the end colours only the
            // appended privacy text. With privacy text of length 3, the span covers 4 to 7. The
            // colour is taken from the current skin.
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desView.setText(builder);
            privacyView.setText(data.des);
        }
    }

    private class OtherVH extends TempletBaseVH2 {
        public OtherVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        /**
         * The extra row's content comes entirely from its layout, so no views are looked up here
         * and bindView binds nothing.
         */
        @Override
        protected void initViews(View rootView) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked again at tap time; when logged out, the tap does nothing.
                    if (MyApplication.getMyApplication().isLogin) {
                        Intent intent = new Intent(itemView.getContext(),OtherPrivacySettingActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {

        }
    }
}
