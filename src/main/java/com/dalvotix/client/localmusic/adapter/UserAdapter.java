/*
 * Lists User entries as item_local_dir rows showing the name and the getTYC count, and on tap
 * opens ComSongActivity with that entry's songs. Holders find their views and attach the click
 * listener once when created, and each bind refreshes the texts and the row margins. The click
 * handler passes the displayed name as the folder argument to PlaylistDao.getLocalSongsByFolder.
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
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<User> users;
    private Context context;

    public UserAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        // Null becomes an empty list; otherwise the caller's list is kept by reference.
        users = list == null ? new ArrayList<User>() : list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_dir, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Applied on every bind, because a recycled holder can move between the first position and
        // later ones and must have its margins set again each time.
        ToolUtils.setFirstMarginsInAdapter(holder.itemView, position, 16,0);
        User viewModel = users.get(position);
        UserViewHolder viewHolder = (UserViewHolder) holder;
        viewHolder.singerNameText.setText(viewModel.getName());
        viewHolder.countText.setText(String.valueOf(viewModel.getTYC()));
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private TextView countText, singerNameText;

        public UserViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            bindViews(rootView);
            setupClicks();
        }

        private void setupClicks() {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder key is read back from the text the last bind wrote, so a recycled
                    // holder always queries the folder it currently shows. The same text becomes
                    // the activity title.
                    ArrayList<Song> songs = PlaylistDao.getLocalSongsByFolder(context, singerNameText.getText().toString());
                    Intent intent = new Intent(context, ComSongActivity.class);
                    intent.putExtra("songs", songs);
                    intent.putExtra("title", singerNameText.getText().toString());
                    context.startActivity(intent);

                }
            });
        }

        private void bindViews(View view) {
            singerNameText = (TextView) view.findViewById(R.id.singer_name);
            countText = (TextView) view.findViewById(R.id.count);
        }
    }
}
