/*
 * Flattens a visitor's works into one RecyclerView list of section headers, rows and a closing
 * footer. getItemCount and getItemViewType walk the same sections in a fixed order. An optional
 * contest section comes first, then original, cover and accompaniment songs, albums, MVs and song
 * lists, each a header plus its rows and left out when empty. An all-works footer comes last.
 * createItemHolder picks a layout and holder per view type, and bindItem maps each position back
 * to its section entry through the works entity. Song taps return through playSong and
 * showSongMenu. Holder actions, menu choices and plays all end in reportAction, which forwards
 * them to the external ActionListener.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.myhome.visitor.entity.VisitorWorkSongEntity;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitorWorkAdapter extends BaseVisitorItem {
    private Activity activity;
    private Fragment fragment;
    private ArrayList<JoinActive> joinActiveList;
    /**
     * Starts true, so the list shows only the single type 1 row until the owner sets it false.
     */
    private boolean visitorEmpty = true;
    /**
     * Starts at -1 and is only handed on to the no-data row.
     */
    private int selectedPosition = -1;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder createItemHolder builds extends BaseViewHolder2, so this cast holds for any
        // non-null holder.
        bindItem((BaseViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VisitorWorkAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }


    /**
     * Starts with a new entity so counting and typing have something to read before
     * setWorkSongEntity is called.
     */
    private VisitorWorkSongEntity workSongEntity = new VisitorWorkSongEntity();

    public void setWorkSongEntity(VisitorWorkSongEntity workSongEntity) {
        this.workSongEntity = workSongEntity;
        // Copies an already known contest list into the new entity, so the two setters work in
        // either order. Unlike setJoinActiveList, this setter does not notify the view.
        if(joinActiveList != null){
            workSongEntity.setJoinActiveList(joinActiveList);
        }
    }
    public void setJoinActiveList(ArrayList<JoinActive> joinActiveList) {
        this.joinActiveList = joinActiveList;
        if(this.workSongEntity != null){
            this.workSongEntity.setJoinActiveList(joinActiveList);
        }
        // Notifies because the contest section changes the count and shifts every later position.
        this.notifyDataSetChanged();
    }
    public void setVisitorEmpty(boolean visitorEmpty) {
        this.visitorEmpty = visitorEmpty;
    }

    private String sourceTag;

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    private int songType;

    public void setSongType(int songType) {
        this.songType = songType;
    }

    private int sectionType;

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Each view type maps to one layout and holder. The seven header types share one title layout
     * and holder, and types 3, 6, 7 and 8 share SongViewHolder. Any other value leaves holder
     * null.
     */
    public BaseViewHolder2<Song> createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder = null;
        switch (viewType) {
            case 18:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
                View vho = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor_song_title, parent, false);
                // songType and sourceTag are read at creation, so later setter calls only reach
                // holders created afterwards.
                holder = new SongEntryHolder(vho);
                ((SongEntryHolder) holder).setUserId(songType);
                ((SongEntryHolder) holder).setUserName(sourceTag);
                break;
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.worksong_visitor_httping, parent, false);
                holder = new PlaceholderViewHolder(v);
                break;
            case 2:
                View vn = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_no_data_layout, parent, false);
                holder = new NoDataViewHolder(vn);
                break;
            case 3:
            case 6:
            case 7:
            case 8:
                View vs = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
                holder = new SongViewHolder(activity, vs, this);
                break;
            case 4:
                View vd = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mysonglist, parent, false);
                // List, MV, album and contest holders get relayListener, so their actions end in
                // reportAction.
                holder = new SongListViewHolder(vd, relayListener);
                break;
            case 5:
                View m = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_info, parent, false);
                holder = new MvViewHolder(m, relayListener);
                break;
            case 15:
                View w = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_info, parent, false);
                holder = new AlbumListHolder(w, relayListener);
                break;
            case 17:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_all, parent, false);
                holder = new AllWorksHolder(v2, fragment);
                break;
            case 19:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_active_info, parent, false);
                holder = new ActiveSongHolder(v3, relayListener);
                break;
        }
        return holder;
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, int position) {
        // A null holder, from a view type createItemHolder does not know, is skipped.
        if (holder == null) {
            return;
        }

        // Headers get a fixed label and their section's count from the entity. The contest header
        // instead counts the whole contest list, although only one contest row follows it.
        if (getItemViewType(position) == 9) {
            ((SongEntryHolder) holder).setSongType(9);
            ((SongEntryHolder) holder).bindTitle("原创", workSongEntity.getYcCount());
        } else if (getItemViewType(position) == 10) {
            ((SongEntryHolder) holder).setSongType(10);
            ((SongEntryHolder) holder).bindTitle("翻唱", workSongEntity.getFcCount());
        } else if (getItemViewType(position) == 11) {
            ((SongEntryHolder) holder).setSongType(11);
            ((SongEntryHolder) holder).bindTitle("伴奏", workSongEntity.getBzCount());
        }else if (getItemViewType(position) == 14) {
            ((SongEntryHolder) holder).setSongType(14);
            ((SongEntryHolder) holder).bindTitle("歌单", workSongEntity.getDjCount());
        } else if (getItemViewType(position) == 12) {
            ((SongEntryHolder) holder).setSongType(12);
            ((SongEntryHolder) holder).bindTitle("视频", workSongEntity.getMvCount());
        } else if (getItemViewType(position) == 16) {
            ((SongEntryHolder) holder).setSongType(16);
            ((SongEntryHolder) holder).bindTitle("专辑", workSongEntity.getAlbumCunt());
        } else if(getItemViewType(position)==18){
            ((SongEntryHolder) holder).setSongType(18);
            ((SongEntryHolder) holder).bindTitle("参赛作品", joinActiveList.size());
        }  else if (getItemViewType(position) == 6) {
            // The entity maps the adapter position to the index used in this section's list.
            int rp = workSongEntity.getRightPosition(position);
            ((SongViewHolder) holder).setSourceType("yc");
            ((SongViewHolder) holder).bind(workSongEntity.getYcSongList().get(rp), position);
        } else if (getItemViewType(position) == 8) {
            int rp = workSongEntity.getRightPosition(position);
            ((SongViewHolder) holder).setSourceType("bz");
            ((SongViewHolder) holder).bind(workSongEntity.getBzSongList().get(rp), position);
        } else if (getItemViewType(position) == 7) {
            int rp = workSongEntity.getRightPosition(position);
            ((SongViewHolder) holder).setSourceType("fc");
            ((SongViewHolder) holder).bind(workSongEntity.getFcSongList().get(rp), position);
        } else if (getItemViewType(position) == 15) {
            ((AlbumListHolder) holder).bindAlbum(workSongEntity.getAlbumEntityList().get(workSongEntity.getRightPosition(position)), position);
        }else if (getItemViewType(position) == 19) {
            ((ActiveSongHolder) holder).bindActive(joinActiveList.get(position - 1), sourceTag, position);
        } else if (getItemViewType(position) == 4) {
            ((SongListViewHolder) holder).bindSongList(workSongEntity.getDjSongLists().get(workSongEntity.getRightPosition(position)), position);
        } else if (getItemViewType(position) == 5) {
            ((MvViewHolder) holder).bindMv(workSongEntity.getMvEntityList().get(workSongEntity.getRightPosition(position)), position);
        } else if (getItemViewType(position) == 1) {
            ((BaseViewHolder2) holder).bind(null, position);
        } else if (getItemViewType(position) == 2) {
            // The no-data row gets the current entity, with selectedPosition and songType as
            // updateCounts' arguments.
            NoDataViewHolder noDataViewH = (NoDataViewHolder) holder;
            noDataViewH.setWorkSongEntity(workSongEntity);
            noDataViewH.updateCounts(selectedPosition, songType);
        }
    }

    @Override
    public int getItemCount() {
        // While visitorEmpty is set only one row exists, and getItemViewType makes it type 1.
        if (visitorEmpty) {
            return 1;
        }
        int count = 0;

        if (joinActiveList != null && joinActiveList.size() > 0) {
            // The contest section always counts as two rows, a header and one entry, whatever the
            // list size.
            count = 2;
        }
        //原创
        if (workSongEntity.getYcSongList() != null && workSongEntity.getYcSongList().size() > 0) {
            // Each non-empty section adds one header plus its rows. The sum does not depend on
            // order, but the sections and sizes must match getItemViewType.
            count += workSongEntity.getYcSongList().size() + 1;

        }
        //翻唱
        if (workSongEntity.getFcSongList() != null && workSongEntity.getFcSongList().size() > 0) {
            count += workSongEntity.getFcSongList().size() + 1;

        }
        //伴奏
        if (workSongEntity.getBzSongList() != null && workSongEntity.getBzSongList().size() > 0) {
            count += workSongEntity.getBzSongList().size() + 1;
        }
        //专辑
        if (workSongEntity.getAlbumEntityList() != null && workSongEntity.getAlbumEntityList().size() > 0) {
            count += workSongEntity.getAlbumEntityList().size() + 1;

        }
        //MV
        if (workSongEntity.getMvEntityList() != null && workSongEntity.getMvEntityList().size() > 0) {
            count += workSongEntity.getMvEntityList().size() + 1;

        }
        //歌单
        if (workSongEntity.getDjSongLists() != null && workSongEntity.getDjSongLists().size() > 0) {
            count += workSongEntity.getDjSongLists().size() + 1;

        }

        // One footer row is added when anything was counted. With nothing counted, the single row
        // left is the no-data row. Example: 2 originals and 3 MVs give 3 + 4 = 7, so the list has
        // 8 rows.
        if (count > 0) {
            return count + 1;
        } else {
            return 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // p starts at the position, and each section subtracts its header and then its rows. The
        // first section that takes p below zero owns the position. Example: with a contest list
        // and 3 originals, position 4 drops to 2 after the contest section, the original header
        // takes it to 1, and 1 - 3 = -2 gives type 6.
        int p = position;
        if (visitorEmpty) {
            return 1;
        }
        // In the contest section, p 0 is header 18 and p 1 is the single row 19, which bindItem
        // fills from index 0.
        if(joinActiveList!=null && joinActiveList.size()>0){
            p--;
            if (p < 0) {
                return 18;
            }
            p--;
            if(p<0){
                return 19;
            }
        }
        if (workSongEntity.getYcSongList() != null && workSongEntity.getYcSongList().size() > 0) {
            p--;
            if (p < 0) {
                return 9;//原创标题
            }
            p = p - workSongEntity.getYcSongList().size();

            if (p < 0)
                return 6;//原创列表内容
        }
        if (workSongEntity.getFcSongList() != null && workSongEntity.getFcSongList().size() > 0) {
            p--;
            if (p < 0) {
                return 10;
            }
            p = p - workSongEntity.getFcSongList().size();
            if (p < 0)
                return 7;
        }

        if (workSongEntity.getBzSongList() != null && workSongEntity.getBzSongList().size() > 0) {
            p--;
            if (p < 0) {
                return 11;
            }
            p = p - workSongEntity.getBzSongList().size();
            if (p < 0)
                return 8;
        }
        if (workSongEntity.getAlbumEntityList() != null && workSongEntity.getAlbumEntityList().size() > 0) {
            p--;
            if (p < 0) {
                return 16;
            }

            p = p - workSongEntity.getAlbumEntityList().size();
            if (p < 0)
                return 15;
        }
        if (workSongEntity.getMvEntityList() != null && workSongEntity.getMvEntityList().size() > 0) {
            p--;
            if (p < 0) {
                return 12;
            }

            p = p - workSongEntity.getMvEntityList().size();
            if (p < 0)
                return 5;
        }
        if (workSongEntity.getDjSongLists() != null && workSongEntity.getDjSongLists().size() > 0) {
            p--;
            if (p < 0) {
                return 14;
            }
            p = p - workSongEntity.getDjSongLists().size();
            if (p < 0)

                return 4;
        }


        // Positions past every section fall through here. With data, the only one left is the
        // last, which becomes footer 17. With no data the count is 1, and position 0 becomes
        // no-data type 2.
        if (getItemCount() > 1) {
            if ((position + 1) == getItemCount()) {
                return 17;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Shared by holders built in createItemHolder. reportAction reads actionListener at call time,
     * so a listener set after creation still gets their events.
     */
    private ActionListener relayListener = new ActionListener() {
        @Override
        public void onAction(String songType, String action, String songId) {
            reportAction(songType, action, songId);
        }
    };

    /**
     * One dialog per adapter, built with the first song and retargeted with setSong afterwards.
     */
    private SongMenuDialog2 songMenu;

    public void showSongMenu(Song song) {
        if (song != null) {
            if (songMenu == null) {
                songMenu = new SongMenuDialog2(activity, song, "");

            } else {
                songMenu.setSong(song);
            }
            // dataChangeListener is told through onEmpty each time the menu is about to open.
            if (dataChangeListener != null) {
                dataChangeListener.onEmpty();
            }
            // A new callback is installed on each show. menuListener hears every action first, and
            // only codes 1001 to 1004 and 1009 are reported with a label.
            songMenu.setCallback(new SongMenuDialog2.Callback() {
                @Override
                public void onCallBack(Song song, int action) {
                    if (menuListener != null) {
                        menuListener.onCallBack(song, action);
                    }
                    switch (action) {
                        case 1001:
                            reportAction(song.getStrType(), "收藏", song.getId() + "");
                            break;
                        case 1002:
                            reportAction(song.getStrType(), "下载", song.getId() + "");
                            break;
                        case 1003:
                            reportAction(song.getStrType(), "评论", song.getId() + "");
                            break;
                        case 1004:
                            reportAction(song.getStrType(), "分享", song.getId() + "");
                            break;
                        case 1009:
                            reportAction(song.getStrType(), "下一首播放", song.getId() + "");
                            break;
                    }
                }
            });
            songMenu.show();

            // Runs after show on every call, including when the dialog is reused.
            songMenu.removeHomeItem();
        }
    }

    /**
     * Blocks repeat taps: a play clears it, and it is set again 1000 ms later through the tapped
     * view's message queue.
     */
    private boolean canPlay = true;

    public void playSong(View view, String type, int songPosition) {
        // The index and the list both come from the entity for the section holding songPosition.
        // The cast below requires that list to be an ArrayList.
        int p = workSongEntity.getRightPosition(songPosition);
        List<Song> songList = workSongEntity.getRightSongList(songPosition);
        if (canPlay) {
            canPlay = false;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canPlay = true;
                }
            }, 1000);
            // The whole section is queued, starting at the tapped song.
            PlaybackServiceUtil.playAllMusic((ArrayList<Song>) songList, p,true);
            final Song song = songList.get(p);
            ToolUtils.toMusicDetailOrPlayer(activity,song);
            // Raises the flag that SongViewHolder consumes to animate its play icon once.
            setPlaying(true);
            if (dataChangeListener != null) {
                // When a listener is set, a null song ends the method here, before any report.
                if (song == null) {
                    return;
                }
                dataChangeListener.onPlaySong(song, p);
            }
            // Only song types yc, fc and bz report the play through actionListener. The type
            // argument then picks one of three guest play reports.
            if (song.getType().equals("yc") || song.getType().equals("fc") || song.getType().equals("bz")) {
                reportAction(song.getStrType(), "播放", song.getId() + "");
            }
            switch (type) {
                case "yc":
                    MyHomeReportUtils.reportGuestOriginalPlay();
                    break;
                case "fc":
                    MyHomeReportUtils.reportGuestCoverPlay();
                    break;
                case "bz":
                    MyHomeReportUtils.reportGuestAccompanimentPlay();
                    break;
            }
        }
    }

    private void reportAction(String songType, String action, String songId) {
        if (actionListener != null) {
            actionListener.onAction(songType, action, songId);
        }
    }

    /**
     * Set by playSong and cleared by SongViewHolder.animateIcon once it starts the animation.
     */
    private boolean playing = false;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public SongMenuDialog2.Callback menuListener;

    public void setMenuListener(SongMenuDialog2.Callback menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Told when the song menu opens, through onEmpty, and when a song starts, through onPlaySong.
     */
    public SongListAdapter.SongActionListener dataChangeListener;

    public void setDataChangeListener(SongListAdapter.SongActionListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives a type label, an action label and an id string. MvViewHolder passes an empty
     * action.
     */
    public interface ActionListener {
        void onAction(String songType, String action, String songId);
    }
}
