package com.dalvotix.client.ufl.db;

import com.dalvotix.client.ufl.entity.AddFavorLog;
import com.dalvotix.client.ufl.entity.FavorLogRecord;

import java.util.ArrayList;

/**
 * Storage for per-label interaction counters, kept separately for each logged-in user.
 */
public interface FavorLogStore {

	/**
	 * 添加一条新的ufl记录
	 * @param log
	 * @return
	 */
	boolean addLog(AddFavorLog log);

	/**
	 * 更新记录状态
	 * @param logs
	 * @param state
	 * @return
	 */
	boolean updateState(ArrayList<FavorLogRecord> logs, int state);

	/**
	 * 清除已上传的记录
	 * @return
	 */
	boolean clearUploaded();

	/**
	 * 获取等待上传的logs
	 * @return
	 */
	ArrayList<FavorLogRecord> getPending();
}
