/*
 * Stand-in for com.dengzq SimpleRefreshLayout (not served here): a small working replacement.
 * It wraps one content view (its only child in XML, e.g. a RecyclerView). Dragging down while the
 * content is at its top reveals the header and, released far enough, calls onRefresh; dragging up
 * while the content is at its end reveals the footer and calls onLoadMore, or only shows the
 * bottom view after showNoMore(true). onRefreshComplete/onLoadMoreComplete put the content back.
 */
package com.dengzq.simplerefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SimpleRefreshLayout extends ViewGroup {

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private View contentView;
    private IHeaderWrapper header;
    private IFooterWrapper footer;
    private IBottomWrapper bottom;
    private OnSimpleRefreshListener listener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private boolean draggingDown;
    private float startY;
    /** > 0: pulled down by that many pixels, < 0: pulled up */
    private int offset;
    private final int touchSlop;
    private final int minDistance;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    private View swap(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            addView(view);
        }
        return view;
    }

    public void setHeaderView(IHeaderWrapper header) {
        swap(this.header == null ? null : this.header.getHeaderView(), header == null ? null : header.getHeaderView());
        this.header = header;
    }

    public void setFooterView(IFooterWrapper footer) {
        swap(this.footer == null ? null : this.footer.getFooterView(), footer == null ? null : footer.getFooterView());
        this.footer = footer;
        updateBottom();
    }

    public void setBottomView(IBottomWrapper bottom) {
        swap(this.bottom == null ? null : this.bottom.getBottomView(), bottom == null ? null : bottom.getBottomView());
        this.bottom = bottom;
        updateBottom();
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    /** true: pulling up shows the bottom view and loads nothing more */
    public void showNoMore(boolean noMore) {
        this.noMore = noMore;
        updateBottom();
    }

    public void onRefreshComplete() {
        refreshing = false;
        setOffset(0);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        setOffset(0);
    }

    private void updateBottom() {
        if (footer != null) {
            footer.getFooterView().setVisibility(noMore && bottom != null ? INVISIBLE : VISIBLE);
        }
        if (bottom != null) {
            bottom.getBottomView().setVisibility(noMore || footer == null ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == contentView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (child == contentView) {
                child.layout(0, 0, width, height);
            } else if (header != null && child == header.getHeaderView()) {
                child.layout(0, -h, width, 0);
            } else {
                child.layout(0, height, width, height + h);
            }
        }
    }

    private int headerDistance() {
        return Math.max(minDistance, header.getHeaderView().getMeasuredHeight());
    }

    private int footerDistance() {
        View view = footer != null ? footer.getFooterView() : bottom.getBottomView();
        return Math.max(minDistance, view.getMeasuredHeight());
    }

    private boolean canPull(boolean down) {
        if (contentView == null || refreshing || loadingMore) {
            return false;
        }
        if (down) {
            return pullDownEnable && header != null && !contentView.canScrollVertically(-1);
        }
        return pullUpEnable && (footer != null || bottom != null) && !contentView.canScrollVertically(1);
    }

    /** starts a drag once the finger moved past the touch slop in a direction that can be pulled */
    private boolean tryStartDrag(float y) {
        float dy = y - startY;
        if (Math.abs(dy) > touchSlop && canPull(dy > 0)) {
            dragging = true;
            draggingDown = dy > 0;
            startY = y;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || tryStartDrag(ev.getY())) {
                    // half of the finger's way, and never past the side the drag started on
                    int distance = (int) ((ev.getY() - startY) / 2);
                    setOffset(draggingDown ? Math.max(0, distance) : Math.min(0, distance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (offset > 0 && offset >= headerDistance()) {
            refreshing = true;
            setOffset(headerDistance());
            header.pullDownRelease();
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (offset < 0 && !noMore && footer != null && -offset >= footerDistance()) {
            loadingMore = true;
            setOffset(-footerDistance());
            footer.pullUpRelease();
            if (listener != null) {
                listener.onLoadMore();
            }
        } else {
            setOffset(0);
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        scrollTo(0, -offset);
        if (refreshing || loadingMore) {
            return;
        }
        if (offset > 0) {
            if (offset >= headerDistance()) {
                header.pullDownReleasable();
            } else {
                header.pullDown();
            }
        } else if (offset < 0) {
            if (noMore || footer == null) {
                if (bottom != null) {
                    bottom.showBottom();
                }
            } else if (-offset >= footerDistance()) {
                footer.pullUpReleasable();
            } else {
                footer.pullUp();
            }
        }
    }
}
