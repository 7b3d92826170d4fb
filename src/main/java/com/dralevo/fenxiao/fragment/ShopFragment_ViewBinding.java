/*
 * Binds the one annotated field of ShopFragment, the VIP description layout, from a given root
 * view and clears it on unbind. The binding must exist before the fragment reads
 * mLlVipDescription, and unbind may run only once, since a second call throws.
 */
package com.dralevo.fenxiao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.fenxiao.R;

public class ShopFragment_ViewBinding implements Unbinder {
  private ShopFragment target;

  @UiThread
  public ShopFragment_ViewBinding(ShopFragment target, View source) {
    this.target = target;

    target.mLlVipDescription = Utils.findRequiredViewAsType(source, R.id.ll_vip_description, "field 'mLlVipDescription'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlVipDescription = null;
  }
}
