/*
 * Turns per-step progress reports from the upload pipeline into one weighted overall percentage,
 * posted through a lazily created LiveData held by a process-wide singleton. Each updateProgress
 * call stores the step's latest value, recomputes the weighted sum over every stored step, posts
 * it, and then checks for publish success (step 10) or a failure flag in the extras. Success
 * deletes the session's draft, stops the uploader, posts an event and discards the singleton
 * through reset(). Failure stops the uploader, saves a draft for steps 6, 7 and 10, and clears the
 * stored step values.
 */
package com.zaltatro.upload.uploadImpl;

import android.arch.lifecycle.MutableLiveData;
import android.util.SparseIntArray;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.materialselection.b.SelectionCounter;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.zaltatro.upload.uploadImpl.event.UploadAndPublishSuccessEvent;

import java.io.File;

/**
 * 上传进度管理
 */
public class UploadProgressManager {

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built manager;
     * reset() sets it back to null, so the next getInstance() builds a fresh one.
     */
    private static volatile UploadProgressManager instance;

    //用于接收总上传进度
    private MutableLiveData<UploadProgressEntity> progressLiveData;

    /**
     * Latest reported percentage keyed by step number; values above 100 are kept as reported and
     * clamped only when summed.
     */
    private SparseIntArray stepProgress = new SparseIntArray();

    /**
     * Weights per step sum to 100; a step missing from this table reads as weight 0 and adds
     * nothing to the total.
     */
    private SparseIntArray stepWeights = new SparseIntArray() {
        {
            put(2, 40);//合并mp4
            put(3, 5);//生成封面
            put(6, 40);//上传视频
            put(7, 10);//上传封面
            put(10, 5);//接口
        }
    };
    /**
     * Sum of stepWeights, computed on first use by getTotalWeight and cached afterwards; 0 means
     * not computed yet.
     */
    private int totalWeight;

