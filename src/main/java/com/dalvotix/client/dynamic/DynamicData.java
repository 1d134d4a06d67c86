package com.dalvotix.client.dynamic;

import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One post of the older dynamics feed (find pages, a user's own feed): who posted it, what kind it
 * is (type and content type), its text, the song, song list or photo it carries, and its like and
 * comment counts. It travels to the detail screen as the "dynamicData" extra and is kept in the
 * feed's local cache, hence Serializable. from is the feed action it was loaded under; expandState
 * is 1 while its text is shown in full.
 */
public class DynamicData implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private int type;
    private int contentType;
    private String content;
    private String createTime;
    private User user;
    private Song song;
    private int songId;
    private String songName;
    private DJSongList songList;
    private DJSongList album;
    private String listName;
    private String imageUrl;
    private String photo;
    private int likeState;
    private int likeChecked;
    private int likeCount;
    private int commentCount;
    private String from;
    private int expandState;

    /**
     * One post of a feed answer, read with the dynamics parser of the newer feed, tagged with the
     * feed action it was loaded under. An id that is not numeric leaves id 0.
     */
    public static DynamicData fromJson(JSONObject json, String from) {
        Dynamic dynamic = Dynamic.fromJson(json);
        DynamicData data = new DynamicData();
        String dynamicId = dynamic.getDynamicId() != null && dynamic.getDynamicId().length() > 0 ? dynamic.getDynamicId() : dynamic.getId();
        try {
            data.id = Integer.parseInt(dynamicId);
        } catch (NumberFormatException e) {
            data.id = 0;
        }
        data.type = dynamic.getDynamicType();
        data.content = dynamic.getContent();
        data.createTime = String.valueOf(dynamic.getCreatetime());
        data.user = dynamic.getUser();
        data.song = dynamic.getSong();
        if (data.song != null) {
            data.songId = data.song.getId();
            data.songName = data.song.getName();
        }
        data.listName = dynamic.getDynamicName();
        data.imageUrl = dynamic.getBgImage();
        if (dynamic.getImages() != null && !dynamic.getImages().isEmpty()) {
            data.photo = dynamic.getImages().get(0).getPath();
        }
        data.likeState = dynamic.isLiked() ? 1 : 0;
        data.likeChecked = data.likeState;
        data.likeCount = dynamic.getLikes();
        data.commentCount = dynamic.getComments();
        data.from = from;
        return data;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public User getUser() {
        return user;
    }

    public Song getSong() {
        return song;
    }

    public int getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public DJSongList getSongList() {
        return songList;
    }

    public void setSongList(DJSongList songList) {
        this.songList = songList;
    }

    public DJSongList getAlbum() {
        return album;
    }

    /** Takes over everything a fresher copy of the same post says (as loaded for its detail page). */
    public void updateFrom(DynamicData other) {
        type = other.type;
        contentType = other.contentType;
        content = other.content;
        createTime = other.createTime;
        user = other.user;
        song = other.song;
        songId = other.songId;
        songName = other.songName;
        if (other.songList != null) {
            songList = other.songList;
        }
        if (other.album != null) {
            album = other.album;
        }
        listName = other.listName;
        imageUrl = other.imageUrl;
        photo = other.photo;
        likeState = other.likeState;
        likeChecked = other.likeChecked;
        likeCount = other.likeCount;
        commentCount = other.commentCount;
    }

    public String getListName() {
        return listName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public int getLikeChecked() {
        return likeChecked;
    }

    public void setLikeChecked(int likeChecked) {
        this.likeChecked = likeChecked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getFrom() {
        return from;
    }

    public int getExpandState() {
        return expandState;
    }

    public void setExpandState(int expandState) {
        this.expandState = expandState;
    }
}
