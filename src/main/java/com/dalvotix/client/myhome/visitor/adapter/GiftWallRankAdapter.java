/*
 * Shows a ranked list of gift-giving fans, one row per GiftWallFans entry, in the order of the
 * list passed in. The adapter inflates one row layout per holder, and each holder's bind fills the
 * avatar, a shortened nickname, a rank badge, a styled bean total and a verification icon. Tapping
 * a row opens that fan's visitor page unless the fan is the logged-in user.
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
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

/**
 * List position is the rank: index 0 is rank 1, so the caller must supply the list already sorted.
 */
public class GiftWallRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position on every bind and never copied, so changes by the caller need the usual
     * RecyclerView notify call before they show.
     */
    private List<GiftWallFans> gifts;
    private Context context;

    public GiftWallRankAdapter(Context context, List<GiftWallFans> gifts) {
        this.context=context;
        this.gifts=gifts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_gift_wall_rank,parent,false);
        return new GiftWallRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only GiftWallRankViewHolder is ever created here, so this check passes for every row; it
        // guards the cast.
        if(holder instanceof GiftWallRankViewHolder){
            ((GiftWallRankViewHolder)holder).bind(gifts.get(position),position);
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class GiftWallRankViewHolder extends RecyclerView.ViewHolder{

        FrescoDraweeView photo;
        TextView nameView;
        ImageView rankIcon;
        TextView rankText;
        TextView numText;
        ImageView vipIcon;

        public GiftWallRankViewHolder(View itemView) {
            super(itemView);
            photo=(FrescoDraweeView)itemView.findViewById(R.id.photo);
            nameView=(TextView)itemView.findViewById(R.id.name_tv);
            rankIcon=(ImageView)itemView.findViewById(R.id.rank_icon);
            rankText=(TextView)itemView.findViewById(R.id.rank_text);
            numText=(TextView)itemView.findViewById(R.id.num);
            vipIcon=(ImageView)itemView.findViewById(R.id.user_v);
        }

        /**
         * Sets every view on each call, including visibility of both rank views, because recycled
         * holders keep whatever the previous row left in them.
         */
        public void bind(Object data, int position) {
            final GiftWallFans gift=(GiftWallFans) data;

            photo.setImageURI(gift.getImg());
            // Names whose StringUtil byte length is over 16 are replaced by
            // getStringByByteLengthLimite(name, 16); shorter names are shown as they are.
            if(StringUtil.getByteLength(gift.getNickName())>16){
                nameView.setText(StringUtil.getStringByByteLengthLimite(gift.getNickName(),16));
            }else{
                nameView.setText(gift.getNickName());
            }

            // The top three positions get a medal drawable and hide the numeric label; any later
            // position hides the icon and shows the 1-based rank as text.
            switch (position){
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
                    // Position is 0-based, so the row at position 3 shows "4".
                    rankText.setText(String.valueOf(position + 1));
                    break;
            }

            // A positive gold-bean sum takes precedence; with zero or a negative value the row
            // falls back to the other bean sum, even if that is also zero.
            if(gift.getGd_sum()>0){
                String formatText=ToolUtils.formatString(gift.getGd_sum());
                String tip=formatText+"金豆";
                SpannableStringBuilder spannable = new SpannableStringBuilder(tip);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff950b"));
                // Only the number part gets the orange color; the unit suffix after it keeps the
                // TextView's own color.
                spannable.setSpan(span, 0, formatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int size = 20;
                int appendSize = 8;
                // AbsoluteSizeSpan's Parcel constructor reads an int size and then an int used as
                // the dip flag, so writing 20 then 8 yields a 20dp span, since any nonzero second
                // value means dip.
                Parcel mParcel = Parcel.obtain() ;
                mParcel.writeInt(size) ;
                mParcel.writeInt(appendSize) ;
                // Rewinds to the start so the span's constructor reads the two ints just written
                // rather than reading past them.
                mParcel.setDataPosition(0) ;
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mParcel) ;
                // The span has already read its values, so the pooled Parcel can be returned
                // straight away.
                mParcel.recycle() ;
                spannable.setSpan(sizeSpan, 0, formatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numText.setText(spannable);
            }else{
                String formatText=ToolUtils.formatString(gift.getDd_sum());
                String tip=formatText+"豆豆";
                SpannableStringBuilder spannable = new SpannableStringBuilder(tip);
                // Same scheme as the gold branch but 19dp, and no color span is applied to this
                // number.
                int size = 19;
                int appendSize = 8;
                Parcel mParcel = Parcel.obtain() ;
                mParcel.writeInt(size) ;
                mParcel.writeInt(appendSize) ;
                mParcel.setDataPosition(0) ;
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mParcel) ;
                mParcel.recycle() ;
                spannable.setSpan(sizeSpan, 0, formatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numText.setText(spannable);
            }

            // A new listener is set on every bind so a recycled row always opens the fan it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //自己主页排除
                    if(gift.getUid()!= UserApi.getUserId()){
                        ActivityUtils.toVisitorActivity(context, gift.getUid(), null);
                    }
                }
            });

            //加载认证标识
            HonorPicLoader.loadHonorPic(gift.getBigV(),vipIcon);

        }
    }


}
