package com.dralevo.fenxiao.widgets.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IHeaderWrapper;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;

/**
 * Pull-down header of SimpleRefreshLayout: a line of text telling the pull state, with a spinner
 * while refreshing.
 */
public class SimpleRefreshView extends LinearLayout implements IHeaderWrapper {
    private ProgressBar progressBar;
    private TextView stateText;

    public SimpleRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 15);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LayoutParams(DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 20)));
        progressBar.setVisibility(GONE);
        addView(progressBar);
        stateText = new TextView(context);
        stateText.setTextColor(getResources().getColor(R.color.text_2));
        stateText.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
        addView(stateText);
        pullDown();
    }

    @Override
    public LinearLayout getHeaderView() {
        return this;
    }

    @Override
    public void pullDown() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.refresh_pull_down);
    }

    @Override
    public void pullDownReleasable() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.refresh_release);
    }

    @Override
    public void pullDownRelease() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText(R.string.refresh_refreshing);
    }
}
