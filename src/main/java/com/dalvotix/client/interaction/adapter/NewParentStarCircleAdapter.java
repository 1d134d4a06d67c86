/*
 * Shows the posts of a circle list, choosing each row's holder from the Post's own view type.
 * Types 102 and 104 show a horizontal list of circle entries taken from the post's otherData, and
 * 103 shows a top-100 block built from the same field. Types 404, 1, 5, 3, 2 and 4 use post
 * holders that extend the community ones. Each adds a plate photo and a to-circle area that
 * forward taps to the row, shrinks the content text to 14dp and words the reply count as
 * discussions. Any other type falls back to CommunityPostAdapter.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.BasePostVH;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.hof.HofAdapter;
import com.dalvotix.client.hof.weekrank.HofWeekRankActivity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子adapter
 */

public class NewParentStarCircleAdapter extends CommunityPostAdapter{


    /**
     * The source tag is set here, before any holder exists, so sourceTag already holds it when
     * onCreateViewHolder passes it to the post holders.
     */
    public NewParentStarCircleAdapter(PathInfo pathInfo, ArrayList<Post> mCustomMultiData){
        super(pathInfo, mCustomMultiData);
        setSourceTag("from_post_fanslist");
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * The row type comes straight from the data, so the server-side view type alone decides the
     * layout. Every lookup is also logged.
     */
    @Override
    public int getItemViewType(int position) {
        KGLog.d("sssfe","mDataList.get(position).getViewType():"+data.get(position).getViewType());
        return data.get(position).getViewType();
    }



    /**
     * Each holder receives this adapter as its PathInfo. Types 2 and 4 share MusicianPostVH, and
     * 404 reuses the text-post layout. An unlisted type, for example 7, goes to the superclass,
     * and its result is cast to TempletBaseVH2.
     */
    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case 102:
                return new AllCricleVH(inflate2(R.layout.adapter_supc_top_circle, parent, false), this);
            case 104:
                return new RECCricleVH(inflate2(R.layout.adapter_supc_rec_circle,parent,false),this);
            case 103:
                return new Top100VH(inflate2(R.layout.adapter_hof_top100, parent, false), this);
            case 404:
                return new UnKnowPostVH(inflate2(R.layout.adapter_fans_circle_post_text, parent, false), postActionListener,sourceTag, this);
            case 1:
                return new TextPostVH(inflate2(R.layout.adapter_fans_circle_post_text,parent,false),postActionListener,sourceTag,this);
            case 5:
                return new OneSongPostVH(inflate2(R.layout.adapter_fans_circle_post_one_song,parent,false),postActionListener,sourceTag,this);

            case 3:
                // TapePostVH is the only holder that also takes the adapter's postStyle.
                return new TapePostVH(inflate2(R.layout.adapter_fans_circle_post_tape,parent,false),postActionListener,sourceTag,this,postStyle);
            case 2:
            case 4:
                return new MusicianPostVH(inflate2(R.layout.adapter_fans_circle_post_music,parent,false),postActionListener,sourceTag,this);
            default:
                return (TempletBaseVH2) super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }



    /**
     * Header row holding a horizontal list of circle entries. The nested adapter is created once
     * per holder with no data. Each bind then swaps in the row's otherData.
     */
    private class AllCricleVH extends TempletBaseVH2<Post>{
        private RecyclerView recyclerView;
        private TopAllCircleAdapter allCircleAdapter;
        public AllCricleVH(View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            allCircleAdapter = new TopAllCircleAdapter(this,null);
            recyclerView.setAdapter(allCircleAdapter);
        }

        @Override
        protected void bindView(int position) {
           // The cast checks only that otherData is an ArrayList, and its element type is not
           // checked here. If otherData is anything else, binding throws ClassCastException.
           ArrayList<CmyInfoListDetailEntity> otherDatas = (ArrayList<CmyInfoListDetailEntity>) data.getOtherData();
            allCircleAdapter.setData(otherDatas);
            // The inner list is replaced by reference, so the nested adapter is told to redraw
            // everything after the swap.
            allCircleAdapter.notifyDataSetChanged();
        }

        @Override
        protected void setupListeners() {

        }
    }
    /**
     * Same structure as AllCricleVH but with the recommended-circle layout and adapter. Binding
     * here hands the row's otherData to RECCircleAdapter.setData.
     */
    private class RECCricleVH extends TempletBaseVH2<Post>{
        private RecyclerView recyclerView;
        private RECCircleAdapter circleAdapter;
        public RECCricleVH(View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            circleAdapter = new RECCircleAdapter(this,null);
            recyclerView.setAdapter(circleAdapter);
        }

