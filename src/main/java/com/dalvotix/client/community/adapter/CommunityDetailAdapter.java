/*
 * Builds the RecyclerView rows of a post detail screen: one post row at the top, then an optional
 * highlighted-replies section (a title plus the replies list), then an all-replies section (a
 * title plus the base adapter's data list), or a single placeholder row when neither list has
 * entries. getItemViewType, getReplyAt and getItemCount all use the same fixed offsets from
 * getPostCount, getTitleCount and getFooterCount, so the three must change together. Reply rows
 * open CommentOperateDialog through showReplyMenu, whose callbacks edit both reply lists and the
 * post's reply_cnt in place and then redraw with notifyDataSetChanged. Like state is kept in step
 * across both lists by matching reply ids.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PostApi;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.dialogs.CommentOperateDialog;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.event.ViewHolder;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.community.util.CommentPermission;
import com.dalvotix.client.community.widget.RecordPlayStateView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.widget.ReplysView;
import com.dalvotix.client.widget.SpaceItemDecoration;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 帖子详情适配器
 */
public class CommunityDetailAdapter extends TempletRecyclerViewAdapter2<CmyReplyEntity> {
    /**
     * When true, the placeholder row shows the author-only message instead of the general prompt.
     */
    private boolean authorOnly = false;
    /**
     * Only the value 1 is tested: with 1, a post with no replies shows just the post row; any
     * other value adds the placeholder row (see getItemCount).
     */
    private int viewMode = 1;
    /**
     * Holds at most one post, since setPost clears before adding; the post row, the all-replies
     * title and the dialog callbacks read posts.get(0).
     */
    private ArrayList<Post> posts = new ArrayList<>();
    /**
     * Highlighted replies shown under the first title; the base adapter's data list holds all
     * replies, and the same reply id can appear in both lists.
     */
    private ArrayList<CmyReplyEntity> replies = new ArrayList<>();
    /**
     * Read by getReplyType and CommentPermission; null makes getReplyType return 1.
     */
    private User currentUser;

    public CommunityDetailAdapter(ArrayList<CmyReplyEntity> targetList, PathInfo pathInfo) {
        super(pathInfo, targetList);
        KGLog.d("tag 222 " + tag);
    }

