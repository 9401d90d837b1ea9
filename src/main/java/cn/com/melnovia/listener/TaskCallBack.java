/*
 * Reports a finished task with its type, result text and status.
 */
package cn.com.melnovia.listener;

import cn.com.melnovia.enumparams.TaskType;

public interface TaskCallBack {
	public void taskFinish(TaskType type,String result,int status);
}
