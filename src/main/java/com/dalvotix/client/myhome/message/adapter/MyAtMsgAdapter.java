/*
 * Shows a list of @-mention messages in a RecyclerView, choosing one of three row layouts for each
 * item. getItemViewType maps each MyAtMsg to type 1 (plain mention), 2 (forward) or 3 (forward
 * whose source is a video, videos or vlog item). onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder passes the position to that holder's bind, which reads the item from the
 * shared msgs list. Each holder fills in the author avatar, name, badge and relative time, then
 * wires taps to open the visitor page, the message's dynamic or the forwarded source. The two
 * forward holders fold long text to five lines behind an animated expand and collapse control, and
 * they reset that state on every bind because RecyclerView reuses holders.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.message.entity.MyAtMsg;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DynamicTypeUtil;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.List;

/**
 * Adapter over a list supplied by the caller; the three inner holders are non-static, so they read
 * msgs and context straight from this instance.
 */
public class MyAtMsgAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, to build visitor intents and to format relative times.
     */
    private Context context;
    /**
     * Stored as given and read on every count, view-type and bind call; a null list is reported by
     * getItemCount as empty.
     */
    private List<MyAtMsg> msgs;

    public MyAtMsgAdapter(Context context, List<MyAtMsg> msgs, PathInfo pathInfo) {
        // The path info goes to the base adapter, and the adapter itself is later passed to each
        // holder as its PathInfo.
        super(pathInfo);
        this.context = context;
        this.msgs = msgs;
    }

    /**
     * Inflates the layout that matches the type from getItemViewType; that method only returns 1,
     * 2 or 3, so the null default is reached only for other view types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_my_at_msg, parent, false);
                return new MyAtMsgViewHolder(view, this);
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_my_at_msg_forward, parent, false);
                return new MyAtMsgForWardViewHolder(view, this);
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_my_at_mv_forward, parent, false);
                return new MyAtMvForWardViewHolder(view, this);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type; each holder then reads the item at
        // position itself.
        if (holder != null) {
            if (holder instanceof MyAtMsgViewHolder) {
                ((MyAtMsgViewHolder) holder).bind(position);
            }
            if (holder instanceof MyAtMsgForWardViewHolder) {
                ((MyAtMsgForWardViewHolder) holder).bind(position);
            }
            if (holder instanceof MyAtMvForWardViewHolder) {
                ((MyAtMvForWardViewHolder) holder).bind(position);
            }
        }
    }

    /**
     * Only items of type "zf" count as forwards. For example, a "zf" item whose repeat has type
     * "vlog" gives 3, a "zf" item with a null repeat or an "image" repeat gives 2, and any other
     * item type gives 1. The list is read without a null check, so this relies on getItemCount
     * having returned a positive count.
     */
    @Override
    public int getItemViewType(int position) {
        MyAtMsg item = msgs.get(position);
        if ("zf".equals(item.getType())) {
            if (item.getRepeat() != null && ("video".equals(item.getRepeat().getType()) || "videos".equals(item.getRepeat().getType()) || "vlog".equals(item.getRepeat().getType()))) {
                return 3;
            }
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks this adapter for a view type or
        // a bind.
        if (msgs == null || msgs.size() == 0) {
            return 0;
        }
        return msgs.size();
    }

    /**
     * Row for a forward whose source is a video, videos or vlog item: the author line, the
     * forwarder's own text folded to maxLines, and a card for the source with a thumbnail and a
     * one-line summary.
     */
    class MyAtMvForWardViewHolder extends BasePathVH {
        FrescoDraweeView userIcon;
        ImageView userVip;
        TextView userName;
        TextView time;
        ReplysView msg;
        ReplysView mvTxt;
        FrescoDraweeView mvShareImg;
        LinearLayout mvShareLayout;
        TextView noSourceTxt;
        ImageView expandIcon; //展开、收起图标
        View expandView;
        TextView expandText; //展开、收起文字
        /**
         * Collapsed height in lines; text with more lines than this shows the expand control.
         */
        int maxLines = 5;  //最多显示的行数
        /**
         * True while the text is shown at full height; each tap on expandView flips it, and it is
         * reset to false once the layout pass after bind finishes.
         */
        boolean expanded;
        /**
         * A tap on this frame opens the source's MV detail instead of the dynamic detail used by
         * the rest of the card.
         */
        FrameLayout mvShareFl;

        public MyAtMvForWardViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            mvShareImg = view.findViewById(R.id.mv_share_img);
            userIcon = (FrescoDraweeView) view.findViewById(R.id.userIcon);
            userVip = (ImageView) view.findViewById(R.id.user_v);
            userName = (TextView) view.findViewById(R.id.userName);
            time = (TextView) view.findViewById(R.id.time);
            mvTxt = view.findViewById(R.id.mv_txt);
            msg = view.findViewById(R.id.msg);
            mvShareLayout = (LinearLayout) view.findViewById(R.id.mv_share_layout);
            noSourceTxt = view.findViewById(R.id.no_source_txt);
            expandIcon = view.findViewById(R.id.expand_view);
            expandView = view.findViewById(R.id.layout_expand_view);
            expandText = view.findViewById(R.id.tv_expand);
            mvShareFl = view.findViewById(R.id.mv_share_fl);
        }

        /**
         * Rebinds every view and listener for the item at position, so nothing from an item bound
         * earlier survives when the holder is reused.
         */
        public void bind(int position) {
            final MyAtMsg item = msgs.get(position);
            // A file name that is empty, or the text "null" in any letter case, falls back to the
            // background image; otherwise the file name is used as the thumbnail URI.
            if (TextUtils.isEmpty(item.getRepeat().getFileName()) || TextUtils.equals("null", item.getRepeat().getFileName().toLowerCase()))
                mvShareImg.setImageURI(item.getRepeat().getBgImage());
            else
                mvShareImg.setImageURI(item.getRepeat().getFileName());
            userIcon.setImageURI(item.getUser().getPhoto());
            userName.setText(item.getUser().getName());
            // trim makes whitespace-only text count as empty, so such a message shows the fixed
            // forward label instead.
            String content = item.getContent().trim();
            if (TextUtils.isEmpty(content)) {
                msg.buildContentText("转发");
                // Hides and unhooks the toggle so a reused holder keeps neither the previous
                // item's expand state nor its listener; one line of height is enough for the
                // label.
                expandView.setVisibility(View.GONE);
                expandView.setOnClickListener(null);
                msg.setHeight(msg.getLineHeight());
            } else {
                msg.buildContentText(content);
                // The line count is known only after layout, so the measuring is posted to the
                // view's queue instead of being done here.
                msg.post(new Runnable() {
                    @Override
                    public void run() {
                        // wait until the text has been laid out
                        if (msg.getLineCount() == 0) {
                            // Retries every 100 ms until a layout pass has produced at least one
                            // line.
                            msg.postDelayed(this, 100);
                            return;
                        }
                        // Example: with a line height of 40 px and 8 lines, the collapsed height
                        // is 5 × 40 = 200 px and the toggle is shown; with 3 lines the height is
                        // 120 px and there is no toggle.
                        msg.setHeight(msg.getLineHeight() * (msg.getLineCount() > maxLines ? maxLines : msg.getLineCount()));
                        expandView.setVisibility(msg.getLineCount() > maxLines ? View.VISIBLE : View.GONE);
                        expandText.setText("更多");
                        // Clears the toggle state and icon rotation left by any earlier item bound
                        // to this holder.
                        expanded = false;
                        expandIcon.clearAnimation();
                    }
                });
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expanded = !expanded;
                        // Stops a running height animation, so a second tap reverses from the
                        // current height instead of jumping.
                        msg.clearAnimation();
                        final int startH = msg.getHeight();
                        final int distance;
                        if (expanded) {
                            // Continuing the example, expanding from 200 px to 8 × 40 = 320 px
                            // gives a distance of 120 px.
                            distance = msg.getLineHeight() * msg.getLineCount() - startH;
                            // Turns the arrow half a turn about its centre; setFillAfter keeps it
                            // at 180 degrees after the 350 ms run.
                            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            expandIcon.startAnimation(animation);
                            expandText.setText("收起");
                        } else {
                            // Collapsing aims back at five lines, so from 320 px the distance is
                            // 200 − 320 = −120 px.
                            distance = msg.getLineHeight() * maxLines - startH;
                            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            expandIcon.startAnimation(animation);
                            expandText.setText("更多");
                        }
                        // Each frame sets the height to startH plus the interpolated share of
                        // distance, so halfway through a 120 px expand from 200 px the view is 260
                        // px tall.
                        Animation heightAnimation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                msg.setHeight((int) (startH + distance * interpolatedTime));
                            }
                        };
                        heightAnimation.setDuration(350);
                        msg.startAnimation(heightAnimation);
                    }
                });
            }
            HonorPicLoader.loadHonorPic(item.getUser().getBigv(), userVip);
            // createtime is in seconds. Multiplying by the long 1000L gives milliseconds in long
            // arithmetic, so a value above about 2.1 million seconds cannot overflow the way an
            // int product would. The result is then formatted relative to the current time.
            time.setText(DateUtil.twoDateDistance(context, item.getCreatetime() * 1000L, System.currentTimeMillis()));
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitor(item.getUser().getId());
                }
            });

            // Taps on the row and on the message text both open the forwarding dynamic itself, not
            // its source.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDynamic(item);
                }
            });

            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDynamic(item);
                }
            });

            // The source is read again here; when it is null, the card is replaced by the
            // no-source notice.
            final Dynamic repeat = msgs.get(position).getRepeat();
            if (repeat == null) {
                mvShareLayout.setVisibility(View.GONE);
                noSourceTxt.setVisibility(View.VISIBLE);
                // The empty listener makes the notice clickable, so a tap on it is consumed there
                // and does not fall through to the row's open action.
                noSourceTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                mvShareLayout.setVisibility(View.VISIBLE);
                noSourceTxt.setVisibility(View.GONE);
                // A tap on the thumbnail frame goes to the MV detail keyed by the source's
                // belongId; taps elsewhere on the card and on its text go through openRepeat.
                mvShareFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.toMvDetail(MyAtMvForWardViewHolder.this, repeat.getBelongId());
                    }
                });
                mvShareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRepeat(item);
                    }
                });
                mvTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRepeat(item);
                    }
                });
                String atName = DynamicTypeUtil.getUserAtString(repeat.getUser().getName(), repeat.getUser().getId());
                String temp = atName + ": ";
                if (!TextUtils.isEmpty(repeat.getContent())) {
                    // Tabs, newlines and carriage returns become spaces, so multi-line source text
                    // reads as one run; for example "a\nb" becomes "a b".
                    String repeatContent = repeat.getContent().replaceAll("[\\t\\n\\r]", " ");
                    String dynamicName = repeat.getDynamicName().replace("《", "").replace("》", "");
                    // Dynamic type 16 shows the bare content after the author prefix; any other
                    // type puts the type string and "- " in front of the content.
                    if (16 == repeat.getDynamicType()) {
                        mvTxt.buildContentText(temp + repeatContent);
                    } else {
                        mvTxt.buildContentText(temp + DynamicTypeUtil.getTypeString(repeat) + "- " + repeatContent);
                    }
                } else {
                    // With no source content, the summary is the author prefix plus the type
                    // string, and both type codes are logged.
                    KGLog.d("MyAtMsgAdapter", "DynamicType :" + repeat.getDynamicType());
                    KGLog.d("MyAtMsgAdapter", "type :" + repeat.getType());
                    mvTxt.buildContentText(temp + DynamicTypeUtil.getTypeString(repeat));
                }
            }
        }

        /**
         * Reports the guest statistic with code 7, then opens the visitor page with the user id
         * under the extra key shown.
         */
        private void openVisitor(int userId) {
            CommunityStats.reportGuestAll(7);
            KGLog.d("userId :" + userId);
            Intent intent = new Intent();
            intent.setClass(context, VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", userId);
            startActivity(intent);
        }

        /**
         * Uses the message's dynamicId as it is, with no fallback when it is empty, unlike the
         * plain forward holder.
         */
        private void openDynamic(MyAtMsg item) {
            DynamicDetailActivity.startActivity(this, item.getDynamicId(), null, item.getDynamicType());
        }

        /**
         * Picks the first non-empty id in the order dynamicId, belongId, id; for example an empty
         * dynamicId with belongId "42" opens "42", and if all three are empty an empty id is
         * passed. It is only called from listeners set when repeat is non-null, so the source is
         * present.
         */
        private void openRepeat(MyAtMsg item) {
            Dynamic repeat = item.getRepeat();
            String id = "";
            if (!TextUtils.isEmpty(repeat.getDynamicId()))
                id = repeat.getDynamicId();
            else if (!TextUtils.isEmpty(repeat.getBelongId()))
                id = repeat.getBelongId();
            else if (!TextUtils.isEmpty(repeat.getId()))
                id = repeat.getId();
            DynamicDetailActivity.startActivity(this, id, null, repeat.getDynamicType());
        }
    }

    /**
     * Row for a plain mention: the author line, the full message text and a category tag, with
     * taps routed by dynamic type.
     */
    class MyAtMsgViewHolder extends BasePathVH {
        FrescoDraweeView userIcon;
        ImageView userVip;
        TextView userName;
        TextView time;
        ReplysView msg;
        TextView category;
        int maxLines = 5;  //最多显示的行数

        public MyAtMsgViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            userIcon = (FrescoDraweeView) view.findViewById(R.id.userIcon);
            userVip = (ImageView) view.findViewById(R.id.user_v);
            userName = (TextView) view.findViewById(R.id.userName);
            time = (TextView) view.findViewById(R.id.time);
            msg = (ReplysView) view.findViewById(R.id.msg);
            category = (TextView) view.findViewById(R.id.category);
        }

        public void bind(int position) {
            final MyAtMsg item = msgs.get(position);
            userIcon.setImageURI(item.getUser().getPhoto());
            userName.setText(item.getUser().getName());

            // The text is shown in full; this layout has no fold or expand control.
            msg.buildContentText(item.getContent());
            HonorPicLoader.loadHonorPic(item.getUser().getBigv(), userVip);

            time.setText(DateUtil.twoDateDistance(context, item.getCreatetime() * 1000L, System.currentTimeMillis()));
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityStats.reportGuestAll(7);
                    Intent intent = new Intent();
                    intent.setClass(context, VisitorActivity.class);
                    intent.putExtra("com.dalvotix.client.userId", item.getUser().getId());
                    startActivity(intent);
                }
            });

            // The category tag appears only for dynamic type 20, the same type whose taps open the
            // vlog player.
            if (item.getDynamicType() == 20) {
                category.setVisibility(View.VISIBLE);
            } else {
                category.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 19 goes to a community post detail for operation kind 3 or a comment
                    // detail for kind 8, and does nothing for any other kind; type 20 opens the
                    // vlog player; every other type opens the dynamic detail with the id as a
                    // string. Types 19 and 20 expect dynamicId to be decimal text, since parseInt
                    // throws on anything else.
                    int type = item.getDynamicType();
                    switch (type) {
                        case 19:
                            switch (item.getOperationKind()) {
                                case 3:
                                    ActivityUtils.toCmyPostDetailActivity(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()), null, 8);
                                    break;
                                case 8:
                                    ActivityUtils.toCmyCommentDetail(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()), "", null, 1);
                                    break;
                            }
                            break;
                        case 20:
                            ActivityUtils.toVlogPlayActivity(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()));
                            break;
                        default:
                            DynamicDetailActivity.startActivity(MyAtMsgViewHolder.this, item.getDynamicId(), null, item.getDynamicType());
                            break;
                    }

                }
            });

            // The text view gets its own listener with the row's routing, because a view with a
            // click listener handles the tap itself and the row never sees it.
            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on the text of a type-20 message opens the vlog player, as the row
                    // tap does.
                    int type = item.getDynamicType();
                    switch (type) {
                        case 19:
                            switch (item.getOperationKind()) {
                                case 3:
                                    ActivityUtils.toCmyPostDetailActivity(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()), null, 8);
                                    break;
                                case 8:
                                    ActivityUtils.toCmyCommentDetail(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()), "", null, 1);
                                    break;
                            }

                            break;
                        case 20:
                            ActivityUtils.toVlogPlayActivity(MyAtMsgViewHolder.this, Integer.parseInt(item.getDynamicId()));
                            break;
                        default:
                            DynamicDetailActivity.startActivity(MyAtMsgViewHolder.this, item.getDynamicId(), null, item.getDynamicType());
                            break;
                    }

                }
            });
        }
    }


    /**
     * Row for a forward of any non-video source: the same author line and folded text as the video
     * forward row, with a card that shows the source image and an @-prefixed summary.
     */
    class MyAtMsgForWardViewHolder extends BasePathVH {
        FrescoDraweeView userIcon;
        ImageView userVip;
        TextView userName;
        TextView time;
        ReplysView msg;
        ReplysView shareTxt;
        FrescoDraweeView shareImg;
        LinearLayout shareLayout;
        TextView noSourceTxt;
        ImageView expandIcon; //展开、收起图标
        View expandView;
        TextView expandText; //展开、收起文字
        int maxLines = 5;  //最多显示的行数
        boolean expanded;

        public MyAtMsgForWardViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            userIcon = (FrescoDraweeView) view.findViewById(R.id.userIcon);
            userVip = (ImageView) view.findViewById(R.id.user_v);
            userName = (TextView) view.findViewById(R.id.userName);
            time = (TextView) view.findViewById(R.id.time);
            msg = view.findViewById(R.id.msg);
            shareTxt = view.findViewById(R.id.share_txt);
            shareImg = view.findViewById(R.id.share_img);
            shareLayout = view.findViewById(R.id.share_layout);
            noSourceTxt = view.findViewById(R.id.no_source_txt);
            expandIcon = view.findViewById(R.id.expand_view);
            expandView = view.findViewById(R.id.layout_expand_view);
            expandText = view.findViewById(R.id.tv_expand);
        }

        public void bind(int position) {
            final MyAtMsg item = msgs.get(position);
            userIcon.setImageURI(item.getUser().getPhoto());
            userName.setText(item.getUser().getName());
            // Same fold logic as the video forward row: whitespace-only text shows the fixed label
            // on one line; otherwise the text is measured after layout and clipped to maxLines.
            String content = item.getContent().trim();
            if (TextUtils.isEmpty(content)) {
                msg.buildContentText("转发");
                expandView.setVisibility(View.GONE);
                expandView.setOnClickListener(null);
                msg.setHeight(msg.getLineHeight());
            } else {
                msg.buildContentText(content);
                msg.post(new Runnable() {
                    @Override
                    public void run() {
                        // wait until the text has been laid out
                        if (msg.getLineCount() == 0) {
                            // Posts itself again every 100 ms until layout has produced lines.
                            msg.postDelayed(this, 100);
                            return;
                        }
                        msg.setHeight(msg.getLineHeight() * (msg.getLineCount() > maxLines ? maxLines : msg.getLineCount()));
                        expandView.setVisibility(msg.getLineCount() > maxLines ? View.VISIBLE : View.GONE);
                        expandText.setText("更多");
                        expanded = false;
                        expandIcon.clearAnimation();
                    }
                });
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding animates to lineCount × lineHeight and collapsing animates
                        // back to maxLines × lineHeight, both over 350 ms from the current height.
                        expanded = !expanded;
                        msg.clearAnimation();
                        final int startH = msg.getHeight();
                        final int distance;
                        if (expanded) {
                            distance = msg.getLineHeight() * msg.getLineCount() - startH;
                            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            expandIcon.startAnimation(animation);
                            expandText.setText("收起");
                        } else {
                            distance = msg.getLineHeight() * maxLines - startH;
                            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            expandIcon.startAnimation(animation);
                            expandText.setText("更多");
                        }
                        Animation heightAnimation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                msg.setHeight((int) (startH + distance * interpolatedTime));
                            }
                        };
                        heightAnimation.setDuration(350);
                        msg.startAnimation(heightAnimation);
                    }
                });
            }
            HonorPicLoader.loadHonorPic(item.getUser().getBigv(), userVip);
            time.setText(DateUtil.twoDateDistance(context, item.getCreatetime() * 1000L, System.currentTimeMillis()));
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitor(item.getUser().getId());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDynamic(item);
                }
            });

            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDynamic(item);
                }
            });

            // A null source hides the card and shows the no-source notice, whose empty listener
            // keeps taps from reaching the row.
            Dynamic repeat = msgs.get(position).getRepeat();
            if (repeat == null) {
                shareLayout.setVisibility(View.GONE);
                noSourceTxt.setVisibility(View.VISIBLE);
                noSourceTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                shareLayout.setVisibility(View.VISIBLE);
                noSourceTxt.setVisibility(View.GONE);
                // The thumbnail, the card and the summary text all open the source through
                // openRepeat.
                shareImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRepeat(item);
                    }
                });
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRepeat(item);
                    }
                });
                shareTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRepeat(item);
                    }
                });
                // The thumbnail is the first image's path, then the background image, then the
                // source author's photo; for example a source with no images and an empty
                // background shows the author's avatar.
                if (repeat.getImages() != null && repeat.getImages().size() > 0) {
                    shareImg.setImageURI(repeat.getImages().get(0).getPath());
                } else if (!TextUtils.isEmpty(repeat.getBgImage())) {
                    shareImg.setImageURI(repeat.getBgImage());
                } else {
                    shareImg.setImageURI(repeat.getUser().getPhoto());
                }


                // Clears the previous item's summary before the new one is built.
                shareTxt.setText("");
                String repeatContent = repeat.getContent();
                // Here the author prefix ends with ":" and no space, unlike the video row's ": ",
                // and the content keeps its original line breaks.
                String at = DynamicTypeUtil.getUserAtString(repeat.getUser().getName(), repeat.getUser().getId()) + ":";
                KGLog.d("MyAtMsgAdapter", "dynamicText :" + repeatContent);
                if (!TextUtils.isEmpty(repeatContent)) {
                    shareTxt.buildContentText(at + repeatContent);
                } else {
                    shareTxt.buildContentText(at + DynamicTypeUtil.getTypeString(repeat));
                }

            }
        }

        private void openVisitor(int userId) {
            // Logs the id before reporting; otherwise the same as the video row's openVisitor.
            KGLog.d("userId :" + userId);
            CommunityStats.reportGuestAll(7);
            Intent intent = new Intent();
            intent.setClass(context, VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", userId);
            startActivity(intent);
        }

        /**
         * Falls back to the item's own id when dynamicId is empty; for example item id 305 with no
         * dynamicId opens "305".
         */
        private void openDynamic(MyAtMsg item) {
            String id;
            if (TextUtils.isEmpty(item.getDynamicId())) {
                id = String.valueOf(item.getId());
            } else {
                id = item.getDynamicId();
            }
            DynamicDetailActivity.startActivity(this, id, null, item.getDynamicType());
        }

        /**
         * Uses the same id order as the video row's openRepeat: dynamicId, then belongId, then id,
         * and otherwise an empty string.
         */
        private void openRepeat(MyAtMsg item) {
            Dynamic repeat = item.getRepeat();
            String id = "";
            if (!TextUtils.isEmpty(repeat.getDynamicId()))
                id = repeat.getDynamicId();
            else if (!TextUtils.isEmpty(repeat.getBelongId()))
                id = repeat.getBelongId();
            else if (!TextUtils.isEmpty(repeat.getId()))
                id = repeat.getId();
            DynamicDetailActivity.startActivity(this, id, null, repeat.getDynamicType());
        }
    }
}
