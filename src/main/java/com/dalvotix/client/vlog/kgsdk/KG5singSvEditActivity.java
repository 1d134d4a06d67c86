/*
 * Customizes the SDK's edit screen in three ways. It plugs in the app's own background-music
 * delegate. It registers an upload configuration before opening the app's publish screen. It turns
 * a song returned by the app's song picker into a music-selection event. The delegate starts that
 * picker from this activity with request code 50001, which is why the result arrives in
 * onActivityResult here.
 */
package com.dalvotix.client.vlog.kgsdk;

import android.content.Intent;
import android.util.Pair;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.IUploadInterface;
import com.zaltatro.api.upload.SvUploadConfig;
import com.zaltatro.svedit.KGSvEditActivity;
import com.zaltatro.svedit.backgroundmusic.ChangeMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.PlayEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.selection.MusicSelection;
import com.zaltatro.task.Task;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.vlog.kgsdk.music_select.SvChangeMusicDelegate;
import com.dalvotix.client.vlog.kgsdk.publish.PublishVideoTask;
import com.dalvotix.client.vlog.kgsdk.publish.SendUpVideoActivityFromSDK;
import com.dalvotix.client.vlog.kgsdk.publish.VlogDataFetcher;

public class KG5singSvEditActivity extends KGSvEditActivity {
    
    @Override
    protected ChangeMusicDelegate createBackgroundMusicModule() {
        // Passing this activity lets the delegate start the picker through it, so the picker's
        // result comes back to onActivityResult below.
        return new SvChangeMusicDelegate(this);
    }

    @Override
    protected void publish() {
        SvUploadConfig svUploadConfig = SvUploadConfig.getInstance();
        // The interface is registered on each publish call, before the upload session is checked
        // and the publish screen is opened.
        svUploadConfig.register(new IUploadInterface() {
            @Override
            public String getUploadAuth(String s, int type) {
                VlogDataFetcher dataFetcher = new VlogDataFetcher();
                // Type 1 selects the video bucket and any other type selects the image bucket; for
                // example, type 2 fetches auth for "wsing".
                return dataFetcher.fetchData(s,type==1?getUploadVideoBucket():getUploadImgBucket());
            }

            @Override
            public Task getPublishTask() {
                return new PublishVideoTask();
            }

            @Override
            public String getUploadImgBucket() {
                return "wsing";
            }

            @Override
            public String getUploadVideoBucket() {
                return "wsvideo";
            }
        });
        SvEditSessionManager.getInstance().checkInitSvUploadSession();
        Intent i =new Intent();
        i.setClass(KG5singSvEditActivity.this,SendUpVideoActivityFromSDK.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // song picked in VideoSelectMusicianActivityFromSDK
        if (resultCode == RESULT_OK && requestCode == 50001) {
            // A missing intent or song returns quietly and leaves the current background music as
            // it was.
            if (data == null) {
                return;
            }
            Song song = (Song) data.getSerializableExtra("selectSong");
            if (song == null) {
                return;
            }

            // The picker returns the song with its local file path already set, and that path
            // travels with the entity in the pair.
            String songfilePath = song.getFilePath();
            BackgroundMusicPlayEntity entity = new BackgroundMusicPlayEntity();
            PlayEntity playEntity = new PlayEntity();
            entity.kadian = song.toComMusicianEntity();
            entity.play = playEntity;
            Pair<BackgroundMusicPlayEntity, String> pair = new Pair<>(entity, songfilePath);
            // The "edit" tag marks where the selection came from.
            SvEnvInnerManager.getInstance().eventBusPost(new MusicSelection(pair,"edit"));
        }
    }
}
