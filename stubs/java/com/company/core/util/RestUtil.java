// Stand-in for the host's REST helper: timeouts that grow with each attempt.
package com.company.core.util;

public final class RestUtil {

    private static final int TIMEOUT_STEP_MILLIS = 30_000;

    private RestUtil() {
    }

    /**
     * 30 seconds per attempt, attempts below 1 counted as 1.
     */
    public static int getTimeoutByAttempt(int attempt) {
        return Math.max(1, attempt) * TIMEOUT_STEP_MILLIS;
    }
}
