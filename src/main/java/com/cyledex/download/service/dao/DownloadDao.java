package com.cyledex.download.service.dao;

import com.cyledex.download.model.DownloadTask;

import java.util.List;

/**
 * The store of download tasks, keyed by their UUID.
 */
public interface DownloadDao {

	/**
	 * The key is the task's UUID, though it is typed Object.
	 */
	DownloadTask queryByKey(Object key);

	long insertTask(DownloadTask task);

	long updateTask(DownloadTask task);

	long deleteTask(DownloadTask task);

	long deleteAll(List<DownloadTask> datas);

	long deleteByKey(String id);

	List<DownloadTask> findAll();

	int countUnfinished();
}
