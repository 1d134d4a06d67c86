/*
 * Implements the download file store with fixed results and no storage behind it: updates and
 * deletes report false, lookups return null, counts are zero and inserts return 1.
 */
package com.zaltatro.download;

import java.util.List;

/**
 * 下载文件记录操作实现类
 */
public class FileRepository implements FileStore {
    
    public FileRepository() {
        
    }

    @Override
    public boolean updateFile(DownloadFile downloadFile) {
        return false;
    }

    public boolean deleteFile(long fileId) {
        return false;
    }

    /**
     * Callers must handle null from every query overload, since none of them reads stored records.
     */
    public DownloadFile queryFile(long fileId) {
        return null;
    }

    @Override
    public List<DownloadFile> queryFile(String selection,
                                        String[] selectionArgs) {
        return null;
    }

    public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderBy) {
        return null;
    }

    public int getCount(String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public long insertFile(DownloadFile downloadFile) {
        return 1;
    }
}
