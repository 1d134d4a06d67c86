/*
 * Connects the download repository to the app database: inserts, updates, deletes, filtered
 * queries and counts of download records are passed to KGDBOperation's static methods with the
 * Context given at construction, while lookup by id keeps the FileRepository implementation.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.download.FileRepository;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.download.provider.KGDBOperation;

import java.util.List;

public class KGOperator extends FileRepository {
	/**
	 * Passed to every KGDBOperation call and held for the life of this object.
	 */
	private Context context;

	public KGOperator(Context context) {
		super();
		this.context = context;
	}

	@Override
	public long insertFile(DownloadFile downloadRecord) {
		return KGDBOperation.insertDownloadFile(context, downloadRecord);
	}

	@Override
	public boolean updateFile(DownloadFile downloadRecord) {
		return KGDBOperation.updateDownloadFile(context, downloadRecord);
	}

	@Override
	public boolean deleteFile(long id) {
		return KGDBOperation.deleteDownloadFile(context, id);
	}

	/**
	 * Lookup by id stays with FileRepository's own implementation; the other operations go
	 * to KGDBOperation.
	 */
	@Override
	public DownloadFile queryFile(long id) {
		return super.queryFile(id);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		return KGDBOperation.queryDownloadFile(context, selection, selectionArgs);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String sortOrder) {
		return KGDBOperation.queryDownloadFile(context, selection, selectionArgs, sortOrder);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return KGDBOperation.getDownloadFileCount(context, selection, selectionArgs);
	}

}
