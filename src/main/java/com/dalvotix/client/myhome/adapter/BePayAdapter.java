/*
 * Builds a top-up screen as a three-row RecyclerView: a header with a bean text, a grid of preset
 * amounts, and a form with a custom amount, an agreement checkbox and a submit button. The field
 * selectedPosition is the shared state. The grid writes the tapped preset index into it, and the
 * custom field and "other" row set it to 1000. Submit reads it to decide whether a preset price or
 * the typed number goes to ChoicePaymentActivity. Submitting checks the agreement (buyType 0
 * only), then a teenager-mode guard, then starts the payment screen and finishes this activity.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.adapter.base.BaseChatViewHolder;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.myhome.ChoicePaymentActivity;
import com.dalvotix.client.myhome.entity.BePayBean;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class BePayAdapter extends RecyclerView.Adapter {
    /**
     * Holds an index into payList, or 1000 to mean a custom typed amount. It starts at 0, so the
     * first preset counts as chosen until the user picks otherwise.
     */
    int selectedPosition = 0;
    private ArrayList<BePayBean> payList;
    private Activity activity;
    /**
     * buyType 0 shows the agreement row and requires it to be checked. The value is also forwarded
     * as the buy_type extra.
     */
    private int buyType;
    private String jdText;
    private String hintText;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((BePayBaseHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public BePayAdapter(Activity activity, ArrayList<BePayBean> payList, int type) {
        this.activity = activity;
        this.payList = payList;
        this.buyType = type;

    }

    public void setJdText(String value) {
        this.jdText = value;
    }


    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    
    /**
     * View types equal positions, so 0 is the header, 1 is the grid and any other value is the
     * form. The grid and form are inflated with no parent, so the root layout params from their
     * XML are not applied against the RecyclerView.
     */
    public BePayBaseHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BePayTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_be_pay_top, parent, false));
        }

        if (viewType == 1) {
            return new BePayCenterHolder(View.inflate(activity, R.layout.item_be_pay_center, null));
        }

        return new BePayBottomHolder(View.inflate(activity, R.layout.item_be_pay_bottom, null));
    }

    @Override
    public int getItemCount() {
        // There are always exactly three rows when any option exists and none when payList is
        // empty. payList must be non-null.
        if (payList.size() > 0) {
            return 3;
        }
        return 0;
    }
    
    public void bindHolder(BePayBaseHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each of the three rows a distinct type, so a holder is
        // never reused for a different kind of row.
        return position;
    }

    public class BePayTopHolder extends BePayBaseHolder {
        TextView jdTextView;

        public BePayTopHolder(View itemView) {
            super(itemView);
            jdTextView = ((TextView) itemView.findViewById(R.id.tv_topay_jd));
        }

        @Override
        public void bind(int position) {
            // A null or empty jdText shows an empty string instead of a stale or "null" value.
            jdTextView.setText(TextUtils.isEmpty(jdText) ? "" : String.valueOf(jdText));
        }
    }

    public class BePayCenterHolder extends BePayBaseHolder {
        private BePayCenterAdapter centerAdapter;
        private RecyclerView recyclerView;

        public BePayCenterHolder(View view) {
            super(view);
            // The grid shares the outer list object, so both adapters index the same options.
            centerAdapter = new BePayCenterAdapter(BePayAdapter.this.payList);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(centerAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
            // Copies the tapped grid index into the outer state, which startPayActivity reads on
            // submit.
            centerAdapter.setListener(new BePayCenterAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    BePayAdapter.this.selectedPosition = position;
                }
            });
        }

        @Override
        public void bind(int position) {
            // Pushes the outer selection into the grid on every rebind. When it is 1000, no cell
            // position matches, so the grid shows no highlight.
            centerAdapter.setSelectedPosition(BePayAdapter.this.selectedPosition);
            centerAdapter.notifyDataSetChanged();
        }
    }

    public class BePayBottomHolder extends BePayBaseHolder {
        EditText payNumInput;
        TextView submitButton;
        private RelativeLayout otherLayout;
        private View agreementText;
        private CheckBox agreementCheck;
        private View agreementLayout;

        public BePayBottomHolder(final View view) {
            super(view);
            payNumInput = ((EditText) view.findViewById(R.id.et_pay_num));
            agreementLayout = view.findViewById(R.id.agreement);
            agreementCheck = (CheckBox) view.findViewById(R.id.agreement_check);
            agreementText = view.findViewById(R.id.agreement_text);
            submitButton = ((TextView) view.findViewById(R.id.bt_topay_submit));
            otherLayout = ((RelativeLayout) view.findViewById(R.id.item_pay_other));
            otherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping "other" switches to a custom amount. The full refresh rebinds the
                    // grid so its highlight clears.
                    selectedPosition = 1000;
                    notifyDataSetChanged();
                }
            });
            payNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focusing the amount field also switches to a custom amount and refreshes
                        // the grid row (position 1) to drop its highlight.
                        notifyItemChanged(1);
                        selectedPosition = 1000;
                    }
                }
            });
            submitButton.setOnClickListener(payClickListener);
            // Opens the rule page with a fixed URL and title passed as DES_URL and DES_TITLE
            // extras.
            agreementText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent(view.getContext(), RegRuleActivity.class);
                    intent.putExtra("DES_URL", "https://music.example/topic/help/agreement5.html");
                    intent.putExtra("DES_TITLE", "金豆充值服务协议");
                    view.getContext().startActivity(intent);
                }
            });
            // Tapping anywhere on the agreement row toggles the checkbox.
            agreementLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    agreementCheck.setChecked(!agreementCheck.isChecked());
                }
            });
        }

        /**
         * Checks run in order: agreement first, then the teenager guard, then startPayActivity.
         */
        private View.OnClickListener payClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the agreement row is shown (buyType 0), submitting is blocked until it is checked.
                if (buyType == 0 && !agreementCheck.isChecked()) {
                    ToastUtils.showKGToast(activity,"请先阅读并同意《金豆充值服务协议》");
                    return;
                }
                // If guardPlayback returns false, the click stops here, and the payment screen
                // opens only if the dialog's onVerified runs, passing true. If it returns true,
                // the screen opens at once with false.
                boolean protect = TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        startPayActivity(true);
                    }

                    @Override
                    public void onDismissed() {

                    }
                });

                if (!protect) {
                    return;
                }

                startPayActivity(false);
            }
        };

        private void startPayActivity(boolean guardOn) {
            Intent intent = new Intent(activity, ChoicePaymentActivity.class);
            // A passed guard forces the show_teeny_key extra to true. Otherwise the extra copies
            // the current activity's own flag, defaulting to false.
            intent.putExtra("show_teeny_key", guardOn ? guardOn : activity.getIntent().getBooleanExtra("show_teeny_key", false));
            // 1000 means the typed amount is used instead of a preset.
            if (BePayAdapter.this.selectedPosition == 1000) {
                String num = payNumInput.getText().toString();
                if (TextUtils.isEmpty(num)) {
                    ToolUtils.showToast(activity, "请输入充值金额");
                    return;
                }
                // parseInt rejects text that is not a whole int, such as "12.5" or "99999999999".
                // The catch shows a toast, and neither startActivity nor finish runs.
                try {
                    intent.putExtra("payNum", Integer.parseInt(num));
                    intent.putExtra("buy_type", buyType);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    ToolUtils.showToast(activity, "请输入正确金额");
                }
            } else {
                // On the preset path, the price at the selected index is sent as payNum.
                intent.putExtra("payNum", payList.get(BePayAdapter.this.selectedPosition).getPrice());
                intent.putExtra("buy_type", buyType);
                activity.startActivity(intent);
                activity.finish();
            }
        }

        @Override
        public void bind(int position) {
            String str = getHintText();
            payNumInput.setHint(TextUtils.isEmpty(str) ? "" : getHintText());
            // The agreement row is visible only for buyType 0, matching the check made on submit.
            if (buyType == 0) {
                agreementLayout.setVisibility(View.VISIBLE);
            } else {
                agreementLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Common base for the three row holders, so createHolder and bindHolder can treat them alike.
     * The default bind does nothing.
     */
    public class BePayBaseHolder extends BaseChatViewHolder {
        public BePayBaseHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void bind(int position) {

        }
    }


}
