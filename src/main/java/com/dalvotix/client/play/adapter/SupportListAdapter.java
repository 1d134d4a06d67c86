/*
 * Backs a RecyclerView list of users ranked by support count, as in the class comment.
 * onCreateViewHolder builds a VH from the item_support_list layout, and onBindViewHolder hands
 * each holder to VH.bindData with its position. Each row shows a medal or a number for its rank,
 * the user's name, a "支持N次" line, a badge and an avatar. Tapping the avatar opens that user's page
 * and reports a statistics event. The users list is held by reference, so rows read whatever the
 * list holds at bind time.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 铁杆粉丝排行
 */

public class SupportListAdapter extends BasePathAdapter {

    private Context context;
    private ArrayList<User> users;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast works because onCreateViewHolder only ever returns VH instances.
        this.bindItem((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent,viewType);
    }

    public SupportListAdapter(Context context, ArrayList<User> users, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.users = users;
    }

    public VH createItem(ViewGroup parent, int viewType) {
        // Passing this as the PathInfo works because the adapter is a BasePathAdapter, so every
        // row shares the adapter's path information.
        return new VH(View.inflate(context, R.layout.item_support_list,null),this);
    }

    public void bindItem(VH viewHolder, int position) {
        viewHolder.bindData(position);
    }

    /**
     * Wraps an already formatted count in fixed text, so "35" becomes "支持35次". The SpannableString
     * carries no spans of its own.
     */
    private SpannableStringBuilder buildSupportText(String number) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append("支持");
        SpannableString sp = SpannableString.valueOf(number);
        spb.append(sp);
        spb.append("次");
        return spb;
    }
    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so callers must notify the adapter after
        // changing the list.
        return users.size();
    }

    /**
     * A non-static inner class, so each holder reads the adapter's current users and context
     * directly.
     */
    public class VH extends BaseViewHolder {
        private ImageView rankIcon;
        private TextView rankText;
        private FrescoDraweeView avatar;
        private TextView songName;
        private TextView rankingText;
        private View lineView;
        private ImageView userVIcon;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            rankIcon = itemView.findViewById(R.id.rank_icon);
            rankText = itemView.findViewById(R.id.rank_text);
            avatar = itemView.findViewById(R.id.icon);
            songName = itemView.findViewById(R.id.songName);
            rankingText = itemView.findViewById(R.id.rankingTv);
            lineView = itemView.findViewById(R.id.lineView);
            userVIcon = itemView.findViewById(R.id.user_v);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the user at the holder's current adapter position at click time,
                    // not at bind time, and skips the click when that position is past the end of
                    // the list.
                    if(getAdapterPosition() < users.size())
                    {
                        User u = users.get(getAdapterPosition());
                        ToolUtils.toUserPage(context, u);
                        PlayPageStatistics.reportSupportRankPortraitClick();
                    }
                }
            });
        }

        @Override
        public void bindData(int position) {

            // Positions 0 to 2 show the first, second and third medal images and hide the number.
            // Any later position shows position+1, so position 3 shows "4". Every branch sets both
            // views' visibility because recycled holders may still carry another row's state.
            switch (position){
                case 0:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.ranking_list_first_icon);
                    rankText.setVisibility(View.GONE);
                    break;
                case 1:
                    rankIcon.setImageResource(R.drawable.ranking_list_second_icon);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    break;
                case 2:
                    rankIcon.setImageResource(R.drawable.ranking_list_third_icon);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    break;
                default:
                    rankText.setText(String.valueOf(position+1));
                    rankIcon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    break;
            }

            User user = users.get(position);
            // The badge image is chosen from the user's getBigv value.
            HonorPicLoader.loadHonorPic(user.getBigv(),userVIcon);

            songName.setText(user.getName());
            // The support count is formatted by ToolUtils.getFormatNumber before being wrapped in
            // the support text.
            rankingText.setText(buildSupportText(String.valueOf(ToolUtils.getFormatNumber(user.getSC()))));

            // The avatar URL is requested at 200 by 200.
            avatar.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(),200,200));

        }
    }
}
