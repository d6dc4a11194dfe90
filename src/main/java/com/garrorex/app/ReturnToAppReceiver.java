/*
 * On any broadcast it receives, brings this app's tasks to the front: it lists running tasks and
 * asks ActivityManager to move forward each one whose top activity belongs to this package. Any
 * exception, such as a refused permission, is swallowed.
 */
package com.garrorex.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ReturnToAppReceiver extends BroadcastReceiver {

    public ReturnToAppReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String myPackage = context.getPackageName();

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no cap on how many tasks are listed.
            List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);

            if(!runningTaskInfo.isEmpty()) {
                int size = runningTaskInfo.size();

                for(int i = 0; i< size; i++) {
                    ActivityManager.RunningTaskInfo tempTaskInfo = runningTaskInfo.get(i);
                    if(tempTaskInfo.topActivity.getPackageName().equals(myPackage)) {
                        // Every matching task is moved, so the last match in the list ends up on
                        // top.
                        manager.moveTaskToFront(tempTaskInfo.id,0);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