    public static UploadProgressManager getInstance() {
        if (instance == null) {
            synchronized (UploadProgressManager.class) {
                if (instance == null) {
                    instance = new UploadProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first request; after reset() the next getInstance() yields a new manager, so
     * values posted later go to a different LiveData.
     */
    public MutableLiveData<UploadProgressEntity> getProgressLiveData() {
        if (progressLiveData == null) {
            progressLiveData = new MutableLiveData<>();
        }

        return progressLiveData;
    }

    /**
     * 更新各步骤上传结果 和 进度
     *
     * @param progressEntity 进度实体
     */
    public void updateProgress(UploadProgressEntity progressEntity) {
        int step = progressEntity.step;
        int stepProgress = progressEntity.progress;
        Object object = progressEntity.data;
        // Keeps only the latest progress per step. Completed steps keep their value until reset()
        // or a failure.
        this.stepProgress.put(step, stepProgress);

        KGSvLog.d("UploadProgressLiveData", "updateUploadProgressLD: step=" + step + " stepProgress=" + stepProgress);
        //总任务进度 = Σ（步骤任务权重 / 总权重) * 步骤任务进度
        int totalProgress = 0;
        int itemProgress = 0;
        float per = 0;
        //计算所有进度总和
        for (int i = 0; i < this.stepProgress.size(); i++) {
            itemProgress = this.stepProgress.valueAt(i);
            if (itemProgress > 0) {
                itemProgress = itemProgress > 100 ? 100 : itemProgress;
                // The step's share of the whole, e.g. step 2 with weight 40 gives 40 / 100 = 0.4.
                per = 1f * stepWeights.get(this.stepProgress.keyAt(i)) / getTotalWeight();
                // The compound assignment truncates the running total to int on each addition:
                // step 2 at 50 adds 20, then step 3 at 30 adds 1.5 and the total becomes 21; steps
                // reporting 0 or less are skipped.
                totalProgress += itemProgress * per;
                KGSvLog.d("UploadProgressLiveData", "updateUploadProgressLD: per=" + per + " step=" + step + " itemProgress=" + itemProgress + " totalProgress=" + totalProgress);
            }
        }
        // The current LiveData value is changed in place and posted again; only when no value
        // exists yet does the incoming entity itself become the value.
        UploadProgressEntity entity = getProgressLiveData().getValue();
        if (entity == null) {
            entity = progressEntity;
        }
        entity.progress = totalProgress;
        entity.step = step;
        entity.data = object;
        entity.extras = progressEntity.extras;

        //设置总进度
        getProgressLiveData().postValue(entity);

        // 发布任务成功
        handleSuccess(progressEntity);

        //任意任务失败
        handleFailure(progressEntity, step);
    }

    /**
     * A null extras bundle counts as not failed; only the failed flag inside extras marks a
     * failure.
     */
    private static boolean isFailed(UploadProgressEntity progressEntity) {
        return progressEntity.extras != null && progressEntity.extras.getBoolean(VideoUploader.EXTRA_KEY_FAILED);
    }

    private void handleFailure(UploadProgressEntity progressEntity, int step) {
        if (progressEntity.extras == null)
            return;
        boolean failFlag = isFailed(progressEntity);
        if (failFlag) {
            //上传失败 清理数据
            KGSvLog.d("UploadProgressLiveData", "updateUploadProgressLD: failed " + " step=" + step);
            // Every failed step ends the uploader's run; only failures at steps 6, 7 and 10 also
            // cancel it and keep the session as a draft.
            VideoUploader.getInstance().uploadCompleted();
            //如果是上传失败 就直接保存
            if (6 == step
                    || 7 == step
                    || 10 == step) {
                //取消上传
                VideoUploader.getInstance().cancel();
                //保存草稿
                VideoDraftEntity entity = new VideoDraftEntity();
                SvEditSessionManager.getInstance().copySessionToDraft(entity);
                entity.coverPath = SvEditSessionManager.getInstance().getVideoCoverPath();
                entity.userId = SvEnvInnerManager.getInstance().getUserId();
                entity.createTime = System.currentTimeMillis();
                // Drafts are written to a per-user folder under draftsDir, created if missing, as
                // draftsDir + userId + separator + sessionId + ".draft".
                entity.path = SvEditPaths.draftsDir + entity.userId;
                File f = new File(entity.path);
                if (!f.exists()) {
                    f.mkdirs();
                }
                entity.path += File.separator + entity.session.sessionId + ".draft";
                DraftManager.getInstance().saveDraftAsync(entity, true);
            }
            //清空选择记录
            SelectionCounter.reset();
            //清空进度记录
            stepProgress.clear();

        }
    }


    /**
     * 发布任务成功
     *
     * @param progressEntity 上传进度实体
     */
    private void handleSuccess(UploadProgressEntity progressEntity) {
        // Fires on any update carrying step 10 (publish) that is not flagged as failed.
        if (progressEntity.step == 10 && !isFailed(progressEntity)) {
            //删除缓存的草稿,避免草稿箱预览入口显示
            DraftManager.getInstance().deleteDraftBySessionId(SvEditSessionManager.getInstance().getSessionId());
            // On success the uploader is completed and cancelled, and then reset() discards the
            // whole manager, whereas the failure path clears only the step values.
            KGSvLog.d("UploadProgressLiveData", "updateUploadProgressLD: success " + "UploadAndPublishSuccessEvent ");
            //清理资源
            VideoUploader.getInstance().uploadCompleted();
            VideoUploader.getInstance().cancel();
            //发出发布作品成功通知
            SvEnvInnerManager.getInstance().eventBusPost(new UploadAndPublishSuccessEvent());
            //清空进度记录
            getInstance().reset();
            //清空所有选择file map
            SelectionCounter.reset();
        }
    }

    /**
     * Adds every weight once; with the table above the result is 100, so each weight reads
     * directly as a percentage.
     */
    private int getTotalWeight() {
        if (totalWeight != 0) {
            return totalWeight;
        }
        int size = stepWeights.size();
        for (int i = 0; i < size; i++) {
            totalWeight += stepWeights.get(stepWeights.keyAt(i));
        }
        return totalWeight;
    }

    //清空缓存进度
    public void reset() {
        if (stepProgress != null) {
            stepProgress.clear();
        }
        if (progressLiveData != null) {
            // Nulling the LiveData and the singleton makes the next getInstance() start with empty
            // progress and a new LiveData.
            progressLiveData = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
}
