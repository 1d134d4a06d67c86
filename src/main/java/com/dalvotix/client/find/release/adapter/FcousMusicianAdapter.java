/*
 * Lists musicians, with an optional title row on top and an optional popularity line on each
 * musician row, and passes a tapped musician to the registered AdapterListener. While hasHeader is
 * true, position 0 is a title row of view type 1 and every musician sits one position lower. Item
 * count, view type, getItem and bindView all account for that shift. With the header off, each of
 * them defers to the base adapter. Both flags are plain fields read during binding; the setters do
 * not notify the adapter, so a change appears only at the next refresh.
 */
package com.dalvotix.client.find.release.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.InteractionUmsStats;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 音乐人列表，可带标题头并显示人气
 */
public class FcousMusicianAdapter extends TempletRecyclerViewAdapter<User>{
	
	public boolean hasHeader = true;
	public boolean showPopularity=false;

	public FcousMusicianAdapter(Context context, ArrayList items, String tag) {
		super(context, items, tag);
	}
	
	public void setHasHeader(boolean hasHeader){
		this.hasHeader=hasHeader;
		
	}
	
	public void setShowPopularity(boolean showPopularity){
		this.showPopularity = showPopularity;
	}
	
	@Override
	public int getItemCount() {
		
		// For example, with 5 users and the header on, 6 rows are reported and row 3 shows user
		// index 2.
		if(hasHeader){
			return data.size()+1;
		}else {
			
			return super.getItemCount();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		
		if(hasHeader){
			if (position==0) {
				return 1;
			}else {
				return 0;
			}
			
		}else {
			
			return super.getItemViewType(position);
		}
	}
	
    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Any view type other than 1 gets a musician row, including whatever the base class
    	// returns when the header is off.
    	if (viewType!=1) {
    		return new MusicianViewHolder(inflater.inflate(R.layout.item_fcous_musician, parent, false));
		}else {
			return new TitleViewHolder(inflater.inflate(R.layout.item_fcous_musician_title, parent, false));
		}
        
    }
    
    @Override
    public Object getItem(int position){
    	
    	if (hasHeader) {
    		if (position==0) {
    			// The title row has no data, so callers get null at position 0 while the header is
    			// on.
    			return null;
			}else {
				return data.get(position-1);
			}
			
		}else {
			return super.getItem(position);
		}
    }
	
	public class TitleViewHolder extends TempletViewHolder{

		public TitleViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void initViews(View itemView) {
			
		}

		@Override
		protected void setupListeners() {
			
		}

		@Override
		protected void bindView(int position) {
			
		}
		
	}
	
    
    public class MusicianViewHolder extends TempletViewHolder<User>{
    	
    	private FrescoDraweeView avatarView;
    	private ImageView vipBadge;
    	private TextView nameView;
    	private TextView rqView;
    	
		public MusicianViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void initViews(View itemView) {
			avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_friends_icon);
            vipBadge = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.tv_friends_name);
            rqView = (TextView) itemView.findViewById(R.id.tv_rq);
		}

		@Override
		protected void setupListeners() {
			// Tapping the avatar opens the musician's visitor page. This is separate from the row
			// tap, which selects the musician.
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(),data);
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Row taps do nothing until a listener is set. The search-list statistic is
					// reported only while popularity is shown.
					if(listener!=null){
						if(showPopularity){
							InteractionUmsStats.reportChooseMusicianSearchListChoose();
						}
						ItemHolder holder=new ItemHolder();
						holder.setData(data);
						listener.itemCallBack(holder);
					}
				}
			});
		}

		@Override
		protected void bindView(int position) {
			
			if (hasHeader) {
				// data is reloaded from the adapter's list with the same header shift as getItem,
				// so the click handlers act on the musician bound last.
				data=FcousMusicianAdapter.this.data.get(position-1);
			}else {
				data=FcousMusicianAdapter.this.data.get(position);
			}
            nameView.setText(data.getName());
            
            HonorPicLoader.loadHonorPic(data.getBigv(),vipBadge);
            String imgUrl=data.getPhoto();
            avatarView.setImageURI(imgUrl);
            
            // The popularity line is removed entirely when off. When on, it shows "人气: " plus the
            // formatted rq.
            if (!showPopularity) {
				rqView.setVisibility(View.GONE);
			}else {
				rqView.setVisibility(View.VISIBLE);
				rqView.setText("人气: "+ToolUtils.getFormatNumber(data.getRq()));
			}
		}
		
    }
}
