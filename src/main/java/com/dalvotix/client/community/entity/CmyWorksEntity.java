/*
 * Plain holder grouping a Post, one of its RecordBean entries and a Song, with getters and setters
 * and no logic. Unlike most sibling entities, it is not Serializable.
 */
package com.dalvotix.client.community.entity;

import com.dalvotix.client.model.Song;

public class CmyWorksEntity {
    private Post post;
    private Post.RecordBean recordBean;

    public Post.RecordBean getRecordBean() {
        return recordBean;
    }

    public void setRecordBean(Post.RecordBean recordBean) {
        this.recordBean = recordBean;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    private Song song;
}
