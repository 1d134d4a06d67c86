/*
 * Shows a user's footprint feed in a RecyclerView, where each FootPrintEntity is either a post
 * action (type 1), a reply action (type 4) or anything else. getItemViewType and getItem route
 * every row by that action type: post rows go to one of several post holders chosen by the post's
 * own view type, reply rows go to the inner ReplyVH, and other types fall back to an unknown-post
 * holder. All post holders share postActionListener, which writes deletions and follow changes
 * back into the adapter's data list. The profile set through setUserInfo supplies the avatar and
 * name on reply rows, and decides whether the viewer owns those replies.
 */
package com.dalvotix.client.community.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.CommentApi2;
import com.dalvotix.client.api.PostApi;
import com.dalvotix.client.community.dialogs.CommentOperateDialog;
import com.dalvotix.client.community.entity.FootPrintEntity;
import com.dalvotix.client.community.entity.FootPrintUserInfoEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;
import java.util.Iterator;

public class CommunityInfoFootprintAdapter extends TempletRecyclerViewAdapter2<FootPrintEntity> {

    /**
     * Profile of the footprint owner; while it is null, reply rows keep whatever avatar and name
     * they already show.
     */
    private FootPrintUserInfoEntity userInfo;
    /**
     * Passed unchanged to every post holder built in createHolder.
     */
    protected String fromTag = "from_post_visitor";

    /**
     * Handed only to TapePostVH; nothing in this adapter changes it from 0.
     */
    private int fromType = 0;


