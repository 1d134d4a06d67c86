/*
 * Feeds a settings list of BindEntity rows into a RecyclerView, picking one of two row layouts for
 * each entity. getItemViewType maps entities whose isAccount() is true to the account row type and
 * all others to the normal type, and createHolder inflates the matching layout and holder. Normal
 * rows show the entity's icon, title, value text and bound state, and pass the tapped entity to
 * the ItemListener given at construction. The account row binds no data; a tap opens
 * FarmTopicActivity with a Topic built for account cancellation ("账号注销") and reports a page event.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.setting.entity.BindEntity;

import java.util.ArrayList;

public class BindAccountAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * View-type codes returned by getItemViewType and checked in createHolder; they must stay
     * different, or every row would get the same layout.
     */
    private final int typeNormal;
    private final int typeAccount;

    /**
     * May be null; normal rows then ignore taps.
     */
    private ItemListener itemListener;

    public BindAccountAdapter(PathInfo pathInfo,
                              ArrayList<BindEntity> data, ItemListener itemListener
    ) {
        super(pathInfo,data);
        this.typeNormal = 0;
        this.typeAccount = 1;
        this.itemListener = itemListener;
    }

    /**
     * Any viewType other than typeAccount, including an unexpected value, gets the normal row.
     */
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        if (viewType == typeAccount) {
            return new AccountVH(inflate2(R.layout.adapter_bind_account, parent, false), this);
        } else {
            return new VH(inflate2(R.layout.adapter_bind, parent, false), this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        // Casts each item to BindEntity, so the list must hold only BindEntity objects, as the
        // constructor's ArrayList<BindEntity> parameter types it.
        BindEntity bindAccountEntity = (BindEntity) data.get(position);
        return bindAccountEntity.isAccount() ? typeAccount : typeNormal;
    }

    public interface ItemListener {
        void onItem(BindEntity item);
    }

    /**
     * Row for the account entry; it looks up no views and binds nothing, so only its click
     * handling matters.
     */
    private class AccountVH extends TempletBaseVH2 {

        public AccountVH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View view) {
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent();
                    intent.setClass(context, FarmTopicActivity.class);
                    intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                    // Fixed id, title and page URL that FarmTopicActivity receives through the
                    // "topic" extra below.
                    Topic item = new Topic("-2", "账号注销", "https://web.example/topic/logout", "", -1L, "-1");
                    item.setImgUrl("https://static.example/images/app.png");
                    item.setShareImageUrl("https://static.example/images/app.png");
                    intent.putExtra("topic", item);
                    startActivity(intent);

                    /**埋点*/
                    VisitorPageStats.reportPage8002();
                }
            });
        }

        @Override
        protected void bindView(int position) {

        }
    }

    /**
     * Row for one bindable entry. The checkbox only mirrors data.bind and gets no listener here,
     * so taps are handled by the whole row.
     */
    private class VH extends TempletBaseVH2<BindEntity> {

        private ImageView imgIcon;
        private TextView nameText;
        private TextView valueText;
        private CheckBox toggle;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            // Registered once, in the constructor. The listener reads data at click time, so it
            // reports whichever entity was most recently bound to this recycled holder.
            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(itemListener != null) {
                        itemListener.onItem(data);
                    }
                }
            });
        }

        @Override
        protected void initViews(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.bind_img);
            nameText = (TextView) view.findViewById(R.id.bind_name);
            valueText = (TextView) view.findViewById(R.id.bind_value);
            toggle = (CheckBox) view.findViewById(R.id.ad_toggle);
        }

        @Override
        protected void bindView(int position) {
            imgIcon.setImageResource(data.resId);
            nameText.setText(data.title);
            // A non-empty subtitle wins; otherwise an unbound entry shows "未绑定" and a bound one
            // shows nothing. For example, subtitle "" with bind=false shows "未绑定".
            if (!TextUtils.isEmpty(data.subtitle)) {
                valueText.setText(data.subtitle);
            } else {
                valueText.setText(data.bind ? "" : "未绑定");
            }
            toggle.setChecked(data.bind);
        }

        @Override
        protected void setupListeners() {

        }
    }

}
