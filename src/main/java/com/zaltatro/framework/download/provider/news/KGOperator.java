/*
 * Stores download records by passing each FileRepository operation to KGDBDownloadOperation,
 * together with the context given at construction. Inserts and updates are logged under
 * NetDownloadControler's tag. An update that sets a file to state 12 also hands the file to
 * NetDownloadControler.saveFile.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.Context;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.FileRepository;
import com.zaltatro.framework.component.debug.KGLog;

import java.util.List;

public class KGOperator extends FileRepository {
    /**
     * Passed to every KGDBDownloadOperation call. The operator holds it for as long as the
     * operator exists.
     */
    private Context context;

    public KGOperator(Context ctx) {
        this.context = ctx;
    }

    /**
     * Logs the id and state first, then returns whatever KGDBDownloadOperation.insertDownloadFile
     * returns.
     */
    public long insertFile(DownloadFile file) {
        KGLog.e(NetDownloadControler.TAG, "insertFile id:" + file.getId());
        KGLog.e(NetDownloadControler.TAG, "insertFile state:" + file.getState());
        return KGDBDownloadOperation.insertDownloadFile(this.context, file);
    }

    /**
     * The database update runs first and its result is logged afterwards. State 12 is the FINISH
     * code set in MyFileDownloader. For such a file, saveFile is called whether or not the update
     * reported success, and the update's flag is still what is returned.
     */
    public boolean updateFile(DownloadFile file) {
        boolean flag = KGDBDownloadOperation.updateDownloadFile(this.context, file);
        KGLog.e(NetDownloadControler.TAG, flag + " :updateFile file：" + file.getFileName());
        if (file != null && file.getState() == 12) {
            NetDownloadControler.saveFile(file, this.context);
        }
        return flag;
    }

    public boolean updateFileErrorMsg(String key, String msg, int errorCode) {
        return KGDBDownloadOperation.updateDownloadFileErrorMsg(this.context, key, msg, errorCode);
    }

    public boolean updateFileAlbumExt(String key, String ext) {
        return KGDBDownloadOperation.updateDownloadFileAlbumExt(this.context, key, ext);
    }

    public boolean updatePendingFile(String key) {
        return KGDBDownloadOperation.updatePendingFile(this.context, key);
    }

    public DownloadFile queryFilePend() {
        return KGDBDownloadOperation.queryFilePend(this.context);
    }

    public List<DownloadFile> queryFileStateAll() {
        return KGDBDownloadOperation.queryFileStateAll(this.context);
    }

    /**
     * Files can be deleted by numeric id or by string key. Both go to
     * KGDBDownloadOperation.deleteDownloadFile.
     */
    public boolean deleteFile(long fileId) {
        return KGDBDownloadOperation.deleteDownloadFile(this.context, fileId);
    }

    public boolean deleteFile(String key) {
        return KGDBDownloadOperation.deleteDownloadFile(this.context, key);
    }

    public boolean isDownloadTasks() {
        return KGDBDownloadOperation.isDownloadTasks(this.context);
    }

    /**
     * Unlike the other lookups, the numeric-id query is left to FileRepository and does not reach
     * KGDBDownloadOperation here.
     */
    public DownloadFile queryFile(long fileId) {
        return super.queryFile(fileId);
    }

    public DownloadFile queryFile(String fileId) {
        return KGDBDownloadOperation.queryDownloadFile(this.context, fileId);
    }

    /**
     * whereClause and whereArgs are passed unchanged to KGDBDownloadOperation. The three-argument
     * form below adds a sortOrder.
     */
    public List<DownloadFile> queryFile(String whereClause, String[] whereArgs) {
        return KGDBDownloadOperation.queryDownloadFile(this.context, whereClause, whereArgs);
    }

    public List<DownloadFile> queryFile(String whereClause, String[] whereArgs, String sortOrder) {
        return KGDBDownloadOperation.queryDownloadFile(this.context, whereClause, whereArgs, sortOrder);
    }

    public int getCount(String whereClause, String[] whereArgs) {
        return KGDBDownloadOperation.getDownloadFileCount(this.context, whereClause, whereArgs);
    }
}
