/*
 * Dismiss callback built through create. It writes null straight into the fragment's
 * package-visible payDialog field, so it must stay in the same package as that fragment.
 */
package com.dralevo.fenxiao.ui.series;

import android.content.DialogInterface;

/**
 * Clears the fragment's pay dialog once it is dismissed.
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
    fragment.payDialog = null;
  }
}
