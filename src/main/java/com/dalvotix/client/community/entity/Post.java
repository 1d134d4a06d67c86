/*
 * Models one community post and, when otherType is set, a non-post row in the same list. Getters
 * fill in derived state as they are read: getRecords stamps post_id onto the records, getUser and
 * getIs_follow copy user_id and is_follow into the user object, and getSingSongs and getPostSongs
 * turn SongBean entries into cached Song objects that carry the post's play page and source.
 * getViewType reduces type, otherType, songs and records to one VIEW_TYPE constant. The
 * ShareContent methods build share text and links from post_id, block_name, the user and the
 * images. Two posts are equal when their post_id matches.
 */
package com.dalvotix.client.community.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.model.User;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested beans are inner (non-static) classes, so each one keeps a reference to its Post, and
 * serializing a bean also writes that Post.
 */
public class Post implements ShareContent, SongPlaySource, Serializable {
    private String title;
    private String content;
    private int song_id;
    private int user_id;
    private int post_id;
    /**
     * Raw post kind from the data. getViewType maps 3 and 4 to their own view types and treats
     * anything above 4 as unknown; any other value is decided by the song and record lists.
     */
    private int type = 0;
    private long create_time;
    private int block_id;
    private int share_cnt;
    private int reply_cnt;
    private int is_follow;
    private User user;
    private String block_name;
    private String block_img;
    private int like_cnt;
    private int is_like;
    private List<PostImage> images;
    private List<Song> singSongs;
    private List<SongBean> songs;
    private List<RecordBean> records;
    private List<MedalBean> medal;
    private List<CircleActive> join_activity;
    private int IsNull;
    /**
     * Defaults to VIEW_TYPE_DEFAULT (-1), which getViewType ignores. Set a value from 101 to 398
     * to make this object render as a non-post row.
     */
    @Post_View_Type
    private int otherType = VIEW_TYPE_DEFAULT;
    private Object otherData;
    private int manage_type;//管理权限
    private String playSource;
    private String playPage;
    public static final int VIEW_TYPE_DEFAULT = -1;
    public static final int VIEW_TYPE_TEXT = 1;
    public static final int VIEW_TYPE_SONG = 2;
    public static final int VIEW_TYPE_TAPE = 3;
    public static final int VIEW_TYPE_KUGOU_MUSIC = 4;
    public static final int VIEW_TYPE_ONE_SONG = 5;
    public static final int VIEW_TYPE_COS_PLATE = 6;
    /**
     * Both bounds are exclusive: getViewType passes otherType through only when it is above 100
     * and below 399, so VIEW_TYPE_NOT_POST_START itself is not passed through.
     */
    public static final int VIEW_TYPE_NOT_POST_START = 100;
    public static final int VIEW_TYPE_BANNER = VIEW_TYPE_NOT_POST_START + 1;//banner活动
    public static final int VIEW_TYPE_ALL_CIRCLE = VIEW_TYPE_NOT_POST_START + 2;//全部班级
    public static final int VIEW_TYPE_CIRCLE_RANK = VIEW_TYPE_NOT_POST_START + 3;//班级排行榜
    public static final int VIEW_TYPE_REC_CIRCLE = VIEW_TYPE_NOT_POST_START + 4;//推荐班级
    public static final int VIEW_TYPE_NOT_POST_END = 399;
    /**
     * getViewType returns this when type is above 4.
     */
    public static final int VIEW_TYPE_UNKNOW = 404;
    private int cosama_uid;
    private int cosama_pid;
    private String ip_region;//ip 地址

    public int getOtherType() {
        return otherType;
    }

    public void setOtherType(int otherType) {
        this.otherType = otherType;
    }

    public Object getOtherData() {
        return otherData;
    }

    public void setOtherData(Object otherData) {
        this.otherData = otherData;
    }

    public void setIp_region(String ip_region) {
        this.ip_region = ip_region;
    }

    public String getIp_region() {
        return ip_region;
    }

    public int getCosama_uid() {
        return cosama_uid;
    }

    public void setCosama_uid(int cosama_uid) {
        this.cosama_uid = cosama_uid;
    }

    public int getCosama_pid() {
        return cosama_pid;
    }

    public void setCosama_pid(int cosama_pid) {
        this.cosama_pid = cosama_pid;
    }

