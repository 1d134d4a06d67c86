/*
 * Shows private letters as rows with the current user's avatar, the text with images and links
 * made clickable, a relative time and a status area driven by the letter's state: 0 hides it, 1
 * shows a tappable alert icon and 2 shows a spinner. Tapping the alert marks the letter as 2 and
 * starts a SendMessageTask, which sends its content in one batch call to every user in the friends
 * list on a background thread. When the result arrives on the main thread, the same Letter object
 * gets state 0 with the server's id, time and content, or goes back to 1, and the list redraws.
 * Receivers the server reports as failed are named in a dialog.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.myhome.letter.SendLetterResult;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class PrivateMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private Handler handler;
    private ArrayList<User> friends;
    ArrayList<Letter> messages;
    private User currentUser;
    private TextViewUtil textViewUtil;
    private AlertClickListener alertClickListener;

    public PrivateMessageAdapter(Context context,
                                 ArrayList<Letter> messages,
                                 ArrayList<User> friends,
                                 Handler handler) {
        super();
        this.context = context;
        setMessages(messages);
        this.inflater = LayoutInflater.from(context);
        // Every row's avatar comes from this one user, read from a local file when the adapter is
        // built.
        this.currentUser = ToolUtils.loadObjectFromFile(context,
                "signsx.data").getUser();
        this.textViewUtil = new TextViewUtil(context);
        // Kept by reference and read only when a resend runs, so it sets the receivers at that
        // moment.
        this.friends = friends;
        this.handler = handler;
        this.alertClickListener = new AlertClickListener();
    }

    /**
     * A null list becomes an empty one; a non-null list is kept by reference, not copied.
     */
    public void setMessages(ArrayList<Letter> messages) {
        if (messages != null)
            this.messages = messages;
        else
            this.messages = new ArrayList<Letter>();
    }

    public void refreshMessages(ArrayList<Letter> messages) {
        setMessages(messages);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public Letter getMessage(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are letter ids; a successful resend replaces the id with the server's.
        return this.messages.get(position).getLetterId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // The holder and the alert click listener are created only for a new row; recycled rows
        // reuse both.
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = this.inflater.inflate(R.layout.item_message_dialog2,
                    null);

            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.alertLayout = (FrameLayout) convertView.findViewById(R.id.alert_layout);
            holder.alertView = (ImageView) convertView.findViewById(R.id.alert);
            holder.alertView.setOnClickListener(this.alertClickListener);
            holder.loadingView = (ProgressBar) convertView.findViewById(R.id.loading);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        final Letter message = messages.get(position);

        holder.contentView.setText(message.getContent());
        // Tapping an image in the text opens ImagePagerActivity with a one-item list holding that
        // image's url.
        textViewUtil
                .parseImageAndUrl(holder.contentView, new TextViewUtil.ImageClickListener() {

                    @Override
                    public void onClick(String url) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImagePagerActivity.class);
                        ArrayList<String> imgList = new ArrayList<String>();
                        imgList.add(url);
                        intent.putExtra("image_urls", imgList);
                        intent.putExtra("image_index", 1);
                        context.startActivity(intent);
                    }
                });
        // Creation time is in seconds; multiplying by the long literal 1000L keeps the product in
        // long arithmetic, so 3,000,000 s gives 3,000,000,000 ms without int overflow.
        holder.timeView.setText(DateUtil.twoDateDistance(context,
                message.getCreateTime() * 1000L, System.currentTimeMillis()));
        ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(currentUser.getPhoto(), context),
                holder.avatarView, 0, true);
        //根据信息状态显示不同样式的界面
        switch (message.getState()) {
            case 0:
                holder.alertLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.alertLayout.setVisibility(View.VISIBLE);
                holder.alertView.setVisibility(View.VISIBLE);
                // The position tag is set only in state 1, the only state whose alert icon is
                // shown for tapping.
                holder.alertView.setTag(position);
                holder.loadingView.setVisibility(View.GONE);
                break;
            case 2:
                holder.alertLayout.setVisibility(View.VISIBLE);
                holder.alertView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    class MessageViewHolder {
        ImageView avatarView;
        TextView contentView;
        TextView timeView;
        FrameLayout alertLayout;
        ImageView alertView;
        ProgressBar loadingView;
    }

    class AlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // State 2 means a send is already running for this letter, so a repeat tap starts
            // nothing.
            int position = (Integer) v.getTag();
            Letter letter = messages.get(position);
            if (letter.getState() != 2) {
                letter.setState(2);
                notifyDataSetChanged();
                // The row is redrawn as sending before the task starts, so the spinner appears at
                // once.
                new SendMessageTask(letter).execute();
            }
        }
    }

    class SendMessageTask extends AsyncTask<Void, Void, SendLetterResult> {

        private MyHomeService sender;
        private Letter item;

        public SendMessageTask(Letter item) {
            this.item = item;
            this.sender = new MyHomeService();
        }

        @Override
        protected SendLetterResult doInBackground(Void... params) {
            SendLetterResult result;
            ArrayList<Integer> receivers = new ArrayList<Integer>();
            // Receivers are the ids of every user in friends, so the content goes to all of them
            // in one call.
            for (User user : friends) {
                receivers.add(user.getId());
            }
            try {
                result = sender.batchOperate(context, receivers, item.getContent());
            } catch (AppException e) {
                e.printStackTrace();
                result = new SendLetterResult();
                result.setSuccess(false);
            } catch (TaggedException e) {
                result = new SendLetterResult();
                result.setSuccess(false);
                e.printStackTrace();
            } catch (JSONException e) {
                result = new SendLetterResult();
                result.setSuccess(false);
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(SendLetterResult result) {
            // Runs on the main thread, so the row update and the dialog below may touch views.
            onSendResult(result);
        }

        protected void onSendResult(SendLetterResult result) {
            if (result.isSuccess()) {
                if (result.getLetters() != null && result.getLetters().size() > 0) {
                    // Only the first returned letter is used to update the row.
                    Letter successLetter = (Letter) result.getLetters().get(0);
                    //服务器生成为成功的信息返回的信息中包含的信息Id和发送时间会同时修改
                    item.setLetterId(successLetter.getLetterId());
                    item.setCreateTime(successLetter.getCreateTime());
                    item.setContent(successLetter.getContent());
                    item.setState(0);
                    notifyDataSetChanged();
                } else {
                    // A success with no returned letters is still shown as failed, bringing the
                    // alert icon back.
                    item.setState(1);
                    notifyDataSetChanged();
                }
                // Failed receivers are reported even when the letter itself was accepted.
                ArrayList<FailedUser> failList = result.getFailedUsers();
                if (failList != null && failList.size() > 0) {
                    StringBuilder message = new StringBuilder();
                    message.append("发送给");
                    for (int i = 0; i < failList.size(); i ++) {
                        message.append(failList.get(i).getName()).append("、");
                    }
                    // Each name is followed by a separator and the last one is dropped, so names A
                    // and B read A、B.
                    message.deleteCharAt(message.length() - 1);
                    message.append("原因可能有：" +
                            "\n1.对方拒绝接收私信；" +
                            "\n2.您已被对方列入黑名单;" +
                            "\n3.您发的内容包含非法字符。");
                    // One-button dialog listing the failed names followed by the possible reasons.
                    ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setSingleButton(true).setRightText("确定").setMessage(message.toString());
                    dialog.show();
                }
            } else {
                // On failure the letter goes back to state 1, so the alert icon is shown again for
                // another try.
                item.setState(1);
                notifyDataSetChanged();
            }
        }
    }
}
