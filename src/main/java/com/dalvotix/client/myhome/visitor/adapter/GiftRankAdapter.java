/*
 * Renders a fan ranking for a gift wall, with one RankViewHolder row per GiftWallFans in the list.
 * Each row shows the avatar, a nickname cut to 16 bytes, a rank badge or number, a VIP badge and
 * the amount given. Positions 0 to 2 get medal drawables, and later rows show position + 1 as
 * text. The amount is shown in 金豆 when gd_sum is positive, otherwise in 豆豆 from dd_sum, with the
 * number part sized by an AbsoluteSizeSpan. Tapping a row opens that fan's visitor page unless it
 * is the logged-in user.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

public class GiftRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list rather than a copy, so its size and items are read at each count
     * and bind call; a null list fails in getItemCount.
     */
    private List<GiftWallFans> gifts;
    private Context context;

    public GiftRankAdapter(Context context,List<GiftWallFans> data){
        this.context = context;
        this.gifts = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row takes its layout params from the RecyclerView while
        // the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_wall_rank,parent,false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns RankViewHolder, so this check passes for every row.
        if (holder instanceof RankViewHolder){
            ((RankViewHolder )holder).bind(gifts.get(position),position);
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class RankViewHolder extends RecyclerView.ViewHolder{

        FrescoDraweeView photo;
        ImageView vipIcon;
        TextView nameText;
        ImageView rankIcon;
        TextView rankText;
        TextView numText;

        public RankViewHolder (View rootView){
            super(rootView);
            photo = rootView.findViewById(R.id.photo);
            nameText = rootView.findViewById(R.id.name_tv);
            rankIcon = rootView.findViewById(R.id.rank_icon);
            rankText = rootView.findViewById(R.id.rank_text);
            numText = rootView.findViewById(R.id.num);
            vipIcon = rootView.findViewById(R.id.user_v);
        }

        public void bind (Object object,int position){
            final GiftWallFans fans = (GiftWallFans) object;
            photo.setImageURI(fans.getImg());

            // Names over 16 bytes, as measured by StringUtil, are shortened by StringUtil to that
            // limit; shorter names are shown as they are.
            if (StringUtil.getByteLength(fans.getNickName()) > 16) {
                nameText.setText(StringUtil.getStringByByteLengthLimite(fans.getNickName(), 16));
            } else {
                nameText.setText(fans.getNickName());
            }
            // Example: position 0 shows the no.1 drawable, while position 3 hides the icon and
            // shows the text "4".
            switch (position) {
                case 0:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankIcon.setImageResource(R.drawable.live_no1_icon);
                    break;
                case 1:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankIcon.setImageResource(R.drawable.live_no2_icon);
                    break;
                case 2:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankIcon.setImageResource(R.drawable.live_no3_icon);
                    break;
                default:
                    rankIcon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(String.valueOf(position + 1));
                    break;
            }
            // The color and size spans cover indices 0 to txt.length(), so only the number is
            // restyled and the unit suffix keeps the view's own style.
            if (fans.getGd_sum() > 0) {
                String txt = ToolUtils.formatString(fans.getGd_sum());
                String newTxt = txt + "金豆";
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(newTxt);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff950b"));
                stringBuilder.setSpan(foregroundColorSpan, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The Parcel constructor of AbsoluteSizeSpan reads the size first and then a dip
                // flag, so the data position is rewound to 0. Here 20 is the size, and 8 is
                // non-zero, so the size is in dp.
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(20);
                parcel.writeInt(8);
                parcel.setDataPosition(0);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(parcel);
                // Safe to recycle here, because the span has already read both values.
                parcel.recycle();
                stringBuilder.setSpan(sizeSpan, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numText.setText(stringBuilder);
            } else {
                String txt = ToolUtils.formatString(fans.getDd_sum());
                String newTxt = txt + "豆豆";
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(newTxt);
                Parcel parcel = Parcel.obtain();
                // Same span setup as the gold branch, but with a 19 dp size and no color span.
                parcel.writeInt(19);
                parcel.writeInt(8);
                parcel.setDataPosition(0);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(parcel);
                parcel.recycle();
                stringBuilder.setSpan(sizeSpan, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numText.setText(stringBuilder);
            }
            // A new listener is created on each bind and captures this bind's fans, so a recycled
            // row opens the user it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Equal ids mean the fan is the logged-in user, so the tap does nothing.
                    if (!(fans.getUid() == UserApi.getUserId())) {
                        ActivityUtils.toVisitorActivity(context, fans.getUid(), null);
                    }

                }
            });
            VipIconHelper.setBigVIcon(fans.getBigV(),vipIcon);
        }
    }
}
