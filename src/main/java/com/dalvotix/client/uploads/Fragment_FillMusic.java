/*
 * Shows one option list whose title and entries depend on type: 0 song category, 1 language, 2
 * style, 3 version, as the code's own comments mark them. The host sets type with setType, which
 * also empties currentStyles, and may then seed selections with addStyles before the view is
 * built. initViews reads type to fill optionNames and gives this fragment to an OptionAdapter for
 * the list. type and currentStyles are saved in onSaveInstanceState and restored in onCreateView.
 */
package com.dalvotix.client.uploads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseFragment;
import com.dalvotix.client.R;

import java.util.ArrayList;

/**
 * 
 * 类别、曲风、版本、语种选择
 *
 */
public class Fragment_FillMusic extends BaseFragment {
	
	String[] optionNames;
	int type;
	/**
	 * Only Strings are added here, matching the putStringArrayList and getStringArrayList pair
	 * used for saving and restoring.
	 */
	ArrayList currentStyles = new ArrayList();
	private OptionAdapter styleAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_fill_music, null);
		
		// Restored values replace whatever setType and addStyles set, so initViews builds the list
		// for the saved type.
		if(savedInstanceState!=null) { // 恢复数据
			type = savedInstanceState.getInt("type");
			currentStyles = savedInstanceState.getStringArrayList("currentStyles");
		}
		
		initViews(view);
		
		view.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		return view;
	}
	
	private void initViews(View view) {
		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		ImageView backButton = (ImageView) view.findViewById(R.id.btn_back);
		ImageView actionButton = (ImageView) view.findViewById(R.id.btn_action);
		TextView chooseText = (TextView) view.findViewById(R.id.tv_style_tip);
		
		// Only the style list shows the choose hint.
		if(type == 2) { // 曲风需要提示
			chooseText.setVisibility(View.VISIBLE);
		}else
			chooseText.setVisibility(View.GONE);
		
		actionButton.setVisibility(View.INVISIBLE);
		
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		ListView versionsList = (ListView) view.findViewById(R.id.lv_options);
		
		// A type outside 0 to 3 leaves optionNames unchanged and the title as the layout gives it.
		switch(type) {
		case 3: // 版本
			titleText.setText("版本选择");
			optionNames = new String[]{"原版", "CD", "VCD", "DVD", "消音版", "其它" };
			break;
		case 1: // 语种
			titleText.setText("语种选择");
			optionNames = new String[]{"华语", "欧美", "日语", "韩语", "俄语", "法语", "德语", "粤语", "闽南语", "方言","其他" };
			break;
		case 2: // 曲风
			titleText.setText("曲风选择");
			optionNames = new String[]{"古风", "R&B", "搞笑/另类", "RAP/说唱", "民谣", "纯音乐", "对唱/合唱", "儿歌", "红歌", "古典", "摇滚", "电子", "流行", "HIP-HOP", "新世纪", "民族", "美声", "宗教", "动漫/游戏", "影视", "广播剧", "爵士", "DJ/舞曲", "戏曲/曲艺", "朗诵" };
			break;
		case 0: // 类别
			optionNames = new String[]{"原创", "翻唱", "伴奏"};
			titleText.setText("歌曲类别");
			break;
		}
		
		styleAdapter = new OptionAdapter(this, getActivity());
		
		versionsList.setAdapter(styleAdapter);
	}
	
	public void addStyles(String... styles) {
		// Null or empty strings are skipped; duplicates are not filtered, so the same style passed
		// twice is stored twice.
		for(String s : styles) {
			if(!TextUtils.isEmpty(s))
				currentStyles.add(s);
		}
	}
	
	private void goBack() {
		getActivity().onBackPressed();
	}
	
	public void setType(int type) {
		// Clearing here drops the previous type's selections, so addStyles has to be called after
		// this, not before.
		currentStyles.clear();
		this.type = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		outState.putStringArrayList("currentStyles", currentStyles);
		super.onSaveInstanceState(outState);
	}
}
