/*
 * The constructor inflates title_bar_common into the bar itself and only then calls initBaseView,
 * because its lookups need those views in place; after that it finds the right button and red dot.
 * onTitleClick is static and works only from the clicked view's context and tag, so it holds no
 * bar state.
 */
package com.dralevo.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.HomeSearchActivity;
import com.dralevo.fenxiao.activity.MessageActivity;

/**
 * The common title bar: back (or search/message) on the left, the title, and an image button with
 * a red dot on the right.
 */
public class CommonTitleBar extends BaseTitleBar {

    private ImageButton ib_right;
    private View redPoint;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.titlebar_background);
        LayoutInflater.from(context).inflate(R.layout.title_bar_common, this, true);
        initBaseView(context, attrs);
        ib_right = (ImageButton) findViewById(R.id.titlebar_ib_right);
        redPoint = findViewById(R.id.titlebar_red_point);
    }

    /**
     * Handles a click on the left button by the action stored in its tag.
     */
    static void onTitleClick(View v) {
        Context context = v.getContext();
        // A missing or non-Integer tag counts as LEFT_BACK.
        int action = v.getTag() instanceof Integer ? (Integer) v.getTag() : LEFT_BACK;
        // Search and message start their pages. Back only works when the view's context is an
        // Activity; otherwise the click does nothing.
        if (action == LEFT_SEARCH) {
            context.startActivity(new Intent(context, HomeSearchActivity.class));
        } else if (action == LEFT_MESSAGE) {
            context.startActivity(new Intent(context, MessageActivity.class));
        } else if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    public void setRedPointShow(boolean show) {
        redPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightVisible(boolean show) {
        ib_right.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Setting a listener also makes the right button visible.
     */
    public void setRightLis(OnClickListener listener) {
        ib_right.setOnClickListener(listener);
        ib_right.setVisibility(VISIBLE);
    }

    public ImageButton getIb_right() {
        return ib_right;
    }
}
