/*
 * Shows one row per fan in a gift ranking list, binding GiftWallFans items to the
 * adapter_gift_rank layout. The holder's bindView picks medal images for ranks 1 to 3 and a plain
 * number for any other rank. It then fills the name, honor badge, avatar and an amount whose
 * meaning depends on rankType. rankType is adapter-wide state read at bind time, so setRankType
 * must be called before rows are bound, or followed by a rebind, for visible rows to change.
 * Tapping a row reports an analytics click when hosted in FansGiftRankActivity and then opens that
 * fan's visitor page.
 */
package com.dalvotix.client.myhome.giftwall.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.giftwall.FansGiftRankActivity;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 礼物墙
 */

public class FansGiftRankAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * Defaults to 1, which selects the amount display; the value 2 switches every row to a gift
     * count with a unit label.
     */
    private int rankType = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to buildViewHolder, so every row uses the same layout whatever the viewType.
        return buildViewHolder(parent, viewType);
    }

    public FansGiftRankAdapter(PathInfo pathInfo, ArrayList list) {
        super(pathInfo, list);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed to the holder as its PathInfo.
        return new VH(inflate3(parent, R.layout.adapter_gift_rank, false), this);
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    private class VH extends TempletBaseVH2<GiftWallFans> {
        private ImageView rankIconView;
        private BoldTextView rankTextView;
        private FrescoDraweeView photoView;
        private ImageView rankImageView;
        private ImageView userVImageView;
        private ImageView jdImageView;
        private TextView nameTextView;
        private TextView priceTextView;
        private TextView jdTextView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            rankIconView = rootView.findViewById(R.id.rank_icon);
            rankTextView = rootView.findViewById(R.id.rank_tv);
            photoView = rootView.findViewById(R.id.photo);
            rankImageView = rootView.findViewById(R.id.rank_iv);
            userVImageView = rootView.findViewById(R.id.user_v);
            jdImageView = rootView.findViewById(R.id.jd_iv);
            nameTextView = rootView.findViewById(R.id.name_tv);
            priceTextView = rootView.findViewById(R.id.price);
            jdTextView = rootView.findViewById(R.id.jd_tv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics click is sent only when the context is the rank activity,
                    // because the tab value comes from that activity. The navigation below runs in
                    // every case.
                    if (getContext() instanceof FansGiftRankActivity) {
                        FansGiftRankActivity activity = (FansGiftRankActivity) getContext();
                        GiftWallUmsTracker.trackIvarClick(activity.getTab(), String.valueOf(data.getUid()));
                    }
                    // Opens the visitor page for the bound fan's uid, with null as the third
                    // argument.
                    ActivityUtils.toVisitorActivity(getContext(), data.getUid(), null);
                }
            });

        }

        @Override
        protected void bindView(int position) {
            // Every branch sets the visibility of all three rank views, so a recycled holder never
            // keeps the medal or number state of the row it showed before. Example: a holder
            // reused from rank 2 for rank 7 shows the text 7, hides the icon but keeps its space,
            // and removes the medal image from the layout.
            switch (data.getRank()) {
                case 1:
                    rankTextView.setVisibility(View.INVISIBLE);
                    rankIconView.setVisibility(View.VISIBLE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankIconView.setImageResource(R.drawable.list_top1);
                    rankImageView.setImageResource(R.drawable.list_no_1);
                    break;
                case 2:
                    rankTextView.setVisibility(View.INVISIBLE);
                    rankIconView.setVisibility(View.VISIBLE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankIconView.setImageResource(R.drawable.list_top2);
                    rankImageView.setImageResource(R.drawable.list_no_2);
                    break;
                case 3:
                    rankTextView.setVisibility(View.INVISIBLE);
                    rankIconView.setVisibility(View.VISIBLE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankIconView.setImageResource(R.drawable.list_top3);
                    rankImageView.setImageResource(R.drawable.list_no_3);
                    break;
                default:
                    rankTextView.setText(String.valueOf(data.getRank()));
                    rankTextView.setVisibility(View.VISIBLE);
                    rankIconView.setVisibility(View.INVISIBLE);
                    rankImageView.setVisibility(View.GONE);
                    break;
            }
            nameTextView.setText(data.getNickName());
            // The badge and avatar are reloaded on every bind. The avatar is requested at 100 by
            // 100 through ToolUtils.getPhoto.
            HonorPicLoader.loadHonorPic(data.getBigV(), userVImageView);
            photoView.setImageURI(ToolUtils.getPhoto(data.getImg(), 100, 100));
            // Sets a default amount text, which both branches below overwrite.
            priceTextView.setText(ToolUtils.subZeroAndDot(String.valueOf(data.getGd_sum())));
            // Count mode hides the coin icon and shows the num field, followed by the unit label
            // in the skin's c35 color.
            if (rankType == 2) {
                jdImageView.setVisibility(View.GONE);
                priceTextView.setText(String.valueOf(data.getNum()));
                jdTextView.setText("个");

                jdTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c35));
            } else {
                // Amount mode gives priority to a positive gd_sum, shown with its own icon and a
                // fixed label color. Otherwise dd_sum is shown with the bean icon and the skin
                // color. Example: gd_sum 0 and dd_sum 35 take the else branch, so 35 is formatted
                // and the bean icon appears.
                jdImageView.setVisibility(View.VISIBLE);
                if (data.getGd_sum() > 0) {
                    // gd_sum is cast to float before formatting, so the string passed to
                    // subZeroAndDot is the text form of a float.
                    float dd_sum = (float) data.getGd_sum();
                    priceTextView.setText(ToolUtils.subZeroAndDot(String.valueOf(dd_sum)));
                    jdImageView.setImageResource(R.drawable.jindou_6980);
                    jdTextView.setTextColor(Color.parseColor("#ffffce1a"));
                    jdTextView.setText("金豆");
                } else {
                    priceTextView.setText(ToolUtils.subZeroAndDot(String.valueOf(data.getDd_sum())));
                    jdImageView.setImageResource(R.drawable.bean_18_18);
                    jdTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c35));
                    jdTextView.setText("豆豆");
                }

            }
        }


    }

}
