package com.dalvotix.client.play;

import com.zaltatro.framework.download.provider.news.QualityFile;
import com.dalvotix.client.widget.QualityDialog;

/**
 * Download button of NewPlayActivity's quality dialog: queues the file in the chosen quality.
 */
class QualitySelectListener implements QualityDialog.QualityListener {

    private final NewPlayActivity activity;

    QualitySelectListener(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQualityChosen(QualityFile file, int index) {
        activity.downloadWithQuality(file, index);
    }
}
