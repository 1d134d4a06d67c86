/*
 * Binds a list of MessageRecord to chat rows whose layout holds both an own bubble and an incoming
 * bubble; getView shows one of them depending on whether the sender id equals the user id captured
 * at construction. Own rows show the delivery state from the MessageRecord state constants and
 * post a message to the supplied Handler when the alert icon is tapped. Incoming rows normalize
 * their text and, by kind, append a coloured link, show an examine strip, or hand the view to
 * TextViewUtil.parseImageAndUrl2. clear, appendMessage and prependMessages notify the list, while
 * setMessages swaps the list without notifying. Avatar taps go through one shared listener that
 * reads the record tagged on the view, and long presses forward the row position to
 * ItemLongClickListener.
 */
package com.dalvotix.client.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.ui.MyMusicReviewListActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 消息页面的适配器
 */
public class MessageListAdapter2 extends BaseAdapter {
    private Context context;                        //运行上下文
    /**
     * prependMessages replaces this with a new deduplicated list, so after a prepend the list
     * handed to the constructor or to setMessages is no longer the one shown.
     */
    private ArrayList<MessageRecord> messages;
    /**
     * Receives the message posted when the alert icon of an own message is tapped.
     */
    private Handler handler;
    private LayoutInflater inflater;                //视图容器
    /**
     * Read once in the constructor, so it does not follow a later account change; each sender id
     * is compared with it to choose the bubble.
     */
    private int currentUserId;                      //当前用户ID
    /**
     * A single instance shared by every avatar; it finds the row's MessageRecord through the view
     * tag set in getView.
     */
    private AvatarClickListener avatarClickListener;
    private TextViewUtil textViewUtil;
    private int textSize;
    private ItemLongClickListener itemLongClickListener;

    public MessageListAdapter2(Context context, ArrayList<MessageRecord> messages, Handler handler, ItemLongClickListener itemLongClickListener) {
        super();
        this.context = context;
        this.messages = messages;
        this.itemLongClickListener = itemLongClickListener;
        inflater = LayoutInflater.from(context);
        this.avatarClickListener = new AvatarClickListener();
        this.currentUserId = UserApi.getUserId();
        this.textViewUtil = new TextViewUtil(context);
        this.handler = handler;
        this.textSize = ToolUtils.sp2px(context, 18);
    }

    public ArrayList<MessageRecord> getMessages() {
        return this.messages;
    }

