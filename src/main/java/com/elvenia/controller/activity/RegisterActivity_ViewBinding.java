/*
 * Attaches a RegisterActivity to its views: the list, register button, checkbox and two text views
 * are fetched as required views and stored on the activity. Taps on the register button and on the
 * agreement text both go to the activity's single OnClick, which receives the tapped view. unbind
 * undoes all of this, and it may be called only once.
 */
package com.elvenia.controller.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  public RegisterActivity target;

  /**
   * This is the same view as target.registerBtn, kept here so the listener can still be removed
   * once that field is null.
   */
  public View registerBtnView;

  public View agreeTextViewView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // This view is found once and then cast to Button, so one lookup serves both the field and the
    // click binding.
    view = Utils.findRequiredView(source, R.id.registerBtn, "field 'registerBtn' and method 'OnClick'");
    target.registerBtn = Utils.castView(view, R.id.registerBtn, "field 'registerBtn'", Button.class);
    registerBtnView = view;
    // Both click bindings share OnClick, so the activity must tell the two sources apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.agreeCheckBox = Utils.findRequiredViewAsType(source, R.id.agree_checkbox, "field 'agreeCheckBox'", CheckBox.class);
    target.agreeTv = Utils.findRequiredViewAsType(source, R.id.agree_tv, "field 'agreeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.agree_text, "field 'agreeTextView' and method 'OnClick'");
    target.agreeTextView = Utils.castView(view, R.id.agree_text, "field 'agreeTextView'", TextView.class);
    agreeTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // The target reference acts as the bound flag, so an already cleared binding throws rather
    // than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.registerBtn = null;
    target.agreeCheckBox = null;
    target.agreeTv = null;
    target.agreeTextView = null;

    // Removing these listeners releases their captured target, so the view no longer holds the
    // activity.
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    agreeTextViewView.setOnClickListener(null);
    agreeTextViewView = null;
  }
}
