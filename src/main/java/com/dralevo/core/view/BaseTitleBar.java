package com.dralevo.core.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.fenxiao.R;

/**
 * Title bar with a left button (back by default), a centred title, a background layer and a
 * divider. Subclasses inflate their layout into this view, then call initBaseView.
 */
public class BaseTitleBar extends RelativeLayout {

    /**
     * What the left button does when clicked; CommonTitleBar.onTitleClick reads it from the tag.
     */
    public static final int LEFT_BACK = 0;
    public static final int LEFT_SEARCH = 1;
    public static final int LEFT_MESSAGE = 2;

    protected TextView leftView;
    protected TextView titleView;
    protected View bgView;
    protected View divider;

    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initBaseView(Context context, AttributeSet attrs) {
        leftView = (TextView) findViewById(R.id.titlebar_left);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        bgView = findViewById(R.id.titlebar_bg);
        divider = findViewById(R.id.title_divider);
        leftView.setTag(LEFT_BACK);
        leftView.setOnClickListener(TitleClickListener.getInstance());
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public View getBgView() {
        return bgView;
    }

    public View getDivider() {
        return divider;
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setLeftLis(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * The left button opens the search page instead of going back.
     */
    public void setLeftToSearch(boolean search) {
        setLeftAction(search ? LEFT_SEARCH : LEFT_BACK, R.mipmap.icon_title_search);
    }

    /**
     * The left button opens the message page instead of going back.
     */
    public void setLeftToMessage(boolean message) {
        setLeftAction(message ? LEFT_MESSAGE : LEFT_BACK, R.mipmap.icon_title_message);
    }

    private void setLeftAction(int action, int icon) {
        leftView.setTag(action);
        leftView.setCompoundDrawablesWithIntrinsicBounds(action == LEFT_BACK ? R.mipmap.icon_title_back : icon, 0, 0, 0);
    }

    /**
     * White title text over a coloured or transparent background, or the normal dark text.
     */
    public void setWhiteStyle(boolean white) {
        titleView.setTextColor(white ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.titlebar_text));
        leftView.setTextColor(titleView.getCurrentTextColor());
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
