/*
 * An IntentService whose onHandleIntent ignores every intent; the constructor passes null as the
 * worker name.
 */
package com.zaltatro.common.player;

import android.app.IntentService;
import android.content.Intent;

public class PlaybackStatisticsService extends IntentService {
    
    protected void onHandleIntent(Intent intent) {
        
    }

    public PlaybackStatisticsService() {
        super(null);
    }
}