        @Override
        protected void bindView(int position) {
            ArrayList<CmyInfoListDetailEntity> otherDatas = (ArrayList<CmyInfoListDetailEntity>) data.getOtherData();
            circleAdapter.setData(otherDatas);
        }

        @Override
        protected void setupListeners() {

        }
    }

    /**
     * Top-100 row that splits otherData between two HofAdapter holders. Both holders are built on
     * this same itemView with false as their last argument. The more view opens the weekly rank
     * screen.
     */
    private class Top100VH extends TempletBaseVH2<Post>{
        private View moreView;
        private HofAdapter.Top100OtherVH otherHolder;
        private HofAdapter.Top100Top3VH top3Holder;

        public Top100VH(final View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            moreView = itemView.findViewById(R.id.tv_more);
            top3Holder = new HofAdapter.Top100Top3VH(itemView,this,false);
            otherHolder = new HofAdapter.Top100OtherVH(itemView,this,false);
        }

        @Override
        protected void bindView(int position) {
            // With 10 entries, top3 gets indices 0 to 2 and other gets the remaining 7. With fewer
            // than three, top3 gets them all and other is empty.
            ArrayList otherDatas = (ArrayList) data.getOtherData();
            // first three entries go to the top-3 holder, the rest to the other holder. Both are
            // copies, so otherData stays whole and the row can be bound again.
            ArrayList top3 = new ArrayList<>(otherDatas.subList(0, Math.min(3, otherDatas.size())));
            top3Holder.bind(top3,position);
            // The start index is clamped too. For a list of 2, Math.min gives subList(2, 2), which
            // is empty, while a fixed subList(3, 2) would throw IndexOutOfBoundsException.
            ArrayList other = new ArrayList<>(otherDatas.subList(Math.min(3, otherDatas.size()), otherDatas.size()));
            otherHolder.bind(other,position);
        }

