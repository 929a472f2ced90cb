/*
 * ButterKnife binding for UserAgreementActivity. The constructor finds the required WebView in the
 * source view and assigns it to the activity's field, and unbind sets that field back to null.
 * Because unbind clears target first, a second call throws IllegalStateException.
 */
package com.elvenia.controller.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserAgreementActivity_ViewBinding implements Unbinder {
  private UserAgreementActivity target;

  @UiThread
  public UserAgreementActivity_ViewBinding(UserAgreementActivity target, View source) {
    this.target = target;

    target.myWebView = Utils.findRequiredViewAsType(source, 2131231190, "field 'myWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebView = null;
  }
}
