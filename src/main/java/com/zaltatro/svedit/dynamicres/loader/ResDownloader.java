/*
 * Provides the single downloader for dynamic resources, rooted at the edit root's .svdyres
 * directory. It builds a ResDownloadJob for each item, so jobs are keyed by the item digest.
 */
package com.zaltatro.svedit.dynamicres.loader;

import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svedit.dynamicres.SvResItem;
import com.zaltatro.svedit.dynamicres.download.SvResTask;

public class ResDownloader extends BaseDownloader<SvResItem> {
    private static volatile ResDownloader instance;


    public static ResDownloader getInstance() {
        if (instance == null) {
            synchronized (ResDownloader.class) {
                if (instance == null) {
                    // This is the same folder that DynamicResManager uses as the parent of each
                    // resource's extraction folder.
                    String root = SvEditPaths.rootPath + ".svdyres";
                    instance = new ResDownloader(root);
                }
            }
        }
        return instance;
    }

    private ResDownloader(String root) {
        super(root);
    }

    @Override
    public SvResTask<SvResItem> createJob(SvResItem filter) {
        return new ResDownloadJob(filter);
    }
}
