/*
 * Holds the values given to its constructors, with the speed priority stored as an int. The target
 * path and the move switch are set later through setTargetPath; until then getTargetPath returns
 * null.
 */
package com.zaltatro.common.filemanager.downloadengine;

/**
 * How the download engine fetches a file: its speed priority, switches, size limit and the path
 * the finished file goes to.
 */
public class DownloadOption {

    private final int priority;
    private final boolean[] flags;
    private final long maxSize;
    private String targetPath;
    private boolean moveWhenDone;

    /**
     * Takes five switches and an int size; the priority is kept exactly as given.
     */
    public DownloadOption(int priority, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
                          boolean flag5, int maxSize) {
        this.priority = priority;
        this.flags = new boolean[]{flag1, flag2, flag3, flag4, flag5};
        this.maxSize = maxSize;
    }

    public DownloadOption(DownloadSpeedPriority priority, boolean flag1, boolean flag2, boolean flag3,
                          long maxSize) {
        // The enum's ordinal is stored, so reordering DownloadSpeedPriority's constants changes
        // the stored value.
        this.priority = priority.ordinal();
        this.flags = new boolean[]{flag1, flag2, flag3};
        this.maxSize = maxSize;
    }

    public void setTargetPath(String targetPath, boolean moveWhenDone) {
        this.targetPath = targetPath;
        this.moveWhenDone = moveWhenDone;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
