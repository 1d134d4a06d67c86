/*
 * Puts two header rows, a plates row and a title row, in front of the post list whenever a
 * non-empty plate list is set, and otherwise behaves like the post list it extends. getItemCount,
 * getItemViewType and getItem all apply the same test on plates, so view types 32501 and 32502
 * land on positions 0 and 1 and later positions are shifted back by two before reaching the
 * parent. createItemViewHolder builds the header holders; the plates holder reads plates and
 * topPartVisible at bind time and forwards follow success to onPlateFollowSuccess.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.util.ErrViewUtil;

import java.util.ArrayList;

public class CommunityFcousAdapter extends CommunityPostAdapter {


	/**
	 * Null until setPlates is called; while null or empty, no header rows are shown.
	 */
	private ArrayList<Plate> plates;
	/**
	 * Passed to the plates row as its editable flag each time that row binds; the setter does not
	 * notify, so a change shows up only once the row rebinds.
	 */
	private boolean topPartVisible = false;
	private LoginRedirect plateListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public CommunityFcousAdapter(ArrayList<Post> data,
			PathInfo refer,LoginRedirect plateListener) {
		super(refer,data);

		this.plateListener=plateListener;
	}

	@Override
	public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		//顶部圈子模块的类型
		case 32501:
			// Returns directly, so this case never falls through to the title case. The anonymous
			// holder copies the adapter's current plates and flag just before binding, so the row
			// reflects the values at bind time rather than at creation.
			return new PlatePartVH(inflate2(R.layout.item_community_fcous_top_part, parent, false), plateListener, this){
				@Override
				protected void bindView(int position) {
					setPlates(CommunityFcousAdapter.this.plates);
					setEditable(CommunityFcousAdapter.this.topPartVisible);
					super.bindView(position);
				}
				@Override
				protected void onFollowSuccess() {
					super.onFollowSuccess();
					CommunityFcousAdapter.this.onPlateFollowSuccess();
				}
			};
		//标题模块的类型
		case 32502:
			return new CommunityFcousAdapter.TitleVH(inflate2(R.layout.item_community_fcous_title, parent, false), this);
		default:
			return super.createItemViewHolder(parent, viewType);
		}
	}

	@Override
	public Object getItem(int position) {

        if(plates!=null && plates.size()>0){
            switch(position){
                case 0://plate
                case 1://title
                    return null;
                default:
                    // Skips the two header rows, so position 2 becomes post 0.
                    position-=2;
                    break;
            }
        }

		return super.getItem(position);
	}

	@Override
	public int getItemCount() {

        if(plates!=null && plates.size()>0){
            // With 10 posts this counts 12 rows: the plates row, the title row and the posts.
            return 2+super.getItemCount();
        }

		return super.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {

        if(plates!=null && plates.size()>0){
            switch(position){
                case 0:
                    return 32501;
                case 1:
                    return 32502;
                default:
                    position-=2;
                    break;
            }
        }

		return super.getItemViewType(position);
	}

    public void setPlates(ArrayList<Plate> plates) {
        // A null list is stored as an empty list, which hides both header rows.
        if(plates!=null){
            this.plates=plates;
        }else{
            this.plates=new ArrayList<>();
        }
    }

	public void setTopPartVisible(boolean topPartVisible) {
		this.topPartVisible = topPartVisible;
	}

    public boolean isTopPartVisible() {
        return topPartVisible;
    }

    // Hook for subclasses, called from the top part's onFollowSuccess.
    protected void onPlateFollowSuccess(){

    }

	public class TitleVH extends TempletBaseVH2{

		private TextView titleView;
		private ImageView moreButton;
		private final ErrViewUtil errViewUtil;
		
		public TitleVH(View itemView, PathInfo refer) {
			super(itemView, refer);
			errViewUtil=new ErrViewUtil(itemView);
		}
		
		@Override
		protected void initViews(View itemView) {
			titleView=(TextView) itemView.findViewById(R.id.tv_title);
			moreButton=(ImageView) itemView.findViewById(R.id.bt_more);
			
			titleView.setText("圈子动态");
            moreButton.setVisibility(View.GONE);
		}

		@Override
		protected void bindView(int position) {
			// Shows the no-data view when the posts are null or empty, and the content view
			// otherwise.
			if(!(CommunityFcousAdapter.this.data!=null && CommunityFcousAdapter.this.data.size()!=0)) {
                errViewUtil.showNoData();
            }else {
                errViewUtil.showContent();
            }
		}

		@Override
		protected void setupListeners() {

		}

	}
}
