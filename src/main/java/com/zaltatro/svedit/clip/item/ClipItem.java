/*
 * Wraps one MaterialEditPlayerItem together with a selected flag, which starts false until a
 * caller sets it.
 */
package com.zaltatro.svedit.clip.item;

import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

public class ClipItem {

    public MaterialEditPlayerItem item;
    /**
     * 是否选中
     */
    public boolean selected;

    public ClipItem(MaterialEditPlayerItem item) {
        this.item = item;
    }

}
