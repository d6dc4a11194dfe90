/*
 * Callbacks that implementers use to react when a task starts and when it finishes.
 */
package com.garrorex.app;

public interface TaskListener {
    void onTaskStarted();
    void onTaskFinished();
}
