/*
 * Receives a task's response, or its failure, tagged with an action id.
 */
package com.solnetia.ledcenter3.protocolAndroid;

public interface OnAsyncTaskListener {
    void onTaskComplete(Object bResponse, int actionId);

    void onTaskFailed(int actionId);
}
