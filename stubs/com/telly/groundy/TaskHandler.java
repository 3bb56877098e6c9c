// Stands in for Groundy's TaskHandler: what queueUsing returns for a queued task.
package com.telly.groundy;

public interface TaskHandler {
}
