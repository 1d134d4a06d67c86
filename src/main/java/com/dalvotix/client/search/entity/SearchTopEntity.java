package com.dalvotix.client.search.entity;

import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;

import java.io.Serializable;

/**
 * A top hit of the overall search (go/searchOverall), parsed with Gson. kind says what it is: 1 an
 * H5 page (title, core link, cover, desc), 2 a song list, 3 an album, 4 a video, 5 a musician; the
 * to* methods give the hit as the entity its row shows. The user is kept once built, so a follow
 * state set on it stays.
 */
public class SearchTopEntity implements Serializable {

    private int kind;
    private String id;
    private String title;
    private String core;
    private String cover;
    private String desc;
    private String nickname;
    private int user_id;
    private int type;
    private String createDate;
    private String cover_time;
    private String click;
    private transient User user;

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getCore() {
        return core;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    private int intId() {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public DJSongList toDJSonglist() {
        User creator = new User();
        creator.setId(user_id);
        creator.setName(nickname);
        return new DJSongList(title, id, desc, cover, 0L, creator);
    }

    public SearchAlbumEntity toSearchAlbumEntity() {
        SearchAlbumEntity album = new SearchAlbumEntity();
        album.setId(intId());
        album.setTitle(title);
        album.setCover_url(cover);
        album.setNickname(nickname);
        album.setCreateDate(createDate);
        album.setUser_id(user_id);
        return album;
    }

    public SearchMVEntity toSearchMVEntity() {
        SearchMVEntity mv = new SearchMVEntity();
        mv.setId(id);
        mv.setType(type);
        mv.setTitle(title);
        mv.setCover_url(cover);
        mv.setCover_time(cover_time);
        mv.setClick(click);
        mv.setNickname(nickname);
        return mv;
    }

    public User toUser() {
        if (kind != 5) {
            return null;
        }
        if (user == null) {
            user = new User();
            user.setId(intId());
            user.setName(title);
            user.setPhoto(cover);
        }
        return user;
    }
}
