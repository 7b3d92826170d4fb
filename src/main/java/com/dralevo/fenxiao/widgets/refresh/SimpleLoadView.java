package com.dralevo.fenxiao.widgets.refresh;

import android.content.Context;
import android.widget.LinearLayout;

import com.dengzq.simplerefreshlayout.IFooterWrapper;
import com.dralevo.fenxiao.R;

/**
 * Pull-up footer of SimpleRefreshLayout: a line of text telling the pull state, with a spinner
 * while the next page loads.
 */
public class SimpleLoadView extends SimpleRefreshView implements IFooterWrapper {

    public SimpleLoadView(Context context) {
        super(context, R.string.load_pull_up, R.string.load_release, R.string.load_loading);
    }

    @Override
    public LinearLayout getFooterView() {
        return this;
    }

    @Override
    public void pullUp() {
        showState(0);
    }

    @Override
    public void pullUpReleasable() {
        showState(1);
    }

    @Override
    public void pullUpRelease() {
        showState(2);
    }
}
