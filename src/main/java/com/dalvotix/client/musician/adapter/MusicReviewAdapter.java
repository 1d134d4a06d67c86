/*
 * Shows a list of MusicReviewEntity rows in a RecyclerView, each with an avatar, a name and a
 * follow button. The constructor passes the list through setReviews, so the adapter always holds a
 * non-null list. onCreateViewHolder and onBindViewHolder only forward to createReviewHolder and
 * bindReviewHolder. Each ReviewViewHolder reads its row from the adapter's shared list by
 * position. Tapping the follow button posts a MusicianCounters on the default EventBus, so the
 * row's label changes only when the row is bound again.
 */
package com.dalvotix.client.musician.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.musician.counter.MusicianCounters;
import com.dalvotix.client.musician.entity.MusicReviewEntity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicReviewAdapter extends RecyclerView.Adapter {
    /**
     * The list passed in is kept by reference, not copied, so outside changes to it reach the rows
     * once the RecyclerView is notified.
     */
    private ArrayList<MusicReviewEntity> reviews;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;


    public MusicReviewAdapter(Context context, ArrayList<MusicReviewEntity> reviews) {
        setReviews(reviews);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list becomes an empty one, so getItemCount and bind never see null. Replacing the
     * list does not notify the RecyclerView, so callers must call a notify method afterwards.
     */
    public void setReviews(ArrayList<MusicReviewEntity> reviews) {
        if (reviews == null) {
            this.reviews = new ArrayList<>();
        } else {
            this.reviews = reviews;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReviewHolder(parent, viewType);
    }

    public ReviewViewHolder createReviewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent's layout params still apply.
        return new ReviewViewHolder(inflater.inflate(R.layout.item_my_music_review, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createReviewHolder is the only holder factory and there is a
        // single view type.
        bindReviewHolder((ReviewViewHolder) holder, position);
    }

    public void bindReviewHolder(ReviewViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private TextView nameView;
        private TextView followView;
        private MusicReviewEntity review;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.head_img);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            followView = (TextView) itemView.findViewById(R.id.care_tv);
        }

        /**
         * The follow view's listener posts a MusicianCounters. Its first value is 2 when
         * getIsFollow() is 1 and 1 otherwise, its second is the review's new user id, and its
         * third is the position. The listener reads the holder's review field when clicked, so it
         * reports whichever review was bound last, while position is the value captured at bind
         * time.
         */
        public void bind(final int position) {
            review = reviews.get(position);
            avatarView.setImageURI(review.getImg());
            nameView.setText(review.getNickName());
            // Only the exact value 1 takes this branch; any other value, including 0 or a
            // negative, takes the else branch.
            if (review.getIsFollow() == 1) {
                followView.setText("已关注");
                followView.setBackground(followView.getResources().getDrawable(R.drawable.shape_round_music_review_uncare));
                followView.setTextColor(followView.getResources().getColor(R.color.white));
                followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicianCounters counters = new MusicianCounters();
                        counters.setFirst(2);
                        counters.setSecond(review.getNewUserID());
                        counters.setThird(position);
                        EventBus.getDefault().post(counters);
                    }
                });
            } else {
                // Both branches reset the background, text colour, text and listener, because a
                // recycled holder keeps whatever the previous row set. This colour comes from
                // SkinManager and so follows the current skin, while the other branch uses the
                // fixed white resource.
                followView.setBackground(followView.getResources().getDrawable(R.drawable.shape_round_stroke_aid_one));
                followView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                followView.setText("+关注");
                followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicianCounters counters = new MusicianCounters();
                        counters.setFirst(1);
                        counters.setSecond(review.getNewUserID());
                        counters.setThird(position);
                        EventBus.getDefault().post(counters);
                    }
                });
            }

        }
    }
}
