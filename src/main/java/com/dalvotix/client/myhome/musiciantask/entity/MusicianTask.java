package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;

/**
 * A musician-centre task, parsed with Gson: id and name, the 音豆 it rewards, how far the user is
 * (finished / needed), its description and its state (0 to do, 1 reward ready, 2 done).
 */
public class MusicianTask implements Serializable, Comparable<MusicianTask> {
    private int task_id;
    private String task_name;
    private int task_num;
    private int need_finish_task_num;
    private int curr_finish_task_num;
    private String text;
    private int status;

    public int getTask_id() {
        return task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public int getTask_num() {
        return task_num;
    }

    public int getNeed_finish_task_num() {
        return need_finish_task_num;
    }

    public int getCurr_finish_task_num() {
        return curr_finish_task_num;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Rewards ready to collect come first, then tasks to do, then tasks already collected. */
    @Override
    public int compareTo(MusicianTask other) {
        return rank() - other.rank();
    }

    private int rank() {
        return status == 1 ? 0 : (status == 2 ? 2 : 1);
    }
}
