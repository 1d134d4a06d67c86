/*
 * Event payload holding either a Dynamic entry or a type code, plus a position.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.interaction.entity.Dynamic;

public class DynamicItem {
    public Dynamic dynamic;
    public int type;
    public int position;

    /**
     * type keeps its default of zero.
     */
    public DynamicItem(Dynamic dynamic, int position) {
        this.dynamic = dynamic;
        this.position = position;
    }

    /**
     * dynamic stays null.
     */
    public DynamicItem(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
