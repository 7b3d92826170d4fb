/*
 * Runs when the sub-course popup closes and undoes what its show method set up. The activity
 * window's alpha goes back from the dimmed 0.7 to 1, and the popup leaves the EventBus it joined
 * on show. A still-running course request is disposed so its consumers no longer update the closed
 * popup.
 */
package com.dralevo.fenxiao.ui.vod;

import android.view.WindowManager;
import android.widget.PopupWindow;

import org.greenrobot.eventbus.EventBus;

final class SubCoursePopupDismissListener implements PopupWindow.OnDismissListener{
    private final VodSubCoursePopup popup;

    private SubCoursePopupDismissListener(VodSubCoursePopup popup) {
        this.popup = popup;
    }

    public static PopupWindow.OnDismissListener create(VodSubCoursePopup popup) {
        return new SubCoursePopupDismissListener(popup);
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = popup.activity.getWindow().getAttributes();
        lp.alpha = 1f;
        popup.activity.getWindow().setAttributes(lp);
        if (EventBus.getDefault().isRegistered(popup)) {
            EventBus.getDefault().unregister(popup);
        }
        if (popup.subscription != null && !popup.subscription.isDisposed()) {
            popup.subscription.dispose();
        }
    }
}
