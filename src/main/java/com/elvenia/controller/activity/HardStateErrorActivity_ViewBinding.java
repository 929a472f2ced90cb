/*
 * Binds the two service contact icons of the hardware-state screen by view id and clears them
 * again on unbind. The constructor sets both fields from the given root view. unbind nulls both
 * fields and drops the target, so a second call throws IllegalStateException.
 */
package com.elvenia.controller.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvenia.controller.R;

public class HardStateErrorActivity_ViewBinding implements Unbinder {
  private HardStateErrorActivity target;

  @UiThread
  public HardStateErrorActivity_ViewBinding(HardStateErrorActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView.
    target.servicePhone = Utils.findRequiredViewAsType(source, R.id.tv_service_phone, "field 'servicePhone'", ImageView.class);
    target.serviceEmail = Utils.findRequiredViewAsType(source, R.id.tv_service_email, "field 'serviceEmail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HardStateErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.servicePhone = null;
    target.serviceEmail = null;
  }
}
