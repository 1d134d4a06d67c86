package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.download.DownloadFileOperator;
import com.zaltatro.download.DownloadRecord;
import com.zaltatro.framework.download.provider.KGDBOperation;

import java.util.List;

/**
 * Download-record storage backed by KGDBOperation, using the context given at construction.
 */
public class KGOperator extends DownloadFileOperator {
	private Context context;

	public KGOperator(Context context) {
		super();
		this.context = context;
	}

	@Override
	public long insertFile(DownloadRecord downloadRecord) {
		return KGDBOperation.insertDownloadFile(context, downloadRecord);
	}

	@Override
	public boolean updateFile(DownloadRecord downloadRecord) {
		return KGDBOperation.updateDownloadFile(context, downloadRecord);
	}

	@Override
	public boolean deleteFile(long id) {
		return KGDBOperation.deleteDownloadFile(context, id);
	}

	/**
	 * Lookup by id stays with DownloadFileOperator's own implementation; the other operations go
	 * to KGDBOperation.
	 */
	@Override
	public DownloadRecord queryFile(long id) {
		return super.queryFile(id);
	}

	@Override
	public List<DownloadRecord> queryFile(String selection, String[] selectionArgs) {
		return KGDBOperation.queryDownloadFile(context, selection, selectionArgs);
	}

	@Override
	public List<DownloadRecord> queryFile(String selection, String[] selectionArgs, String sortOrder) {
		return KGDBOperation.queryDownloadFile(context, selection, selectionArgs, sortOrder);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return KGDBOperation.getDownloadFileCount(context, selection, selectionArgs);
	}

}
