/*
 * Binds the PrivacyActivity webView field to the required WebView under source.
 */
package com.elvenia.controller.activity;

import android.view.View;
import android.webkit.WebView;

import com.elvenia.controller.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivacyActivity_ViewBinding implements Unbinder {
  public PrivacyActivity target;

  public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
    this.target = target;

    // This throws if the wv_privacy view is missing or is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_privacy, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    // A second unbind finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
