/*
 * Holds the list of transition options and writes transition choices into the session's
 * per-material TranslateParamNode list. Each apply call first syncs that list so it has at least
 * one node per material. It then sets the filter type and a time window centred on the value
 * MaterialDurationUtil returns for the next index, with half the transition duration on each side,
 * divided by 1000 before it is stored. When the transition duration comes back as -1, the node's
 * filter type is reset to -1 instead. The nodes come from SvEditSessionManager and are changed in
 * place.
 */
package com.zaltatro.svedit.translate;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.util.MaterialDurationUtil;

import java.util.ArrayList;
import java.util.List;

public class SvTranslateViewModel extends ViewModel {
    private List<VideoFuncEntity> funcList;

    private MutableLiveData<List<VideoFuncEntity>> funcLiveData;

    public SvTranslateViewModel(List<VideoFuncEntity> funcList) {
        this.funcList = funcList;
        // The list is published at once, so an observer added later receives it as the current
        // value; LiveData.setValue must run on the main thread.
        getFuncLiveData().setValue(funcList);
    }

    public MutableLiveData<List<VideoFuncEntity>> getFuncLiveData() {
        if (funcLiveData == null) {
            funcLiveData = new MutableLiveData<>();
        }
        return funcLiveData;
    }

    public void applyFilterToAll(int filterType) {
        ArrayList<TranslateParamNode> translateParamNodes = syncTranslateParamNodes();

        for (int position = 0, len = translateParamNodes.size(); position < len; position++) {
            TranslateParamNode translateParamNode = translateParamNodes.get(position);
            translateParamNode.filterType = filterType;

            // Worked example: duration 5000 and translateDuration 1000 give start 4500 and end
            // 5500, stored as 4.5 and 5.5. translateDuration / 2 is long division, so 999 halves
            // to 499.
            int clipTouchPosition = position + 1;
            long duration = MaterialDurationUtil.getTotalDurationBefore(clipTouchPosition);
            long translateDuration = MaterialDurationUtil.getTransitionDuration(position);
            // The filter type set above is overwritten with -1, and the old start and end times
            // stay in the node.
            if (translateDuration == -1) {
                translateParamNode.filterType = -1;
            } else {
                float f = (float) duration;
                float start = f - (translateDuration / 2);
                float end = f + (translateDuration / 2);
                translateParamNode.startTime = (start) / 1000;
                translateParamNode.endTime = (end) / 1000;
            }
        }
    }

    public void applyFilterAt(int position, int filterType) {
        ArrayList<TranslateParamNode> translateParamNodes = syncTranslateParamNodes();
        // An out-of-range position changes no node, but the sync above has already run, so the
        // session list may have grown.
        if (position < 0 || position >= translateParamNodes.size()) {
            return;
        }
        TranslateParamNode translateParamNode = translateParamNodes.get(position);
        translateParamNode.filterType = filterType;

        long duration = MaterialDurationUtil.getTotalDurationBefore(position + 1);
        long translateDuration = MaterialDurationUtil.getTransitionDuration(position);

        if (translateDuration == -1) {
            translateParamNode.filterType = -1;
        } else {
            float f = (float) duration;
            float start = f - (translateDuration / 2);
            float end = f + (translateDuration / 2);
            translateParamNode.startTime = (start) / 1000;
            translateParamNode.endTime = (end) / 1000;
        }
    }

    /**
     * A null session list is replaced with an empty one, then padded with fresh nodes up to the
     * material count. The list never shrinks, so extra nodes remain after materials are removed.
     * It is written back to the session on every call, even when unchanged.
     */
    private ArrayList<TranslateParamNode> syncTranslateParamNodes() {

        ArrayList<TranslateParamNode> translateParamNodes = SvEditSessionManager.getInstance().getTranslateParamNodes();

        if(translateParamNodes==null){
            translateParamNodes = new ArrayList<>();
        }
        ArrayList<MaterialEditPlayerItem> list = SvEditSessionManager.getInstance().getMaterialList();
        if (translateParamNodes.size() < list.size()) {
            for (int i = translateParamNodes.size(); i < list.size(); i++) {
                translateParamNodes.add(new TranslateParamNode());
            }
        }
        SvEditSessionManager.getInstance().setTranslateParamNodes(translateParamNodes);
        return translateParamNodes;
    }
}
