/*
 * Shows a conversation of letters. Each row has the current user's avatar, content parsed for
 * images and links, a relative time and a status area driven by the letter's state. Tapping the
 * alert icon of a failed letter marks it as sending and starts SendMessageTask. That task sends
 * the content to every recipient through MyHomeService on a background thread, then updates the
 * same Letter object on the main thread and redraws. It also lists any recipients the send failed
 * for in a dialog. Rows and the task share the messages list and mutate its Letter objects in
 * place.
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
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class MessageAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	ArrayList<Letter> messages;
	
	private User currentUser;
	private TextViewUtil textViewUtil;
	private ArrayList<User> recipients;
	private Handler handler;
	private ResendClickListener resendClickListener;
	
	public MessageAdapter(Context context, ArrayList<Letter> messages, ArrayList<User> recipients, Handler handler) {
		this.context = context;
		setMessages(messages);
		this.inflater = LayoutInflater.from(context);
        // The user is loaded once here, and every row's avatar shows this user's photo whatever
        // the letter.
        currentUser = ToolUtils.loadObjectFromFile(context, "signsx.data").getUser();
        textViewUtil = new TextViewUtil(context);
        this.recipients = recipients;
        this.handler = handler;
        // A single listener serves every row; it finds its letter through the position stored in
        // the alert icon's tag.
        resendClickListener = new ResendClickListener();
	}
			
	public void setMessages(ArrayList<Letter> messages) {
		if (messages != null) {
			this.messages = messages;
		} else {
			this.messages = new ArrayList<Letter>();
		}
	}
	
	public void refreshMessages(ArrayList<Letter> messages) {
		setMessages(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	
	
	@Override
	public Object getItem(int position) {
		return getMessageAt(position);
	}
	
	public Letter getMessageAt(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return messages.get(position).getLetterId();
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		MessageViewHolder holder;
		if (convertView == null) {
			holder = new MessageViewHolder();
			rowView = inflater.inflate(R.layout.item_message_dialog2, null);
			holder.avatarView = (ImageView) rowView.findViewById(R.id.iv_head);
			holder.contentView = (TextView) rowView.findViewById(R.id.content);
			holder.timeView = (TextView) rowView.findViewById(R.id.time);
			holder.alertLayout = (FrameLayout) rowView.findViewById(R.id.alert_layout);
			holder.alertIcon = (ImageView) rowView.findViewById(R.id.alert);
			// The listener is attached only when the row is inflated. Recycled rows keep it and
			// only get a new tag in state 1.
			holder.alertIcon.setOnClickListener(resendClickListener);
			holder.loadingView = (ProgressBar) rowView.findViewById(R.id.loading);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		Letter message = messages.get(position);
		
		holder.contentView.setText(message.getContent());
		// A new click listener is built on each bind. A tapped image opens ImagePagerActivity with
		// a one-element URL list.
		textViewUtil.parseImageAndUrl(holder.contentView, new TextViewUtil.ImageClickListener() {
			
			@Override
			public void onClick(String link) {
				Intent intent = new Intent();
		        intent.setClass(context, ImagePagerActivity.class);
		        ArrayList<String> imageUrls = new ArrayList<String>();
		        imageUrls.add(link);
		        intent.putExtra("image_urls", imageUrls);
		        intent.putExtra("image_index", 1);
		        context.startActivity(intent);
			}
		});
		
		// createTime is in seconds. Multiplying by 1000L turns it into milliseconds in long
		// arithmetic, which avoids int overflow: 1,700,000,000 × 1000 does not fit in an int.
		holder.timeView.setText(DateUtil.twoDateDistance(context, message.getCreateTime()*1000L, System.currentTimeMillis()));
		ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(currentUser.getPhoto(), context), holder.avatarView, 0, true);
		// 0: sent, 1: failed (tap to resend), 2: sending
		switch (message.getState()) {
		case 0:
			holder.alertLayout.setVisibility(View.GONE);
			break;
		case 1:
			holder.alertLayout.setVisibility(View.VISIBLE);
			holder.alertIcon.setVisibility(View.VISIBLE);
			// The tag is set only in this state, the only one where the alert icon is visible and
			// can be tapped.
			holder.alertIcon.setTag(position);
			holder.loadingView.setVisibility(View.GONE);
			break;
		case 2:
			holder.alertLayout.setVisibility(View.VISIBLE);
			holder.alertIcon.setVisibility(View.GONE);
			holder.loadingView.setVisibility(View.VISIBLE);
			break;
		// For any other state the status views keep whatever visibility the recycled row last had.
		default:
			break;
		}
		
		return rowView;
	}
	
	
	class MessageViewHolder {
		ImageView avatarView;
		TextView timeView;
		TextView contentView;
		FrameLayout alertLayout;
		ImageView alertIcon;
		ProgressBar loadingView;
	}
	
	class ResendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Letter letter = messages.get(position);
			// A letter already in state 2 is being sent, so repeated taps do not start a second
			// task.
			if (letter.getState() == 2) {
				return;
			}
			// The state is set and redrawn before the task starts, so the row shows the progress
			// bar at once.
			letter.setState(2);
			notifyDataSetChanged();
			new SendMessageTask(letter).execute();
		}
		
	}
	
	class SendMessageTask extends AsyncTask<Void, Void, SendLetterResult> {

		private Letter message;
		private MyHomeService sender;
		
		public SendMessageTask(Letter message) {
			this.message = message;
			this.sender = new MyHomeService();
		}
		
		@Override
		protected SendLetterResult doInBackground(Void... params) {
			
			ArrayList<Integer> userIds = new ArrayList<Integer>();
			// The content goes to every recipient given to the adapter, not only to one user.
			for (User recipient : recipients) {
				userIds.add(recipient.getId());
			}
			SendLetterResult result;
			try {
				result = sender.batchOperate(context, userIds, message.getContent());
			}catch (AppException e) {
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
			handleResult(result);
        }
		
		protected void handleResult(SendLetterResult result) {
			if (result.isSuccess()) {
				// On success with no letters returned, the letter goes back to state 1.
				if (result.getLetters() != null && result.getLetters().size() > 0 ) {
					// Only the first returned letter is used; it supplies the server's id, time
					// and content for the local letter.
					Letter newLetter = result.getLetters().get(0);
					message.setLetterId(newLetter.getLetterId());
					message.setCreateTime(newLetter.getCreateTime());
					message.setContent(newLetter.getContent());
					message.setState(0);
					notifyDataSetChanged();
				} else {
					message.setState(1);
					notifyDataSetChanged();
				}
				ArrayList<FailedUser> fails = result.getFailedUsers();
				// Failed recipients are reported even when the letter itself is marked as sent.
				if (fails != null && fails.size() > 0) {
					
					StringBuilder errorMsg = new StringBuilder("发送给");
					for (int i = 0; i < fails.size(); i++) {
						errorMsg.append(fails.get(i).getName());
						errorMsg.append("、");
					}
					// Removes the separator after the last name. With failed users A and B, the
					// text built so far ends "A、B、" and becomes "A、B". At least one name is always
					// appended here, so a separator is always there to remove.
					errorMsg.deleteCharAt(errorMsg.length() - 1);
					errorMsg.append("原因可能有：\n1.对方拒绝接收私信；\n2.您已被对方列入黑名单;\n3.您发的内容包含非法字符。");
					LogoutDialog dialog = new LogoutDialog(context);
					dialog.hideButtons(true).setExitText("确定").setTitle(errorMsg.toString());
					dialog.show();
				}
			} else {
				// A failed send returns the letter to state 1, which shows the alert icon again so
				// it can be retried.
				message.setState(1);
				notifyDataSetChanged();
			}
		}
	}

}
