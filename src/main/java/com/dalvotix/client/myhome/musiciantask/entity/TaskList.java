/*
 * Serializable holder for one group of tasks: an integer type, a type name, a memo and a list of
 * MusicianTask items. Its getters and setters use the same snake_case names as the fields.
 */
package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskList implements Serializable {

    private int task_type;
    private String task_type_name;
    private String task_memo;
    private ArrayList<MusicianTask> task_list;

    public int getTask_type() {
        return task_type;
    }

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }

    public String getTask_type_name() {
        return task_type_name;
    }

    public void setTask_type_name(String task_type_name) {
        this.task_type_name = task_type_name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object; it
     * is null until a list is set.
     */
    public ArrayList<MusicianTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(ArrayList<MusicianTask> task_list) {
        this.task_list = task_list;
    }

    public String getTask_memo() {
        return task_memo;
    }

    public void setTask_memo(String task_memo) {
        this.task_memo = task_memo;
    }
}
