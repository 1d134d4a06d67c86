package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * A download the player starts: the key (its name), the directory, the size (-1 unknown), the
 * URLs, hash and extension.
 */
public class DownloadTask extends DownloadEntity {

    public DownloadTask(String name, String dir, long fileSize, String[] urls, String fileHash,
                        String extName) {
        super(name, dir, fileSize, urls, fileHash, extName);
    }
}
