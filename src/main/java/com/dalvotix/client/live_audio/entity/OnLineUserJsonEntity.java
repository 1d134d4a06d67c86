/*
 * Groups a count with two OnLineUserEntity lists, list and admin. Its admin getter keeps the
 * element type, and count is stored as given rather than derived from the lists.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class OnLineUserJsonEntity {

    private int count;
    private List<OnLineUserEntity> list;
    private List<OnLineUserEntity> admin;

    public List<OnLineUserEntity> getAdmin() {
        return admin;
    }

    public int getCount() {
        return count;
    }

    public List<OnLineUserEntity> getList() {
        return list;
    }

    public void setAdmin(List<OnLineUserEntity> admin) {
        this.admin = admin;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<OnLineUserEntity> list) {
        this.list = list;
    }
}
