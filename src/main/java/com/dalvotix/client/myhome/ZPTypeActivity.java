/*
 * Lets the user pick a work style from the three fixed choices and returns it to the caller.
 * setupViews reads the "style" extra and marks it as the selection, or falls back to the first
 * choice when it is missing or empty. Tapping a row records the choice, sets RESULT_OK with the
 * style under "style", tells PlaybackNotifier, and finishes.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackNotifier;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;

/**
 * 作品风格设置页面
 * 
 */
public class ZPTypeActivity extends SingBaseWorkerFragmentActivity {

	/**
	 * Created in setupViews and attached to the list there.
	 */
	private StyleAdapter styleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_music_style);
		initViews();
		// initViews must run first, because backButton and titleView are used in setupViews.
		setupViews();
		setIsFragment(false);
	}

	private void setupViews() {
		backButton.setImageResource(R.drawable.client_back);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_musicbox_songlist);
		String[] styles = { "原创", "翻唱", "伴奏" };
		Bundle b = getIntent().getExtras();
		String selectedStyle = b.getString("style");
		// The "type" extra is read with a default of 0.
		int type = getIntent().getExtras().getInt("type", 0);
		titleView.setText("作品");
		// A missing or empty style falls back to the first choice, so selectedStyle is never null
		// when getView compares it.
		if (selectedStyle == null || selectedStyle.equals("")) {
			styleAdapter = new StyleAdapter(this, styles, "原创");
		} else {
			styleAdapter = new StyleAdapter(this, styles, selectedStyle);
		}

		listView.setAdapter(styleAdapter);

	}

	private class StyleAdapter extends BaseAdapter{

		String[] styles;
		String selectedStyle;
		Context context;

		public StyleAdapter(Context context, String[] styles,
				String selectedStyle) {
			this.context = context;
			this.styles = styles;
			this.selectedStyle = selectedStyle;
		}

		@Override
		public int getCount() {
			// One row per fixed style; the item id is just the position.
			return styles.length;
		}

		@Override
		public Object getItem(int index) {
			return styles[index];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			StyleViewHolder viewHolder;
			// Inflates only when there is no recycled row; reused rows keep their views in the
			// StyleViewHolder stored as the tag.
			if (convertView == null) {
				viewHolder = new StyleViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_music_style, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_style_name);
				viewHolder.checkView = (ImageView) convertView
						.findViewById(R.id.image_choose);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StyleViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(styles[position]);
			final String style = styles[position];
			// The checkmark shows only on the row equal to the current selection; other rows hide
			// it and clear its background, so a recycled row never keeps an old mark.
			if (selectedStyle.equals(style)) {
				viewHolder.checkView.setVisibility(View.VISIBLE);
				viewHolder.checkView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.quality_yes));
			} else {
				viewHolder.checkView.setVisibility(View.GONE);
				viewHolder.checkView.setBackgroundDrawable(null);
			}

			// The listener is set again on each bind so the captured position matches the row now
			// shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection updates and the list redraws before the result is set and the
					// screen closes.
					setSelectedStyle(styles[position]);
					notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("style", styles[position]);
					intent.putExtras(mBundle);
					setResult(RESULT_OK, intent);
					// Besides the activity result, the chosen style is also reported to
					// PlaybackNotifier.
					PlaybackNotifier.getInstance().notifyStyleSelected(styles[position]);
					finish();

				}
			});

			return convertView;
		}

		public void setSelectedStyle(String styleName) {
			selectedStyle = styleName;
		}

		class StyleViewHolder {
			TextView nameView;
			ImageView checkView;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

}