    /**
     * Source-retention marker for otherType. It has no members and is dropped at compile time, so
     * nothing checks the values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Post_View_Type {
    }

    /**
     * Gives every record this post's id so that RecordBean.getPath can build its URL. Only the
     * first record is checked, so once it has a non-zero id the list is returned as it is.
     */
    public List<RecordBean> getRecords() {
        if (records != null && records.size() > 0) {
            if (records.get(0).getPostId() == 0) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setPostId(post_id);
                }
            }
        }
        return records;
    }

    public List<CircleActive> getJoin_activity() {
        return join_activity;
    }

    public void setJoin_activity(List<CircleActive> join_activity) {
        this.join_activity = join_activity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecords(List<RecordBean> records) {
        this.records = records;
    }

    /**
     * Image url and size string for one medal shown with the post.
     */
    public class MedalBean implements Serializable {

        String url;
        String size;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    public List<MedalBean> getMedal() {
        return medal;
    }

    public void setMedal(List<MedalBean> medal) {
        this.medal = medal;
    }

    public int getSong_id() {
        return song_id;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public List<SongBean> getSongs() {
        return songs;
    }

    public void setSongs(List<SongBean> songs) {
        this.songs = songs;
    }

    public int getReply_cnt() {
        return reply_cnt;
    }

    public void setReply_cnt(int reply_cnt) {
        this.reply_cnt = reply_cnt;
    }

    /**
     * Besides returning is_follow, this pushes it into the attached user, so reading it keeps the
     * user's follow flag in line with the post.
     */
    public int getIs_follow() {
        if (user != null) {
            user.setIsFollow(is_follow);
        }
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    /**
     * Takes an int and widens it into the long create_time field.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }


    public int getShare_cnt() {
        return share_cnt;
    }

    public void setShare_cnt(int share_cnt) {
        this.share_cnt = share_cnt;
    }

    /**
     * One recording on a post: len is its length, and hash plus postId identify it on the server.
     */
    public class RecordBean implements IGsonObject, RecordEntity, Serializable {
        private int len;
        private String hash;
        private int postId;

        /**
         * Returns this so calls can be chained; getRecords uses it to fill in the owning post's
         * id.
         */
        public RecordBean setPostId(int postId) {
            this.postId = postId;
            return this;
        }

        public int getPostId() {
            return postId;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        @Override
        public Class getGsonClass() {
            return RecordBean.class;
        }

        @Override
        public long getRecordLen() {
            return len;
        }

        /**
         * Builds a server URL rather than a local path. For postId 12 and hash h1 the result is
         * apiBaseUrl + circle/circlemain?action=circle/audio_url&post_id=12&hash=h1&type=0, with
         * the values encoded by Uri.Builder.
         */
        @Override
        public String getPath() {
            Uri.Builder builder = Uri.parse(ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/audio_url").buildUpon();
            builder.appendQueryParameter("post_id", String.valueOf(postId));
            builder.appendQueryParameter("hash", hash);
            builder.appendQueryParameter("type", String.valueOf(0));
            return builder.build().toString();
        }
    }

    /**
     * One song attached to a post. The public fields are filled from the data, and toMusicSong
     * turns them into the player's Song model.
     */
    public class SongBean implements IGsonObject, Serializable {

        public int song_id;
        public int singer_id;
        public int author_id;  //视频作者id
        public String name;
        public String singer;
        public String hash;
        public String shareMusicUrl;  //视频歌曲的url
        public String shareWebUrl;    //视频网页分享url
        public String UserImg;
        public String SongImg;
        public int song_type;         //音乐类型
        public String author_avatar; //视频作者头像
        public String author_name;//视频作者
        public String filename;   //歌名
        public String alias;     //歌曲别名
        private String album_audio_id; //专辑音频id
        private String album_id; //专辑id
        private Song musicSong;
        public String playPage;                  //播放页面

        /**
         * Parses the string id and returns 0 when it is null or not a number, so callers always
         * get an int.
         */
        public int getAlbum_audio_id() {
            int id;
            try {
                id = Integer.parseInt(album_audio_id);
            } catch (Exception e) {
                id = 0;
                e.printStackTrace();
            }
            return id;
        }

        /**
         * Same parsing as getAlbum_audio_id, applied to album_id.
         */
        public int getAlbum_id() {
            int id;
            try {
                id = Integer.parseInt(album_id);
            } catch (Exception e) {
                id = 0;
                e.printStackTrace();
            }
            return id;
        }

        /**
         * Builds the Song once and caches it in musicSong. Later calls return that same object and
         * ignore their arguments, so the first caller's postId and pages stay in place.
         */
        public Song toMusicSong(int postId, String... pages) {
            if (musicSong == null) {
                musicSong = new Song();
                musicSong.setId(song_id);
                musicSong.setName(name);
                musicSong.setAlias(alias);
                musicSong.setPhoto(SongImg);
                musicSong.setSinger(singer);
                musicSong.setHash(hash);
                musicSong.setPost_id(postId);
                musicSong.setInsertPlay(true);
                musicSong.setOnlyInsertPlay(true);
                // The uploader is built from the singer fields; song_type 5 rewrites this same
                // User with the author fields further down.
                User user_info = new User();
                user_info.setId(singer_id);
                user_info.setName(singer);
                user_info.setPhoto(UserImg);
                musicSong.setUser(user_info);
                // With at least two pages, pages[0] is the play page and pages[1] the play source.
                // Otherwise the enclosing Post's non-empty values are used. Post's own callers
                // always pass both.
                if (pages != null && pages.length > 1) {
                    musicSong.setPlayPage(pages[0]);
                    musicSong.setPlaySource(pages[1]);
                } else {
                    if (Post.this != null && !TextUtils.isEmpty(Post.this.getPlayPage())) {
                        musicSong.setPlayPage(Post.this.getPlayPage());
                    }
                    if (Post.this != null && !TextUtils.isEmpty(Post.this.getPlaySource())) {
                        musicSong.setPlaySource(Post.this.getPlaySource());
                    }
                }
                // A play page set on the bean itself wins over both the arguments and the Post.
                if (!TextUtils.isEmpty(playPage)) {
                    musicSong.setPlayPage(playPage);
                }
                // Types 1 to 4 only set the type tag; any other value leaves the type unset on the
                // Song.
                switch (song_type) {
                    case 1:
                        musicSong.setType("yc");
                        break;
                    case 2:
                        musicSong.setType("fc");
                        break;
                    case 3:
                        musicSong.setType("bz");
                        break;
                    case 4:
                        musicSong.setType("ugc");
                        break;
                    // Type 5 also sets the share URLs and replaces photo, singer, name and
                    // uploader with the author's data, overwriting what was set above.
                    case 5:
                        musicSong.setType("songkg");
                        musicSong.shareWebUrl = shareWebUrl;
                        musicSong.shareMusicUrl = shareMusicUrl;
                        musicSong.setPhoto(author_avatar);
                        musicSong.setSinger(author_name);
                        musicSong.setName(filename);
                        user_info.setId(author_id);
                        user_info.setName(author_name);
                        user_info.setPhoto(author_avatar);
                        musicSong.setUser(user_info);
                        break;
                }
            }
            return musicSong;
        }
  
        @Override
        public Class getGsonClass() {
            return SongBean.class;
        }
    }

    /**
     * When the user has no positive id, this fills it in from user_id and copies is_follow. A user
     * that already has an id is returned unchanged.
     */
    public User getUser() {
        if (user != null && user.getId() > 0) {

        } else if (user != null) {
            user.setId(user_id);
            user.setIsFollow(is_follow);
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getIsNull() {
        return IsNull;
    }

    public void setIsNull(int isNull) {
        IsNull = isNull;
    }

    public String getBlock_name() {
        return block_name;
    }

    public void setBlock_name(String block_name) {
        this.block_name = block_name;
    }

    public String getBlock_img() {
        return block_img;
    }

    public void setBlock_img(String block_img) {
        this.block_img = block_img;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public List<PostImage> getImages() {
        return images;
    }

    public void setImages(List<PostImage> images) {
        this.images = images;
    }

    public int getManage_type() {
        return manage_type;
    }

    public void setManage_type(int manage_type) {
        this.manage_type = manage_type;
    }

    /**
     * Converts the songs once and caches the list in singSongs. getPostSongs shares this cache, so
     * whichever of the two runs first builds it, and the other returns that result.
     */
    public List<Song> getSingSongs() {
        if (singSongs == null) {
            singSongs = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                singSongs.add(songs.get(i).toMusicSong(getPost_id(), getPlayPage(), getPlaySource()));
            }
        }
        return singSongs;
    }

    /**
     * Like getSingSongs, but first passes each bean and this post to
     * SendSongEntity.createsendPostSong. This happens only while the shared cache is still empty.
     */
    public List<Song> getPostSongs() {
        if (singSongs == null) {
            singSongs = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                new SendSongEntity().createsendPostSong(songs.get(i), this);
                singSongs.add(songs.get(i).toMusicSong(getPost_id(), getPlayPage(), getPlaySource()));
            }
        }
        return singSongs;
    }

    /**
     * For post_id 37 this gives webBaseUrl + m/home/h5post?id=37.
     */
    @Override
    public String getShareWebpageUrl() {
        return ApiUrls.webBaseUrl + "m/home/h5post?id=" + post_id;

    }

    @Override
    public int getShareType() {
        return 118;
    }

    /**
     * Uses the first image's path, or the author's photo when the post has no images.
     */
    @Override
    public String getShareBitmapUrl() {
        if (images == null || images.size() == 0) {
            return user.getPhoto();
        } else {
            return images.get(0).getPath();
        }
    }

    @Override
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    /**
     * Builds a sentence naming the block, then the post link, then CONTENT_SUFFIX.
     * getShareSubtitleTitle is the same sentence alone, and getShareCopyContent adds the link
     * without the suffix.
     */
    @Override
    public String getShareContent() {
        return "我在《" + block_name + "》发现了一个有趣的贴子，快来围观吧~" + getShareWebpageUrl() + CONTENT_SUFFIX;
    }

    @Override
    public String getShareTitle() {
        return "分享【" + user.getName() + "】的贴子";
    }

    @Override
    public String getShareSubtitleTitle() {
        return "我在《" + block_name + "》发现了一个有趣的贴子，快来围观吧~";
    }

    @Override
    public String getShareCopyContent() {
        return String.format("我在《%s》发现了一个有趣的贴子，快来围观吧~%s", block_name, getShareWebpageUrl());
    }

    /**
     * Identity is post_id alone, matching hashCode, so two copies with the same id are equal even
     * if their content or counts differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Post post = (Post) o;
        return post_id == post.post_id;
    }

    @Override
    public int hashCode() {
        return post_id;
    }

    RecordEntity playingRecord;
    Song playingSong;

    public RecordEntity getPlayingRecord() {
        return playingRecord;
    }

    /**
     * Converts the bean from getPlayingSongBean, passing this post's id, play page and source.
     */
    public Song getPlayingSong() {
        SongBean bean = getPlayingSongBean();
        return bean != null ? bean.toMusicSong(getPost_id(), getPlayPage(), getPlaySource()) : null;
    }

    /**
     * Returns null when there are no songs. If the app's current song belongs to this post, it
     * returns the bean whose Song equals that song; otherwise it returns the first bean. Calling
     * toMusicSong here also builds and caches the Song of each bean it checks.
     */
    public SongBean getPlayingSongBean() {
        if (songs == null || songs.size() == 0) {
            return null;
        }
        Song currentPlaySong = MyApplication.getInstance().getCurrentPlaySong();
        if (currentPlaySong != null && currentPlaySong.getPost_id() == getPost_id()) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).toMusicSong(getPost_id(), getPlayPage(), getPlaySource()).equals(currentPlaySong)) {
                    return songs.get(i);
                }
            }
        }
        return songs.get(0);
    }


    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

    /**
     * Trace: an otherType of 102 returns 102. Otherwise type 5 gives VIEW_TYPE_UNKNOW, type 3
     * gives VIEW_TYPE_KUGOU_MUSIC, and type 4 with songs gives VIEW_TYPE_ONE_SONG. Type 4 without
     * songs and every other type up to 4 fall to songs (VIEW_TYPE_SONG), then records
     * (VIEW_TYPE_TAPE), then VIEW_TYPE_TEXT.
     */
    public int getViewType() {
        //非帖子类型直接使用 otherType
        if (otherType > VIEW_TYPE_NOT_POST_START && otherType < VIEW_TYPE_NOT_POST_END) {
            return otherType;
        }
        if (type > 4) {
            return VIEW_TYPE_UNKNOW;//未知类型
        }
        if (type == Post.VIEW_TYPE_TAPE) {
            return Post.VIEW_TYPE_KUGOU_MUSIC;//酷狗音乐
        } else if (type == Post.VIEW_TYPE_KUGOU_MUSIC && songs != null && songs.size() > 0) {
            return VIEW_TYPE_ONE_SONG;//歌曲
        } else if (songs != null && songs.size() > 0) {
            return VIEW_TYPE_SONG;//歌曲
        } else if (records != null && records.size() > 0) {
            return VIEW_TYPE_TAPE;//录音
        } else {
            return VIEW_TYPE_TEXT;//文字
        }
    }

    /**
     * expand and lineCount are only stored and returned here; no other method in this class reads
     * or changes them.
     */
    private boolean expand;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    private int lineCount;

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }
}
