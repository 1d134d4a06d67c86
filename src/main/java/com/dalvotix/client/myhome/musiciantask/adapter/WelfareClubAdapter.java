/*
 * Drives a list made of two header rows followed by the goods list: a card with the user's avatar,
 * badge and bean count, a notice row showing the discount text of the first goods item, then one
 * row per goods item. getItem and getItemViewType map adapter positions onto these three row
 * kinds, and createItemViewHolder builds the matching holder. setUser and setCount feed the card
 * and the exchange dialog. Neither refreshes the list, so new values appear on the next bind.
 * ItemSpacingDecoration adds bottom gaps that follow the same position layout.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.musiciantask.ExchangeLogActivity;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskHelper;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.YdlogActivity;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class WelfareClubAdapter extends TempletRecyclerViewAdapter2 {
    public WelfareClubAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    /**
     * Shown by the top card; while it is null the card is left unbound.
     */
    private User user;
    /**
     * Bean count shown on the top card and passed to the goods exchange dialog.
     */
    private int count;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // The base result is discarded. Only view types 0 to 2 from getItemViewType get a holder
        // here; any other type returns null.
        super.createItemViewHolder(viewGroup, viewType);
        switch (viewType) {
            case 0:
                // The adapter itself is passed as each holder's PathInfo.
                return new TopCardVH(inflate3(viewGroup, R.layout.item_welfclub_top_card, false), this);
            case 1:
                return new NoticeVH(inflate3(viewGroup, R.layout.item_welfclub_top_notice, false), this);
            case 2:
                return new VH(inflate3(viewGroup, R.layout.item_welfclub_good, false), this);
        }
        return null;
    }

    /**
     * Position 0 is the user card, position 1 the notice taken from the first goods item,
     * the goods list follows after them.
     */
    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return user;
        } else if (position == 1) {
            // Positions 1 and 2 both resolve to goods item 0: the notice reads it, and so does the
            // first goods row.
            return super.getItem(0);
        } else {
            return super.getItem(position - 2);
        }
    }

    @Override
    public int getItemCount() {
        // An empty goods list yields no rows at all, not even the user card. Otherwise two header
        // rows are added; for example, 3 goods give 5 rows.
        return super.getItemCount() == 0 ? super.getItemCount() : super.getItemCount() + 2;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemViewType(int position) {
        // These types must match the cases in createItemViewHolder.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Binds the user card at position 0; its log labels open the bean log and exchange log
     * screens.
     */
    public class TopCardVH extends TempletBaseVH2<User> {
        private FrescoDraweeView avatar;
        private ImageView vipIcon;
        private TextView beans;
        private TextView beanLog;
        private TextView extensionLog;
        private ImageView extensionLogIcon;
        private ImageView beanLogIcon;

        public TopCardVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void bindView(int position) {
            // Nothing is updated while no user has been set, so the card keeps whatever the layout
            // or an earlier bind showed.
            if (data != null) {
                avatar.setImageURI(data.getPhoto());
                HonorPicLoader.loadHonorPic(data.getBigv(),vipIcon);
                // The bean figure comes from the adapter's count, not from the user object.
                beans.setText(String.valueOf(count));
            }
        }

        @Override
        protected void initViews(View itemView) {
            avatar = (FrescoDraweeView) itemView.findViewById(R.id.image);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            beans = (TextView) itemView.findViewById(R.id.beans);
            beanLog = (TextView) itemView.findViewById(R.id.bean_log);
            extensionLog = (TextView) itemView.findViewById(R.id.extension_log);
            extensionLogIcon = (ImageView) itemView.findViewById(R.id.extension_log_icon);
            beanLogIcon = (ImageView) itemView.findViewById(R.id.bean_log_icon);
        }

        @Override
        protected void setupListeners() {
            beanLog.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(contextRef.get(), YdlogActivity.class));
                    MusicianTaskUmsLogger.sendClick4335();
                }
            });
            // The icon forwards to the text view's click, so both open the same screen and send
            // the same log event.
            beanLogIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    beanLog.performClick();
                }
            });
            extensionLog.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(contextRef.get(), ExchangeLogActivity.class));
                    MusicianTaskUmsLogger.sendClick4336();
                }
            });
            // The same forwarding applies to the exchange log icon.
            extensionLogIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    extensionLog.performClick();
                }
            });
        }
    }


    /**
     * Shows the discount text of the first goods item. data is read without a null check, so the
     * item must exist when bound; getItemCount ensures this by showing no rows for an empty list.
     */
    public class NoticeVH extends TempletBaseVH2<MusicianGoods> {
        private ImageView icon;
        private TextView text;


        public NoticeVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void bindView(int position) {
            text.setText(data.getDiscount_text());
        }

        @Override
        protected void initViews(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.welfare_club_notice);
            text = (TextView) itemView.findViewById(R.id.welfare_club_notice_tv);
        }

        @Override
        protected void setupListeners() {
        }
    }

    /**
     * Sets bottom-only offsets keyed to the adapter's row layout: 12dp under the user card, 19dp
     * under the notice, 8dp between goods rows and 24dp under the last row.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {


        /**
         * Converted once from the application context when the decoration is created.
         */
        private int smallGap = DisplayUtil.dip2px(MyApplication.getContext(), 4);
        private int largeGap = DisplayUtil.dip2px(MyApplication.getContext(), 19);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            // The last-row check takes precedence over the position rules below. A view with no
            // adapter position (-1) falls through to the 8dp case.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = smallGap * 3 * 2;
            } else {
                if (pos == 0) {
                    outRect.bottom = smallGap * 3;
                } else if (pos == 1) {
                    outRect.bottom = largeGap;
                } else {
                    outRect.bottom = smallGap * 2;
                }
            }

        }
    }


    /**
     * Binds one goods row: image, title and price. It switches between a discounted layout with a
     * struck-through original price and a plain price, and opens the exchange dialog on tap.
     */
    public class VH extends TempletBaseVH2<MusicianGoods> {
        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        /**
         * Created lazily on the first tap and reused for later taps on this holder.
         */
        MusicianTaskHelper helper;
        private FrescoDraweeView photo;
        private BoldTextView name;
        private TextView price;
        private TextView change;
        private View card;
        private TextView discountText;
        private ImageView discountIcon;
        private ImageView discountNew;

        @Override
        protected void initViews(View itemView) {
            photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            name = (BoldTextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.count);
            change = (TextView) itemView.findViewById(R.id.change);
            discountText = (TextView) itemView.findViewById(R.id.discountTv);
            discountIcon = (ImageView) itemView.findViewById(R.id.discountIv);
            discountNew = (ImageView) itemView.findViewById(R.id.discountNew);
            card = itemView.findViewById(R.id.card);
            // Set once per view, so any text shown in discountText is struck through.
            discountText.setPaintFlags(discountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        protected void setupListeners() {
            change.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (helper == null) {
                        helper = new MusicianTaskHelper(VH.this, VH.this);
                    }
                    // Reads the adapter's count at tap time, so the dialog sees the latest
                    // setCount value.
                    helper.showGoodsDialog(data, count);
                    MusicianTaskUmsLogger.sendTypeClick4337(data.getTitle());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photo.setImageURI(data.getImage());
            name.setText(data.getTitle());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();

            // Every branch sets the margin and the visibility of the discount views, because a
            // recycled holder would otherwise keep the previous item's state.
            if (data.isStart()) {
                layoutParams.topMargin = 0;
                discountIcon.setVisibility(View.VISIBLE);
                discountNew.setVisibility(View.VISIBLE);
                discountIcon.setImageResource(R.drawable.musician_center_discount);
                discountText.setVisibility(View.VISIBLE);
                // The regular number is shown struck through as the original price, while price
                // gets the discounted number.
                discountText.setText(data.getNumber() + "音豆");
                discountNew.setVisibility(View.GONE);

                SpannableStringBuilder counts = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(ToolUtils.subZeroAndDot(String.valueOf(data.getDiscountNumber())));
                // Only the discounted number is coloured, bold and italic; the unit suffix
                // appended next lies outside these spans.
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c38)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                counts.append(spannableString);
                counts.append(" " + "音豆");
                price.setText(counts);

            } else {
                int pid = data.getPid();
                // Goods with pid 5 or 6 show the discountNew badge and have their card moved down
                // 4dp.
                if (pid == 5 || pid == 6) {
                    discountIcon.setVisibility(View.GONE);
                    discountNew.setVisibility(View.VISIBLE);
                    layoutParams.topMargin = DisplayUtil.dip2px(getContext(), 4);

                } else {
                    discountIcon.setVisibility(View.GONE);
                    discountNew.setVisibility(View.GONE);
                    layoutParams.topMargin = 0;
                }

                discountText.setVisibility(View.GONE);
                price.setText(data.getNumber() + "音豆");
            }
            // Reassigned so the margin change is applied to the card.
            card.setLayoutParams(layoutParams);
        }
    }


}
