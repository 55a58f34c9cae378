/*
 * Callback for an asynchronous task: success returns a result object and the task id, while
 * failure returns only the id.
 */
package com.solnetia.ledcenter3.interact.listener;

public interface OnAsyncTaskListener {
    void onTaskComplete(Object object, int taskId);
    void onTaskFailed(int taskId);
}
