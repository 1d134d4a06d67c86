/*
 * Declares how download records are added, updated and looked up by a selection with its
 * arguments.
 */
package com.zaltatro.download;

import java.util.List;

/**
 * 下载记录的存取接口，下载器用它保存进度
 */
public interface FileStore {
    long insertFile(DownloadFile downloadFile);

    boolean updateFile(DownloadFile downloadFile);

    List<DownloadFile> queryFile(String selection, String[] selectionArgs);
}
