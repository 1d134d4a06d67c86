/*
 * Shows JdLog entries as rows of subject, time and change number. Each row also gets a bean-name
 * label chosen by beanType, which is shared by every row. Rows are recycled through a
 * JdLogViewHolder stored as the view's tag; bind() records the entry and refreshViews() copies it
 * and the current beanType into the text views. setBeanType() changes the label type and redraws
 * the whole list.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.util.ArrayList;

public class JdLogAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JdLog> jdLogs;
	/**
	 * Only 0, 1 and 2 select a label text. Any other value leaves a recycled row's label as it was
	 * and a new row's label as the layout defines it.
	 */
	private int beanType;
	
	public JdLogAdapter(Context context, ArrayList<JdLog> jdLogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setJdLogs(jdLogs);
	}
			
	/**
	 * A null list becomes an empty one so getCount() returns 0. A non-null list is kept by
	 * reference, not copied.
	 */
	public void setJdLogs(ArrayList<JdLog> jdLogs) {
		if (jdLogs == null) {
			this.jdLogs = new ArrayList<JdLog>();
		} else {
			this.jdLogs = jdLogs;
		}
	}

	@Override
	public int getCount() {
		return jdLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return getJdLog(position);
	}
	
	public JdLog getJdLog(int position) {
		return jdLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		JdLogViewHolder holder;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.item_jd_log, null);
			holder = new JdLogViewHolder();
			holder.subjectView = (TextView) rowView.findViewById(R.id.tv_subject);
			holder.timeView = (TextView) rowView.findViewById(R.id.tv_time);
			holder.changeNumView = (TextView) rowView.findViewById(R.id.tv_changeNum);
			holder.beanNameView = (TextView) rowView.findViewById(R.id.tv_bean_name);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (JdLogViewHolder) convertView.getTag();
		}
		
		JdLog jdLog = getJdLog(position);
		holder.bind(jdLog, position);

		return rowView;
	}
	
	public void setBeanType(int type) {
		beanType = type;
		// A redraw is needed because refreshViews reads beanType only while binding a row.
		super.notifyDataSetChanged();
	}
	
	
	class JdLogViewHolder {
		TextView subjectView;
		TextView timeView;
		TextView changeNumView;
		TextView beanNameView;
		
		private JdLog jdLog;
		private int position;
		
		public void bind(JdLog jdLog, int position) {
			this.jdLog = jdLog;
			this.position = position;
			refreshViews();
		}
		
		public void refreshViews() {
			// Reads the outer adapter's beanType, so every row shows the same label. The default
			// case sets no text.
			switch (beanType) {
			case 0:
				beanNameView.setText("金豆");
				break;
			case 1:
				beanNameView.setText("乐豆");
				break;
			case 2:
				beanNameView.setText("歌豆");
				break;
			default:
				break;
			}
			changeNumView.setText(jdLog.getChangeNum());
			subjectView.setText(jdLog.getSubject());
			timeView.setText(jdLog.getAddTime());
		}
	}

}