        @Override
        protected void setupListeners() {
            // Debounced, so rapid repeat taps do not start the activity twice. The click is
            // reported before navigation.
            moreView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    DynamicUmsReporter.reportClick20132();
                    startActivity(new Intent(contextRef.get(), HofWeekRankActivity.class));

                }
            });
        }
    }



    /**
     * Holder for posts of unknown type (view type 404). Unlike the other post holders, it keeps
     * the time view and bottom bar visible. Its extra-view, extra-bind and recycle hooks are
     * empty.
     */
    public class UnKnowPostVH extends com.dalvotix.client.community.adapter.UnKnowPostVH{
        private FrescoDraweeView platePhoto;
        private View toCircleView;
        public UnKnowPostVH(View itemView, BasePostVH.PostEventListener postEventListener,String sourceTag, PathInfo pathInfo) {
            super(itemView, postEventListener,sourceTag, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            // The superclass sets up the base views first, and only then does this holder resize
            // contentView and look up its own views.
            super.initViews(itemView);
            platePhoto = (FrescoDraweeView) itemView.findViewById(R.id.plate_photo);
            toCircleView = itemView.findViewById(R.id.to_circle);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }

        @Override
        protected void setupListeners() {
            // The base listeners are kept, and the two forwarding listeners are added on top of
            // them.
            super.setupListeners();
            toCircleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // performClick runs whatever listener itemView has, so tapping this area
                    // behaves exactly like tapping the row.
                    itemView.performClick();
                }
            });
            platePhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // The plate photo shows the post's block image on every bind, so a recycled holder
            // never keeps the previous post's picture.
            platePhoto.setImageURI(data.getBlock_img());
        }

        protected void initExtraViews(View itemView) {

        }

        protected void bindExtra() {
        }

        @Override
        protected void updateReplyCount(){
            // The count is formatted with %s, so a reply_cnt of 12 shows as "12条讨论". If
            // getReply_cnt returns null, it shows as "null条讨论".
            commentText.setText(String.format("%s条讨论",data.getReply_cnt()));
        }

        protected void onRecycle() {

        }
    }

    /**
     * Text-post holder. Beyond the shared plate photo and forwarding taps, it adjusts the
     * content's bottom margin depending on whether the post has images.
     */
    public class TextPostVH extends com.dalvotix.client.community.adapter.TextPostVH{
        private FrescoDraweeView platePhoto;
        private View toCircleView;
        public TextPostVH(View itemView, BasePostVH.PostEventListener postEventListener,String sourceTag, PathInfo pathInfo) {
            super(itemView, postEventListener,sourceTag, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            platePhoto = (FrescoDraweeView) itemView.findViewById(R.id.plate_photo);
            toCircleView = itemView.findViewById(R.id.to_circle);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            toCircleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
            platePhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            List<PostImage> images = data.getImages();
            ViewGroup.MarginLayoutParams lp = ( ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            // A non-empty image list sets the margin to 0. A null or empty list sets it to 12dp,
            // converted to pixels, so on density 3 that is 36px. The layout params object is
            // edited in place, so both branches must assign the margin to undo a recycled row's
            // value.
            if (images != null && !images.isEmpty()){
                lp.bottomMargin = 0;
            }else {
                lp.bottomMargin = DisplayUtil.dip2px(getContext(),12);
            }
            platePhoto.setImageURI(data.getBlock_img());
            // Time and bottom bar are hidden on every bind, so these rows never show them,
            // whatever the superclass's bind set.
            timeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            markPlayPage(data.getPlayingSong());
        }

        protected void initExtraViews(View itemView) {
        }

        @Override
        protected void updateReplyCount(){
            commentText.setText(String.format("%s条讨论",data.getReply_cnt()));
        }

        protected void bindExtra() {
        }

        protected void onRecycle() {

        }
    }

    /**
     * One-song post holder. It adds the plate photo, forwarding taps, hidden time and bottom bar,
     * and the discussion-count wording to the base one-song holder.
     */
    public class OneSongPostVH extends com.dalvotix.client.community.adapter.OneSongPostVH{
        private FrescoDraweeView platePhoto;
        private View toCircleView;
        public OneSongPostVH(View itemView, BasePostVH.PostEventListener postEventListener,String sourceTag, PathInfo pathInfo) {
            super(itemView, postEventListener,sourceTag, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            platePhoto = (FrescoDraweeView) itemView.findViewById(R.id.plate_photo);
            toCircleView = itemView.findViewById(R.id.to_circle);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            toCircleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
            platePhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            platePhoto.setImageURI(data.getBlock_img());
            timeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            markPlayPage(data.getPlayingSong());
        }

        protected void initExtraViews(View itemView) {

        }

        protected void bindExtra() {
        }

        @Override
        protected void updateReplyCount(){
            commentText.setText(String.format("%s条讨论",data.getReply_cnt()));
        }

        protected void onRecycle() {

        }
    }
    /**
     * Tape post holder with the same additions as OneSongPostVH. It passes the adapter's postStyle
     * through to the base constructor.
     */
    public class TapePostVH extends com.dalvotix.client.community.adapter.TapePostVH{
        private FrescoDraweeView platePhoto;
        private View toCircleView;
        public TapePostVH(View itemView, BasePostVH.PostEventListener postEventListener, String sourceTag, PathInfo pathInfo, int postStyle) {
            super(itemView, postEventListener, sourceTag, pathInfo, postStyle);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            platePhoto = (FrescoDraweeView) itemView.findViewById(R.id.plate_photo);
            toCircleView = itemView.findViewById(R.id.to_circle);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            toCircleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
            platePhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            platePhoto.setImageURI(data.getBlock_img());
            timeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            markPlayPage(data.getPlayingSong());
        }

        protected void initExtraViews(View itemView) {

        }

        protected void bindExtra() {
        }

        @Override
        protected void updateReplyCount(){
            commentText.setText(String.format("%s条讨论",data.getReply_cnt()));
        }

        protected void onRecycle() {

        }
    }

    /**
     * Holder for view types 2 and 4, with the same plate photo, tap forwarding, hidden time and
     * bottom bar, and count wording as the other post holders.
     */
    public class MusicianPostVH extends com.dalvotix.client.community.adapter.MusicianPostVH{
        private FrescoDraweeView platePhoto;
        private View toCircleView;
        public MusicianPostVH(View itemView, BasePostVH.PostEventListener postEventListener,String sourceTag, PathInfo pathInfo) {
            super(itemView, postEventListener,sourceTag, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            platePhoto = (FrescoDraweeView) itemView.findViewById(R.id.plate_photo);
            toCircleView = itemView.findViewById(R.id.to_circle);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            toCircleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
            platePhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            platePhoto.setImageURI(data.getBlock_img());
            timeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            markPlayPage(data.getPlayingSong());
        }

        protected void initExtraViews(View itemView) {

        }

        protected void bindExtra() {
        }

        @Override
        protected void updateReplyCount(){
            commentText.setText(String.format("%s条讨论",data.getReply_cnt()));
        }

        protected void onRecycle() {

        }
    }
}
