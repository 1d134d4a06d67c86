/*
 * Gathers the data behind a visitor's works page: song sections, albums, MVs, song lists, joined
 * activities, recommendations, counts and a lazily created LeadEntity. Besides plain accessors, it
 * maps a list row position back to an index inside one section, in two layouts. The overloads that
 * take a size skip that many leading rows, then walk hot songs, albums, MVs, recommendations and
 * the user block. The single-argument overloads walk originals, covers, accompaniments, albums,
 * MVs and song lists. Each walk subtracts header rows and section sizes in display order, so it
 * stays correct only while the list shows its rows in that order.
 */
package com.dalvotix.client.myhome.visitor.entity;

import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.entity.MVEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问者作品歌曲&当前进行中的活动（参加）数据实体类
 */
public class VisitorWorkSongEntity {
    private List<JoinActive> joinActiveList;
    private List<Song> hotSong;
    private LeadEntity leadEntity;
    private List<User> recommend;
    /**
     * The counts are separate fields from the lists, so a count can be nonzero while its list is
     * null or empty.
     */
    private int ycCount, fcCount, bzCount, djCount;
    private int albumCunt;
    private int mvCount;
    private List<AlbumInfo> albumEntityList;
    private List<MVEntity> mvEntityList;
    private User user;
    private List<Song> ycSongList, fcSongList, bzSongList;
    private List<DJSongList> djSongLists;

    public List<JoinActive> getJoinActiveList() {
        return joinActiveList;
    }

    public void setJoinActiveList(List<JoinActive> joinActiveList) {
        this.joinActiveList = joinActiveList;
    }

