/*
 * Callback that receives a finished result, the item id and how many items have finished so far.
 */
package com.talvatec.app.task;

public interface TaskFinishLisener<T> {
	void onFinish(final T data,int id,int finishedSize);
}
