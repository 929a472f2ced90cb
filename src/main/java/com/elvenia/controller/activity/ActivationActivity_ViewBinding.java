/*
 * Attaches an ActivationActivity to its views: the constructor looks up five required views under
 * source, stores them in the activity's fields, and routes clicks on the activation button and the
 * agreement text to the activity's OnClick. unbind later clears those fields and listeners, and it
 * may run only once.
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

public class ActivationActivity_ViewBinding implements Unbinder {
  public ActivationActivity target;

  /**
   * Kept so that unbind can detach the button's listener after the activity's own field has been
   * nulled.
   */
  public View activationBtnView;

  public View agreeTextViewView;

  public ActivationActivity_ViewBinding(final ActivationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or has the wrong type, and the quoted text names the
    // field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.activationBtn, "field 'activationBtn' and method 'OnClick'");
    target.activationBtn = Utils.castView(view, R.id.activationBtn, "field 'activationBtn'", Button.class);
    activationBtnView = view;
    // The debouncing listener filters rapid repeat taps before doClick hands the view to OnClick.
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
    // Nulling this.target first makes any second call throw instead of clearing twice.
    ActivationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.activationBtn = null;
    target.agreeCheckBox = null;
    target.agreeTv = null;
    target.agreeTextView = null;

    // Listeners are cleared last and through these saved views, which stay reachable after the
    // activity's fields are nulled; this drops each listener's hold on the activity.
    activationBtnView.setOnClickListener(null);
    activationBtnView = null;
    agreeTextViewView.setOnClickListener(null);
    agreeTextViewView = null;
  }
}
