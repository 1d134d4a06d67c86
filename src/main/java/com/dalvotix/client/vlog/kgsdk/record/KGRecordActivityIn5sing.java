/*
 * Recording screen built on KGRecordActivity. It disables the background-music button, initializes
 * the four media entry modules with the application context, and after recording opens
 * KG5singSvEditActivity. The editor receives the background music entity and audio path in a
 * nested bundle under "ext" and "from" set to "record". Music-selection events are ignored, and a
 * publish event closes this screen.
 */
package com.dalvotix.client.vlog.kgsdk.record;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.record.KGRecordActivity;
import com.zaltatro.record.session.RecordSessionManager;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.svedit.backgroundmusic.musicselect.selection.MusicSelection;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;

public class KGRecordActivityIn5sing extends KGRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        musicButton.setText("");//不跳转至音乐列表
        musicButton.setEnabled(false);
        MediaBaseEntry.init(getApplicationContext());
        MediaEffectEntry.init(getApplicationContext());
        SVMediaEntry.init(getApplicationContext());
        SVRecordEntry.init(getApplicationContext());
    }

    @Override
    protected void goToEdit() {
        // The edit session is built first, then the music entity and music path are read from
        // RecordSessionManager into the nested bundle.
        RecordSessionManager.getInstance().buildEditSession();
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("musicPlayEntity",
                RecordSessionManager.getInstance().getBackgroundMusic());
        extras.putString("audioPath", RecordSessionManager.getInstance().getMusicPath());
        intent.putExtra("ext", extras);
        intent.setClass(this, KG5singSvEditActivity.class);
        intent.putExtra("from", "record");
        startActivity(intent);
    }

    @Override
    public void onEventMainThread(MusicSelection event) {
    }


    /**
     * Closes the recorder once a publish event arrives, so it does not stay on the back stack
     * after publishing.
     */
    public void onEventMainThread(PublishEvent event) {
        this.finish();
    }
}
