/*
 * Handles the confirm button of the auto-flip warning dialog. On confirm it stores the chosen
 * index under "auto_flip_set" and sends it through setAutoFlipMode. It then refreshes the row
 * summary through the activity held by the AutoFlipListener that opened the dialog.
 */
package com.elvenia.controller.activity;

import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import dialog.ConfirmDialog;

public class AutoFlipConfirmListener implements ConfirmDialog.ConfirmListener {
    public final AutoFlipListener flipListener;
    public final int which;

    public AutoFlipConfirmListener(AutoFlipListener flipListener, int which) {
        this.flipListener = flipListener;
        this.which = which;
    }

    @Override
    public void onConfirm() {
        SharedPreferencesUtil.getInstance().put("auto_flip_set", this.which);
        FunctionCommandCtl.setAutoFlipMode(this.which);
        this.flipListener.activity.updateSummary(this.flipListener.key);
    }
}
