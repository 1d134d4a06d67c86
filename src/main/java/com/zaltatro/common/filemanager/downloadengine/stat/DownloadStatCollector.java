/*
 * Declares the callbacks a download statistics sink receives: one onStat overload for each kind of
 * statistics record or raw byte count, plus onFinish, which takes a time in milliseconds.
 */
package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * 
 * 收集数据
 *
 */
public interface DownloadStatCollector {
    
    public void onStat(ErrorStatInfo errorInfo);
    
    public void onStat(AckStatInfo ackInfo);
    
    public void onStat(SpeedStatInfo speedInfo);
    
    public void onStat(TaskStatInfo info);
    
    public void onStat(DownloadStatCounter counter);
    
    public void onStat(long byteCount);
    
    public void onFinish(long timeInMs);
}