    /**
     * One shared instance, so a change reported by any post holder updates the same data list.
     */
    protected BasePostVH.PostEventListener postActionListener = new BasePostVH.PostEventListener() {
        @Override
        public void onPostDeleted(Post cmyPostDetailEntity) {
            if (data!=null){
                for (int i=0;i<data.size();i++){
                    // Matches by Post.equals, removes only the first matching footprint, then
                    // stops and redraws the whole list.
                    if (cmyPostDetailEntity.equals(((FootPrintEntity)data.get(i)).getPost_info())){
                        data.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }

        }

        @Override
        public void onFollowChanged(int authorId, boolean isFollow) {
            if (data!=null){


                // Loops over every footprint without stopping, because one author can appear in
                // several rows; the list is redrawn once, after the loop.
                for (int i=0;i<data.size();i++){
                      User user= ((FootPrintEntity)data.get(i)).getPost_info().getUser();
                      if (user.getId()==authorId) {
                          user.setIsFollow(isFollow?1:0);
                          ((FootPrintEntity)data.get(i)).getPost_info().setIs_follow(isFollow?1:0);
                      }
                }
                notifyDataSetChanged();

            }
        }
    };

    public CommunityInfoFootprintAdapter(ArrayList<FootPrintEntity> datas, ContextProvider c) {
        // The provider must also implement PathInfo, or this cast throws ClassCastException.
        super((PathInfo) c, datas);
    }


    public void setUserInfo(FootPrintUserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }


    @Override
    public TempletBaseVH2 createHolder(ViewGroup parentVIew,int viewType) {
        super.createHolder(parentVIew, viewType);
        // Any type without a case, including 1, builds a plain text post holder; 2 and 4 share the
        // musician holder.
        switch (viewType) {
            default:
                return new TextPostVH(inflater.inflate(R.layout.item_community_post_text, parentVIew, false),postActionListener,fromTag,this);
            case 2:
            case 4:
                return new MusicianPostVH(inflater.inflate(R.layout.item_community_post_music, parentVIew, false),postActionListener,fromTag,this);
            case 3:
                return new TapePostVH(inflater.inflate(R.layout.item_community_post_tape, parentVIew, false), postActionListener,fromTag,this,fromType);
            case 5:
                return new OneSongPostVH(inflater.inflate(R.layout.item_community_post_one_song, parentVIew, false), postActionListener,fromTag,this);
            case 293:
                // The reply holder inflates through the parent's context rather than the inflater
                // field.
                return new ReplyVH(LayoutInflater.from(parentVIew.getContext()).inflate(R.layout.item_cmy_info_floot_print_reply,parentVIew,false),this);
            case 404:
                return new UnKnowPostVH(inflater.inflate(R.layout.item_community_post_text, parentVIew, false), postActionListener,fromTag,this);
        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        super.bindViewHolder(holder, position);
    }

    // 293 marks a reply footprint, 404 an unsupported action type
    @Override
    public int getItemViewType(int position) {
        // Example: a reply footprint (action 4) returns 293 and gets a ReplyVH; a post footprint
        // whose post view type is 3 returns 3 and gets a TapePostVH.
        if (data.get(position).getAction_type() == 1) {
            return data.get(position).getPost_info().getViewType();
        } else if (data.get(position).getAction_type() == 4) {
            return 293;
        }

        return 404;
    }

    @Override
    public Object getItem(int position) {
        // Post and fallback rows receive their post_info, while reply rows receive the whole
        // entity, since ReplyVH reads reply id, like state, counts and medals from it.
        if (data.get(position).getAction_type() == 1) {
            return data.get(position).getPost_info();
        } else if (data.get(position).getAction_type() == 4) {
            return data.get(position);
        }
        return data.get(position).getPost_info();
    }

    /**
     * Row for a reply the user left on a post: the owner's reply with the quoted post beneath it,
     * plus like, comment and more buttons.
     */
    private class ReplyVH extends TempletBaseVH2<FootPrintEntity> {
        private FrescoDraweeView avatarView;
        private ImageView verifiedIcon;
        private BoldTextView nameText;
        private LinearLayout medalLayout;
        private TextView timeText;
        private ReplysView replyContent;
        private BoldTextView postUserName;
        private BoldTextView postTitle;
        private ReplysView postContent;
        private BoldTextView moreText;
        private RelativeLayout likeLayout;
        private TextView likeText;
        private RelativeLayout commentLayout;
        private TextView commentText;
        private RelativeLayout moreLayout;

        public ReplyVH(View itemView, ContextProvider c) {
            super(itemView, (PathInfo) c);
        }

        @Override
        protected void initViews(View convertView) {
            avatarView=(FrescoDraweeView) convertView.findViewById(R.id.photo);
            verifiedIcon=(ImageView) convertView.findViewById(R.id.user_v);
            nameText=(BoldTextView) convertView.findViewById(R.id.name);
            medalLayout=(LinearLayout) convertView.findViewById(R.id.medalLevel_layout);
            timeText=(TextView) convertView.findViewById(R.id.time);
            replyContent=(ReplysView) convertView.findViewById(R.id.reply_content);
            postUserName=(BoldTextView) convertView.findViewById(R.id.post_user_name_tv);
            postTitle=(BoldTextView) convertView.findViewById(R.id.tv_post_title);
            postContent=(ReplysView) convertView.findViewById(R.id.post_content);
            moreText=(BoldTextView) convertView.findViewById(R.id.more_tv);
            likeLayout=(RelativeLayout) convertView.findViewById(R.id.layout_opt);
            likeText=(TextView) convertView.findViewById(R.id.tv_opt);
            commentLayout=(RelativeLayout) convertView.findViewById(R.id.layout_comment);
            commentText=(TextView) convertView.findViewById(R.id.tv_comment);
            moreLayout=(RelativeLayout) convertView.findViewById(R.id.layout_more);
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The options menu needs a logged-in user; otherwise the login panel opens
                    // instead. Option type 1 with the reply id is passed to the dialog.
                    if (MyApplication.getInstance().isLogin) {
                        showOperateDialog(1, data.getReply_id());
                    } else {
                        goToLogin();
                    }

                }
            });
            likeLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Likes update optimistically: local state and count change first, then the
                    // request runs, and a failure shows the message and reverts. Example: liked
                    // with count 3, a tap shows 2; if the request fails, it goes back to 3.
                    if (data.getIs_like() == 1) {
                        markUnliked();
                        CommentApi2.createInstance().loadCommentWithCount(data.getReply_id(),tag,new CommentApi2.CommentCountCallback() {
                            @Override
                            public void onSuccess(int noLike) {

                            }

                            @Override
                            public void onFailure(int cid, String msg) {
                                ToastUtils.show(getContext(), msg);
                                markLiked();
                            }
                        });

                    } else {
                        markLiked();
                        CommentApi2.createInstance().loadComment(data.getReply_id(),tag,new CommentApi2.CommentCallback() {
                            @Override
                            public void onSuccess(int cid) {

                            }

                            @Override
                            public void onFailure(int cid, String msg) {
                                ToastUtils.show(getContext(), msg);
                                markUnliked();
                            }
                        });

                    }
                }
            });
            commentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the detail page of this reply at its stored level.
                    ActivityUtils.toCmyCommentDetail(getContext(), data.getReply_id(), data.getLevel(),null,-1);
                }
            });
            moreText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the post this reply belongs to.
                    ActivityUtils.toCmyPostDetailActivity(getContext(), data.getPost_id(),null,-1);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            final Post post = data.getPost_info();
            if (userInfo!=null) {
                avatarView.setImageURI(userInfo.getImg());
                nameText.setText(userInfo.getNickname());
            }
            // create_time is in seconds; the long literal keeps the multiply from overflowing int
            // before it is compared with the current time.
            timeText.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time()*1000L, System.currentTimeMillis()));
            // The reply text is shown as an answer to the post author's name.
            replyContent.setRepliedText(post.getUser().getName(),data.getReply_info());
            postUserName.setText(String.format("@%s",post.getUser().getName()));
            postTitle.setText(post.getTitle());
            // Builds a preview in which media tags for images, recordings and songs come before
            // the text. Example: a post with one image, one recording and content "hi" becomes
            // "[图片][录音]hi".
            StringBuilder mediaAttach = new StringBuilder();
            if (post.getImages()!=null && post.getImages().size()>0) {
                mediaAttach.append("[图片]");
            }
            if (post.getRecords()!=null && post.getRecords().size()>0) {
                mediaAttach.append("[录音]");
            }
            if (post.getSingSongs()!=null && post.getSingSongs().size()>0) {
                mediaAttach.append("[音乐]");
            }
            mediaAttach.append(post.getContent());
            postContent.setContentText(mediaAttach.toString());
            // A zero count shows the "reply" label instead of a number.
            if (data.getCommnet_cnt() > 0) {
                commentText.setText(String.valueOf(data.getCommnet_cnt()));
            } else {
                commentText.setText("回复");
            }
            // Holders are recycled, so old medal views are cleared first; without this, medals
            // from earlier rows would pile up.
            medalLayout.removeAllViews();
            if (data.getMedal() != null && data.getMedal().size() > 0) {
                medalLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.getMedal().size(); i++) {
                    View item = LayoutInflater.from(medalLayout.getContext()).inflate(R.layout.item_cmy_post_medal_tv,medalLayout, false);
                    ImageLoaderManager.getInstance().displayImage(data.getMedal().get(i).getUrl(), (ImageView) item);
                    medalLayout.addView(item);
                }
            } else {
                medalLayout.setVisibility(View.GONE);
            }

            // Sets both the like count text and the matching icon from the current like flag.
            refreshLikeIcon();

        }
        /**
         * Adds one to the count and sets the flag; it does not check the previous state.
         */
        private void markLiked() {
            data.setIs_like(1);
            data.setReply_like_num(data.getReply_like_num() + 1);
            refreshLikeIcon();
        }

        /**
         * Subtracts one from the count with no floor, and clears the flag.
         */
        private void markUnliked() {
            data.setIs_like(0);
            data.setReply_like_num(data.getReply_like_num() - 1);
            refreshLikeIcon();
        }

        private void refreshLikeIcon() {
            if (data.getIs_like() == 1) {
                refreshLikeText();
                Drawable drawableLeft = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.selector_like_pressed, null);
                // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size
                // is applied first.
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                likeText.setCompoundDrawables(drawableLeft, null, null, null);
            } else {
                refreshLikeText();
                Drawable drawableLeft = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.selector_unlike_pressed, null);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                likeText.setCompoundDrawables(drawableLeft, null, null, null);
            }
        }

        private void refreshLikeText() {
            // A count of zero or below shows the "like" label instead of a number.
            if (data.getReply_like_num() > 0) {
                likeText.setText(String.valueOf(data.getReply_like_num()));
            } else {
                likeText.setText("点赞");
            }
        }
        public void goToLogin() {
            // contextRef holds the holder's context; the login panel is opened on whatever it
            // currently refers to.
            LoginPanel.requireLogin(contextRef.get());
        }
        private void showOperateDialog(int optionType, int replyId) {
            CommentOperateDialog dialog = new CommentOperateDialog(contextRef.get(),tag);
            // Ownership compares the profile's uid string with the current user's id as a string.
            // An owner gets menu variant 2, anyone else variant 1, and the same result is passed
            // again as the last argument.
            dialog.showOptions(optionType, TextUtils.equals(userInfo.getUid(), String.valueOf(UserApi.getUserId())) ? 2 : 1, replyId, 0, false,TextUtils.equals(userInfo.getUid(), String.valueOf(UserApi.getUserId())));
            // On a successful delete, the id the dialog returns is treated as a reply id and that
            // row is removed locally.
            dialog.setDeleteListener(new PostApi.PostCallback() {
                @Override
                public void onSuccess(int postId) {
                    removeReplyById(postId);
                    ToastUtils.show(contextRef.get(), "删除成功");
                }

                @Override
                public void onFail(int error, String msg) {
                    ToastUtils.show(contextRef.get(), msg);
                }
            });
            dialog.show();
        }

        private void removeReplyById(int replyId) {
            // Removing through the iterator avoids ConcurrentModificationException. Only the first
            // footprint with a matching reply id is dropped, and the list is then redrawn.
            for (Iterator iterator = CommunityInfoFootprintAdapter.this.data.iterator(); iterator.hasNext(); ) {
                FootPrintEntity reply = (FootPrintEntity) iterator.next();
                if (reply.getReply_id() == replyId) {
                    iterator.remove();
                    break;
                }
            }
            notifyDataSetChanged();

        }
    }
}
