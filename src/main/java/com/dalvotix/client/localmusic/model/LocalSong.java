/*
 * Holds the metadata of one audio file on the device and turns it into the app's shared Song
 * model. The loader fills the fields through the setters. toString renders them as labelled lines,
 * with the duration as mm:ss. toSong copies them into a Song marked as local, with an attached
 * User carrying the singer's name.
 */
package com.dalvotix.client.localmusic.model;

import com.dalvotix.client.localmusic.util.DurationFormatter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

/**
 * 本地歌曲
 */
public class LocalSong {

    private int id;
    private String title;     //标题
    private String singer;
    private String album;
    private String compose;   //作曲
    /**
     * Length in milliseconds, taken from the media store or the metadata retriever; toString
     * passes it to the mm:ss formatter.
     */
    private long duration;
    private String filePath;
    private String year;
    private long fileSize; //文件大小
    private String dir;    //文件所在目录

    private String imagePath;  //图片路径
    private String hash;       //文件哈希值

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCompose(String composer) {
        this.compose = composer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }


    @Override
    public String toString() {
        return "音乐信息\n" +
                "歌曲id:" + id + "\n" +
                "歌名" + title + "\n" +
                "歌手:" + singer + "\n" +
                "专辑" + album + "\n" +
                "路径" + filePath + "\n" +
                "图片路径" + imagePath + "\n" +
                "作曲" + compose + "\n" +
                "hash" + hash + "\n" +
                "目录" + dir + "\n" +
                "时长" + DurationFormatter.formatDuration(duration) + "\n";
    }

    /**
     * 转成歌曲对象
     */
    public Song toSong() {
        // Builds a new Song on each call; album, year and imagePath are not copied, and the type
        // is fixed to "local".
        Song song = new Song();
        song.setId(id);
        song.setName(title);      //标题
        song.setSinger(singer);
        song.setType("local");
        song.setFilePath(filePath);
        song.setCompose(compose); //作曲
        song.setHash(hash);
        song.setDuration(duration);
        song.setFileSize(fileSize); //文件大小
        song.setDir(dir);    //文件所在目录
        //把一些信息封装到Usre对象
        User user=new User();
        user.setName(singer);
        user.setPhoto("drawable://2131623950"); //图片路径
        song.setUser(user);
        return song;
    }
}
