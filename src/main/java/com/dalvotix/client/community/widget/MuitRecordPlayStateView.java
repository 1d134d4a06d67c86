/*
 * A play-state view for a post with several recordings that plays them one after another.
 * setEntities chooses what to show, and onCompletion moves to the next recording and starts it.
 * Each toggle goes through the RecordPlayManager singleton: it first releases other views, then
 * registers this one as a listener. unregisterListener is overridden to do nothing. The view shows
 * either a single entity or two consecutive entities, using the parent's setEntity or its
 * two-argument setEntities.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.player.RecordPlayManager;

import java.util.ArrayList;

public class MuitRecordPlayStateView extends RecordPlayStateView {

    /**
     * The playback order, kept by reference; setEntities replaces it even when the new list is
     * null or empty.
     */
    protected ArrayList<RecordEntity> entities;

    public MuitRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MuitRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MuitRecordPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuitRecordPlayStateView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();
    }

    @Override
    protected void initPlayState() {
    }

    /**
     * Shows the entity of this post that is currently playing, otherwise the first entries.
     */
    public void setEntities(ArrayList<RecordEntity> entities, int postId) {
        this.entities = entities;
        // A null or empty list leaves the displayed entity unchanged, although the field above has
        // already been replaced.
        if (entities == null || entities.size() <= 0)
            return;

        // If the manager's current URL has a post_id equal to postId, the entity whose path
        // exactly equals that URL is shown, so a post whose recording is playing keeps showing it.
        // A non-numeric post_id makes Integer.parseInt throw NumberFormatException.
        String current = RecordPlayManager.getInstance().getCurrentUrl();
        if (!TextUtils.isEmpty(current)) {
            Uri uri = Uri.parse(current);
            String id = uri.getQueryParameter("post_id");
            if (!TextUtils.isEmpty(id) && postId == Integer.parseInt(id)) {
                for (int i = 0; i < entities.size(); i++) {
                    if (current.equals(entities.get(i).getPath())) {
                        setEntity(entities.get(i));
                        return;
                    }
                }
            }
        }

        // When there is no match, the first two entries are shown as a pair, or the only entry
        // when the list has one.
        if (entities.size() > 1) {
            setEntities(entities.get(0), entities.get(1));
        } else {
            setEntity(entities.get(0));
        }
    }

    @Override
    protected void unregisterListener() {

    }

    @Override
    protected void togglePlay() {
        RecordPlayManager.getInstance().releaseOthers(this);
        RecordPlayManager.getInstance().addListener(this, this);
        super.togglePlay();
    }

    @Override
    public void onCompletion(SingMediaPlayer mp, String path) {
        super.onCompletion(mp, path);
        // Example with 4 entries: finishing index 0 or 1 shows the pair (i+1, i+2) and plays;
        // finishing index 2 shows entry 3 alone and plays; finishing index 3 shows entry 0 without
        // playing. The loop does not break, so a later entry with the same path also advances.
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getPath().equals(path)) {
                if (i < entities.size() - 2) {
                    setEntities(entities.get(i + 1), entities.get(i + 2));
                    togglePlay();
                } else if (i < entities.size() - 1) {
                    setEntity(entities.get(i + 1));
                    togglePlay();
                } else {
                    setEntity(entities.get(0));
                }
            }
        }
    }
}
