/*
 * Shows a one-tap list of labels for one category and hands the picked value back to the host
 * FillMusicInfoActivity. The caller sets the category with setType, which clears any earlier
 * picks, and may mark values with addStyles before the view is built. initViews sets the title and
 * option array for types 0 to 3, and StyleAdapter shows a check mark on rows found in
 * selectedStyles. Both type and selectedStyles are saved and restored across recreation. A tap
 * replaces the selection with one item, sends it through onUpdate, and pops back.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.ArrayList;

public class StyleChooseFragment extends BaseFragment {

	private StyleAdapter adapter;
	private String[] styles;
	private ArrayList<String> selectedStyles = new ArrayList<String>();
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(),
				R.layout.activity_choose_music_style, null);
		// Restoring here overrides anything setType or addStyles did before recreation.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			selectedStyles = savedInstanceState.getStringArrayList("currentStyles");
		}
		initViews(v);
		
		//拦截触摸事件，避免点穿到下层界面
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		outState.putStringArrayList("currentStyles", selectedStyles);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 设置当前是要显示什么页面
	 * @param type
	 */
	public void setType(int type){
		// Clearing here means addStyles must be called after setType for its marks to remain.
		selectedStyles.clear();
		this.type = type;
	}
	/**
	 * Null and empty values are skipped; duplicates are kept.
	 */
	public void addStyles(String... styles){
		for (String s : styles) {
			if (!TextUtils.isEmpty(s)) {
				selectedStyles.add(s);
			}
		}
	}

	private void initViews(View v) {
		TextView title = (TextView) v.findViewById(R.id.client_layer_title_text);
		ImageView back = (ImageView) v.findViewById(R.id.client_layer_back_button);
		RectAnimationParentView next = (RectAnimationParentView) v.findViewById(R.id.client_layer_help_button);
		next.setVisibility(View.INVISIBLE);
		back.setImageResource(R.drawable.client_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		ListView myList = (ListView) v.findViewById(R.id.lv_musicbox_songlist);
		
		// Only values 0 to 3 assign styles; the adapter reads that array.
		switch (type) {
		case 0:
			title.setText("歌曲类别");
			styles = new String[]{"原创","翻唱","伴奏"};
			break;
		case 1:
			title.setText("语种选择");
			styles = new String[]{"华语","欧美","日语","韩语","俄语","法语","德语","粤语","闽南语","方言","其他"};
			break;
		case 2:
			title.setText("曲风选择");
			styles = new String[]{"古风","R&B","搞笑/另类","RAP/说唱","民谣","纯音乐","对唱/合唱","儿歌","红歌",
					"古典","摇滚","电子","流行","HIP-HOP","新世纪","民族","美声","宗教","动漫/游戏","影视","广播剧","爵士","DJ/舞曲","戏曲/曲艺","朗诵"};
			break;
		case 3:
			title.setText("版本选择");
			styles = new String[]{"原版","CD","VCD","DVD","消音版","其它"};
			break;
		default:
			break;
		}
		
		adapter = new StyleAdapter(getActivity());
		myList.setAdapter(adapter);

		}

	/**
	 * Lists the current styles array and handles row taps itself, so one listener instance serves
	 * every row.
	 */
	private class StyleAdapter extends  BaseAdapter implements View.OnClickListener {
		
		Context context;

		public StyleAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return styles.length;
		}

		@Override
		public Object getItem(int position) {
			return styles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			TextView title;
			ImageView check;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder viewHolder;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.item_music_style, null);
				viewHolder.title = (TextView) v.findViewById(R.id.tv_style_name);
				viewHolder.check = (ImageView) v.findViewById(R.id.image_choose);
				// The check image is set once per inflated row; only its visibility changes after
				// that.
				viewHolder.check.setImageResource(R.drawable.quality_yes);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			viewHolder.title.setText(styles[position]);
			String title = styles[position];
			if (selectedStyles.contains(title)) {
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.check.setVisibility(View.GONE);
			}
			
			// The position is stored under a keyed tag because the plain tag holds the ViewHolder.
			v.setTag(R.id.tv_style_name, position);
			v.setOnClickListener(this);
			
			return v;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tv_style_name);
			ImageView check = (ImageView)v.findViewById(R.id.image_choose);
			// Toggles the check at once, and will not show a new check when three are already
			// selected. The list is replaced by one item right after, whatever the toggle did.
			if (check.getVisibility() ==  View.VISIBLE) {
				check.setVisibility(View.GONE);
			}else{//不可见表示还没选择过这个
				if (selectedStyles.size() < 3) {//未选满前点击，则显示选中
					check.setVisibility(View.VISIBLE);
				}
			}
			
			FillMusicInfoActivity aty = ((FillMusicInfoActivity)getActivity());
			// Type 2 sends the whole list to onUpdate, while other types send only the chosen
			// string; both then pop back.
			if (type == 2) {//曲风
				selectedStyles.clear();
				selectedStyles.add(styles[position]);
				aty.onUpdate(type, selectedStyles);
				aty.onBackPressed();
			}else{//其它
				selectedStyles.clear();
				selectedStyles.add(styles[position]);
				aty.onUpdate(type, styles[position]);
				aty.onBackPressed();
			}
		}

	}
	
	/**
	 * Leaves without sending anything, so the activity keeps its previous value.
	 */
	private void goBack(){
		getActivity().onBackPressed();
	}
	
	
}
