/*
 * Links the effect list, the player position and the edit session. submitEffects stores the
 * position provider and publishes the list once. onPress opens a zero-length effect at the play
 * position, extendEffect moves its end while the hold lasts, and onRelease closes it and records a
 * node. revokeLastEffect removes the session's current effect and posts the time to resume from.
 * loadEffects copies the session's effects and nodes, and saveEffects writes them back.
 * submitEffects must run before onPress, extendEffect or onRelease, because all three read
 * progressProvider.
 */
package com.zaltatro.svedit.effect.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.effect.entity.EffectNode;
import com.zaltatro.svedit.effect.entity.VideoEffectEntity;
import com.zaltatro.svedit.play.VolumeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SvEffectViewModel extends ViewModel {

    private MutableLiveData<List<VideoEffectEntity>> effectsLiveData;
    private VolumeConfig progressProvider;


    private int currentEffectType;
    private ArrayList<EffectParam> effectParams;
    private TreeSet<EffectNode> effectNodes;


    public MutableLiveData<List<VideoEffectEntity>> getEffectsLiveData() {
        if (effectsLiveData == null) {
            effectsLiveData = new MutableLiveData<>();
        }
        return effectsLiveData;
    }

    public void submitEffects(ArrayList<VideoEffectEntity> effects, VolumeConfig provider) {
        // The provider is replaced on every call, even when the existing list is kept.
        this.progressProvider = provider;

        // If a non-empty list is already published, a later call leaves it in place.
        if (!ListUtils.isEmpty(getEffectsLiveData().getValue())) {
            return;
        }
        getEffectsLiveData().setValue(effects);
    }

    public int revokeLastEffect() {

        EffectParam effectParam = SvEditSessionManager.getInstance().getCurrentEffect();
        // The method returns -1 when there is nothing to revoke and 0 when the removed effect was
        // the last one. Otherwise it returns the end time of the effect that becomes current, for
        // example 4200 if the remaining current effect ends at 4200.
        int restStartTime = -1;
        if (effectParam != null) {
            KGSvLog.d("SvEffectViewModel", "revokeLastEffect: " + effectParam.getmEndTime());
            SvEditSessionManager.getInstance().removeEffectParam(effectParam);
            EffectParam currentEffectParam = SvEditSessionManager.getInstance().getCurrentEffect();
            restStartTime = (currentEffectParam == null) ? 0 : currentEffectParam.getmEndTime();
            KGSvLog.d("SvEffectViewModel", "after revokeLastEffect remove end time : " + restStartTime);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 3, Integer.valueOf(restStartTime)));
        }

        return restStartTime;
    }

    public void onPress(VideoEffectEntity effectEntity, int startTime) {
        SvEditSessionManager.getInstance().setCurEditEffectState(1);
        currentEffectType = effectEntity.mEffectType;
        int mCurrentMls = progressProvider.getCurrentPosition();
        KGSvLog.d("SvEffectViewModel", "onPressCallback: mCurrentMls=" + mCurrentMls + " progress=" + startTime);

        // The caller's startTime is used only when it is non-negative and ahead of the player. For
        // example, startTime 2000 with the player at 1500 keeps 2000, while the player at 2500
        // gives 2500.
        if (startTime < 0 || mCurrentMls >= startTime) {
            startTime = mCurrentMls;
        }
        //startTime小于150时强制设置为0
        if (startTime < 150) {
            startTime = 0;
        }


        // Start and end are equal here; extendEffect and updateEffect later move the end.
        EffectParam newEffect = new EffectParam(currentEffectType, startTime, startTime);
        SvEditSessionManager.getInstance().addEffect(newEffect);
        // Tag 96 carries the entity on press, and onRelease posts tag 96 with no entity.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 96, effectEntity));
    }


    public void onRelease() {
        // -1 marks that no effect is being held.
        currentEffectType = -1;
        SvEditSessionManager.getInstance().setCurEditEffectState(0);
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 96));
        this.updateEffect();
    }


    public void extendEffect() {
        int mCurrentMls = progressProvider.getCurrentPosition();
        EffectParam currentEffect = SvEditSessionManager.getInstance().getCurrentEffect();
        // The end only moves when the player is past the start, so a position at or before the
        // start leaves the effect unchanged.
        if (currentEffect != null && mCurrentMls > currentEffect.getmStartTime()) {
            currentEffect.setmEndTime(mCurrentMls);
        }
    }

    /**
     * Returns the player position, though onRelease ignores the return value.
     */
    private int updateEffect() {
        int mCurrentMls = progressProvider.getCurrentPosition();
        EffectParam currentEffect = SvEditSessionManager.getInstance().getCurrentEffect();
        if (currentEffect != null) {
            KGSvLog.d("SvEffectViewModel", "updateEffect: mCurrentMls=" + mCurrentMls + " startTime=" + currentEffect.getmStartTime());
            // A node is recorded only for an effect with positive length. A release at the exact
            // start position leaves end equal to start and records no node.
            if (mCurrentMls > currentEffect.getmStartTime()) {
                currentEffect.setmEndTime(mCurrentMls);
                SvEditSessionManager.getInstance().addEffectNode(currentEffect);
            }
        }
        return mCurrentMls;
    }


    public void loadEffects() {
        // load effect
        ArrayList<EffectParam> effectList = SvEditSessionManager.getInstance().getEffectParams();
        // These are new collections, so later adds or removes in the session's lists do not change
        // the snapshot; the EffectParam and EffectNode objects themselves are shared.
        effectParams = new ArrayList<>();
        if (effectList != null) {
            effectParams.addAll(effectList);
        }

        // load effect nodes
        effectNodes = new TreeSet<>();
        TreeSet<EffectNode> list = SvEditSessionManager.getInstance().getNodes();
        if (list != null) {
            effectNodes.addAll(list);
        }
    }

    public void saveEffects() {
        // Replaces the session's effects and nodes with the snapshot from loadEffects, which
        // discards changes made since then. Called before loadEffects, it passes null for both.
        SvEditSessionManager.getInstance().setEffectParams(effectParams);
        SvEditSessionManager.getInstance().setNodes(effectNodes);
    }
}
