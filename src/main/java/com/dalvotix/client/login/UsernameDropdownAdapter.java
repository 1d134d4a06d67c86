/*
 * A list adapter for a dropdown of usernames, where each row shows a name and a delete icon. The
 * caller's list is kept by reference and replaced through updateItems, which also refreshes the
 * view; a null list becomes an empty one. Every delete icon shares one caller-supplied listener
 * and carries its row's name as its tag, so the listener can read the tag to tell which row was
 * tapped.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.util.ArrayList;

public class UsernameDropdownAdapter extends BaseAdapter{

    ArrayList<String> items;
    Context context;
    View.OnClickListener clickListener;//删除按钮的点击事件监听器
    LayoutInflater inflater;
    private int itemHeight;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    class ViewHolder{
        TextView nameText;
        ImageView deleteButton;
        View lineView;
    }

    /**
     * itemHeight is in pixels and forces every row to that height.
     */
    public UsernameDropdownAdapter(Context context, ArrayList<String> items, View.OnClickListener deleteBtnClickListener, int itemHeight){
        inflater = LayoutInflater.from(context);
        this.context = context;
        setItems(items);
        this.clickListener = deleteBtnClickListener;
        this.itemHeight = itemHeight;
    }


    public void setItems(ArrayList<String> list) {
        if (list == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = list;
        }
    }

    public void updateItems(ArrayList<String> items) {
        setItems(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public String getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so its height is set by hand just below.
            convertView = inflater.inflate(R.layout.item_username_dropdown, null);

            LinearLayout targetLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_username_dropdown);

            //设置列表项高度
            targetLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_username_dropdown);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_item_username_dropdown);

            // Listener and height are set only when a row is first created; recycled rows keep
            // them.
            holder.deleteButton.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);

            holder.lineView = convertView.findViewById(R.id.iv_item_username_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(getItemAt(position));
        // The tag is reset on every call because a recycled row can show a different name.
        holder.deleteButton.setTag(holder.nameText.getText().toString());

        // The divider is hidden only under the last row, e.g. with three names it shows under rows
        // 0 and 1.
        if (position == items.size() - 1) {//如果是最后一项
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
