/*
 * Holds a menu entry's icon resource, title, subtitle and selection flag. create builds an
 * unselected entry, and equality compares only the icon.
 */
package com.dalvotix.client.myhome.visitor.menu;

import android.support.annotation.DrawableRes;

public class MenuItem2 {

    public boolean selected;
    public String title;
    public String subtitle;
    @DrawableRes
    public int icon;

    public static MenuItem2 create(@DrawableRes int icon, String title, String subtitle) {
        MenuItem2 item = new MenuItem2();
        item.icon = icon;
        item.title = title;
        item.subtitle = subtitle;
        item.selected = false;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MenuItem2 menuItem = (MenuItem2) o;
        // Title, subtitle and selected are ignored, so two items with the same icon count as
        // equal.
        return icon == menuItem.icon;
    }


}
