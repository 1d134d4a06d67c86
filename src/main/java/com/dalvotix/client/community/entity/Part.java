package com.dalvotix.client.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A circle group (分类) of circle/list_block: its id, its name and its circles. The lists add two
 * groups of their own: "-1" (hot) and "-2" (new).
 */
public class Part implements Serializable {
    private String group_id;
    private String group_name;
    private ArrayList<Plate> list;
    private boolean check;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public ArrayList<Plate> getList() {
        return list;
    }

    public void setList(ArrayList<Plate> list) {
        this.list = list;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
