/*
 * Builds the pull-down header of the refresh layout in code: a centred row holding a 20dp spinner,
 * hidden by default, and a label, with padding converted from dp to pixels. The layout drives it
 * through the three IHeaderWrapper pull callbacks. Each callback maps to a state index 0, 1 or 2
 * and goes through showState, which sets the label and shows the spinner only for state 2.
 * SimpleLoadView reuses the same constructor with its own three texts.
 */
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
 * while refreshing. SimpleLoadView is the same view with the pull-up texts.
 */
public class SimpleRefreshView extends LinearLayout implements IHeaderWrapper {
    private ProgressBar progressBar;
    private TextView stateText;
    /** Texts for: pulled, releasable, released. */
    private final int[] stateTexts;

    public SimpleRefreshView(Context context) {
        this(context, R.string.refresh_pull_down, R.string.refresh_release, R.string.refresh_refreshing);
    }

    /**
     * Package-private, so only classes in this package can supply other texts. The varargs must
     * hold three string ids in the order pulled, releasable, released, because showState indexes
     * them by state.
     */
    SimpleRefreshView(Context context, int... stateTexts) {
        super(context);
        this.stateTexts = stateTexts;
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
        // Starts in the pulled state, so the label has text before the first pull callback.
        showState(0);
    }

    /**
     * State 2 (released) is the only one that shows the spinner. An index outside the texts array
     * throws ArrayIndexOutOfBoundsException.
     */
    void showState(int state) {
        progressBar.setVisibility(state == 2 ? VISIBLE : GONE);
        stateText.setText(stateTexts[state]);
    }

    @Override
    public LinearLayout getHeaderView() {
        return this;
    }

    @Override
    public void pullDown() {
        showState(0);
    }

    @Override
    public void pullDownReleasable() {
        showState(1);
    }

    @Override
    public void pullDownRelease() {
        showState(2);
    }
}
