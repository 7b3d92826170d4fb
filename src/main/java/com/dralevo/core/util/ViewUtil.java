/*
 * Shows or hides the soft keyboard through the view's InputMethodManager.
 */
package com.dralevo.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard for a view.
 */
public class ViewUtil {

    public static void showSoftInput(View view) {
        // The input method serves the focused view, so focus is taken first.
        view.requestFocus();
        getInputManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        // Uses the window token, so the view itself need not have focus.
        getInputManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
