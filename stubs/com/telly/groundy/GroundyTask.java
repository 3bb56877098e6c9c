// Stands in for Groundy's GroundyTask: a task run off the main thread whose results, progress and callbacks reach the annotated callback objects on the main thread.
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telly.groundy.annotations.OnCallback;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class GroundyTask implements TaskHandler {
    Context m_context;
    Bundle m_args;
    int m_groupId;
    final List<Object> m_callbacks = new CopyOnWriteArrayList<>();
    final CountDownLatch m_done = new CountDownLatch(1);
    volatile boolean m_quitting;

    protected abstract TaskResult doInBackground();

    protected Bundle getArgs() {
        return m_args;
    }

    protected Context getContext() {
        return m_context;
    }

    /** True once the task's group was cancelled. */
    protected boolean isQuitting() {
        return m_quitting;
    }

    protected void callback(String name) {
        deliver(OnCallback.class, name, new Bundle());
    }

    protected void updateProgress(int percent) {
        Bundle values = new Bundle();
        values.putInt("com.telly.groundy.key.PROGRESS", percent);
        deliver(OnProgress.class, null, values);
    }

    protected TaskResult succeeded() {
        return new TaskResult(OnSuccess.class);
    }

    protected TaskResult failed() {
        return new TaskResult(OnFailure.class);
    }

    protected TaskResult cancelled() {
        return new TaskResult(null);
    }

    protected TaskResult boolToResult(boolean success) {
        return success ? succeeded() : failed();
    }

    /** Runs on a pool thread; a task that throws ends as failed. */
    void run() {
        try {
            TaskResult result;
            try {
                result = m_quitting ? cancelled() : doInBackground();
            } catch (RuntimeException e) {
                Log.e("GroundyTask", getClass().getSimpleName() + " threw", e);
                result = failed();
            }
            GroundyManager.s_tasks.remove(this);
            if (result.m_type != null) {
                deliver(result.m_type, null, result.m_values);
            }
        } finally {
            m_done.countDown();
        }
    }

    private void deliver(Class<? extends Annotation> type, String name, Bundle values) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object callback : m_callbacks) {
                for (Method method : callback.getClass().getMethods()) {
                    Annotation annotation = method.getAnnotation(type);
                    if (annotation != null && isFor(annotation, name)) {
                        invoke(callback, method, values);
                    }
                }
            }
        });
    }

    private boolean isFor(Annotation annotation, String name) {
        if (annotation instanceof OnSuccess) {
            return ((OnSuccess) annotation).value().isInstance(this);
        }
        if (annotation instanceof OnFailure) {
            return ((OnFailure) annotation).value().isInstance(this);
        }
        if (annotation instanceof OnProgress) {
            return ((OnProgress) annotation).value().isInstance(this);
        }
        OnCallback onCallback = (OnCallback) annotation;
        return onCallback.value().isInstance(this) && onCallback.name().equals(name);
    }

    private static void invoke(Object callback, Method method, Bundle values) {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    args[i] = values.get(((Param) annotation).value());
                }
            }
            // A flag the result does not carry reads as false, as Bundle.getBoolean gives it.
            if (args[i] == null && (types[i] == Boolean.class || types[i] == boolean.class)) {
                args[i] = false;
            }
        }
        try {
            method.invoke(callback, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