    public List<User> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<User> recommend) {
        this.recommend = recommend;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getYcCount() {
        return ycCount;
    }

    public void setYcCount(int ycCount) {
        this.ycCount = ycCount;
    }

    public int getFcCount() {
        return fcCount;
    }

    public void setFcCount(int fcCount) {
        this.fcCount = fcCount;
    }

    public int getBzCount() {
        return bzCount;
    }

    public void setBzCount(int bzCount) {
        this.bzCount = bzCount;
    }

    public int getAlbumCunt() {
        return albumCunt;
    }

    public void setAlbumCunt(int albumCunt) {
        this.albumCunt = albumCunt;
    }

    public int getDjCount() {
        return djCount;
    }

    public void setDjCount(int djCount) {
        this.djCount = djCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    /**
     * 头部辅助信息
     */
    public void setLeadEntity(LeadEntity leadEntity) {
        this.leadEntity = leadEntity;
    }

    /**
     * 热门歌曲列表
     */
    public List<Song> getHotSong() {
        return hotSong;
    }

    public void setHotSong(List<Song> hotSong) {
        this.hotSong = hotSong;
    }

    /**
     * Creates an empty LeadEntity on the first call and keeps it, so this never returns null and
     * the null checks on it below always pass.
     */
    public LeadEntity getLeadEntity() {
        if (leadEntity == null)
            leadEntity = new LeadEntity();
        return leadEntity;
    }

    /**
     * Worked example: position 10 with size 2 gives 8. A song_num above 0 takes it to 7, and the
     * two activity rows take it to 5. With three hot songs the header takes it to 4; that is not
     * below 3, so 3 more are skipped, giving 1. With no albums and two MVs, the MV header brings
     * it to 0, which is at most 2, so 0 is returned.
     */
    public int getRightPosition(int position, int size) {
        int finalPositoin = position;
        finalPositoin = finalPositoin - size;
        if (getLeadEntity() != null && getLeadEntity().getSong_num() > 0) {
            //添加贡献值
            --finalPositoin;
            // The contribution row, and any row before it, comes back as 0 or below.
            if (finalPositoin <= 0) {
                return finalPositoin;
            }
        }
        if (getJoinActiveList() != null && getJoinActiveList().size() > 0) {
            --finalPositoin;
            // After one decrement, values of 1 or less are returned as they are; larger values
            // lose a second row for the activity block.
            if (finalPositoin <= 1) {
                return finalPositoin;
            }
            --finalPositoin;
        }
        if (getHotSong() != null && getHotSong().size() > 0) {
            //添加热门歌曲头
            --finalPositoin;
            // Hot songs use a strict bound: after the header, 0 to size-1 are song indexes, and
            // anything larger moves past the section.
            if (finalPositoin < getHotSong().size()) {
                return finalPositoin;
            }
            finalPositoin -= getHotSong().size();
        }
        if (getAlbumEntityList() != null && getAlbumEntityList().size() > 0) {
            //添加专辑头
            --finalPositoin;
            if (finalPositoin < getAlbumEntityList().size()) {
                return finalPositoin;
            }
            finalPositoin -= getAlbumEntityList().size();
        }
        if (getMvEntityList() != null && getMvEntityList().size() > 0) {
            //添加MV头
            --finalPositoin;
            // MV and recommendation sections compare with <=, so a value equal to the list size is
            // also returned here; beyond that, one more row is taken for the section's closing
            // row.
            if (finalPositoin <= getMvEntityList().size()) {
                return finalPositoin;
            }
            //添加MV尾
            --finalPositoin;
        }
        if (getRecommend() != null && getRecommend().size() > 0) {
            //添加猜你喜欢头
            --finalPositoin;
            if (finalPositoin <= getRecommend().size()) {
                return finalPositoin;
            }
            //添加猜你喜欢尾
            --finalPositoin;
        }
        // The user block removes a header and a closing row and never returns early, so the
        // leftover value is returned and may be negative or past every list.
        if (getUser() != null) {
            //添加收藏头
            --finalPositoin;
            //添加收藏尾
            --finalPositoin;
        }
        return finalPositoin;
    }

    /**
     * Returns the hot-song list itself, not a copy, when the position reaches no further than the
     * end of that section, and a new empty list otherwise. Here the activity rows come off before
     * the contribution row, and the contribution row is always subtracted, while getRightPosition
     * subtracts it only when song_num is above 0.
     */
    public List<Song> getRightSongList(int position, int size) {
        int finalPositoin = position;
        finalPositoin = finalPositoin - size;
        if (getJoinActiveList() != null && getJoinActiveList().size() > 0) {
            --finalPositoin;
            --finalPositoin;
        }
        if (getLeadEntity() != null) {
            //添加贡献值
            --finalPositoin;
        }
        if (getHotSong() != null && getHotSong().size() > 0) {
            //添加热门歌曲头
            --finalPositoin;
            // Every position up to the hot section's size returns the hot songs, including earlier
            // rows whose value came out negative.
            if (finalPositoin <= getHotSong().size()) {
                return getHotSong();
            }
        }
        return new ArrayList<>();
    }

    public List<AlbumInfo> getAlbumEntityList() {
        return albumEntityList;
    }

    public void setAlbumEntityList(List<AlbumInfo> albumEntityList) {
        this.albumEntityList = albumEntityList;
    }

    public List<MVEntity> getMvEntityList() {
        return mvEntityList;
    }

    public void setMvEntityList(List<MVEntity> mvEntityList) {
        this.mvEntityList = mvEntityList;
    }

    /** Originals (yc). */
    public List<Song> getYcSongList() {
        return ycSongList;
    }

    public void setYcSongList(List<Song> ycSongList) {
        this.ycSongList = ycSongList;
    }

    /** Covers (fc). */
    public List<Song> getFcSongList() {
        return fcSongList;
    }

    public void setFcSongList(List<Song> fcSongList) {
        this.fcSongList = fcSongList;
    }

    /** Accompaniments (bz). */
    public List<Song> getBzSongList() {
        return bzSongList;
    }

    public void setBzSongList(List<Song> bzSongList) {
        this.bzSongList = bzSongList;
    }

    /** The user's song lists. */
    public List<DJSongList> getDjSongLists() {
        return djSongLists;
    }

    public void setDjSongLists(List<DJSongList> djSongLists) {
        this.djSongLists = djSongLists;
    }

    /**
     * Turns a row of the works list into an index inside its section. The rows come in this order:
     * the joined activities (a title and one entry row), then for originals, covers,
     * accompaniments, albums, MVs and song lists a title row followed by the items; empty sections
     * have no rows. Example with no activities and three originals: row 0 is the title and returns
     * -1, row 1 returns 0 and row 3 returns 2.
     */
    public int getRightPosition(int position) {
        int p = position;
        if (getJoinActiveList() != null && getJoinActiveList().size() > 0) {
            // The two activity rows are removed with no early return. With originals present, rows
            // 0 and 1 come back as -3 and -2, and row 2, the originals' title, as -1.
            p -= 2;
        }
        // The array order must match the row order. Mixing element types is fine here because only
        // sizes are read.
        List<?>[] sections = {getYcSongList(), getFcSongList(), getBzSongList(), getAlbumEntityList(),
                getMvEntityList(), getDjSongLists()};
        for (List<?> section : sections) {
            if (section != null && section.size() > 0) {
                // the section's title row
                --p;
                if (p < section.size()) {
                    return p;
                }
                p -= section.size();
            }
        }
        // Past every section, the leftover offset is returned. For example, with only three
        // originals, row 5 goes 5, 4 after the title, then 1.
        return p;
    }

    /**
     * The song section (originals, covers or accompaniments) that a row of the works list falls
     * in, counted as in getRightPosition, as a new list; an empty list for any other row.
     */
    public List<Song> getRightSongList(int position) {
        int p = position;
        if (getJoinActiveList() != null && getJoinActiveList().size() > 0) {
            p -= 2;
        }
        List<List<Song>> sections = new ArrayList<>();
        sections.add(getYcSongList());
        sections.add(getFcSongList());
        sections.add(getBzSongList());
        for (List<Song> section : sections) {
            if (section != null && section.size() > 0) {
                --p;
                if (p < section.size()) {
                    // Returns a copy, so callers can change it without touching this entity's
                    // list. A title row and any row before it fall in the first non-empty section;
                    // with three originals, row 0 already returns the originals.
                    return new ArrayList<>(section);
                }
                p -= section.size();
            }
        }
        // Albums, MVs and song lists are not walked, so every row past the three song sections
        // gets an empty list.
        return new ArrayList<>();
    }
}
