/*
 * Stand-in for SimpleRefreshLayout's footer contract (com.dengzq, not served here): the view shown
 * below the content while pulling up to load more, told each state of the pull.
 */
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IFooterWrapper {
    View getFooterView();

    /** pulled, but not far enough to load */
    void pullUp();

    /** pulled far enough: releasing loads more */
    void pullUpReleasable();

    /** released: loading more */
    void pullUpRelease();
}
