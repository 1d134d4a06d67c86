/*
 * Extends the player's operator with a lookup that reads a download record by hash key through
 * KGDBOperation, using the context given at construction.
 */
package com.dalvotix.client.videorecord.download;

import android.content.Context;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.download.provider.KGDBOperation;

public class KGOperator extends com.zaltatro.android.player.KGOperator {
    private Context context;

    public KGOperator(Context context) {
        super(context);
        this.context = context;
    }

    public DownloadFile queryDownloadRecord(String hashKey) {
        return KGDBOperation.queryDownloadFileAll(context, hashKey);
    }
}
