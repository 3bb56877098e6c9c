// Stands in for Groundy's task builder: Groundy.create(taskClass).arg(..).group(..).callback(..).queueUsing(context).
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class Groundy {
    private final Class<? extends GroundyTask> m_taskClass;
    private final Bundle m_args = new Bundle();
    private int m_groupId;
    private Object m_callback;

    private Groundy(Class<? extends GroundyTask> taskClass) {
        m_taskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    /** The task gets this very object back from getArgs(), not a parcelled copy. */
    public Groundy arg(String key, Parcelable value) {
        m_args.putParcelable(key, value);
        return this;
    }

    public Groundy group(int groupId) {
        m_groupId = groupId;
        return this;
    }

    public Groundy callback(Object callback) {
        m_callback = callback;
        return this;
    }

    /**
     * The stub builds the task through its no-argument constructor and runs it on GroundyManager's
     * in-process thread pool, not through Groundy's Android service.
     */
    public TaskHandler queueUsing(Context context) {
        GroundyTask task;
        try {
            task = m_taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        task.m_context = context;
        task.m_args = m_args;
        task.m_groupId = m_groupId;
        if (m_callback != null) {
            task.m_callbacks.add(m_callback);
        }
        GroundyManager.queue(task);
        return task;
    }
}
