/*
 * Storage for DownloadFile records built on FileRepository. Inserts, updates, deletes, filtered
 * queries and counts go to KGDBOperation static calls, each given the Context held since
 * construction. The selection, arguments and orderBy strings are passed through unchanged.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.FileRepository;
import com.zaltatro.framework.download.provider.KGDBOperation;

import java.util.List;

public class DownloadFileDao extends FileRepository {
	private Context context;

	public DownloadFileDao(Context context) {
		this.context = context;
	}

	@Override
	public long insertFile(DownloadFile file) {
		return KGDBOperation.insertDownloadFile(context, file);
	}

	@Override
	public boolean updateFile(DownloadFile file) {
		return KGDBOperation.updateDownloadFile(context, file);
	}

	@Override
	public boolean deleteFile(long fid) {
		return KGDBOperation.deleteDownloadFile(context, fid);
	}

	/**
	 * Lookup by id is not routed through KGDBOperation. It falls through to FileRepository's own
	 * implementation.
	 */
	@Override
	public DownloadFile queryFile(long fd) {
		return super.queryFile(fd);
	}

	@Override
	public List<DownloadFile> queryFile(String selection,
			String[] selectionArgs) {
		return KGDBOperation.queryDownloadFile(context, selection,
				selectionArgs);
	}

	@Override
	public List<DownloadFile> queryFile(String selection,
			String[] selectionArgs, String orderBy) {
		return KGDBOperation.queryDownloadFile(context, selection,
				selectionArgs, orderBy);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return KGDBOperation.getDownloadFileCount(context, selection,
				selectionArgs);
	}

}
