package com.dralevo.fenxiao.widgets.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IFooterWrapper;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;

/**
 * Pull-up footer of SimpleRefreshLayout: a line of text telling the pull state, with a spinner
 * while the next page loads.
 */
public class SimpleLoadView extends LinearLayout implements IFooterWrapper {
    private ProgressBar progressBar;
    private TextView stateText;

    public SimpleLoadView(Context context) {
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
        pullUp();
    }

    @Override
    public LinearLayout getFooterView() {
        return this;
    }

    @Override
    public void pullUp() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.load_pull_up);
    }

    @Override
    public void pullUpReleasable() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.load_release);
    }

    @Override
    public void pullUpRelease() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText(R.string.load_loading);
    }
}
