/*
 * Binds letter conversations to list rows, each showing the other user's nickname, picture,
 * relative update time, HTML-rendered text and an unread mark. It keeps one list that getData
 * hands out directly, so callers edit rows in place and must call notifyDataSetChanged afterwards.
 * setData also replaces the list without notifying. Rows are recycled through a ViewHolder stored
 * as each view's tag.
 */
package com.dalvotix.client.message;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MessageInfo> messages;
	private TextViewUtil textViewUtil;
	private Context context;

	public MessageListAdapter() {
		super();
	}

	/**
	 * A null list is replaced by an empty one, as setData also does.
	 */
	public MessageListAdapter(Context context, ArrayList<MessageInfo> messageInfos) {
		this.context = context;
		if (messageInfos != null) {
			messages = messageInfos;
		} else {
			messages = new ArrayList<MessageInfo>();
		}
		inflater = LayoutInflater.from(context);
		textViewUtil = new TextViewUtil(context);
	}

	public void clear() {
		// Removing all of the list's own elements empties the same list object, so a list obtained
		// from getData is emptied too.
		messages.removeAll(messages);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself and does not notify; the caller must redraw.
	 */
	public void setData(ArrayList<MessageInfo> messageInfos) {
		if (messageInfos != null) {
			messages = messageInfos;
		} else {
			messages = new ArrayList<MessageInfo>();
		}
	}

	public void addData(ArrayList<MessageInfo> messageInfos) {
		if (messageInfos != null) {
			messages.addAll(messageInfos);
			notifyDataSetChanged();
		}
	}

	public List<MessageInfo> getData() {
		return messages;
	}

	@Override
	public int getCount() {

		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message_instation, null);
			holder.avatarView = (FrescoDraweeView) convertView.findViewById(R.id.iv_head);
			holder.descView = (TextView) convertView.findViewById(R.id.message_desc);
			holder.userNameView = (TextView) convertView.findViewById(R.id.userName);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.unreadView = (ImageView) convertView.findViewById(R.id.iv_isread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageInfo messageInfo = messages.get(position);
		holder.userNameView.setText(messageInfo.getRelationUser().getNickname());
		// Update time is treated as seconds and multiplied by 1000 to get milliseconds before it
		// is compared with now.
		holder.timeView.setText(DateUtil.twoDateDistance(context,
				messageInfo.getUpdateTime() * 1000L, System.currentTimeMillis()));

		holder.descView.setText(Html.fromHtml(messageInfo.getContent()));

		textViewUtil.parseImageAndUrl(holder.descView, null, false);

		holder.avatarView.setImageURI(messageInfo.getRelationUser().getPic());

		// A read flag of "0" hides the unread mark; any other value shows it.
		if (messageInfo.getRead().equals("0")) {
			holder.unreadView.setVisibility(View.GONE);
		} else {
			holder.unreadView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {

		private FrescoDraweeView avatarView;
		private TextView descView;
		private TextView timeView;
		private TextView userNameView;
		private ImageView unreadView;
	}
	
}
