/*
 * Shows a header row with a user's avatar, name and fan count, followed by one row per fan grade
 * (medal) entry. Position 0 is always the header (view type 1), and positions 1..n show
 * grades[position - 1]. addGrade puts the viewer's own grade at the front and remembers it. A
 * later addGrades then drops the first incoming entry with the same ID and level name, so that
 * grade is not listed twice. The header reads the user only when its holder is built, while the
 * fan count is re-read on every bind. Tapping a grade row reports an event and passes that grade
 * to the listener.
 */
package com.dalvotix.client.doki.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.FansGradeEntity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelBigView;

import java.util.ArrayList;

public class FansGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int fanCount;
	private User user;
	private FansGradeEntity myGrade;
	/**
	 * Once addGrade has run, index 0 holds myGrade, which appears directly under the header at
	 * adapter position 1.
	 */
	private ArrayList<FansGradeEntity> grades = new ArrayList<FansGradeEntity>();
	private OnGradeClickListener gradeListener;

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	/**
	 * Each call prepends, so calling it twice lists two own grades, and only the latest is kept
	 * for de-duplication in addGrades.
	 */
	public void addGrade(FansGradeEntity myGrade) {
		this.myGrade = myGrade;
		grades.add(0, myGrade);
		notifyDataSetChanged();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void addGrades(ArrayList<FansGradeEntity> grades) {
		// A null or empty list returns early without notifying, so the displayed rows stay as they
		// were.
		if (grades == null || grades.size() <= 0) {
			return;
		}
		if (myGrade != null) {
			for (int i = 0; i < grades.size(); i++) {
				// An entry matches only when both the ID and the level name equal the own grade's.
				// The break removes just the first match.
				if (grades.get(i).getID() == myGrade.getID() && TextUtils.equals(grades.get(i).getLevelName(), myGrade.getLevelName())) {
					// This removes the entry from the caller's list object itself, not from a
					// copy.
					grades.remove(i);
					break;
				}
			}
		}
		this.grades.addAll(grades);
		notifyDataSetChanged();
	}

	public void setGradeListener(OnGradeClickListener listener) {
		gradeListener = listener;
	}

	public ArrayList<FansGradeEntity> getGrades() {
		return grades;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType==1){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_grade_tophead, parent, false);
			return new HeadViewHolder(view);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_grade, parent, false);
		return new GradeViewHolder(view);
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The position and instanceof checks together send the header to refreshFanCount and every
		// other row to bind with an offset of one.
		if(position == 0 && holder instanceof HeadViewHolder){
			((HeadViewHolder) holder).refreshFanCount();
		}else if(holder instanceof GradeViewHolder){
			((GradeViewHolder) holder).bind(grades.get(position-1));
		}
	}

	@Override
	public int getItemCount() {
		// The extra slot is the header, so an empty grade list still yields one row.
		return grades.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		// These type values select the layout and holder in onCreateViewHolder: 1 is the header
		// and anything else is a grade row.
		if(position==0){
			return 1;
		}
		return 2;
	}

	private class HeadViewHolder extends RecyclerView.ViewHolder{

		private FrescoDraweeView avatar;
		private TextView descText;
		private TextView nameText;
		private TextView nameDescText;

		public HeadViewHolder(View view) {
			super(view);
			avatar = (FrescoDraweeView) view.findViewById(R.id.head_img);
			descText = (TextView) view.findViewById(R.id.desc_tv);
			nameText = (TextView) view.findViewById(R.id.name_tv);
			nameDescText = (TextView) view.findViewById(R.id.name_desc_tv);

			// The user is read once, here. Because binding only refreshes the fan count, a setUser
			// call made after this holder exists does not change the name, photo or label.
			if(user!=null) {
				// The first-person label is used only when someone is logged in and the shown
				// user's id equals the logged-in id. Otherwise the third-person label is used.
				if (MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId()) {
					nameDescText.setText("你已经收集");
				} else {
					nameDescText.setText("TA已经收集");
				}
				nameText.setText(user.getName());
				avatar.setImageURI(user.getPhoto());
			}
		}

		public void refreshFanCount(){
			descText.setText(String.valueOf(fanCount));
		}
	}

	private class GradeViewHolder extends RecyclerView.ViewHolder {

		private MedalLevelBigView medalView;
		private TextView levelNameText;
		private TextView levelText;
		private TextView wearTag;
		private RelativeLayout root;

		public GradeViewHolder(View view) {
			super(view);
			root = (RelativeLayout) view.findViewById(R.id.rootLayout);
			medalView = (MedalLevelBigView) view.findViewById(R.id.head_img);
			levelNameText = (TextView) view.findViewById(R.id.level_name_tv);
			levelText = (TextView) view.findViewById(R.id.level_tv);
			wearTag = (TextView) view.findViewById(R.id.wear_tv);
		}

		public void bind(FansGradeEntity grade) {
			medalView.setMedal(grade.getLevel(), grade.getLevelImg());
			levelNameText.setText(grade.getNN());
			// For example, level 5 with level name "Star" renders as "LV5Star".
			levelText.setText(String.format("LV%s%s", grade.getLevel(), grade.getLevelName()));
			// A main tag of 1 gives the highlighted background and shows the wear tag. The else
			// branch resets both, because a recycled holder may still show the previous row's
			// highlight.
			if (grade.getMainTag() == 1) {
				root.setBackground(root.getResources().getDrawable(R.drawable.shape_round_grade_bg_one));
				wearTag.setVisibility(View.VISIBLE);

			} else {
				root.setBackground(null);
				wearTag.setVisibility(View.GONE);
			}

			// A fresh listener is set on every bind and captures this grade, so a recycled row
			// always reports the entry it currently shows. The event is reported even when no
			// listener is set.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DokiEventReport.reportFanMedalClick();
					if (gradeListener != null) {
						gradeListener.onGradeClick(grade);
					}

				}
			});
		}
	}

	/**
	 * Receives the grade entity of the row that was tapped.
	 */
	public interface OnGradeClickListener{
		public void onGradeClick(FansGradeEntity gradeEntity);
	}

}
