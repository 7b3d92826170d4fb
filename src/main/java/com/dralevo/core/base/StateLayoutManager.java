/*
 * The constructor inflates one state view into the given parent, hidden, and showState switches
 * which of its children show. The builder stays the live source of icons and texts: the manager's
 * setters write into it and showState reads it on each call, so a change shows from the next
 * showState on. Texts still null when the manager is built get string-resource defaults, and a
 * builder set withLoadingView shows LOADING at once.
 */
package com.dralevo.core.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;

/**
 * Lays a loading, empty or error view over a page's content; SUCCESS removes it and shows the
 * content again. Over an activity it covers the content below the title bar, if one is given.
 */
public class StateLayoutManager {

    public enum ViewState {
        SUCCESS, LOADING, EMPTY, ERROR
    }

    private final View stateView;
    private final ImageView icon;
    private final TextView describe;
    private final TextView hint;
    private final View progress;
    /** Icons and texts of the empty and error states; the setters below change them later. */
    private final StateLayoutBuilder texts;

    private StateLayoutManager(StateLayoutBuilder builder) {
        texts = builder;
        ViewGroup parent = builder.parent;
        // Inflating against the parent without attaching only resolves the root's layout
        // attributes. The view is added later with the params built below.
        stateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_state, parent, false);
        icon = (ImageView) stateView.findViewById(R.id.iv_state_icon);
        describe = (TextView) stateView.findViewById(R.id.tv_state_describe);
        hint = (TextView) stateView.findViewById(R.id.tv_state_hint);
        progress = stateView.findViewById(R.id.pb_state_loading);
        // String defaults need a Context, so they are filled here from the parent's context, and
        // only where the builder left the text null.
        if (builder.emptyText == null) builder.emptyText = parent.getContext().getString(R.string.state_empty);
        if (builder.errorText == null) builder.errorText = parent.getContext().getString(R.string.state_error);
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only whether a title bar was given matters: the margin is the fixed titlebar_height
        // dimension, not the bar's measured height.
        if (builder.titleBar != null) {
            params.topMargin = parent.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        }
        stateView.setVisibility(View.GONE);
        // Clicks on the state view must not reach the content below it.
        stateView.setClickable(true);
        parent.addView(stateView, params);
        // Runs after addView, so the view is already in the parent when it becomes visible.
        if (builder.loading) {
            showState(ViewState.LOADING);
        }
    }

    public StateLayoutManager setEmptyImage(int resId) {
        texts.emptyImage(resId);
        return this;
    }

    public StateLayoutManager setEmptyText(String text, String hintText) {
        texts.emptyText(text, hintText);
        return this;
    }

    public StateLayoutManager setErrorText(String text) {
        texts.errorText(text);
        return this;
    }

    /**
     * SUCCESS only hides the state view, and its children keep their last setup for the next call.
     */
    public void showState(ViewState state) {
        if (state == ViewState.SUCCESS) {
            stateView.setVisibility(View.GONE);
            return;
        }
        stateView.setVisibility(View.VISIBLE);
        // Puts the state view above content children that were added to the parent after it.
        stateView.bringToFront();
        // LOADING shows just the progress, while EMPTY and ERROR show the icon and text. For
        // LOADING the icon and text are hidden, not changed.
        boolean loading = state == ViewState.LOADING;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        icon.setVisibility(loading ? View.GONE : View.VISIBLE);
        describe.setVisibility(loading ? View.GONE : View.VISIBLE);
        // Only EMPTY can show a hint, and only when emptyText was given a non-null hint; otherwise
        // the hint is hidden and cleared.
        String hintText = state == ViewState.EMPTY ? texts.emptyHint : null;
        hint.setVisibility(hintText == null ? View.GONE : View.VISIBLE);
        hint.setText(hintText);
        if (state == ViewState.EMPTY) {
            icon.setImageResource(texts.emptyImage);
            describe.setText(texts.emptyText);
        } else if (state == ViewState.ERROR) {
            icon.setImageResource(texts.errorImage);
            describe.setText(texts.errorText);
        }
    }

    /**
     * Holds the options and, after build, stays the manager's store for icons and texts.
     * emptyImage and errorImage default to the no-data and no-net icons.
     */
    public static class StateLayoutBuilder {
        private final ViewGroup parent;
        private BaseTitleBar titleBar;
        private boolean loading;
        private int emptyImage = R.mipmap.icon_empty_no_data;
        private String emptyText;
        private String emptyHint;
        private int errorImage = R.mipmap.icon_empty_no_net;
        private String errorText;

        /**
         * Covers the activity's content view.
         */
        public StateLayoutBuilder(Activity activity) {
            // android.R.id.content is the frame that holds the activity's content view, so the
            // state view covers what was set with setContentView.
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }

        /**
         * Covers the given container, which should be a FrameLayout or RelativeLayout.
         */
        public StateLayoutBuilder(View container) {
            parent = (ViewGroup) container;
        }

        /**
         * Leaves the title bar uncovered.
         */
        public StateLayoutBuilder setTitleBar(BaseTitleBar titleBar) {
            this.titleBar = titleBar;
            return this;
        }

        /**
         * Starts in the LOADING state.
         */
        public StateLayoutBuilder withLoadingView() {
            loading = true;
            return this;
        }

        public StateLayoutBuilder emptyImage(int resId) {
            emptyImage = resId;
            return this;
        }

        public StateLayoutBuilder emptyText(String text, String hint) {
            emptyText = text;
            emptyHint = hint;
            return this;
        }

        public StateLayoutBuilder errorImage(int resId) {
            errorImage = resId;
            return this;
        }

        public StateLayoutBuilder errorText(String text) {
            errorText = text;
            return this;
        }

        public StateLayoutManager build() {
            return new StateLayoutManager(this);
        }
    }
}
