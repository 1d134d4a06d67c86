/*
 * Builds and starts a task project holding six tasks: compound video, first frame, the two image
 * uploads, the video upload and the configured publish task. run normally builds a fresh project
 * and starts it with the rebuild flag given to the constructor. After cancel, a project that still
 * exists is instead restarted after a 500 ms pause, without rebuilding. The listeners only log,
 * except that a compound video failure marks the project for restart; recycle drops the project so
 * a later run builds a new one.
 */
package com.zaltatro.upload.uploadImpl.task;

import com.zaltatro.api.upload.SvUploadConfig;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskCostCallback;
import com.zaltatro.task.TaskListener;
import com.zaltatro.task.TaskLog;
import com.zaltatro.task.project.TaskBlockListener;
import com.zaltatro.task.project.TaskProject;

import java.util.HashMap;
import java.util.Map;

public class UploadTaskBus implements UploadBucketConfig , Runnable {
	private TaskProject taskProject;
	/**
	 * Set by cancel; it makes the next run reuse the existing project instead of building a new
	 * one.
	 */
	private boolean restartPending;
	private boolean rebuild ;
	private Map<String, Task> taskMap = new HashMap<>();
	public UploadTaskBus(boolean rebuild){
		this.rebuild = rebuild;
	}
	public void cancel() {
		// After cancel, both paths in run pass false for rebuild, since the field is cleared here
		// too.
		restartPending = true;
		rebuild = false;

	}

	@Override
	public void run() {
		// a pending restart reuses the built project after a short delay
		if (restartPending && taskProject != null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			runUpload(false);
		} else {
			// With no pending restart, or after recycle has cleared the project, a new project
			// replaces any earlier one.
			buildTaskProject();
			runUpload(rebuild);
		}
	}

	private void buildTaskProject() {
		taskProject = new TaskProject("SVUploadTaskBus");
		// rebuildGroups is called once, after all six tasks are added.
		taskProject.add(new CompoundVideoTask(), 4)
				.add(new MakeFirstFrameTask(), 5)
				.add(new UploadFirstFrameTask(), 2, 1)
				.add(new UploadListCoverTask(), 2, 1)
				.add(new UploadVideoTask(), 2, 6)
				.add(SvUploadConfig.getInstance().getPublishTask(), 4)
				.rebuildGroups();
		taskProject.setCostCallback(new TaskCostCallback() {
			@Override
			public void onCosts(Map<String, Long> costTime) {
				TaskLog.logMessage("onGetTaskExecuteRecord = " + costTime);
			}

			@Override
			public void onCostTime(long costTime) {
				TaskLog.logMessage("onGetProjectExecuteTime = " + costTime);

			}
		});
		taskProject.addListener(new TaskListener() {
			@Override
			public void onStart() {
				TaskLog.logMessage("onTaskBusStart  ");

			}

			@Override
			public void onTaskEnd(Task task, boolean isSuccess) {
				if (task == null){
					TaskLog.logMessage("onTaskFinish = task is Null" );
					return;
				}
				TaskLog.logMessage("onTaskFinish = " + task.getName2() + "  isSucceed = " + isSuccess);
				if (!isSuccess){
					String name = task.getName2();
					switch (name){
						case "CompoundVideoTask":
							// Only a CompoundVideoTask failure marks the project for restart;
							// failures of the other tasks are just logged.
							taskProject.setRestart(true);
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onFinish() {
				TaskLog.logMessage("onTaskBusFinish  ");

			}

			@Override
			public void onTaskStart(Task task) {
				if (task == null){

					return;
				}
				TaskLog.logMessage("onTaskStart  " + task.getName2());
			}
		});

		taskProject.setBlockListener(new TaskBlockListener() {

			@Override
			public void onTaskBlock(Task task) {
				if (task == null){
					TaskLog.logMessage("onTaskBlock = task is Null" );
					return;
				}
				TaskLog.logMessage("onTaskBlock  " +task.getName2());
			}
		});
	}

	public void stop() {
		if (taskProject != null)
			taskProject.stop();
	}

	/**
	 * The parameter shadows the field: run passes either the field's value or false.
	 */
	private void runUpload(boolean rebuild) {
		if (taskProject == null) {
			KGSvLog.d("UploadTask==TaskLog==", "runUpload: uploadProject not build exception");
			return;
		}
		taskProject.setRebuild(rebuild);
		taskProject.start();
	}

	public TaskProject getTaskProject() {
		return taskProject;
	}


	public void recycle(){
		TaskLog.logMessage( " recycle  ");
		if (taskProject!=null){
			// Nulling the project after dispose makes a later run build a new one, even when
			// restartPending is set.
			taskProject.dispose();
			taskProject = null;
		}
	}
}
