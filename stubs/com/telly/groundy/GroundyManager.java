// Stands in for Groundy's GroundyManager: runs queued tasks on a thread pool, attaches callbacks to them and cancels them by group.
package com.telly.groundy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroundyManager {
    private static final ExecutorService s_executor = Executors.newCachedThreadPool();
    /** Tasks queued or running. */
    static final List<GroundyTask> s_tasks = new CopyOnWriteArrayList<>();

    public interface CancelListener {
        void onCancelResult(int groupId, GroundyService.CancelGroupResponse response);
    }

    static void queue(GroundyTask task) {
        s_tasks.add(task);
        s_executor.execute(task::run);
    }

    /** Adds callback to the queued or running tasks of taskClass, of every group when groupId is null. */
    public static void attachCallbacks(Context context, Integer groupId, Class<? extends GroundyTask> taskClass, Object callback) {
        for (GroundyTask task : s_tasks) {
            if (taskClass.isInstance(task) && (groupId == null || groupId == task.m_groupId)) {
                task.m_callbacks.add(callback);
            }
        }
    }

    public static void cancelTasksByGroup(Context context, int groupId, CancelListener listener) {
        cancelTasksByGroup(context, GroundyTask.class, groupId, listener);
    }

    /**
     * Makes isQuitting() true for the group's queued or running tasks of taskClass; the listener is
     * told on the main thread once they have stopped, so it may remove what they wrote.
     */
    public static void cancelTasksByGroup(Context context, Class<? extends GroundyTask> taskClass, int groupId, CancelListener listener) {
        final List<GroundyTask> cancelled = new ArrayList<>();
        for (GroundyTask task : s_tasks) {
            if (task.m_groupId == groupId && taskClass.isInstance(task)) {
                task.m_quitting = true;
                cancelled.add(task);
            }
        }
        s_executor.execute(() -> {
            for (GroundyTask task : cancelled) {
                try {
                    task.m_done.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onCancelResult(groupId, new GroundyService.CancelGroupResponse(cancelled.size())));
        });
    }
}
