/*
 * Provides a title bar that adds a right-hand text button and a divider to what BaseTitleBar
 * provides. init inflates the title_bar_text layout into this view and then calls initBaseView. It
 * then keeps the right TextView and the divider for the setters. Most setters return this, so
 * calls can be chained. setRightText and setRightTextColor do not change whether the right text is
 * shown.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralevo.fenxiao.R;

public class TextTitleBar extends BaseTitleBar {
    public TextTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    private TextView tv_right;
    private View titleDivider;

    private void init(Context context, AttributeSet attrs) {
        // Sets the bar background before the child views are added.
        setBackgroundResource(R.color.titlebar_background);

        // Attaches the inflated children directly to this view, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar_text, this, true);

        // Runs after inflation, so any views it looks up already exist.
        initBaseView(context, attrs);

        tv_right = (TextView) findViewById(R.id.titlebar_tv_right);
        titleDivider = findViewById(R.id.title_divider);
    }

    /**
     * GONE removes the text from layout, not just from sight.
     */
    public TextTitleBar setRightVisible(boolean show) {
        tv_right.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    /**
     * Also makes the text visible, so it reappears even if it was hidden earlier.
     */
    public TextTitleBar setRightTextAndLis(int textId, OnClickListener l) {
        tv_right.setText(textId);
        tv_right.setOnClickListener(l);
        tv_right.setVisibility(VISIBLE);
        return this;
    }

    public TextTitleBar setRightTextAndLis(CharSequence text, OnClickListener l) {
        tv_right.setText(text);
        tv_right.setOnClickListener(l);
        tv_right.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Leaves visibility unchanged, so hidden text stays hidden.
     */
    public void setRightText(int textId) {
        tv_right.setText(textId);
    }

    public void setRightText(CharSequence text) {
        tv_right.setText(text);
    }

    public TextTitleBar setRightTextColor(int color) {
        tv_right.setTextColor(color);
        return this;
    }

    /**
     * Gives callers direct access for changes the setters do not cover.
     */
    public TextView getTv_right() {
        return tv_right;
    }

    public void setTitleDividerVisiable(boolean isShow) {
        if (isShow) {
            titleDivider.setVisibility(View.VISIBLE);
        } else {
            titleDivider.setVisibility(View.GONE);
        }
    }
}
