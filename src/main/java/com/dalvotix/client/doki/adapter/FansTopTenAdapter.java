/*
 * Renders a ranked fan list with one row per entity, in list order, where the row index becomes
 * the rank. The first three rows show rank icons and later rows show the rank number. The score
 * line shows either the per-period value or the total contribution value, depending on rankMode.
 * Each row stores the fan's user id as its view tag. A click listener attached once per holder
 * reads that tag to open the visitor page. The list passed to the constructor is stored by
 * reference and read at bind time.
 */
package com.dalvotix.client.doki.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;

import java.util.ArrayList;

public class FansTopTenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<DokiFansTopTenEntity> entities;
	private int rankMode=1;//1,贡献应援值  其他,总贡献应援值


	public FansTopTenAdapter(ArrayList<DokiFansTopTenEntity> entities) {
		this.entities = entities;
	}

	/**
	 * This does not call notify, so rows already on screen keep their old score text until they
	 * are bound again.
	 */
	public void setRankMode(int rankMode) {
		this.rankMode = rankMode;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doki_fans_top_ten, parent, false);
		return new TopTenViewHolder(view);
	}

	/**
	 * The adapter position is passed on so that bind can derive the displayed rank from it.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((TopTenViewHolder) holder).bind(entities.get(position), position);
	}

	@Override
	public int getItemCount() {
		return entities.size();
	}

	private class TopTenViewHolder extends RecyclerView.ViewHolder {

		private ImageView rankIcon;
		private TextView rankText;
		private ImageView verifiedIcon;
		private FrescoDraweeView avatar;
		private TextView nameText;
		private TextView scoreText;
		private MedalLevelViewForVisitor medalView;

		public TopTenViewHolder(View view) {
			super(view);
			rankText = (TextView) view.findViewById(R.id.rank_tv);
			rankIcon = (ImageView) view.findViewById(R.id.rank_iv);
			medalView = (MedalLevelViewForVisitor) view.findViewById(R.id.grade_iv);
			verifiedIcon = (ImageView) view.findViewById(R.id.user_v);
			avatar = (FrescoDraweeView) view.findViewById(R.id.head_img);
			nameText = (TextView) view.findViewById(R.id.name_tv);
			scoreText = (TextView) view.findViewById(R.id.rank_vaule_tv);
			// The listener is attached once per holder. It reads the user id from the tag that
			// bind refreshes, so it follows the holder through recycling.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUtils.toVisitorActivity(view.getContext(), (int) view.getTag(), null);
				}
			});
		}

		public void bind(DokiFansTopTenEntity entity, int position) {
			// The id is stored as an Integer so that the click listener's cast to int can unbox
			// it.
			itemView.setTag(Integer.valueOf(entity.getUser_id()));
			// Positions 0 to 2 swap the number text for a rank drawable. Each branch sets both
			// visibilities, because recycled holders may come from any rank.
			if (position == 0) {
				rankIcon.setVisibility(View.VISIBLE);
				rankText.setVisibility(View.GONE);

				rankIcon.setImageDrawable(rankIcon.getResources().getDrawable(R.drawable.list_1_icon_n));
			} else if (position == 1) {
				rankIcon.setVisibility(View.VISIBLE);
				rankText.setVisibility(View.GONE);
				rankIcon.setImageDrawable(rankIcon.getResources().getDrawable(R.drawable.list_2_icon_n));
			} else if (position == 2) {
				rankIcon.setVisibility(View.VISIBLE);
				rankText.setVisibility(View.GONE);
				rankIcon.setImageDrawable(rankIcon.getResources().getDrawable(R.drawable.list_3_icon_n));
			} else {
				// INVISIBLE keeps the icon's layout space, unlike GONE. For example, position 3
				// shows the text "4".
				rankIcon.setVisibility(View.INVISIBLE);
				rankText.setVisibility(View.VISIBLE);
				rankText.setText(String.format("%s", position + 1));
			}
			HonorPicLoader.loadHonorPic(entity.getBigv(), verifiedIcon);
			// The avatar URL is requested at 300 by 300.
			avatar.setCustomImgUrl(ToolUtils.getPhoto(entity.getI(),300,300));
			nameText.setText(entity.getNN());
			// The value string is parsed to a long for formatting. If parsing throws (for example
			// "abc" or null), the catch shows the raw string in the same template instead.
			if (rankMode == 1) {
				try {
					scoreText.setText(String.format("贡献%s应援值", ToolUtils.getVisitorFormatNumber(Long.parseLong(entity.getY_num()))));
				}catch (Exception e){
					scoreText.setText(String.format("贡献%s应援值", entity.getY_num()));
					e.printStackTrace();
				}

			} else {
				// Same fallback as above, but applied to the total contribution value.
				try {
					scoreText.setText(String.format("贡献%s应援值", ToolUtils.getVisitorFormatNumber(Long.parseLong(entity.getY_num_total()))));
				} catch (Exception e) {
					scoreText.setText(String.format("贡献%s应援值", entity.getY_num_total()));
					e.printStackTrace();
				}
			}
			// The medal appears only when the user, its tag, a non-empty tag image and a positive
			// tag ID are all present. Otherwise it is hidden, so a recycled row never keeps
			// another fan's medal.
			if(entity.getUser()!=null && entity.getUser().getTag()!=null && !TextUtils.isEmpty(entity.getUser().getTag().getI()) && entity.getUser().getTag().getID()>0) {
				medalView.setVisibility(View.VISIBLE);
				// Clears any click listener on the medal view before the medal is set.
				medalView.setOnClickListener(null);
				medalView.setMedal(entity.getUser().getTag().getLevel(), entity.getUser().getTag().getI(), entity.getUser().getTag().getID());
			}else{
				medalView.setVisibility(View.GONE);
			}

		}
	}
}
