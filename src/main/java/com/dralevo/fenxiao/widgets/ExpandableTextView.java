/*
 * A vertical layout that shows text and, when the text has more lines than a limit, clips it and
 * shows a toggle label. Clicking the label or the text switches between collapsed and expanded by
 * changing the text view's max height and this view's layout height. setText marks the view for
 * remeasure. onMeasure then measures once without a line limit and, if there are too many lines,
 * records the full text height and the collapsed height that onClick uses. A posted runnable
 * records the gap below the text view after layout. In lists, the three-argument setText reads,
 * and onClick writes, the collapsed state per position in a shared SparseBooleanArray.
 */
package com.dralevo.fenxiao.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;

/**
 * A view which support expand and collapse
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ExpandableTextView";
    /**
     * Default collapsed line count when the attribute is absent.
     */
    private static final int MAX_COLLAPSED_LINES = 8;
    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final float DEFAULT_CONTENT_TEXT_SIZE = 16;

    private int mMaxCollapsedLines;
    /**
     * Full text height including compound padding, captured in onMeasure while no line limit
     * applies. onClick uses it to size the expanded state.
     */
    private int mTextHeightWithMaxLines;
    /**
     * Height of this view minus the text view's height, read after layout by mRunnable. It is
     * subtracted so the text's max height leaves room for the toggle label.
     */
    private int mMarginBetweenTxtAndBottom;

    /**
     * Set by setText, so onMeasure does the line-count check once for each new text.
     */
    private boolean mRelayout;

    private boolean mCollapsed = true;
    // The collapsed height of this view
    private int mCollapsedHeight;
    private int mAnimationDuration;

    /**
     * While true, onInterceptTouchEvent takes all touches away from the children.
     */
    private boolean mAnimating;
    private OnExpandStateChangeListener mListener;
    //  sparse bool array of expanded states when in ListView recycle mode
    private SparseBooleanArray mCollapsedStatus;
    //  position in the sparse bool array to store the state for this view
    private int mPosition;


    private Drawable mExpandDrawable;
    private Drawable mCollapseDrawable;

    protected TextView mStateTv;
    protected TextView mTv;

    // constants for the expand/collapse text gravity, states can be one of left, center or right,
    // default value is RIGHT
    private static final int STATE_TV_GRAVITY_LEFT = 0;
    private static final int STATE_TV_GRAVITY_CENTER = 1;
    private static final int STATE_TV_GRAVITY_RIGHT = 2;

    private String mExpandString;
    private String mCollapsedString;
    /**
     * One of the STATE_TV_GRAVITY values, from attribute index 9. findViews maps it to START,
     * CENTER_HORIZONTAL or END; any other value leaves the label gravity unset.
     */
    private int mStateTvGravity;
    private float mContentTextSize;
    private int mContentTextColor;
    private int mStateTextColor;

    public boolean showCollapse;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Clicks do nothing unless the text was long enough for onMeasure to show the label.
        if (mStateTv.getVisibility() != View.VISIBLE) {
            return;
        }
        mCollapsed = !mCollapsed;
        mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
        mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable, null);
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }

        if (mCollapsed) {
            // Collapsing restores the height recorded in onMeasure and caps the text below it by
            // the bottom gap.
            mTv.setMaxHeight(mCollapsedHeight - mMarginBetweenTxtAndBottom);
            getLayoutParams().height = mCollapsedHeight;
            requestLayout();
        } else {
            // Expanding grows the view by the hidden part of the text. With a 300 px view, a 200
            // px text view, 500 px of full text and a 100 px gap, the view becomes 600 px and the
            // text may take 500 px.
            mTv.setMaxHeight(getHeight() + mTextHeightWithMaxLines - mTv.getHeight() - mMarginBetweenTxtAndBottom);
            getLayoutParams().height = getHeight() + mTextHeightWithMaxLines - mTv.getHeight();
            requestLayout();
        }
    }

    /**
     * The interface Expand collapse listener.
     */
    public interface OnExpandStateChangeListener {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // consume touch events while animating
        return mAnimating;
    }

    /**
     * findViews relies on the attributes that init already read in the constructor, such as
     * mContentTextColor and the label strings.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally unless new text arrived. mRelayout stays set while the view is GONE,
        // so the check runs once the view becomes visible.
        if (!mRelayout || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;

        // Setup with optimistic case
        // i.e. Everything fits. No button needed
        mStateTv.setVisibility(View.GONE);
        // Starts with no line limit and the label hidden, so the full line count can be measured.
        mTv.setMaxLines(Integer.MAX_VALUE);

        // Measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTv.setGravity(Gravity.LEFT);

        // With a limit of 8 and 10 lines, the full height is saved, the text is cut to 8 lines,
        // the label is shown, and a second measure gives the collapsed height.
        if (mTv.getLineCount() > mMaxCollapsedLines) {
            mTextHeightWithMaxLines = getRealTextViewHeight(mTv);
            mTv.setMaxLines(mMaxCollapsedLines);
            mStateTv.setVisibility(View.VISIBLE);
            // Re-measure with new setup
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Posted so the gap is read after layout has set real heights.
            mTv.post(mRunnable);

            mCollapsedHeight = getMeasuredHeight();

            // An expanded state restored by setText is measured again with no line limit, while
            // mCollapsedHeight keeps the collapsed value.
            if (!mCollapsed) {
                mTv.setMaxLines(Integer.MAX_VALUE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Gets the margin between the TextView's bottom and the ViewGroup's bottom
            mMarginBetweenTxtAndBottom = getHeight() - mTv.getHeight();
        }
    };

    /**
     * Set the listener for expand/collapse state changes.
     */
    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Set the text content to display
     */
    public void setText(@Nullable CharSequence text) {
        mRelayout = true;
        mTv.setText(text);
        // Empty or null text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }


    /**
     * Set the text content and restore the collapsed state stored for the given position.
     *
     * @param text      The content to display.
     * @param collapsed The collapsed states by position, true means collapsed, false means expanded.
     * @param position  The position of the item.
     */
    public void setText(@Nullable CharSequence text, @NonNull SparseBooleanArray collapsed, int position) {
        mCollapsedStatus = collapsed;
        mPosition = position;
        // Positions with no stored entry default to collapsed.
        boolean isCollapsed = collapsed.get(position, true);
        clearAnimation();
        mCollapsed = isCollapsed;
        mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
        mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable,
                null);
        setText(text);
        // Clears any fixed height that onClick left on a recycled view, so onMeasure can size it
        // again.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Get the text content to display.
     */
    @Nullable
    public CharSequence getText() {
        return mTv == null ? "" : mTv.getText();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.expandabletextview, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
        // retrieve attribute values if there are, otherwise, the default values will be applied
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Attributes are read by index in the order of R.styleable.ExpandableTextView. Missing
        // drawables and strings fall back to the bundled resources below.
        mMaxCollapsedLines = typedArray.getInt(0, MAX_COLLAPSED_LINES);
        mAnimationDuration = typedArray.getInt(1, DEFAULT_ANIM_DURATION);
        mContentTextSize = typedArray.getDimension(2, DEFAULT_CONTENT_TEXT_SIZE);
        mContentTextColor = typedArray.getColor(3, Color.BLACK);
        mExpandDrawable = typedArray.getDrawable(4);
        mCollapseDrawable = typedArray.getDrawable(6);
        mStateTvGravity = typedArray.getInt(9, STATE_TV_GRAVITY_RIGHT);
        mExpandString = typedArray.getString(5);
        mCollapsedString = typedArray.getString(7);
        mStateTextColor = typedArray.getColor(8, Color.BLACK);
        if (mExpandDrawable == null) {
            mExpandDrawable = getDrawable(getContext(), R.mipmap.icon_expand_more_black);
        }
        if (mCollapseDrawable == null) {
            mCollapseDrawable = getDrawable(getContext(), R.mipmap.icon_collapse_less_black);
        }

        if (mExpandString == null) {
            mExpandString = getContext().getString(R.string.expand_string);
        }
        if (mCollapsedString == null) {
            mCollapsedString = getContext().getString(R.string.collapsed_string);
        }
        // The TypedArray must be recycled after use.
        typedArray.recycle();
    }

    public void setContentTextColor(@ColorInt int colorId) {
        mTv.setTextColor(colorId);
    }

    private void findViews() {
        mTv = (TextView) findViewById(R.id.expandable_text);
        mTv.setTextColor(mContentTextColor);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTv.setGravity(Gravity.LEFT);
        mTv.setOnClickListener(this);
        mTv.setLineSpacing(DensityUtils.dp2px(getContext(), 4), 1f);
        mStateTv = (TextView) findViewById(R.id.expand_collapse);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mStateTvGravity == STATE_TV_GRAVITY_LEFT) {
            layoutParams.gravity = Gravity.START;
        } else if (mStateTvGravity == STATE_TV_GRAVITY_CENTER) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (mStateTvGravity == STATE_TV_GRAVITY_RIGHT) {
            layoutParams.gravity = Gravity.END;
        }
        // 17 dp converted to pixels pads the label on the left, top and right.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
        mStateTv.setPadding(left, left, left, 0);
        mStateTv.setLayoutParams(layoutParams);
        mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
        mStateTv.setTextColor(mStateTextColor);
        mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable,
                null);
        // When both label strings are empty, the arrow drawable is drawn with no padding beside
        // it.
        if (TextUtils.isEmpty(mExpandString) && TextUtils.isEmpty(mCollapsedString)) {
            mStateTv.setCompoundDrawablePadding(0);
        } else {
            mStateTv.setCompoundDrawablePadding(10);
        }
        mStateTv.setOnClickListener(this);
    }

    private static boolean isPostLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        Resources resources = context.getResources();
        // The theme-aware overload is used from API 21 on.
        return isPostLollipop() ? resources.getDrawable(resId, context.getTheme()) : resources.getDrawable(resId);
    }

    /**
     * The bottom of the last line from the text layout, plus top and bottom compound padding,
     * gives the unclipped height. The layout must already exist, which onMeasure ensures by
     * measuring first.
     */
    private static int getRealTextViewHeight(@NonNull TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }
}
