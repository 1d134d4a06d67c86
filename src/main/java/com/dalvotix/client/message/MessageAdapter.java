/*
 * Builds list rows for private messages: the adapter holds a list of PrivateMessage objects, and
 * getView inflates or reuses a row, keeps its child views in a ViewHolder stored as the row's tag,
 * then fills in sender name, relative time, HTML content, avatar and a read-status icon. clear and
 * addMessages change the list in place and call notifyDataSetChanged, while setMessages only swaps
 * the list reference.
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

public class MessageAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	
	private ArrayList<PrivateMessage> messages;
	

	private TextViewUtil textUtil;
	

	public MessageAdapter(Context context,
			ArrayList<PrivateMessage> messages) {
		super();
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (messages != null) {
			// The caller's list is kept by reference, so the caller's later changes to it show up
			// here.
			this.messages = messages;
		} else {
			this.messages = new ArrayList<PrivateMessage>();
		}
		inflater = LayoutInflater.from(context);
		textUtil = new TextViewUtil(context);
	}

	public MessageAdapter() {
		super();
	}

	public void clear() {
		messages.removeAll(this.messages);
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here; the caller must trigger a refresh after swapping lists.
	 */
	public void setMessages(ArrayList<PrivateMessage> messages) {
		if (messages != null) {
			this.messages = messages;
		} else {
			this.messages = new ArrayList<PrivateMessage>();
		}
	}

	public void addMessages(ArrayList<PrivateMessage> messages) {
		if (messages != null) {
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	public List<PrivateMessage> getMessages() {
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
		// The row id is just the position, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_message_instation, null);
			holder.headImageView=(FrescoDraweeView) convertView.findViewById(R.id.iv_head);
			holder.messageDescView=(TextView) convertView.findViewById(R.id.message_desc);
			holder.userNameView=(TextView) convertView.findViewById(R.id.userName);
			holder.timeView=(TextView) convertView.findViewById(R.id.time);
			holder.readStatusView=(ImageView) convertView.findViewById(R.id.iv_isread);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		PrivateMessage message=messages.get(position);
		holder.userNameView.setText(message.getUser().getName());
		// getTime is in seconds and is scaled to milliseconds to match currentTimeMillis, e.g. 90
		// becomes 90000.
		holder.timeView.setText(DateUtil.twoDateDistance(context, message.getTime()*1000l, System.currentTimeMillis()));
		holder.messageDescView.setText(Html.fromHtml(message.getContent()));
		// Runs after setText so it works on the already converted HTML text.
		textUtil.parseImageAndUrl(holder.messageDescView, null,
				false);
		
		holder.headImageView.setImageURI(message.getUser().getPhoto());
		// A status of "0" hides the icon and any other value shows it; the status must not be
		// null.
		if(message.getReadStatus().equals("0")){
			holder.readStatusView.setVisibility(View.GONE);
		}else{
			holder.readStatusView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder{
		private FrescoDraweeView headImageView;
		private TextView userNameView,timeView,messageDescView;
		private ImageView readStatusView;
	}

}
