/*
 * Shows a fixed list of song sources, each row with an icon, a title and a count, and turns a tap
 * on a row into a chooser screen. Row position picks the screen: 0 opens ChooseCollectionActivity,
 * 1 opens ChooseLatelyPlaylistActivity and 2 opens ChooseMyWorkActivity. Each is started from the
 * host activity with request code 102, so the choice comes back to that activity. model and
 * fromKey are read at tap time and forwarded as extras. setModel and setFromKey must therefore be
 * called before the user taps; until then both are 0.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.ui.ChooseCollectionActivity;
import com.dalvotix.client.find.release.ui.ChooseLatelyPlaylistActivity;
import com.dalvotix.client.find.release.ui.ChooseMyWorkActivity;
import com.dalvotix.client.listener.DebouncedClickListener;

import java.util.ArrayList;

public class ChooseSongAdapter extends TempletRecyclerViewAdapter<ChooseSongAdapter.SongItem> {

    /**
     * Host activity that starts the chooser screens and so receives their results. The intents
     * themselves are built against the base class's context reference.
     */
    private Activity activity;
    private int model;
    private int fromKey;
    
    public ChooseSongAdapter(Activity activity, ArrayList<SongItem> items, String TAG) {
        super(activity,items,TAG);
        this.activity=activity;
     
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setFromKey(int from_key){
    	this.fromKey=from_key;
    }

    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongItemViewHolder(inflater.inflate(R.layout.item_choose_song, parent, false));
    }

    /**
     * Content of one row. count is a string that bindView shows followed by "首", so "12" becomes
     * "12首".
     */
    public static class SongItem {
        public int iconRes;
        public String title;
        public String count;

        public SongItem(int iconRes, String title, String count) {
            this.iconRes = iconRes;
            this.count = count;
            this.title = title;
        }

    }

    private class SongItemViewHolder extends TempletViewHolder<SongItem> {

        private ImageView iconView;
        private TextView titleView;
        private TextView countView;

        public SongItemViewHolder(View itemView) {
            super(itemView, ChooseSongAdapter.this.tag);
        }

        @Override
        protected void initViews(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TextView) itemView.findViewById(R.id.count);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					Intent intent=new Intent();
					// Only positions 0 to 2 start a screen; taps on any later row start nothing.
					switch (getAdapterPosition()) {
                    case 0:
                            intent.setClass(contextRef.get(), ChooseCollectionActivity.class);
                            intent.putExtra("model", model);
                            intent.putExtra("from_key", fromKey);
                            activity.startActivityForResult(intent, 102);
                        break;
                    case 1:
                            intent.setClass(contextRef.get(),ChooseLatelyPlaylistActivity.class);
                            intent.putExtra("model", model);
                            intent.putExtra("from_key", fromKey);
                            activity.startActivityForResult(intent, 102);
                        break;
                    case 2:
                            intent.setClass(contextRef.get(), ChooseMyWorkActivity.class);
                            intent.putExtra("model", model);
                            intent.putExtra("from_key", fromKey);
                            activity.startActivityForResult(intent, 102);
                        break;
                    }
				}
			});
        }

        @Override
        protected void bindView(int position) {
            iconView.setImageResource(data.iconRes);
            titleView.setText(data.title);
            countView.setText(String.format("%s首", data.count));
        }
    }

}
