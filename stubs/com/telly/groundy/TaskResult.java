// Stands in for Groundy's TaskResult: how a task ended plus the values its @OnSuccess/@OnFailure callbacks read.
package com.telly.groundy;

import android.os.Bundle;

import java.lang.annotation.Annotation;

public class TaskResult {
    /** OnSuccess.class or OnFailure.class; null for a cancelled task, which calls back nothing. */
    final Class<? extends Annotation> m_type;
    final Bundle m_values = new Bundle();

    TaskResult(Class<? extends Annotation> type) {
        m_type = type;
    }

    public TaskResult add(String key, boolean value) {
        m_values.putBoolean(key, value);
        return this;
    }
}
