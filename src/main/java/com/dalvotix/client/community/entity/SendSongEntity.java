/*
 * Describes a song to send and builds it from one of four sources: an upload result, an existing
 * Song, a post's song bean, or a song-book entry. Each factory fills this object and its Song in
 * place and returns this, so calls can be chained. songType carries the source kind: "yc"→1,
 * "fc"→2, "bz"→3, "ugc"→4, "songkg"→5, anything else→0. getKey turns it back into a prefix joined
 * with the song and post ids for the play-state lookup, and getPath uses it to choose where the
 * audio is read from. Equality uses only songType and songId.
 */
package com.dalvotix.client.community.entity;

import android.text.TextUtils;

import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.widget.PlayStateStore;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;

/**
 * 发送歌曲
 */

public class SendSongEntity implements RecordEntity, Serializable {

    public int audio_id;
    public String alias;

    public String name;
    public String singer;
    public String filename;
    public int songType;
    public String shareWebUrl;
    public String shareMusicUrl;
    public int userLvl;
    public int songId;
    public String hash;
    public String photo;
    public String fileCover;
    public Song song;
    public String url;

    public int album_audio_id;     // 专辑ID
    public int author_id;          // 作者ID
    public String author_name;     // 作者名称
    public String author_avatar;   // 作者头像url

    /**
     * Fills the entity from a finished upload as type 4 ("ugc"), with userLvl -1. The user comes
     * from the stored UserSign, or is null when none is stored. getPath later returns the file
     * path set here.
     */
    public SendSongEntity createSendUgcSong(UploadInfo data) {
        this.songId = data._id;
        this.songType = 4;
        name = data.name;
        singer = data.singer;
        hash = data.fileHash;
        this.userLvl = -1;
        this.song = new Song();
        this.song.setId(songId);
        this.song.setType("ugc");
        this.song.setHash(hash);
        this.song.setName(name);
        UserSign userSign = ToolUtils.loadObjectFromFile(MyApplication.getContext(), null);
        User user = userSign != null ? userSign.getUser() : null;
        song.setUser(user);
        song.setFilePath(data.file_path);

        return this;
    }

    /**
     * Requires song.getType() and song.getUser() to be non-null, or this throws
     * NullPointerException. For example, type "bz" gives songType 3. An unknown type gives 0,
     * whose key prefix is "0" and whose path is "".
     */
    public SendSongEntity createsendSong(Song song) {
        this.song = song;
        this.songId = song.getId();
        if (song.getType().equals("yc")) {
            this.songType = 1;
        } else if (song.getType().equals("fc")) {
            this.songType = 2;

        } else if (song.getType().equals("bz")) {
            this.songType = 3;

        } else if (song.getType().equals("ugc")) {
            this.songType = 4;

        } else if (song.getType().equals("songkg")) {
            this.songType = 5;

        } else {
            this.songType = 0;
        }
        name = song.getName();
        singer = song.getUser().getName();
        hash = song.getHash();
        this.userLvl = song.getUser().getBigv();
        photo = song.getUser().getPhoto();

        return this;

    }

    /**
     * Copies the post's play page and source only when the bean-built song has no play page of its
     * own, so a page that is already set is kept.
     */
    public SendSongEntity createsendPostSong(Post.SongBean songBean, Post post) {
        createsendPostSong(songBean, post.getPost_id());
        if (song != null && TextUtils.isEmpty(song.getPlayPage())) {
            song.setPlayPage(post.getPlayPage());
            song.setPlaySource(post.getPlaySource());
        }
        return this;
    }

    /**
     * songType and song must be assigned before isLock/isUnlock run, because getKey reads both.
     */
    public SendSongEntity createsendPostSong(Post.SongBean songBean, int postId) {
        this.songType = songBean.song_type;
        this.song = songBean.toMusicSong(postId);

        this.alias = songBean.alias;
        // An empty alias counts as locked. The song's unlock flag is then set from the negated
        // played state stored under getKey().
        if (isLock()) {
            song.unlock = !isUnlock();
        }

        // For types 1–4, createsendSong runs and recomputes songType from the song's own type
        // string. Any other type leaves only song, alias and songType set.
        switch (songBean.song_type) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.createsendSong(song);
                break;
            case 5:
                name = songBean.filename;
                photo = songBean.author_avatar;
                singer = songBean.author_name;
                this.userLvl = -1;
                album_audio_id = songBean.getAlbum_audio_id();
                audio_id = songBean.getAlbum_audio_id();
                hash = songBean.hash;
                filename = songBean.name;
                author_id = songBean.author_id;
                author_name = songBean.author_name;
                author_avatar = songBean.author_avatar;
                shareWebUrl = songBean.shareWebUrl;
                shareMusicUrl = songBean.shareMusicUrl;
                song.setId(songBean.song_id);
                song.shareWebUrl = songBean.shareWebUrl;
                song.shareMusicUrl = songBean.shareMusicUrl;
                song.setPhoto(songBean.author_avatar);
                song.setSinger(songBean.author_name);
                song.setName(songBean.filename);


                // Builds a stand-alone author User from the bean, since these entries have no app
                // user.
                User user = new User();
                user.setId(songBean.author_id);
                user.setName(songBean.author_name);
                user.setPhoto(songBean.author_avatar);
                song.setUser(user);
                break;

        }

