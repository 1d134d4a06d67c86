/*
 * Lists User entries in a RecyclerView, one item_local_singer row each, showing the name, the
 * getTYC value and the photo. onCreateViewHolder builds a holder that finds its views and attaches
 * its click listener once. onBindViewHolder then refills those views for each position as holders
 * are recycled. A tap reads the name back from the row's TextView, fetches that user's local songs
 * through PlaylistDao, and starts ComSongActivity with the songs and with the name as title.
 */
package com.dalvotix.client.localmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.R;
import com.dalvotix.client.localmusic.ComSongActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class SingerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<User> singers;
    private Context context;

    public SingerAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        // A null list becomes an empty one, while a non-null list is stored by reference and not
        // copied.
        singers = list == null ? new ArrayList<User>() : list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_singer, parent, false);
        return new SingerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        User viewModel = singers.get(position);

        SingerViewHolder viewHolder = (SingerViewHolder) holder;
        viewHolder.nameText.setText(viewModel.getName());
        viewHolder.countText.setText(String.valueOf(viewModel.getTYC()));
        viewHolder.avatar.setImageURI(viewModel.getPhoto());
    }

    @Override
    public int getItemCount() {
        return singers == null ? 0 : singers.size();
    }

    /**
     * Non-static inner class, so its listener can use the adapter's context both to query songs
     * and to start the activity.
     */
    public class SingerViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private TextView countText, nameText;
        private FrescoDraweeView avatar;

        public SingerViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            bindViews(rootView);
            setupClicks();
        }

        private void setupClicks() {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookup key is the displayed text, so it follows whichever user was last
                    // bound to this recycled holder rather than a stored position. Two users with
                    // the same name therefore yield the same song list.
                    ArrayList<Song> songs = PlaylistDao.getLocalSongsByUser(context, nameText.getText().toString());
                    Intent intent = new Intent(context, ComSongActivity.class);
                    intent.putExtra("songs", songs);
                    intent.putExtra("title", nameText.getText().toString());
                    context.startActivity(intent);

                }
            });
        }

        private void bindViews(View view) {
            avatar = (FrescoDraweeView) view.findViewById(R.id.iv_user_icon);
            nameText = (TextView) view.findViewById(R.id.singer_name);
            countText = (TextView) view.findViewById(R.id.count);
        }
    }
}
