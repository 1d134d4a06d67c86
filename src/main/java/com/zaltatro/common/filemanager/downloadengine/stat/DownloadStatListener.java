/*
 * Declares the same onStat overloads as DownloadStatCollector, one for each statistics record type
 * or raw byte count, but without its onFinish callback.
 */
package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * 用于监听下载数据
 */
public interface DownloadStatListener {
    
    public void onStat(ErrorStatInfo errorInfo);
    
    public void onStat(AckStatInfo ackInfo);
    
    public void onStat(SpeedStatInfo speedInfo);
    
    public void onStat(TaskStatInfo info);
    
    public void onStat(DownloadStatCounter counter);
    
    public void onStat(long byteCount);
}
