/*
 * Stand-in for SimpleRefreshLayout's header contract (com.dengzq, not served here): the view shown
 * above the content while pulling down, told each state of the pull.
 */
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IHeaderWrapper {
    View getHeaderView();

    /** pulled, but not far enough to refresh */
    void pullDown();

    /** pulled far enough: releasing refreshes */
    void pullDownReleasable();

    /** released: refreshing */
    void pullDownRelease();
}
