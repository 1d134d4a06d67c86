/*
 * Describes one selectable visitor entry: create fills id, name and avatar and starts it
 * unselected, and equals treats two items as equal whenever their ids match, ignoring name, avatar
 * and selected.
 */
package com.dalvotix.client.myhome.visitor.model;

public class VisitorItem {

    public int id;
    public String name;
    public String avatar;
    public boolean selected;

    public static VisitorItem create(int id, String name, String avatar) {
        VisitorItem item = new VisitorItem();
        item.id = id;
        item.name = name;
        item.avatar = avatar;
        item.selected = false;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        VisitorItem x = (VisitorItem) o;
        return id == x.id;
    }
}
