package com.dralevo.fenxiao.ui.series;

import android.content.DialogInterface;

/**
 * Forwards a dialog dismissal, together with the dialog that closed, to
 * PublicCourseDetailFragment.handleDismiss.
 */
final class CourseDismissListener implements DialogInterface.OnDismissListener {
  private final PublicCourseDetailFragment fragment;

  private CourseDismissListener(PublicCourseDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static DialogInterface.OnDismissListener create(PublicCourseDetailFragment fragment) {
    return new CourseDismissListener(fragment);
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    PublicCourseDetailFragment.handleDismiss(fragment, dialogInterface);
  }
}
