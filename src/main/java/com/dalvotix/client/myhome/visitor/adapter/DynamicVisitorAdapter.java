/*
 * Extends DynamicAdapter for a visitor's profile feed. Position 0 always holds a header with
 * song-list and post shortcuts, and when the feed is empty, position 1 holds a no-data row.
 * getItemCount, adjustPosition and getItemViewType share one offset rule (one extra row when the
 * feed has items, two when it has none), so they must change together. Header and no-data rows
 * skip the parent's binding and are drawn by updateExpandState, while feed rows go to the parent.
 * The user given to the constructor or setUser supplies the header's counts and its click targets.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.MyPostActivity;
import com.dalvotix.client.dj.DJCollectionActivity;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class DynamicVisitorAdapter extends DynamicAdapter {


    /**
     * Read at bind time and click time, so replacing it through setUser changes both the counts
     * and where the shortcuts lead.
     */
    private User user;
    /**
     * Starts at -1; the header shows the number only when it is zero or more, and blank text
     * otherwise.
     */
    private int dynamicCount = -1;
    /**
     * Copy of refer that picks the stats reporter for header clicks: 7 uses VisitorHomeStats, 4
     * uses VisitorSongStats, and any other value reports nothing.
     */
    private int dynamicType;
    public DynamicVisitorAdapter(Activity context, ArrayList<Dynamic> data, int refer,PathInfo pathInfo,User user) {
        super(context, data, refer,pathInfo);
        this.user = user;
        this.dynamicType = refer;
    }

    public void setUser(User user){
        this.user = user;
        // Rebinds every row so the header redraws with the new user's counts.
        notifyDataSetChanged();
    }

    @Override
    public BaseVH createHolder(ViewGroup parent, int viewType) {
        // View type 102 is the header. It is built with refer 1 rather than the adapter's own
        // refer.
        if(viewType == 102){
            return new VH(inflater.inflate(R.layout.adapter_dynamic_visitor,null),this,1);
        }
        if(viewType == 103){
            return new NoDataVH(inflater.inflate(R.layout.adapter_dynamic_nodata,null),this);
        }

        return super.createHolder(parent, viewType);
    }

    @Override
    public void bindHolder(BaseVH holder, int position) {
        // Feed rows get their raw position stored under R.id.position before the parent binds
        // them, so code holding the view can read the index back.
        if (getItemViewType(position)!=102 && getItemViewType(position)!=103){
            if (holder.getItemView()!=null){
                holder.getItemView().setTag(R.id.position,position);
            }
            super.bindHolder(holder, position);
        }else{
            if (holder.getItemView()!=null){
                // Header and no-data rows are always tagged 0, and their drawing goes to
                // updateExpandState instead of the parent.
                holder.getItemView().setTag(R.id.position,0);
            }
            holder.updateExpandState(position);
        }

    }

    private class VH extends BaseVH{

        private FrescoDraweeView songlistCover;
        private BoldTextView songlistTitle;
        private TextView songlistCountText;
        private FrescoDraweeView postCover;
        private BoldTextView postTitle;
        private TextView dynamicCountText;
        private View songlistItem;
        private View postItem;

        public VH(View itemView, PathInfo pathInfo,int refer) {
            super(itemView, pathInfo,refer);
            songlistCover = (FrescoDraweeView) itemView.findViewById(R.id.songlist);
            songlistItem = itemView.findViewById(R.id.songlistItemView);
            songlistTitle = (BoldTextView) itemView.findViewById(R.id.songlistTv);
            songlistCountText = (TextView) itemView.findViewById(R.id.songlistCount);
            postCover = (FrescoDraweeView) itemView.findViewById(R.id.post);
            postItem = itemView.findViewById(R.id.postItemView);
            postTitle = (BoldTextView) itemView.findViewById(R.id.song_title_tv);
            dynamicCountText = (TextView) itemView.findViewById(R.id.dynamicCount);

            songlistItem.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (dynamicType==7){
                        VisitorHomeStats.reportStyClick("","","歌单");
                    }else if(dynamicType==4){
                        VisitorSongStats.reportSongXxClick("","","歌单");
                    }
                    Intent intent = new Intent(v.getContext(), DJCollectionActivity.class);
                    // The UserIDs extra is left out only when someone is logged in and the header
                    // belongs to that same user, so the collection screen opens on the viewer's
                    // own lists.
                    if (!MyApplication.getInstance().isLogin || user.getId() != UserApi.getUserId()) {
                        intent.putExtra("UserIDs", user.getId());
                    }
                    v.getContext().startActivity(intent);
                }
            });


            postItem.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (dynamicType==7){
                        VisitorHomeStats.reportStyClick("","","发帖");
                    }else if(dynamicType==4){
                        VisitorSongStats.reportSongXxClick("","","发帖");
                    }
                    //用户个人帖子列表
                    Intent intent = new Intent(v.getContext(), MyPostActivity.class);
                    // The whole User object is passed under key_user, and the post list screen
                    // reads its owner from it.
                    intent.putExtra("key_user",user);
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            // The two cover images are fixed drawables, set again on every bind.
            songlistCover.setImageResId(R.drawable.songlist_visitor_6990);
            postCover.setImageResId(R.drawable.post_6990);


            if (dynamicCount>=0){
                dynamicCountText.setText(String.valueOf(dynamicCount));
            }else{
                dynamicCountText.setText("");
            }

            // Example: 3 own lists and 0 collected shows 自建 3; 2 and 5 shows 自建 2    收藏 5; 0 and 0
            // hides the text.
            if (user.getSelfSonglistCount() > 0 || user.getCollectSonglistCount()>0){
                songlistCountText.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (user.getSelfSonglistCount() > 0){
                    builder.append(buildCountText("自建",user.getSelfSonglistCount()));
                }
                if (user.getCollectSonglistCount() > 0){
                    // The gap is added only when an own-list segment already precedes the
                    // collected segment.
                    if (user.getSelfSonglistCount() > 0){
                        builder.append("    ");
                    }
                    builder.append(buildCountText("收藏",user.getCollectSonglistCount()));
                }
                songlistCountText.setText(builder);
            }else{
                songlistCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns, for example, 收藏 5 with the prefix in the t3 skin colour and " 5" in the t1 skin
     * colour, bolded. The colours are read from SkinManager on each call.
     */
    private SpannableStringBuilder buildCountText(String preKey,int count){
        SpannableString preString = new SpannableString(preKey);
        preString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                ,0,preString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString countString = new SpannableString(" "+String.valueOf(count));
        countString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                ,0,countString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countString.setSpan(new StyleSpan(Typeface.BOLD),0,countString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(preString);
        builder.append(countString);
        return builder;

    }

    /**
     * Row with a static no-data layout; it has nothing to bind.
     */
    private class NoDataVH extends BaseVH{

        public NoDataVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void updateExpandState(int position) {

        }
    }

    @Override
    public int getItemCount() {
        // Header plus an extra no-data row when the feed is empty: 5 items give 6 rows, and 0
        // items give 2 rows.
        return super.getItemCount()+1 + (super.getItemCount()>0?0:1);
    }

    @Override
    public int adjustPosition(int position) {
        // Maps a list position to a feed index by subtracting 1 when there are items, or 2 when
        // there are none: with 5 items, position 3 becomes index 2.
        return position - ((super.getItemCount()>0?0:1) + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount is never below 2, so this test always passes and position 0 is always the
        // header.
        if (getItemCount() > 0 && position == 0){
            return 102;
        }

        // The no-data row exists only while the parent has no items.
        if (super.getItemCount() <= 0 && position == 1){
            return 103;
        }
        // Same shift as adjustPosition, so the parent is asked for the type of the feed item at
        // that index.
        return super.getItemViewType(position-((super.getItemCount()>0?0:1) + 1));
    }

    public void onDynamicCountChanged(int count){

    }
}
