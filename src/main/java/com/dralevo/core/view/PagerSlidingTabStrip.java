/*
 * setViewPager needs a pager that already has its adapter: it rebuilds every tab from the
 * adapter's titles, attaches pageListener and selects the current item. select is the one path
 * that recolours tabs, scrolls the row and records currentPosition, and both the listener and
 * setViewPager use it. onDraw then paints the indicator under the tab at currentPosition. A tab
 * click only sets the pager's item and reaches select through the listener.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;

/**
 * Scrollable row of tab titles for a ViewPager: one tab per page title, the selected tab in red
 * with a line under it. Tapping a tab shows its page; a page change scrolls the row so the
 * selected tab sits scrollOffset pixels from the left edge.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * Read by onDraw for the indicator and set only in select.
     */
    private int currentPosition;
    /**
     * Defaults to 0, which scrolls the selected tab to the left edge.
     */
    private int scrollOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Lets onDraw run, which paints the indicator.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = DensityUtils.dp2px(context, 2);
        tabPadding = DensityUtils.dp2px(context, 14);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.main_red));
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing first keeps a second setViewPager on the same pager from adding the listener
        // twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Old tabs are dropped, so the row matches the adapter at this call; a later adapter
        // change needs another setViewPager.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Copied to a final local for the click listener, so each tab keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.main_red : R.color.text_1));
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls to scrollOffset left of the tab, but not before 0: a tab at 300 with offset
            // 100 scrolls to 200, and a tab at 50 scrolls to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - scrollOffset), 0);
        }
        // Redraws so the indicator moves to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A position with no tab, such as before setViewPager, draws no indicator.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            int height = getHeight();
            // Inset by tabPadding so the line spans the tab's text area: a tab from 100 to 200
            // with 28 px padding gets a line from 128 to 172, indicatorHeight tall at the bottom.
            canvas.drawRect(tab.getLeft() + tabPadding, height - indicatorHeight, tab.getRight() - tabPadding, height, indicatorPaint);
        }
    }
}
