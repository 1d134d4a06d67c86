/*
 * Builds an application screen that lists rule entries between a fixed header row and a footer row
 * holding the submit button. getItemViewType maps positions to three row kinds, createHolder picks
 * a holder class per kind, and each holder's bindPosition fills its own row. The footer's label
 * and enabled state come from the status value at the time the footer holder is built, so
 * setStatus must be called before the list is laid out. Footer clicks are passed to a
 * NaughtyListener set through setListener.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;

import java.util.ArrayList;

/**
 * Row layout for a list of n rules: position 0 is the header, positions 1 to n are rules, and
 * position n + 1 is the footer.
 */
public class NaughtyCenterAdapter extends RecyclerView.Adapter {
    private ArrayList<RuleEntity> rules;
    private Context context;
    private NaughtyListener listener;
    /**
     * Only read by the rule rows; when it is null, no auth button is shown and clicks on it do
     * nothing.
     */
    private User user;
    /**
     * Read only in the BottomViewHolder constructor: 0 and 1 disable the button with a fixed
     * label, and any other value enables it.
     */
    private int status;

    public NaughtyCenterAdapter(Context context, ArrayList<RuleEntity> rules) {
        this.rules = rules;
        this.context = context;
    }

    public void setStatus(int status){
        this.status=status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRuleViewHolder) holder, position);
    }

    /**
     * View types 0, 1 and 2 map to header, rule and footer holders; any other type returns null.
     */
    public BaseRuleViewHolder createHolder(ViewGroup group, int viewType) {
        if (viewType == 1) {
            return new RuleViewHolder(View.inflate(context, R.layout.item_apply_naughty_center, null));
        } else if (viewType == 2) {
            return new BottomViewHolder(View.inflate(context, R.layout.item_apply_naughty_bottom, null));
        }else if(viewType==0){
            return new TopViewHolder(View.inflate(context, R.layout.item_apply_naughty_top, null));
        }
        return null;
    }

    public void bindHolder(BaseRuleViewHolder baseRuleViewHolder, int position) {
        baseRuleViewHolder.bindPosition(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 rules: position 0 gives 0, positions 1 to 3 give 1, position 4 gives 2,
        // and anything else gives -1.
        int size = rules.size();
        if(position==0){
            return 0;
        }else if (position > 0 && position <= size) {
            return 1;
        } else if (position == size + 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // An empty rule list yields 0 items, so neither the header nor the footer is shown;
        // otherwise header and footer add 2, so 3 rules give 5 rows.
        int size = rules.size();
        if (size > 0) size += 2;
        return size;
    }

    public void setListener(NaughtyListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the enabled footer button is tapped, after the tap is reported.
     */
    public interface NaughtyListener {
        void toNughty();
    }

    protected class BaseRuleViewHolder extends RecyclerView.ViewHolder {

        public BaseRuleViewHolder(View itemView) {
            super(itemView);
        }

        public void bindPosition(int position) {
        }
    }

    protected class RuleViewHolder extends BaseRuleViewHolder {

        protected TextView text;
        protected ImageView icon;
        protected TextView authButton;

        public RuleViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.value);
            authButton=(TextView)itemView.findViewById(R.id.toAuth);
            // Field initializers run before the rest of the constructor body, so clickListener is
            // already set at this point.
            authButton.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user set, the tap does nothing.
                if (user!=null) {
                    CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(v.getContext()), "", new CertStatusInfoLogic.CertStatusCallback() {
                        @Override
                        public void onSuccess(int realNameAteStatus) {
                            // Status 1 and 0 only show a toast; any other status, such as not yet
                            // submitted, opens the certification page.
                            if (realNameAteStatus == 1) {
                                ToastUtils.show(context, "已认证");
                            } else if (realNameAteStatus == 0) {
                                ToastUtils.show(context, "您的实名认证信息正在审核中");
                            } else {
                                ActivityUtils.toCertification(context);
                            }
                        }
                        @Override
                        public void onFailure(int code, String errorMsg) {
                            ToastUtils.show(context, errorMsg);
                        }
                    });
                }
            }
        };

        @Override
        public void bindPosition(int position) {
            // Shifts past the header row so position 1 reads rules[0].
            int currentPos = position - 1;
            if (currentPos >= 0 && currentPos <= (rules.size())) {
                RuleEntity rule = rules.get(currentPos);
                // The displayed number is the adapter position, so the first rule reads "1."
                // followed by its text.
                text.setText(position +"."+rule.getText());
                // A value of 0 shows the mistake icon; any other value shows the check icon.
                Drawable drawable = SkinManager.getInstance().getDrawable(rule.getValue()==0?R.drawable.mistake_icon:R.drawable.selectok_icon);
                icon.setImageDrawable(drawable);
                // Only the first rule row carries the auth button, and only when a user is set;
                // every other row hides it but keeps its space.
                if(user!=null&&position==1){
                    authButton.setVisibility(View.VISIBLE);
                    int au = user.getAU();
                    // Only AU values 0 and 1 change the button, setting a fixed gray label and
                    // removing its click listener; other values keep the button's current label
                    // and listener.
                    switch (au) {
                        case 0:// 正在认证
                            authButton.setText("审核中");
                            authButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text2, null));
                            authButton.setOnClickListener(null);
                            break;

                        case 1:// 已经认证
                            authButton.setText("已认证");
                            authButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text2, null));
                            authButton.setOnClickListener(null);
                            break;
                    }
                }else{
                    authButton.setVisibility(View.INVISIBLE);
                }
            }
        }


    }

    protected class TopViewHolder extends BaseRuleViewHolder {

        public TopViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The header layout is static, so there is nothing to bind.
         */
        @Override
        public void bindPosition(int position) {

        }
    }

    protected class BottomViewHolder extends BaseRuleViewHolder {
        TextView button;

        public BottomViewHolder(View itemView) {
            super(itemView);
            button = (TextView) itemView.findViewById(R.id.naughty_btn);
            // The status chain runs once here, not in bindPosition, so a later setStatus is not
            // reflected until this holder is created again.
            button.setOnClickListener(clickListener);
            // Status 0 and 1 show fixed labels; any other value shows the submit label.
            if(status==0){
                button.setText("申请中");
            }else if(status==1){
                button.setText("已是淘歌达人");
            }else{
                button.setText("提交申请");
            }
            // Only statuses other than 0 and 1 leave the button clickable, so the listener fires
            // only in that case.
            if(status==0){
                button.setEnabled(false);
            }else if(status==1){
                button.setEnabled(false);
            }else{
                button.setEnabled(true);
            }
        }

        @Override
        public void bindPosition(int position) {

        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported before the listener runs, and still when no listener is set.
                MyHomeReport.reportApplySongTalentSubmit(context);
                if (listener != null) listener.toNughty();
            }
        };
    }
}
