/*
 * Callback interface whose two no-argument void hooks mark a load's start and end.
 */
package com.dalvotix.client.musician;

public interface MusicianListener {

    public void onLoadStart();

    public void onLoadEnd();
}
