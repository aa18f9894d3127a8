// Stand-in for the rate-us library's analytics hook (not served by any registry).
package com.rateus.lib.callback;

public interface EventLogger {

    void logEvent(String title, String message, String duration, Long num);

    void logError(String title, Throwable throwable, boolean isFatal);
}
