/*
 * Lays out a musician-application page as a list: one row per rule, then one tips row, then one
 * apply-button row, or nothing at all when there are no rules. getItemViewType turns a position
 * into type 0, 1 or 2, and onCreateViewHolder passes that type on to createHolder.
 * onBindViewHolder hands the position to the holder's own bind. The holders read the adapter's
 * rules, tipsText, applyStatus, user and listener when they bind or are clicked, so a setter only
 * shows on screen once the affected rows are bound again.
 */
package com.dalvotix.client.live_audio.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.RuleEntity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;

import java.util.ArrayList;

public class MusicianApplyAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<RuleEntity> rules;
    private String tipsText;
    private MusicianClickListener listener;
    private int applyStatus;
    private User user;

    public MusicianApplyAdapter(Context context, ArrayList<RuleEntity> rules) {
        this.rules = rules;
        this.context = context;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }
    public void setUser(User user){this.user = user;}
    public User getUser(){return user;}

    /**
     * The parameter named position receives the view type from onCreateViewHolder: 1 builds the
     * tips row, 2 builds the apply-button row, and any other value builds a rule row.
     */
    public BaseApplyViewHolder createHolder(ViewGroup viewGroup, int position) {
        if(position==1){
            return new TipsViewHolder(View.inflate(context, R.layout.item_apply_musician_center,null));
        } else if(position==2){
            return new ApplyButtonViewHolder(View.inflate(context, R.layout.item_apply_musician_bottom,null));
        }
        return new RuleViewHolder(View.inflate(context, R.layout.item_apply_musician_top,null));
    }

    public void bindHolder(BaseApplyViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseApplyViewHolder) holder,position);
    }

    @Override
    public int getItemViewType(int position) {
        // rule rows first, then the tips row, then the apply button row
        int size = rules.size();
        // With 3 rules, positions 0 to 2 are type 0, position 3 is type 1 and position 4 is type
        // 2.
        if(position == size){
            return 1;
        } else if(position == size+1){
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        int size = rules.size();
        // The two extra rows are the tips row and the button row; with an empty rule list both are
        // left out too, so the list shows nothing.
        return size>0?size+2:0;
    }
    public void setListener(MusicianClickListener listener){
        this.listener = listener;
    }
    protected class BaseApplyViewHolder extends RecyclerView.ViewHolder{
        public BaseApplyViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {}
    }
    protected class TipsViewHolder extends BaseApplyViewHolder{
        protected TextView tipsView;
        public TipsViewHolder(View itemView) {
            super(itemView);
            tipsView = itemView.findViewById(R.id.tips);
        }

        @Override
        public void bind(int position) {
            tipsView.setText(tipsText);
        }
    }
    protected class RuleViewHolder extends BaseApplyViewHolder{
        protected TextView titleView;
        protected ImageView statusIcon;
        protected TextView authButton;
        public RuleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            statusIcon = itemView.findViewById(R.id.value);
            authButton = itemView.findViewById(R.id.toAuth);
            // This is the starting listener; bind later replaces it with the same one or with
            // null, depending on the user's certification code.
            authButton.setOnClickListener(toCertifyListener);
        }

        @Override
        public void bind(int position) {
            // Indexing the rules directly works because only positions below rules.size() get view
            // type 0.
            RuleEntity rule = rules.get(position);
            // Numbering on screen starts at one, so position 0 is shown with the prefix "1.".
            titleView.setText((position+1)+"."+rule.getText());
            // A value of 0 selects the "no" icon, and any other value selects the "yes" icon.
            statusIcon.setImageResource(rule.getValue()==0?R.drawable.applymusician_no:R.drawable.applymusician_yes);
            // Only the second rule row (position 1) can show the certification button, and only
            // after setUser has supplied a user.
            if(user==null || position!=1){
                authButton.setVisibility(View.INVISIBLE);
            } else {
                authButton.setVisibility(View.VISIBLE);
                int au = user.getAU();
                // Codes 0 and -2 both show the under-review label and turn clicks off, 1 shows
                // certified with clicks off, and -1 keeps the certify listener. Any other value
                // shows the prompt in the accent colour and stays clickable.
                switch (au){
                    case -1:
                        authButton.setText("认证不通过");
                        authButton.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.text2,null));
                        authButton.setOnClickListener(toCertifyListener);
                        break;
                    case 0:
                        authButton.setText("审核中");
                        authButton.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.text2,null));
                        authButton.setOnClickListener(null);
                        break;
                    case 1:
                        authButton.setText("已认证");
                        authButton.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.text2,null));
                        authButton.setOnClickListener(null);
                        break;
                    case -2:
                        authButton.setText("审核中");
                        authButton.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.text2,null));
                        authButton.setOnClickListener(null);
                        break;
                    default:
                        authButton.setText("去认证");
                        authButton.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.b_color_c8,null));
                        authButton.setOnClickListener(toCertifyListener);
                }
            }
        }
        /**
         * Instance field initializers run after super() and before the rest of the constructor
         * body, so this field is already set when the constructor attaches it to authButton.
         */
        private View.OnClickListener toCertifyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user==null) return;
                // Fetches the current certification status with the login sign and an empty second
                // argument. Status 1 shows a certified toast, 0 shows an under-review toast, and
                // any other status opens the certification screen using the adapter's context.
                CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(view.getContext()), "", new CertStatusInfoLogic.CertStatusCallback() {
                    @Override
                    public void onSuccess(int status) {
                        if (status == 1) {
                            ToastUtils.show(view.getContext(), "已认证");
                        } else {
                            if (status == 0) {
                                ToastUtils.show(view.getContext(), "您的实名认证信息正在审核中");
                            } else {//未认证
                                ActivityUtils.toCertification(context);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        // On failure the toast shows the message the logic layer passed back.
                        ToastUtils.show(view.getContext(), msg);
                    }
                });
            }
        };
    }
    protected class ApplyButtonViewHolder extends BaseApplyViewHolder{
        TextView applyButton;
        public ApplyButtonViewHolder(View itemView) {
            super(itemView);
            applyButton = itemView.findViewById(R.id.btu);
            applyButton.setOnClickListener(clickListener);
        }
        /**
         * Set before the constructor body runs, in the same way as toCertifyListener, so it is
         * non-null when it is attached.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing while no listener has been set.
                if(listener!=null){
                    listener.toMusician();
                }
            }
        };
        @Override
        public void bind(int position) {
            // Button state is read from applyStatus on every bind, so a later setApplyStatus
            // followed by a data change shows on existing holders too.
            applyButton.setBackgroundResource(applyStatus == 0 ? R.drawable.grade_music_play : R.drawable.umcsdk_login_btn_bg);
            applyButton.setText(applyStatus ==0?"申请中":"申请音乐人");
            // An applyStatus of 0 means an application is pending, so the button is disabled; any
            // other value enables it and lets taps reach toMusician.
            if(applyStatus == 0){
                applyButton.setEnabled(false);
            }else {
                applyButton.setEnabled(true);
            }
        }
    }
    /**
     * Implemented by the host to start the application. It is only reachable while applyStatus is
     * not 0, because the button is disabled otherwise.
     */
    public interface MusicianClickListener{
        void toMusician();
    }
}