    /**
     * Empties the list in place, so any caller holding the same list object sees it emptied too,
     * then redraws.
     */
    public void clear() {
        if (messages != null) {
            this.messages.removeAll(messages);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Uses an empty list for null so getCount never meets null; it does not call
     * notifyDataSetChanged, so the caller must.
     */
    public void setMessages(ArrayList<MessageRecord> messages) {
        if (messages != null) {
            this.messages = messages;
        } else {
            this.messages = new ArrayList<MessageRecord>();
        }

    }

    /**
     * Adds at the end, the bottom row, and redraws; nothing happens while the list is null.
     */
    public void appendMessage(MessageRecord message) {
        if (messages != null) {
            this.messages.add(messages.size(), message);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Inserts the given records at the top, then drops repeated ids; because removeDuplicates
     * keeps the first occurrence, a prepended record wins over an already shown one with the same
     * id.
     */
    public void prependMessages(List<MessageRecord> messages) {
        if (messages != null) {
            this.messages.addAll(0, messages);
            this.messages = MessageUtils.removeDuplicates(this.messages);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * Row ids are positions, so they shift whenever records are prepended.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks from the newest end backward and returns the last record in STATE_SENT, or null when
     * none is sent or the list is empty.
     */
    public MessageRecord findLastSentMessage() {
        MessageRecord message = null;
        for (int index = messages.size() - 1; index >= 0; --index) {
            message = messages.get(index);
            if (message.getState() == MessageRecord.STATE_SENT) {
                return message;
            }
        }
        return null;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MessageRecord msg = messages.get(position);
        // A recycled row reuses the ViewHolder stored in its tag; only a new row is inflated and
        // has its child views looked up.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message_view, null);

            holder.selfLayout = (LinearLayout) convertView.findViewById(R.id.layout_msg_dialog2);
            // Both bubbles use the same child ids (iv_head, user_v, time, content), so each lookup
            // is scoped to its own bubble layout.
            holder.otherLayout = (LinearLayout) convertView.findViewById(R.id.layout_msg_dialog1);

            // self
            holder.selfAvatar = (FrescoDraweeView) holder.selfLayout.findViewById(R.id.iv_head);
            holder.selfVerifiedIcon = (ImageView) holder.selfLayout.findViewById(R.id.user_v);
            holder.otherVerifiedIcon = (ImageView) holder.otherLayout.findViewById(R.id.user_v);
            holder.selfTime = (TextView) holder.selfLayout.findViewById(R.id.time);
            holder.alertIcon = (ImageView) holder.selfLayout.findViewById(R.id.alert);
            holder.alertLayout = (FrameLayout) holder.selfLayout.findViewById(R.id.alert_layout);
            holder.loadingBar = (ProgressBar) holder.selfLayout.findViewById(R.id.loading);
            holder.selfContent = (ReplysView) holder.selfLayout.findViewById(R.id.content);

            holder.otherAvatar = (FrescoDraweeView) holder.otherLayout.findViewById(R.id.iv_head);
            holder.otherTime = (TextView) holder.otherLayout.findViewById(R.id.time);
            holder.otherContent = (ReplysView) holder.otherLayout.findViewById(R.id.content);
            holder.otherDivider = holder.otherLayout.findViewById(R.id.viewx);

            holder.startLayout = (LinearLayout) holder.otherLayout.findViewById(R.id.start_layout);
            holder.startNewsImage = (ImageView) holder.otherLayout.findViewById(R.id.start_news_img);
            holder.startNewsText = (TextView) holder.otherLayout.findViewById(R.id.start_news_tv);

            holder.examineLayout = (LinearLayout) holder.otherLayout.findViewById(R.id.examine_rl);
            holder.examineText = (TextView) holder.otherLayout.findViewById(R.id.examine_tv);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // own letter
        if (currentUserId == msg.getSender().getId()) {
            // One bubble is shown and the other hidden on every bind, because a recycled row may
            // come from a message of the other side.
            holder.selfLayout.setVisibility(View.VISIBLE);
            holder.otherLayout.setVisibility(View.GONE);

            // The record time is multiplied by 1000, treating it as seconds, so it can be compared
            // with the millisecond clock.
            holder.selfTime.setText(DateUtil.twoDateDistance(this.context, msg.getTime() * 1000, System.currentTimeMillis()));

            String text = msg.getContent();
            holder.selfContent.setText(text);
            // A tapped image opens ImagePagerActivity with the tapped path as a one-item
            // image_urls list.
            textViewUtil.parseImageAndUrl(holder.selfContent, new TextViewUtil.ImageClickListener() {
                public void onClick(String path) {
                    Intent intent2 = new Intent();
                    intent2.setClass(context, ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(path);
                    intent2.putExtra("image_urls", list);
                    intent2.putExtra("image_index", 1);
                    context.startActivity(intent2);
                }
            });

            holder.selfAvatar.setImageURI(msg.getSender().getPic());
            // add v
            HonorPicLoader.loadHonorPic(msg.getSender().getStatus(), holder.selfVerifiedIcon);


            KGLog.d("msg1", "msg.getstate:" + msg.getState() + "--positon:" + position);
            // Every branch sets all three indicator views, so a recycled row never keeps the
            // spinner or alert of an earlier message; any other state value, including an unset 0,
            // hides them like STATE_SENT.
            if (msg.getState() == MessageRecord.STATE_SENDING) {
                holder.alertLayout.setVisibility(View.VISIBLE);
                holder.alertIcon.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.VISIBLE);
            } else if (msg.getState() == MessageRecord.STATE_UNSENT) {
                holder.alertLayout.setVisibility(View.VISIBLE);
                holder.alertIcon.setVisibility(View.VISIBLE);
                holder.loadingBar.setVisibility(View.GONE);
            } else if (msg.getState() == MessageRecord.STATE_SENT) {
                holder.alertLayout.setVisibility(View.GONE);
                holder.alertIcon.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.GONE);
            } else {
                holder.alertLayout.setVisibility(View.GONE);
                holder.alertIcon.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.GONE);
            }

            // The handler message carries the content and the list position read at tap time,
            // under a fixed what code that the handler side must match.
            holder.alertIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Message msgx = handler.obtainMessage();
                    msgx.obj = messages.get(position).getContent();
                    msgx.arg1 = position;
                    msgx.what = 131088;
                    handler.sendMessage(msgx);
                }
            });
        } else {

            if (currentUserId != msg.getSender().getId())//判断是否是对方放送的消息
            {
                holder.selfLayout.setVisibility(View.GONE);
                holder.otherLayout.setVisibility(View.VISIBLE);

                // Incoming rows format the raw time with ToolUtils.toUTCString, unlike the
                // relative time used for own rows.
                holder.otherTime.setText(String.valueOf(ToolUtils.toUTCString(msg.getTime())));
                // normalizeText runs first, then toHalfWidth: for 【通知】Ａ１ the corner brackets
                // become [ and ] and the fullwidth letter and digit become A1, giving [通知]A1.
                String text = toHalfWidth(normalizeText(msg.getContent()));
                if (text.contains("[type=1]")) {

                } else if (text.contains("[type=2]")) {

                }
                // Both optional strips are hidden first so a recycled row only shows the one its
                // kind turns on below.
                holder.startLayout.setVisibility(View.GONE);
                holder.examineLayout.setVisibility(View.GONE);
                // kind picks the row's extra action: 1 queries CertStatusInfoLogic, 2, 3 and 6
                // open the weekly rank with mode 1, 2 and 3, 7 opens the monthly rank, 4 and 5
                // show the examine strip, 10 and 11 render the content with no image tap handler,
                // and any other kind renders it with one.
                if (msg.getKind() == 1) {
                    // The link text is appended and the last five characters are coloured; this
                    // suffix is six characters, so its leading comma keeps the normal colour. For
                    // content 认证未通过 (5 chars) the text is 11 long and the span covers indexes 6 to
                    // 11, i.e. 去修改>>.
                    text += ",去修改>>";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.otherContent.setText(ss);
                    // Taps are taken on the view held as otherDivider, not on the coloured span
                    // itself.
                    holder.otherDivider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(v.getContext()), "", new CertStatusInfoLogic.CertStatusCallback() {
                                @Override
                                public void onSuccess(int Verified) {
                                    // Result 1 shows an already-certified toast, 0 a
                                    // pending-review toast, and any other value opens the
                                    // certification screen.
                                    if (Verified == 1)
                                        ToastUtils.show(v.getContext(), "已认证");
                                    else if (Verified == 0)
                                        ToastUtils.show(v.getContext(), "您的实名认证信息正在审核中");
                                    else
                                        ActivityUtils.toCertification(MessageListAdapter2.this.context);
                                }

                                @Override
                                public void onFailure(int result, String errMsg) {
                                    // A failed lookup shows the callback's error message as a
                                    // toast.
                                    ToastUtils.show(v.getContext(), errMsg);
                                }
                            });

                        }
                    });
                } else if (msg.getKind() == 2) {
                    // Same five-character coloured suffix as kind 1, but with no comma before it,
                    // so the whole added text is coloured.
                    text += "去查看>>";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.otherContent.setText(ss);
                    holder.otherDivider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.toCheeringDateRank(context, msg.getYear(), msg.getWeek(), 1);
                        }
                    });
                } else if (msg.getKind() == 3) {
                    text += "去查看>>";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.otherContent.setText(ss);
                    holder.otherDivider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.toCheeringDateRank(context, msg.getYear(), msg.getWeek(), 2);
                        }
                    });
                } else if (msg.getKind() == 6) {
                    text += "去查看>>";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.otherContent.setText(ss);
                    holder.otherDivider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.toCheeringDateRank(context, msg.getYear(), msg.getWeek(), 3);
                        }
                    });
                } else if (msg.getKind() == 7) {
                    text += "去查看>>";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.otherContent.setText(ss);
                    holder.otherDivider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // kind 7 passes the month instead of the week, to the monthly rank
                            // screen.
                            ActivityUtils.toCheeringDateMonthRank(context, msg.getYear(), msg.getMonth(), 1);
                        }
                    });
                } else if (msg.getKind() == 4) {
                    holder.otherContent.setText(text);
                    holder.examineLayout.setVisibility(View.VISIBLE);
                    holder.examineText.setText("查看我选出的音乐人>");
                    // Kinds without a link clear the divider's click listener, which a recycled
                    // row may still carry from a linked kind.
                    holder.otherDivider.setOnClickListener(null);
                    holder.examineLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MusicianStatistics.reportMyPick();
                            Intent intent = new Intent(context, MyMusicReviewListActivity.class);
                            // kind 4 opens MyMusicReviewListActivity with type 1 and kind 5 with
                            // type 2, each after its own statistics report.
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (msg.getKind() == 5) {
                    holder.otherContent.setText(text);
                    holder.examineLayout.setVisibility(View.VISIBLE);
                    holder.examineText.setText("查看我的知音>");
                    holder.otherDivider.setOnClickListener(null);
                    holder.examineLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MusicianStatistics.reportPickMe();
                            Intent intent = new Intent(context, MyMusicReviewListActivity.class);
                            intent.putExtra("type", 2);
                            context.startActivity(intent);
                        }
                    });
                } else if (msg.getKind() == 10 || msg.getKind() == 11) {
                    holder.otherContent.setText(text);
                    holder.otherDivider.setOnClickListener(null);
                    // The maximum content width is ToolUtils.getWidth minus 60dp in pixels; with a
                    // width of 1080 and a 3x density that is 1080 − 180 = 900.
                    int margin = DisplayUtil.dip2px(context, 60);
                    int maxWid = ToolUtils.getWidth(MyApplication.getContext()) - margin;
                    // Passing null as the image listener leaves kinds 10 and 11 without a tap
                    // action on images.
                    textViewUtil.parseImageAndUrl2(holder.otherContent, null, true, maxWid);
                } else {
                    holder.otherContent.setText(text);
                    holder.otherDivider.setOnClickListener(null);
                    int margin = DisplayUtil.dip2px(context, 60);
                    int maxWid = ToolUtils.getWidth(MyApplication.getContext()) - margin;
                    // Any other kind gets the same image-viewer launch on tap as own messages.
                    textViewUtil.parseImageAndUrl2(holder.otherContent, new TextViewUtil.ImageClickListener() {
                        public void onClick(String path) {
                            Intent intent2 = new Intent();
                            intent2.setClass(context, ImagePagerActivity.class);
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(path);
                            intent2.putExtra("image_urls", list);
                            intent2.putExtra("image_index", 1);
                            context.startActivity(intent2);
                        }
                    }, true, maxWid);


                }

                // add v
                HonorPicLoader.loadHonorPic(msg.getSender().getStatus(), holder.otherVerifiedIcon);
                holder.otherAvatar.setImageURI(msg.getSender().getPic());
            }
        }


        // set tag
        holder.selfAvatar.setTag(msg);
        // Both avatars get the record as a tag whichever bubble is visible, since the shared
        // AvatarClickListener reads it from the tapped view.
        holder.otherAvatar.setTag(msg);

        holder.selfAvatar.setOnClickListener(avatarClickListener);
        holder.otherAvatar.setOnClickListener(avatarClickListener);

        // Long presses on the incoming divider view and on the whole own bubble both report the
        // row position; returning true consumes the press even when no listener is set.
        holder.otherDivider.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });
        holder.selfLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * The adapter ignores the returned value and always returns true itself.
     */
    public interface ItemLongClickListener {

        public boolean onItemLongClick(View v, int position);
    }

    /**
     * Caches each row's child views in the row's tag so recycling skips findViewById; self fields
     * belong to the own bubble and other fields to the incoming one.
     */
    class ViewHolder {
        LinearLayout selfLayout;
        FrescoDraweeView selfAvatar;
        ImageView selfVerifiedIcon;
        TextView selfTime;
        ReplysView selfContent;
        ImageView alertIcon;
        FrameLayout alertLayout;
        ProgressBar loadingBar;

        LinearLayout otherLayout;
        FrescoDraweeView otherAvatar;
        ImageView otherVerifiedIcon;
        TextView otherTime;
        ReplysView otherContent;
        View otherDivider;
        LinearLayout startLayout;
        ImageView startNewsImage;
        TextView startNewsText;
        LinearLayout examineLayout;
        TextView examineText;
    }

    /**
     * Opens VisitorActivity for the sender of the tapped avatar's record, after a guest statistics
     * report.
     */
    private class AvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MessageRecord msg = (MessageRecord) v.getTag();
            // the avatar of account 100001 does not open a profile
            if (msg.getSender().getId() == 100001) {
                return;
            }
            CommunityStats.reportGuestAll(7);
            Intent intent = new Intent();
            intent.setClass(context, VisitorActivity.class);
            // The sender id is narrowed to int for the extra, so only ids within int range pass
            // through unchanged.
            intent.putExtra("com.dalvotix.client.userId", (int) msg.getSender().getId());
            context.startActivity(intent);
        }

    }

    /**
     * Converts fullwidth characters to ASCII: the ideographic space U+3000 becomes a space, and
     * U+FF01 to U+FF5E move down by 65248 to ! through ~; for example Ａ (65313) becomes A (65).
     */
    public static String toHalfWidth(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;

            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);

    }

    /**
     * 改变【】！：的格式，并去掉『』
     */
    public static String normalizeText(String str) {
        // The bracket and punctuation replacements happen before the 『』 removal and the final
        // trim; for 『【公告】』 the result is [公告]. A null input throws NullPointerException.
        return Pattern
                .compile("[『』]")
                .matcher(
                        str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":")
                ).replaceAll("").trim();
    }

    /**
     * Frees TextViewUtil's resources through onDestroy once the adapter is no longer used.
     */
    public void release() {
        if (this.textViewUtil != null) {
            textViewUtil.onDestroy();
        }
    }
}
