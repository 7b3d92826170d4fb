/*
 * Stand-in for the Bugtags SDK callback type (not served here).
 */
package com.bugtags.library;

public interface BugtagsCallback {
    void run();
}
