/*
 * Shows recommended songs taken from one group of RecommendTitleBean: the first group whose type
 * is 1 and whose list is not empty. Each row displays name, nickname, play count, play time and
 * cover. bind stores the RecommendBean as the row view's tag, and the click handler reads it back
 * from there. On a click, the handler builds a player Song from that bean, then plays, resumes or
 * keeps playing through PlayerFacade, opens the player screen and reports the click. beans is
 * owned by the adapter and filled by copying, and getBeans exposes that same live list.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.RecommendBean;
import com.dalvotix.client.farm.model.RecommendTitleBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeRadioListAdapter extends BasePathAdapter {

    private final WeakReference<Context> contextRef;
    /**
     * Initialised here so getItemCount works even when setTitles returns early from the
     * constructor.
     */
    private List<RecommendBean> beans = new ArrayList<>();

    public HomeRadioListAdapter(Context context, List<RecommendTitleBean> list, PathInfo pathInfo) {
        super(pathInfo);
        contextRef = new WeakReference<>(context);
        setTitles(list);
    }

    public List<RecommendBean> getBeans() {
        return beans;
    }

    public void setTitles(List<RecommendTitleBean> list) {
        // Null or empty input returns before any change or notify, so rows shown earlier stay in
        // place.
        if (list == null || list.size()==0){
            return;
        }
        for (RecommendTitleBean bean : list) {
            // Only the first matching group is used; break stops the search. If no group matches,
            // beans keep their old contents, but notifyDataSetChanged still runs.
            if (bean.getType() == 1 && bean.getList() != null && bean.getList().size()>0) {
                // Items are copied into the adapter's own list, so later changes to the source
                // group are not seen.
                beans.clear();
                beans.addAll(bean.getList());
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_home_radio_list, parent, false);
        return new ItemViewHolder(v, this);
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        holder.bind(beans.get(position));
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ItemViewHolder extends BasePathVH {

        private TextView titleView, nickNameView, playCountView, playTimeView;
        private FrescoDraweeView coverView;

        ItemViewHolder(View v, PathInfo pathInfo) {
            super(v, pathInfo);
            titleView = (TextView) v.findViewById(R.id.title_tv);
            nickNameView = (TextView) v.findViewById(R.id.time_user_tv);
            playCountView = (TextView) v.findViewById(R.id.mv_play_num_tv);
            playTimeView = (TextView) v.findViewById(R.id.duration);
            coverView = (FrescoDraweeView) v.findViewById(R.id.mv_img);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (beans != null && position < beans.size() && position >= 0) {
                        // The song comes from the tag set in bind, not from beans.get(position);
                        // the position check only filters out stale or pending taps.
                        Object tag = v.getTag();
                        if (!(tag instanceof RecommendBean)) {
                            return;
                        }
                        RecommendBean song = (RecommendBean) tag;
                        Song playerSong = new Song();
                        playerSong.setPlayPage(SourcePathHelper.getPrePath(ItemViewHolder.this));
                        playerSong.setId((int) song.getId());
                        playerSong.setType(song.getSongType());
                        playerSong.setName(song.getName());
                        // The user id is always copied, but the User object and user name are
                        // attached only when a nickname is present.
                        playerSong.setUserId(song.getUserId());
                        User user = new User();
                        if (!TextUtils.isEmpty(song.getNickName())) {
                            user.setName(song.getNickName());
                            playerSong.setUserName(song.getNickName());
                            user.setId(song.getUserId());
                            user.setPhoto(song.getUserPic());
                            playerSong.setUser(user);
                        }
                        playerSong.setPhoto(song.getPic());
                        // Example: if the tapped id equals the current song's id and the player is
                        // paused, playback resumes. If it is stopped, the existing current song is
                        // replayed with flag true. If it is already playing, nothing changes. A
                        // different id plays the newly built Song. The player screen opens in
                        // every case.
                        Song currentSong = PlayerFacade.getCurrentSong();
                        if (currentSong != null && currentSong.getId() == playerSong.getId()) {
                            if (!PlayerFacade.isPlaying()) {
                                if (PlayerFacade.isPaused()) {
                                    PlayerFacade.resume();
                                } else {
                                    PlayerFacade.playWithFlag(currentSong, true);
                                }
                            }
                        } else {
                            PlayerFacade.play(playerSong);
                        }
                        ActivityUtils.toPlayerActivity(ItemViewHolder.this);

                        // The numeric id is sent to the click report as a string.
                        PageEvents.reportClick1034(String.valueOf(song.getId()));
                    }
                }
            });
        }

        public void bind(RecommendBean bean) {
            // The tag is set before the null check, so a null bean clears any old tag and a later
            // click returns at the instanceof test.
            itemView.setTag(bean);
            if (bean != null) {
                titleView.setText(bean.getName());
                // A count of zero or less clears the count view.
                if (bean.getPlayCount() > 0) {
                    playCountView.setText(ToolUtils.getFormatNumber(bean.getPlayCount()));
                } else {
                    playCountView.setText("");
                }
                // Nickname and play time are shown as given, with no formatting or empty handling.
                nickNameView.setText(bean.getNickName());
                coverView.setImageURI(bean.getPic());
                playTimeView.setText(bean.getPlay_time());
            }
        }
    }
}
