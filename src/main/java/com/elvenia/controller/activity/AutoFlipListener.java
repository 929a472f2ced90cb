/*
 * Handles a choice in the auto-flip dialog. Most choices are applied at once: the index is stored
 * under "auto_flip_set", sent through setAutoFlipMode, and the summary is refreshed. Option 1 is
 * the exception when auto half flush is on and the stored people-leave gear is not zero. In that
 * case a confirm dialog naming the flush delay is shown first, and AutoFlipConfirmListener does
 * the same three steps only if the user accepts.
 */
package com.elvenia.controller.activity;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import dialog.ChoiceDialog;
import dialog.ConfirmDialog;

public class AutoFlipListener implements ChoiceDialog.ChoiceListener {
    public final FunctionSettingActivity activity;

    public final String key;

    public AutoFlipListener(FunctionSettingActivity activity, String key) {
        this.activity = activity;
        this.key = key;

    }

    @Override
    public void onChoiceSelected(int index) {
        // The gear read here indexes arr, so it must lie in 0..5. For example, a stored gear of 2
        // puts 15 into the message, and gear 0 skips the dialog entirely.
        int val = (int) SharedPreferencesUtil.getInstance().get("people_leave_flush_time", 1);
        boolean isAutoHalfFlush = activity.app.currentFunction.getOther().isAutoHalfFlush();
        if (isAutoHalfFlush && index == 1 && val != 0) {
            // Flush delay in seconds for each people-leave gear
            int[] arr = {0, 10, 15, 20, 25, 30};
            ConfirmDialog dialog = new ConfirmDialog(
                    activity.app.currentActivity,
                    activity.app.currentActivity.getString(R.string.confirm),
                    activity.app.currentActivity.getString(R.string.confirm_auto_sensing_flip_spec, arr[val])
            );
            dialog.setOnConfirmListener(new AutoFlipConfirmListener(this, index));
            dialog.show();
            // Returning here means nothing is stored or sent unless the user confirms.
            return;
        }

        SharedPreferencesUtil.getInstance().put("auto_flip_set", index);
        FunctionCommandCtl.setAutoFlipMode(index);
        this.activity.updateSummary(this.key);
    }
}