    public void setAuthorOnly(boolean ao) {
        this.authorOnly = ao;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Null is ignored and the previous post stays. The posts list object itself is kept and
     * refilled, so anything holding that list sees the new post.
     */
    public void setPost(Post data) {
        if (data != null) {
            // Records the post's block in the CommunityManager singleton before the rows are
            // redrawn.
            CommunityManager.getInstance().setCurrentBlockId(data.getBlock_id());
            this.posts.clear();
            this.posts.add(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so later additions and removals through
     * getReplies or the dialog callbacks change that same list. getItemCount and getItemViewType
     * treat null as empty.
     */
    public void setReplies(ArrayList<CmyReplyEntity> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    public ArrayList<CmyReplyEntity> getReplies() {
        return replies;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createHolder extends TempletBaseVH2, so this cast holds.
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 h, int position) {
        // Title rows are handled by a separate if ahead of the chain below; a TitleVH matches none
        // of the chain's types, so it is bound once.
        if (h instanceof TitleVH) {
            ((TitleVH) h).bindView(position);
        }
        if (h instanceof PostVH) {
            ((PostVH) h).bindView(position);
        } else if (h instanceof BaseOneCommentVH) {
            // Reply rows bind the entity picked by getReplyAt, which uses the same offsets as
            // getItemViewType, so a row gets the entity whose view type created its holder.
            h.bind(getReplyAt(position), position);
        } else if (h instanceof NoCommentVH) {
            ((NoCommentVH) h).bindView(position);
        }
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        // View types 100, 101 and 102 come from CmyReplyEntity.getViewType for text, picture and
        // recording replies; 7 and 6 are the two section titles. The adapter itself is passed as
        // every holder's PathInfo.
        switch (viewType) {
            case 1:
                return new PostVH(inflater.inflate(R.layout.item_cmy_detail, parent, false), this);
            case 7://精彩回复
                return new TitleVH(2, inflater.inflate(R.layout.item_cmy_detail_title, parent, false), this);
            case 100:
                return new OneCommentVH_Word(inflater.inflate(R.layout.item_cmy_one_comment_word, parent, false), contextRef, this);
            case 101:
                return new OneCommentVH_Pics(inflater.inflate(R.layout.item_cmy_one_comment_pics, parent, false), contextRef, this);
            case 102:
                return new OneCommentVH_Record(inflater.inflate(R.layout.item_cmy_one_comment_record, parent, false), contextRef, this);
            case 6://全部回复
                return new TitleVH(3, inflater.inflate(R.layout.item_cmy_detail_title, parent, false), this);
            // Reached for type 4 from getItemViewType and for any view type not listed above.
            default://无评论数据
                return new NoCommentVH(inflater.inflate(R.layout.item_cmy_post_comment_not, parent, false), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row layout with 2 highlighted replies and 3 entries in data: 0 post, 1 highlighted
        // title, 2 and 3 replies, 4 all-replies title, 5 to 7 data.
        if (position == 0) {
            return 1;//帖子
        } else if (replies != null && replies.size() > 0) {
            if (position == 1) {
                return 7;//精彩回复
            } else if (position > 1 && position < (getPostCount() + getTitleCount() + replies.size())) {
                return replies.get(position - getPostCount() - getTitleCount()).getViewType();//精彩回复数据
            } else if (position == (getPostCount() + getTitleCount() + replies.size())) {
                return 6;//全部回复
            } else {
                // getFooterCount stands for the all-replies title row here. Example with 2
                // highlighted replies: position 5 gives 5 - 1 - 1 - 2 - 1 = 0, the first entry of
                // data.
                int index = position - getPostCount() - getTitleCount() - replies.size() - getFooterCount();
                return data.get(index).getViewType();//全部回复数据
            }
        } else if (data != null && data.size() > 0) {
            if (position == 1) {
                return 6;
            } else {
                // Example: position 2 gives 2 - 1 - 1 = 0, the first entry of data.
                int index = position - getPostCount() - getFooterCount();
                return data.get(index).getViewType();
            }
        } else {
            // Post only, with no replies in either list: the placeholder row, built by the default
            // branch of createHolder.
            return 4;
        }
    }

    /**
     * Maps an adapter position to its reply entity with the same arithmetic as getItemViewType. It
     * is meant for reply rows only; for post, title or placeholder positions the index arithmetic
     * can fall outside the lists.
     */
    private CmyReplyEntity getReplyAt(int index) {
        CmyReplyEntity item = null;
        if (replies != null && replies.size() > 0) {
            // Example with 2 highlighted replies: index 3 is below 4 and reads replies.get(1);
            // index 6 reads data.get(6 - 1 - 1 - 2 - 1), which is data.get(1).
            if (index < (getPostCount() + getTitleCount() + getReplyCount())) {
                item = replies.get(index - getPostCount() - getTitleCount());
            } else {
                item = data.get(index - getPostCount() - getTitleCount() - getReplyCount() - getFooterCount());
            }
        } else if (data != null && data.size() > 0) {
            item = data.get(index - getPostCount() - getFooterCount());
        }
        return item;
    }

    private int getReplyCount() {
        if (replies != null && replies.size() > 0) {
            return replies.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // No post means no rows at all, even if replies were already set.
        if (posts != null && posts.size() == 0) {
            return 0;
        }
        int count = 0;
        if (posts != null && posts.size() > 0) {//帖子
            count += getPostCount();
        }
        if (replies != null && replies.size() > 0) {//精彩回复
            count += (getTitleCount() + replies.size());
        }

        if (data != null && data.size() > 0) {//全部回复
            count += (getFooterCount() + data.size());
        }

        // A count of 1 means only the post row. With viewMode 2 the count becomes 2 and row 1 gets
        // type 4, the placeholder; with viewMode 1 it stays at one row.
        if (count == 1) {
            if (viewMode == 1) {
                count = 1;
            } else {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Each of these three counts is fixed at one row and also serves as an offset in the position
     * arithmetic above.
     */
    private int getFooterCount() {
        return 1;
    }

    private int getTitleCount() {
        return 1;
    }

    private int getPostCount() {
        return 1;
    }

    /**
     * 精彩回复/全部回复
     */
    private class TitleVH extends TempletBaseVH2 {
        /**
         * 2 is the highlighted-replies title and 3 the all-replies title; only type 3 shows and
         * handles the sort control.
         */
        private int titleType = 3;//2精彩回复 3全部回复
        private TextView titleView;
        /**
         * Lives in the holder, not the adapter, so a newly created title holder starts again at 0,
         * the ascending label.
         */
        private int sortOrder = 0;//0正序 1倒序
        private TextView countView;
        private TextView sortView;

        public TitleVH(int type, View view, PathInfo pathInfo) {
            super(view, pathInfo);
            titleType = type;
            titleView = (TextView) view.findViewById(R.id.cmy_comment_tittle_tv);
            countView = (TextView) view.findViewById(R.id.cmy_comment_num_tv);
            sortView = (TextView) view.findViewById(R.id.cmy_comment_sort_tv);
            // INVISIBLE hides the sort control on the highlighted title but keeps its space in the
            // layout.
            if (type == 2) {
                titleView.setText("精彩回复");
                sortView.setVisibility(View.INVISIBLE);
            } else {
                sortView.setVisibility(View.VISIBLE);
                titleView.setText("全部回复");
                updateSortView();
            }

            if (type == 3) {
                sortView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (sortOrder == 0) {
                            sortOrder = 1;
                        } else {
                            sortOrder = 0;
                        }
                        updateSortView();
                        // The sort view is disabled at once and passed inside a ViewHolder event
                        // on the default EventBus, so the event's receiver gets the view that was
                        // tapped; nothing in this adapter enables it again.
                        v.setEnabled(false);
                        ViewHolder viewHolder = new ViewHolder();
                        viewHolder.setView(v);
                        EventBus.getDefault().post(viewHolder);
                    }
                });
            }
        }

        private void updateSortView() {
            if (titleType == 3) {
                if (sortOrder == 0) {
                    sortView.setText("正序排序");
                    Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.cmy_detail_comment_sort_up);
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first or the icon has zero size; both branches do this.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortView.setText("倒序排序");
                    Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.cmy_detail_comment_sort_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        @Override
        protected void bindView(int position) {
            if (titleType == 2) {
                // The highlighted title counts its replies plus their sub-comments, while the
                // all-replies title shows the post's reply_cnt.
                countView.setText(String.valueOf(getTotalCommentCount()));
            } else {
                countView.setText(String.valueOf(posts.get(0).getReply_cnt()));
            }
            updateSortView();
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void initViews(View itemView) {

        }
    }

    /**
     * Copies like count and like flag onto entries with the same reply id in both lists, since one
     * reply can appear once in each. Both lists must be non-null.
     */
    public void updateReply(CmyReplyEntity replyEntity) {
        syncReplyLike(replyEntity, replies);
        syncReplyLike(replyEntity, data);
        notifyDataSetChanged();
    }

    /**
     * Every match is updated, not just the first, so duplicate ids stay in step.
     */
    private void syncReplyLike(CmyReplyEntity newEntity, ArrayList<CmyReplyEntity> targetList) {
        for (CmyReplyEntity replyEntity : targetList) {
            if (replyEntity.getReply_id() == newEntity.getReply_id()) {
                replyEntity.setLike_cnt(newEntity.getLike_cnt());
                replyEntity.setIs_like(newEntity.getIs_like());
            }
        }
    }

    /**
     * 显示回复菜单
     */
    private void showReplyMenu(int position, CmyReplyEntity comment, CmyCommentEntity cmyCommentEntity) {
        // Opens the operation dialog for a reply or one of its sub-comments; the three listeners
        // below apply the server result to the local lists and counts.
        CommentOperateDialog operateDialog = new CommentOperateDialog(contextRef.get(), tag);
        // Type codes follow getReplyType; collect is true when the reply is already in the
        // highlighted list.
        int type = getReplyType(comment, cmyCommentEntity);
        // comment must be non-null here, since its reply id is read directly.
        boolean collect = containsReply(comment.getReply_id());
        boolean delete = CommentPermission.canDelete(currentUser, comment, cmyCommentEntity);
        operateDialog.showOptions(position, type,
                comment != null ? comment.getReply_id() : 0,
                cmyCommentEntity != null ? cmyCommentEntity.getComment_id() : 0,
                collect, delete);
        // The index passed back to onSuccess goes to removeReplyAt, which matches it against reply
        // ids, not list positions.
        operateDialog.setDeleteListener(new PostApi.PostCallback() {
            @Override
            public void onSuccess(int index) {
                removeReplyAt(index);
                ToastUtils.show(contextRef.get(), "删除成功");
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(contextRef.get(), message);
            }
        });
        // A successful report removes that sub-comment from its reply in both lists and lowers the
        // post's reply_cnt by one.
        operateDialog.setReportListener(new PostApi.PostPairCallback() {
            @Override
            public void onSuccess(int replyId, int commentId) {
                removeCommentFromList(getReplies(), replyId, commentId);
                removeCommentFromList(data, replyId, commentId);

                // posts.get(0) needs a post to be set; while rows exist one always is, because
                // getItemCount returns 0 without one.
                posts.get(0).setReply_cnt(posts.get(0).getReply_cnt() - 1);

                ToastUtils.show(contextRef.get(), "删除成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int replyId, int commentId, String message) {
                ToastUtils.show(contextRef.get(), message);
            }
        });
        // Action 0 adds the reply to the highlighted list; any other action removes it by reply
        // id.
        operateDialog.setSelectListener(new PostApi.PostIdCallback() {
            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(contextRef.get(), message);
            }

            @Override
            public void onSuccess(int action, int replyId) {
                ToastUtils.show(contextRef.get(), "操作成功");
                if (action == 0) {
                    // Adds the same reply object that also sits in data, so later edits to it show
                    // in both sections.
                    getReplies().add(comment);
                    // Sorts highlighted replies by ascending level; Collections.sort is stable, so
                    // equal levels keep their order and the new reply stays after them. Example:
                    // levels 1 and 3 plus a new 2 become 1, 2, 3.
                    Collections.sort(getReplies(), new Comparator<CmyReplyEntity>() {
                        @Override
                        public int compare(CmyReplyEntity o1, CmyReplyEntity o2) {
                            if (o1.getLevel() < o2.getLevel()) {
                                return -1;
                            } else if (o1.getLevel() > o2.getLevel()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                } else {
                    removeReplyById(getReplies(), replyId);
                }
                // A first highlighted reply adds the highlighted title row and shifts every later
                // position, so a full refresh is needed.
                notifyDataSetChanged();
            }
        });
        operateDialog.show();
    }

    /**
     * position is matched against reply ids by removeReplyById, not used as a list index. The
     * first matching reply is removed from each list, and only the one taken from data is used
     * below.
     */
    public void removeReplyAt(int position) {
        removeReplyById(getReplies(), position);
        CmyReplyEntity reply = removeReplyById(data, position);
        // If the removed reply's recording is the one now playing, the shared player is released
        // so the deleted reply stops playing.
        if (RecordPlayManager.getInstance().getMediaPlayer() != null &&
                RecordPlayManager.getInstance().getMediaPlayer().isPlaying() &&
                reply != null &&
                TextUtils.equals(reply.getPath(), RecordPlayManager.getInstance().getCurrentUrl())) {
            RecordPlayManager.getInstance().getMediaPlayer().release();
        }
        // Example: reply_cnt 10 and a removed reply with comment_cnt 3 leave 6. A reply found only
        // in the highlighted list leaves the count unchanged.
        if (reply != null) {
            // The post's reply_cnt drops by the removed reply's comment_cnt plus one for the reply itself.
            posts.get(0).setReply_cnt(posts.get(0).getReply_cnt() - reply.getComment_cnt() - 1);
        }
        notifyDataSetChanged();
    }

    private int getReplyType(CmyReplyEntity comment, CmyCommentEntity cmyCommentEntity) {
        // Returns 1 when currentUser is null. A block member gets 5 if they wrote the post, else
        // 4; otherwise the post author gets 3, the author of the reply or sub-comment gets 2, and
        // anyone else 1. Example: a non-member who wrote the reply but not the post gets 2.
        int type = 1;//1普通用户 2 楼自己 3 楼主 4管理员 5自己和管理员
        if (currentUser != null) {
            if (CommunityManager.getInstance().isMember(currentUser, posts.get(0).getBlock_id())) {//管理员
                if (currentUser.getId() == posts.get(0).getUser_id()) {//楼主
                    type = 5;
                } else {
                    type = 4;
                }
            } else {
                if (currentUser.getId() == posts.get(0).getUser_id()) {//楼主
                    type = 3;
                } else if (comment != null && comment.getUser_id() == currentUser.getId()) {//评论人
                    type = 2;
                } else if (cmyCommentEntity != null && cmyCommentEntity.getFrom_user_id() == currentUser.getId()) {//评论人
                    type = 2;
                }
            }
        }
        return type;
    }

    /**
     * Linear scan of the highlighted list by reply id; replies must be non-null.
     */
    private boolean containsReply(int replyId) {
        for (CmyReplyEntity data : getReplies()) {
            if (data.getReply_id() == replyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its parameter name, matches on reply id. The iterator's remove lets the list change
     * during the scan without ConcurrentModificationException; it stops at the first match and
     * returns it, or null when none matches.
     */
    private CmyReplyEntity removeReplyById(ArrayList<CmyReplyEntity> target, int position) {
        Iterator<CmyReplyEntity> iterator2 = target.iterator();
        while (iterator2.hasNext()) {
            CmyReplyEntity data = iterator2.next();
            if (data.getReply_id() == position) {
                iterator2.remove();
                return data;
            }
        }
        return null;
    }

    /**
     * Matches are collected first and removed after the loop, because removing from comments
     * inside a for-each over it would throw ConcurrentModificationException. Every comment with
     * the id goes, and comment_cnt drops by the number removed, for example from 5 to 4 for one
     * match.
     */
    private void removeCommentFromList(ArrayList<CmyReplyEntity> dataList, int replyId, int cid) {
        for (CmyReplyEntity replyEntity : dataList) {
            if (replyEntity.getReply_id() == replyId) {
                ArrayList<CmyCommentEntity> comments = replyEntity.getComment();
                ArrayList<CmyCommentEntity> temp = new ArrayList<>();
                for (CmyCommentEntity comment : comments) {
                    if (comment.getComment_id() == cid) {
                        temp.add(comment);
                    }
                }
                if (!temp.isEmpty()) {
                    comments.removeAll(temp);
                    replyEntity.setComment_cnt(replyEntity.getComment_cnt() - temp.size());
                }
            }
        }
    }

    /**
     * Example: two highlighted replies with comment_cnt 2 and 0 give 2 + 0 + 2 = 4. Only the
     * highlighted title uses it, and that title exists only when replies is non-empty.
     */
    private int getTotalCommentCount() {
        int count = 0;
        for (CmyReplyEntity reply : replies) {
            count += reply.getComment_cnt();
        }
        count += replies.size();
        return count;
    }

    /**
     * Shows the single post through a nested list whose adapter is given the outer posts list.
     */
    private class PostVH extends BaseCmyPostVH<Post> {
        private ItemCmyPostDetailAdapter postAdapter;

        public PostVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            // Built once per holder in initViews; bindView below only notifies it, relying on
            // setPost having refilled posts in place.
            postAdapter = new ItemCmyPostDetailAdapter(posts, this);
            postAdapter.setSourceTag("form_post_detail");
            recyclerView.setAdapter(postAdapter);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Placeholder row shown when the post has no replies; its title is fixed and its count and
     * sort controls stay hidden.
     */
    private class NoCommentVH extends TempletBaseVH2<Post> {
        private TextView titleView;
        private TextView countView;
        private TextView sortView;
        private TextView noCommentView;

        public NoCommentVH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.cmy_comment_tittle_tv);
            countView = (TextView) view.findViewById(R.id.cmy_comment_num_tv);
            sortView = (TextView) view.findViewById(R.id.cmy_comment_sort_tv);
            noCommentView = (TextView) view.findViewById(R.id.post_no_comment_tv);
            countView.setVisibility(View.INVISIBLE);
            sortView.setVisibility(View.INVISIBLE);
            titleView.setText("全部回复");
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // The message depends on authorOnly, so a change to that flag shows only after a
            // rebind.
            noCommentView.setText(authorOnly ? "楼主什么都没留下哟" : "留下点什么吧");
        }
    }

    /**
     * Text-only reply row; the menu action from the base holder opens showReplyMenu.
     */
    private class OneCommentVH_Word extends BaseOneCommentVH {
        private ReplysView contentView;

        public OneCommentVH_Word(View itemView, WeakReference<Context> contextRef, PathInfo pathInfo) {
            super(itemView, contextRef, pathInfo, "form_post_detail");
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity data, CmyCommentEntity cmyCommentEntity) {
            showReplyMenu(position, data, cmyCommentEntity);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            contentView = (ReplysView) view.findViewById(R.id.content);
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // data here is the holder's bound item, a CmyReplyEntity. Empty content hides the view
            // with GONE, and each bind sets visibility again because holders are recycled.
            if (!TextUtils.isEmpty(((CmyReplyEntity) data).getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.buildContentText(((CmyReplyEntity) data).getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        @Override
        public void refreshCommentState() {
            syncReplyLike((CmyReplyEntity) data, replies);
            // CommunityDetailAdapter.this.data is needed because the holder's own data field
            // shadows the adapter's list.
            syncReplyLike((CmyReplyEntity) data, CommunityDetailAdapter.this.data);
            notifyDataSetChanged();
        }
    }

    /**
     * Reply row with text and a grid of images, laid out again on each bind.
     */
    private class OneCommentVH_Pics extends BaseOneCommentVH {
        private ArrayList<String> photoUrls = new ArrayList<>();
        private ReplysView contentView;
        private RecyclerView photoList;
        private PostImageAdapter photoAdapter;

        public OneCommentVH_Pics(View itemView, WeakReference<Context> contextRef, PathInfo pathInfo) {
            super(itemView, contextRef, pathInfo, "form_post_detail");
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity data, CmyCommentEntity cmyCommentEntity) {
            showReplyMenu(position, data, cmyCommentEntity);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            contentView = (ReplysView) view.findViewById(R.id.content);
            photoList = (RecyclerView) view.findViewById(R.id.photos);

            // The image adapter starts with no images and loadPhotos supplies them on each bind; a
            // tap on an image is forwarded to notifyItemClick.
            photoAdapter = new PostImageAdapter(view.getContext(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick();
                }
            },"form_post_detail");
            // Keeps the nested image list from taking focus.
            photoList.setFocusable(false);
            photoList.setFocusableInTouchMode(false);
            int spaceHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc);
            // Added once here rather than in bindView, since each addItemDecoration call adds
            // another decoration.
            photoList.addItemDecoration(new SpaceItemDecoration(spaceHeight));
            photoList.setAdapter(photoAdapter);
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            if (!TextUtils.isEmpty(((CmyReplyEntity) data).getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.buildContentText(((CmyReplyEntity) data).getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
            loadPhotos();
        }

        @Override
        public void refreshCommentState() {
            syncReplyLike((CmyReplyEntity) data, replies);
            syncReplyLike((CmyReplyEntity) data, CommunityDetailAdapter.this.data);
            notifyDataSetChanged();
        }

        private void loadPhotos() {
            ArrayList<PostImage> imageArrayList = ((CmyReplyEntity) data).getImages();
            if (imageArrayList != null && !imageArrayList.isEmpty()) {
                photoList.setVisibility(View.VISIBLE);
                // Columns: 1 image gets one column, 3 images three, 2 or 4 images two, 5 or more
                // three. Example: 4 images form a 2 by 2 grid.
                if (imageArrayList.size() == 1) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
                } else if (imageArrayList.size() == 3) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                } else if (imageArrayList.size() <= 4) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                } else {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                }
                photoAdapter.setImages(imageArrayList);
                photoAdapter.notifyDataSetChanged();
            } else {
                // No images hides the grid, which matters when a recycled holder last showed some.
                photoList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recording reply row; the bound entity must be a RecordEntity because of the cast in
     * bindView.
     */
    private class OneCommentVH_Record extends BaseOneCommentVH {
        private RecordPlayStateView playStateView;

        public OneCommentVH_Record(View itemView, WeakReference<Context> contextRef, PathInfo pathInfo) {
            super(itemView, contextRef, pathInfo, "form_post_detail");
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity data, CmyCommentEntity cmyCommentEntity) {
            showReplyMenu(position, data, cmyCommentEntity);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            playStateView = (RecordPlayStateView) view.findViewById(R.id.recordPlayStateView);
            playStateView.setTAG(tag);
            // Long press opens the base holder's comment menu; returning true consumes the event
            // so no click follows.
            playStateView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu();
                    return true;
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            playStateView.setEntity((RecordEntity) data);
        }

        @Override
        public void refreshCommentState() {
            syncReplyLike((CmyReplyEntity) data, replies);
            syncReplyLike((CmyReplyEntity) data, CommunityDetailAdapter.this.data);
            notifyDataSetChanged();
        }
    }
}
