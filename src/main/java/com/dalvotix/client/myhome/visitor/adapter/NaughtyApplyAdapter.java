/*
 * Lists the requirements for applying: a top row, one row per RuleEntity with a pass or fail icon,
 * and a bottom row with the apply button. Position 0 is type 0, positions 1 to n are type 1 and
 * position n + 1 is type 2. With no rules the list is empty, with no header or footer. The bottom
 * row takes its label and enabled state from naughtyStatus when that holder is constructed, and
 * its tap goes to the NaughtyListener. The first rule row shows a certification button only when
 * user is non-null; tapping it checks the status through CertStatusInfoLogic, then shows a toast
 * or opens certification.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.RuleEntity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;

import java.util.ArrayList;

/**
 * 类概述:处理申请淘气的adapter
 */

public class NaughtyApplyAdapter extends RecyclerView.Adapter{
    private ArrayList<RuleEntity> rules;
    private Context context;
    /**
     * Read only in the NaughtyBottomHolder constructor, so set it before that holder is created;
     * setNaughtyStatus only stores the value.
     */
    private int naughtyStatus;
    /**
     * While null, every rule row hides the auth button and its click does nothing.
     */
    private User user;

    public void setNaughtyStatus(int status){
        this.naughtyStatus = status;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds NaughtyBaseHolder subtypes.
        bindHolder((NaughtyBaseHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public NaughtyApplyAdapter (Context context,ArrayList<RuleEntity> rules){
        this.rules = rules;
        this.context = context;
    }

    public NaughtyBaseHolder createHolder (ViewGroup parent, int viewType){
        NaughtyBaseHolder holder = null;
        if (viewType == 1) {
            // Inflated without a parent, so RecyclerView supplies default layout params when it
            // adds the row.
            holder = new NaughtyCenterHolder(View.inflate(context, R.layout.item_apply_naughty_center, null));
        } else if (viewType == 2) {
            holder = new NaughtyBottomHolder(View.inflate(context, R.layout.item_apply_naughty_bottom, null));
        } else if (viewType == 0) {
            holder = new NaughtyTopHolder(View.inflate(context, R.layout.item_apply_naughty_top, null));
        }

        // Returns null for any type other than 0, 1 or 2; getItemViewType gives -1 only past
        // position n + 1, which getItemCount never reaches.
        return holder;
    }

    public void bindHolder (NaughtyBaseHolder holder,int position){
        holder.bind(position);
    }

    protected class NaughtyBaseHolder extends RecyclerView.ViewHolder{

        public NaughtyBaseHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 rules: position 0 gives 0, positions 1 to 3 give 1, position 4 gives 2,
        // and the count is 5.
        int itemCount = rules.size();
        if (position == 0) {
            return 0;
        }
        if (position > 0 && position <= itemCount) {
            return 1;
        }
        if (position == itemCount + 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int itemCount = rules.size();
        // With zero rules the top and bottom rows are not shown on their own.
        if (itemCount > 0) {
            //加头部加底部
            itemCount += 2;
        } else {
            itemCount = 0;
        }
        return itemCount;
    }

    protected class NaughtyTopHolder extends NaughtyBaseHolder {
        public NaughtyTopHolder (View rootView){
            super(rootView);
        }
        @Override
        public void bind(int position){
        }
    }

    protected class NaughtyCenterHolder extends NaughtyBaseHolder {
        protected TextView titleText;
        protected ImageView valueIcon;
        protected TextView authButton;
        /**
         * Checks certification using the login sign and an empty second argument; the callback's
         * context is the adapter's.
         */
        private View.OnClickListener authClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(v.getContext()), "", new CertStatusInfoLogic.CertStatusCallback() {
                        @Override
                        public void onSuccess(int status) {
                            // 1 and 0 only show a toast; any other status opens the certification
                            // screen.
                            if (status == 1) {
                                //已经认证了
                                ToastUtils.show(context, "已认证");
                            } else if (status == 0) {
                                //审核中
                                ToastUtils.show(context, "您的实名认证信息正在审核中");
                            } else {
                                ActivityUtils.toCertification(context);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            ToastUtils.show(context, msg);
                        }


                    });
                }
            }
        };
        public NaughtyCenterHolder (View rootView){
            super(rootView);
            titleText = (TextView) rootView.findViewById(R.id.text);
            valueIcon = rootView.findViewById(R.id.value);
            authButton = rootView.findViewById(R.id.toAuth);
            authButton.setOnClickListener(authClickListener);
        }

        @Override
        public void bind(int position){
            // Type 1 rows have positions 1 to rules.size(), so position - 1 indexes 0 to size - 1.
            if (position-1 >= 0 && position-1<=rules.size()){
                RuleEntity entity = rules.get(position-1);
                // Example: position 2 with text "X" shows "2.X".
                titleText.setText(position + "." + entity.getText());
                // A value of 0 shows the mistake icon and any other value shows the ok icon.
                valueIcon.setImageDrawable(SkinManager.getInstance().getDrawable(entity.getValue() == 0 ? R.drawable.mistake_icon : R.drawable.selectok_icon));
                if (user != null && position == 1) {
                    //第一项如果没有认证就显示一个认证的按钮
                    authButton.setVisibility(View.VISIBLE);
                    // AU 0 and AU 1 grey the button and remove its click handler. Any other value
                    // keeps the layout text and listener, or whatever an earlier bind left on a
                    // recycled holder.
                    switch (user.getAU()) {
                        case 0:
                            authButton.setText("审核中");
                            authButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text2, null));
                            authButton.setOnClickListener(null);
                            break;
                        case 1:
                            authButton.setText("已认证");
                            authButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text2, null));
                            authButton.setOnClickListener(null);
                            break;
                    }
                } else {
                    // INVISIBLE keeps the button's space, so rows stay aligned.
                    authButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    protected class NaughtyBottomHolder extends NaughtyBaseHolder {
        TextView naughtyButton;
        public NaughtyBottomHolder (View rootView){
            super(rootView);
            naughtyButton = (TextView) rootView.findViewById(R.id.naughty_btn);
            // Field initializers run after super() and before the rest of this constructor body,
            // so naughtyClickListener is already set here.
            naughtyButton.setOnClickListener(naughtyClickListener);
            // Status 0 shows 申请中 and 1 shows 已是淘歌达人, and both are disabled; any other value shows
            // 提交申请 and is enabled.
            if (naughtyStatus == 0) {
                naughtyButton.setText("申请中");
            } else if (naughtyStatus == 1) {
                naughtyButton.setText("已是淘歌达人");
            } else {
                naughtyButton.setText("提交申请");
            }
            if (naughtyStatus == 0) {
                naughtyButton.setEnabled(false);
            } else if (naughtyStatus == 1) {
                naughtyButton.setEnabled(false);
            } else {
                naughtyButton.setEnabled(true);
            }
        }

        @Override
        public void bind(int position){
        }

        private View.OnClickListener naughtyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is sent on every tap, even when no listener is set.
                MyHomeReportUtils.reportApplySongTalentSubmit(context);
                if (listener != null) {
                    listener.toNughty();
                }
            }
        };
    }

    /**
     * Read when the button is tapped, not when the holder is created, so a listener set later
     * still receives taps.
     */
    private NaughtyListener listener;
    public void setListener (NaughtyListener listener){
        this.listener = listener;
    }

    public interface NaughtyListener {
        void toNughty();
    }
}
