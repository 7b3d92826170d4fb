/*
 * Footer view for a simplerefreshlayout list: a LinearLayout that inflates view_refresh_bottom
 * into itself and reports itself as the bottom view through IBottomWrapper. showBottom does
 * nothing, so the footer's look is fixed by the layout.
 */
package com.dralevo.fenxiao.widgets.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dengzq.simplerefreshlayout.IBottomWrapper;
import com.dralevo.fenxiao.R;

public class SimpleBottomView extends LinearLayout implements IBottomWrapper {

    public SimpleBottomView(Context context) {
        this(context, null);
    }

    public SimpleBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setBackgroundResource(R.color.background);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false and then calling addView keeps the XML root's layout
        // params generated for this parent.
        View layout = inflater.inflate(R.layout.view_refresh_bottom, this, false);
        addView(layout);
    }

    @Override
    public void showBottom() {

    }

    public View getBottomView() {
        return this;
    }
}
