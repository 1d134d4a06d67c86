/*
 * A serializable entry for a live room listing: name, cover, url, start time, optional end time,
 * visibility, position and rank. The two nested comparators both sort rooms by start time in
 * ascending order.
 */
package com.dalvotix.client.live.model;

import java.io.Serializable;
import java.util.Comparator;

public class LiveRoom implements Serializable{

     private String name;
     private String cover;
     private String url;
     private long time;
     private String title;
     /**
      * Boxed, so getEndTime returns null until setEndTime is called.
      */
     private Long endTime;
     private boolean visible;
     /**
      * Only a setter exists for position and only a getter exists for rank in this class.
      */
     private int position;
     private int rank;

    public int getRank() {
        return rank;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Autoboxes the primitive time into a Long, which the comparators then call compareTo on.
     */
    public Long getTime() {
       return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

     /**
      * A raw Comparator that casts both arguments to LiveRoom, so any other type throws
      * ClassCastException. Rooms sort by time ascending; for example, a time of 100 sorts before
      * 200.
      */
     public static class ByTimeComparatorA implements Comparator {
         @Override
         public int compare(Object o1, Object o2) {
             return compareTime((LiveRoom) o1, (LiveRoom) o2);
         }

         public int compareTime(LiveRoom o1, LiveRoom o2) {
             return o1.getTime().compareTo(o2.getTime());
         }
     }

     /**
      * Orders rooms the same way as ByTimeComparatorA.
      */
     public static class ByTimeComparatorB implements Comparator {
         @Override
         public int compare(Object o1, Object o2) {
             return compareTime((LiveRoom) o1, (LiveRoom) o2);
         }

         public int compareTime(LiveRoom o1, LiveRoom o2) {
             return o1.getTime().compareTo(o2.getTime());
         }
     }
}
