/*
 * Backs a list of five fixed share targets, each with a normal icon, a pressed icon and a label,
 * and tracks at most one selected row. The constructor fills the option list once, and binding
 * shows the pressed icon only for the row at selectedPosition. A row tap toggles that position,
 * reports it to the optional listener and redraws every row. setSelectedPosition changes the
 * selection from outside without calling the listener.
 */
package com.dalvotix.client.arranger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;

import java.util.ArrayList;

public class ArrangerSendAdapter extends BasePathAdapter<BaseViewHolder> {

    Context context;
    /**
     * Index of the selected option, or -1 when none is selected; both setSelectedPosition and a
     * row tap write it.
     */
    private int selectedPosition = -1;
    /**
     * Filled in the constructor in display order; getItemCount and bindData read from it, so its
     * order is the row order.
     */
    ArrayList<ShareOption> options = new ArrayList<>();
    private OnItemSelectListener listener;

    public ArrangerSendAdapter(Context context, PathInfo pageInfo) {
        super(pageInfo);
        this.context = context;


        // The variable is reused, so each block must create a new ShareOption before setting
        // fields, or the entry already added would be overwritten.
        ShareOption option = new ShareOption();
        option.iconRes = R.drawable.share_icon_5sing;
        option.pressedIconRes = R.drawable.share_icon_5sing_pre;
        option.label = "5sing";
        options.add(option);

        option = new ShareOption();
        option.iconRes = R.drawable.share_icon_wechat;
        option.pressedIconRes = R.drawable.share_icon_wechat_pre;
        option.label = "微信";
        options.add(option);

        option = new ShareOption();
        option.iconRes = R.drawable.share_icon_pyround;
        option.pressedIconRes = R.drawable.share_icon_pyround_pre;
        option.label = "朋友圈";
        options.add(option);

        option = new ShareOption();
        option.iconRes = R.drawable.share_icon_qq;
        option.pressedIconRes = R.drawable.share_icon_qq_pre;
        option.label = "QQ";
        options.add(option);


        option = new ShareOption();
        option.iconRes = R.drawable.share_icon_weibo;
        option.pressedIconRes = R.drawable.share_icon_weibo_pre;
        option.label = "微博";
        options.add(option);
    }

    public interface OnItemSelectListener {
        /**
         * Receives the new selectedPosition after a tap, which is -1 when the tap cleared the
         * selection.
         */
        void onItemSelected(int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Redraws all rows so the old and new selection swap icons; the item select listener is
        // not called on this path.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_arranger_send, null);
        // The adapter itself is passed as the holder's PathInfo.
        VH vh = new VH(view, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindData(position);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private class ShareOption {

        public int iconRes;
        public int pressedIconRes;

        public String label;
    }

    private class VH extends BaseViewHolder {

        ImageView icon;
        TextView label;

        public VH(View itemView, PathInfo pageInfo) {
            super(itemView, pageInfo);

            icon = (ImageView) itemView.findViewById(R.id.iv);
            label = (TextView) itemView.findViewById(R.id.tv);
            // Field initialisers run before the rest of this constructor body, so clickListener is
            // already non-null here.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(int position) {
            ShareOption option = options.get(position);
            // Example: with selectedPosition 2, row 2 gets its pressed icon and rows 0, 1, 3 and 4
            // get their normal ones; with -1 every row is normal.
            if (position != selectedPosition) {
                icon.setImageResource(option.iconRes);
            } else {
                icon.setImageResource(option.pressedIconRes);
            }
            label.setText(option.label);


        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tapping the selected item again clears the selection
                if (selectedPosition == getAdapterPosition()) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = getAdapterPosition();
                }

                if (listener != null) {
                    listener.onItemSelected(selectedPosition);
                }
                // A full redraw is needed because the previously selected row, wherever it is,
                // must go back to its normal icon.
                notifyDataSetChanged();

            }
        };
    }


}
