/*
 * Carries a post together with its position, both set once in the constructor and only readable
 * afterwards.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.Post;

public class PostHolder {

    private int position = 0;
    private Post post;

    public PostHolder(int position,Post post){
        this.position = position;
        this.post = post;
    }

    public int getPosition() {
        return position;
    }

    public Post getPost() {
        return post;
    }
}
