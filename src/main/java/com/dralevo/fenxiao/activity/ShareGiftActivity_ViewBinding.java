/*
 * Generated Butter Knife binder that finds the moment button and the background image in the given
 * view and assigns them to ShareGiftActivity's fields. unbind clears those fields and the target,
 * and a second unbind throws.
 */
package com.dralevo.fenxiao.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.fenxiao.R;

public class ShareGiftActivity_ViewBinding implements Unbinder {
  private ShareGiftActivity target;

  @UiThread
  public ShareGiftActivity_ViewBinding(ShareGiftActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the view is missing or of another type; the quoted text
    // names the field in that error.
    target.mBtnShareMoment = Utils.findRequiredViewAsType(source, R.id.btn_moment, "field 'mBtnShareMoment'", Button.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_bac, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShareGiftActivity target = this.target;
    // The first unbind nulls target, so this check makes any later call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnShareMoment = null;
    target.mImageView = null;
  }
}
