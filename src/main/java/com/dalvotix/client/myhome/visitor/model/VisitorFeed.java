/*
 * Holds one visitor-home feed entry built by three static factories: create stores the given id
 * list as is, createWithId wraps one id in a new one-element list and delegates to create, and
 * createByType sets only type, title and prefix, leaving ids null. buildKey and isSpecialType read
 * these fields, and equals compares feeds by type alone, so two feeds with the same type match
 * whatever their ids or titles.
 */
package com.dalvotix.client.myhome.visitor.model;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class VisitorFeed {

    public ArrayList<Song> songs;
    public int total;
    public ArrayList<String> ids;

    public String title;
    public String subtitle;
    public String count;
    public String cover;
    public String prefix;
    public int type;

    public static VisitorFeed create(ArrayList<String> ids, String title, String subtitle, int feedType, String pic, String prefix) {
        VisitorFeed feed = new VisitorFeed();
        feed.title = title;
        feed.subtitle = subtitle;
        feed.type = feedType;
        feed.ids = ids;
        feed.cover = pic;
        feed.prefix = prefix;
        return feed;
    }

    public static VisitorFeed createWithId(String id, String title, String subtitle, int feedType, String pic, String prefix) {
        ArrayList<String> list = new ArrayList<>();
        list.add(id);
        return create(list, title, subtitle, feedType, pic, prefix);
    }

    public static VisitorFeed createByType(int feedType, String title, String prefix) {
        VisitorFeed feed = new VisitorFeed();
        feed.type = feedType;
        feed.title = title;
        feed.prefix = prefix;
        return feed;
    }

    /**
     * Joins prefix and type as text, e.g. prefix "home_" with type 3 gives "home_3"; a null prefix
     * gives "null3".
     */
    public String buildKey() {
        return prefix + type;
    }

    /**
     * True when there are no ids and the type is 3, 4 or 5.
     */
    public boolean isSpecialType() {
        // A feed made by createByType with type 4 has null ids and so counts as special.
        return (ids == null || ids.isEmpty()) && (type == 3 || type == 5 || type == 4);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        VisitorFeed x = (VisitorFeed) o;
        return type == x.type;
    }
}
