/*
 * Stand-in for SimpleRefreshLayout's bottom contract (com.dengzq, not served here): the view shown
 * below the content instead of the footer once showNoMore(true) was called.
 */
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IBottomWrapper {
    View getBottomView();

    void showBottom();
}