        return this;
    }

    /**
     * Builds a type 5 ("songkg") entity whose Song id is audio_id and whose author comes from the
     * entry.
     */
    public SendSongEntity createKuGouSongBookEntity(KuGouSongBookEntity songBean) {
        this.songType = 5;

        name = songBean.fileName;

        // When the entry has no author avatar, photo falls back to the stored user's photo. The
        // Song itself still gets the empty author_avatar.
        if (TextUtils.isEmpty(songBean.author_avatar)) {
            UserSign userSign = ToolUtils.loadObjectFromFile(MyApplication.getContext(), "");
            if (userSign != null && userSign.getUser() != null) {
                photo = userSign.getUser().getPhoto();
            }
        } else {
            photo = songBean.author_avatar;
        }
        singer = songBean.author_name;
        this.userLvl = -1;
        album_audio_id = songBean.album_audio_id;
        audio_id = songBean.audio_id;
        hash = songBean.hash;
        filename = songBean.fileName;
        author_id = songBean.author_id;
        author_name = songBean.author_name;
        author_avatar = songBean.author_avatar;

        shareWebUrl = songBean.shareWebUrl;
        shareMusicUrl = songBean.shareMusicUrl;

        this.song = new Song();
        this.song.setType("songkg");

        song.shareWebUrl = shareWebUrl;
        song.shareMusicUrl = shareMusicUrl;

        song.setPhoto(author_avatar);
        song.setSinger(author_name);
        song.setName(filename);
        song.setId(audio_id);
        song.setPhoto(author_avatar);

        User user = new User();
        user.setId(author_id);
        user.setName(author_name);
        user.setPhoto(author_avatar);
        song.setUser(user);

        return this;

    }

    /**
     * For example, songType 2 with song id 15 and post id 7 gives "fc_15_7". A null song gives
     * "fc_0_0", and an unknown type gives prefix "0".
     */
    public String getKey() {
        String song_type_prefix = "0";
        switch (songType) {
            case 1:
                song_type_prefix = "yc";
                break;
            case 2:
                song_type_prefix = "fc";
                break;
            case 3:
                song_type_prefix = "bz";
                break;
            case 4:
                song_type_prefix = "ugc";
                break;
            case 5:
                song_type_prefix = "songkg";
                break;
        }

        return String.format("%s_%s_%s", song_type_prefix, song != null ? song.getId() : 0, song != null ? song.getPost_id() : 0);
    }

    @Override
    public long getRecordLen() {
        return 0;
    }

    @Override
    public String getPath() {
        // Types 1–3 use the Song's share music url and need a non-null song. Type 4 uses the local
        // file path. Type 5 uses this entity's own shareMusicUrl field. Anything else gives "".
        switch (songType) {
            case 1:
            case 2:
            case 3:
                return song.getShareMusicUrl();
            case 4:
                return song.getFilePath();

            case 5:
                return shareMusicUrl;

        }

        return "";
    }

    public boolean isLock() {
        return TextUtils.isEmpty(alias);
    }

    /**
     * Reports whether PlayStateStore has a played record under this entity's key.
     */
    public boolean isUnlock() {
        return PlayStateStore.getInstance().isPlayed(getKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendSongEntity sendSongEntity = (SendSongEntity) o;

        // Two entities with the same type and id are equal even if every other field differs.
        if (songType != sendSongEntity.songType) return false;
        return songId == sendSongEntity.songId;

    }

    @Override
    public int hashCode() {
        // Matches equals. For example, type 4 and id 10 give 31*4+10 = 134.
        return 31 * songType + songId;
    }
}
