/*
 * Backs a list of ranked LiveRoom rows. Each row shows formatted text from getUrl, the getCover
 * value as the user name, and getTime as a formatted count. The list is the caller's own instance,
 * so this adapter and its owner see the same rows. Tapping a row's count view marks the row, asks
 * DankuRankHelper.isDuplicate, stores a hits record through UserApi and posts message 0x20003 to
 * the owner's handler. The owner answers that message by calling updateMessage, which increments
 * the matching row, records it in the helper's rank list and re-sorts the rows.
 */
package com.dalvotix.client.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live.analytics.LiveStatistics;
import com.dalvotix.client.live.model.LiveRoom;
import com.dalvotix.client.live.rank.DankuRankHelper;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.myhome.UserApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DankuRankAdapter extends BaseAdapter {
    private List<LiveRoom> items;
    private Context context;
    private Handler handler;

    public DankuRankAdapter(Context context, List<LiveRoom> data,Handler handler) {
        this.context = context;
        this.items = data;
        this.handler=handler;
    }

    /**
     * Rows match on equal getTitle and getUrl. A null title on r matches nothing, and a matching
     * title requires r's url to be non-null. Each match adds one, for example a count of 5 becomes
     * 6. All rows are then re-sorted whether or not anything matched.
     */
    public void updateMessage(LiveRoom r){
        if(items!=null&&items.size()>0) {
            int size=items.size();
            for (int i = 0; i < size; i++) {
                LiveRoom td = items.get(i);
                if(r.getTitle()!=null){
                if(r.getTitle().equals(td.getTitle())){
                    if(r.getUrl().equals(td.getUrl())) {
                        long t = td.getTime();
                        td.setTime(t+1);
                        // The membership result is only logged; what matters is that r is added to
                        // the rank list when absent.
                        KGLog.d("","isHas  "+containsOrAdd(r, DankuRankHelper.getRankList()));
                    }
                }
                    KGLog.d("adapter","time:"+td.getEndTime());}
            }
        }

        KGLog.d("", "data:" + UserApi.getDankuViewHitsCount().toString());
        LiveRoom.ByTimeComparatorB ord = new LiveRoom.ByTimeComparatorB();
        // Reversing ByTimeComparatorB puts the rows in the opposite of its order. Positions
        // change, so views are rebound by the notify that follows.
        Collections.sort(items, Collections.reverseOrder(ord));
        notifyDataSetChanged();
    }
    /**
     * Linear scan on title plus url. When room has a null title nothing matches and room is always
     * appended, so repeated calls can add it again.
     */
    private boolean containsOrAdd(LiveRoom room, ArrayList<LiveRoom> rankList) {
        boolean contain=false;
        for(int i=0;i<rankList.size();i++){
            LiveRoom r=rankList.get(i);
            if(room.getTitle()!=null) {
                if (r.getTitle().equals(room.getTitle())) {
                    if (r.getUrl().equals(room.getUrl())) {
                        contain = true;
                            break;
                    }
                }
            }
        }
        if(!contain){
            rankList.add(room);
        }
        return contain;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    @Override  
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a row after a re-sort.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final LiveRoom item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_dankulist_rank, null);
            holder = new ViewHolder();
            holder.zanCountView = (TextView) convertView.findViewById(R.id.textview_zan_count);
            holder.descView = (TextView) convertView.findViewById(R.id.textview_des);
            holder.usernameView = (TextView) convertView.findViewById(R.id.textview_username);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(item!=null){
            holder.descView.setText(DankuTextUtil.formatText(context, false, holder.descView, item.getUrl()));
            holder.usernameView.setText(item.getCover());
            holder.zanCountView.setText(NumberFormatUtil.formatLongCount(item.getTime()));
        }
        if(item.isVisible()==true){
            Drawable drawable= context.getResources().getDrawable(R.drawable.comments_icons);  
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
            holder.zanCountView.setCompoundDrawables(drawable, null, null, null);
            holder.zanCountView.setSelected(true);
        }
        else{
            Drawable drawable= context.getResources().getDrawable(R.drawable.comments_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.zanCountView.setCompoundDrawables(drawable, null, null, null);
            holder.zanCountView.setSelected(false);
        }
        // The row object travels on the view's tag, so on a recycled view the click reads the item
        // bound at click time.
        holder.zanCountView.setTag(item);
        holder.zanCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				LiveStatistics.trackBarragePraiseClick(context);
                LiveRoom r=(LiveRoom)v.getTag();
                // The item is marked before the duplicate check, so even a repeat click shows the
                // filled icon on its next bind.
                r.setVisible(true);
                boolean duplicate=DankuRankHelper.isDuplicate(r);
                if(!duplicate){
                    Drawable drawable= context.getResources().getDrawable(R.drawable.comments_icons);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(drawable, null, null, null);
                    if(r!=null){
                        if(r.getTitle()!=null) {
                            String content = DankuRankHelper.buildHitsJson(r.getTitle(), r.getUrl());
                            UserApi.setDankuViewHitsCount(content);
                        }
                        Message message = handler.obtainMessage();
                        message.obj = r;
                        // 0x20003 is the fragment's UPDATE_ITEM code. Its handler calls
                        // updateMessage with r, which adds one to the count.
                        message.what = 0x20003;
                        handler.sendMessage(message);
                    }
                }
                else {
                    KGLog.d("","你已经点击过了");
                }
            }
        });

        
        return convertView;
    }
    
    private class ViewHolder{
        TextView zanCountView;
        TextView usernameView;
        TextView descView;
    }
}
