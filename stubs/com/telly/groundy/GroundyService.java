// Stands in for Groundy's GroundyService; here it only holds the answer a group cancel gives.
package com.telly.groundy;

public final class GroundyService {
    private GroundyService() {
    }

    public static class CancelGroupResponse {
        /** How many tasks were told to quit. */
        public final int cancelledTasks;

        CancelGroupResponse(int cancelledTasks) {
            this.cancelledTasks = cancelledTasks;
        }
    }
}
