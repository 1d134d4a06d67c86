/*
 * An immutable event carrying one integer position, set once in the constructor.
 */
package com.dalvotix.client.vlog.play;

public class VlogPositionEvent {
    private int position;
    public VlogPositionEvent(int position){
        this.position=position;
    }

    public int getPosition() {
        return position;
    }

}
