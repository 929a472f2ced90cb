/*
 * Gates features behind a privacy-policy consent kept in SharedPreferencesUtil under "isFirstOpen"
 * and "isRejectPrivacy". ensurePrivacyAccepted answers at once when consent was given or refused
 * before; otherwise it opens the policy dialog and returns false, and the passed Runnable runs
 * only if the user later agrees. Declining the policy dialog opens a second reject dialog, which
 * offers agreement again or records the refusal. Each outcome writes both keys and sets
 * MyApplication.ready, true on refusal and false on agreement, and both dialogs are made
 * non-cancellable so a button must be pressed.
 */
package com.elvenia.controller.bluetooth;

import android.app.Activity;
import android.app.Dialog;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

import dialog.ConfirmDialog;

import java.lang.reflect.Field;

public abstract class PrivacyUtil {

    /**
     * Returns true only when consent is already stored; a stored refusal returns false with no
     * dialog, so after refusing, this method never prompts again.
     */
    public static boolean ensurePrivacyAccepted(Activity activity, Runnable runnable){
        boolean hasAccepted = isPrivacyAccepted();
        if (hasAccepted){
            return true;
        }
        Boolean isRejectPrivacy = (Boolean) SharedPreferencesUtil.getInstance().get("isRejectPrivacy", false);
        if (isRejectPrivacy){
            return false;
        }
        promptPrivacy(activity, runnable);
        return false;
    }

    public static boolean isPrivacyAccepted(){
        // Accepted means the first-open flag has been cleared and no refusal is stored; a fresh
        // install reads the defaults true and false, so it is not accepted.
        boolean isFirstOpen = (boolean) SharedPreferencesUtil.getInstance().get("isFirstOpen", true);
        boolean isRejectPrivacy = (boolean) SharedPreferencesUtil.getInstance().get("isRejectPrivacy", false);
        return !isFirstOpen && !isRejectPrivacy;
    }

    public static void agreeAndContinue(Runnable runnable) {
        agreePrivacy(runnable);
    }

    public static void showRejectDialog(Activity activity, Runnable onAgree, Runnable onReject){
        buildRejectDialog(activity, onAgree, onReject);
    }

    public static void disableDialogCancel(ConfirmDialog dialog){
        try {
            // the wrapped Dialog is held in field "c"
            Field f = ConfirmDialog.class.getDeclaredField("c");
            f.setAccessible(true);
            Dialog d = (Dialog) f.get(dialog);
            if (d != null) {
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
            }
        } catch (Exception ignored) { }
    }

    public static void agreePrivacy(Runnable onAgree){
        // Both flags are written before onAgree runs; a null callback only records the agreement.
        MyApplication.getInstance().ready = false;
        SharedPreferencesUtil.getInstance().put("isRejectPrivacy", false);
        SharedPreferencesUtil.getInstance().put("isFirstOpen", false);
        if (onAgree != null){
            onAgree.run();
        }
    }

    public static void promptPrivacy(Activity activity, Runnable runnable){
        // Passes no reject callback, so a refusal reached through this path only records the
        // flags.
        openPrivacyDialog(activity, runnable, null);
    }

    public static void openPrivacyDialog(Activity activity, Runnable onAgree, Runnable onReject){
        buildPrivacyDialog(activity, onAgree, onReject);
    }

    public static void buildPrivacyDialog(Activity activity, Runnable onAgree, Runnable onReject){
        String content = activity.getString(R.string.privacy_policy_msg_1);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.privacy_policy_title), "");

        ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                agreeAndContinue(onAgree);
            }
        };

        // Confirm agrees; cancel opens the reject dialog, carrying both callbacks forward so the
        // second dialog can still complete either path.
        confirmDialog.setOnConfirmListener(confirmListener);

        ConfirmDialog.ConfirmListener cancelListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showRejectDialog(activity, onAgree, onReject);
            }
        };
        confirmDialog.setOnCancelListener(cancelListener);
        confirmDialog.setConfirmText(activity.getString(R.string.btn_ok));
        confirmDialog.setCancelText(activity.getString(R.string.privacy_policy_continue));
        confirmDialog.setMessageTextSize(16);
        confirmDialog.setMessage(content);
        confirmDialog.show();

        disableDialogCancel(confirmDialog); //Disable dismiss dialog by clicking on any area except buttons
    }

    public static void buildRejectDialog(Activity activity, Runnable onAgree, Runnable onReject){
        String content = activity.getString(R.string.privacy_policy_msg_2);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.privacy_policy_title_1), "");

        ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                agreeAndContinue(onAgree);
            }
        };

        confirmDialog.setOnConfirmListener(confirmListener);

        ConfirmDialog.ConfirmListener cancelListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Refusal: marks ready, stores the refusal and clears the first-open flag, so
                // later ensurePrivacyAccepted calls return false without prompting.
                MyApplication.getInstance().ready = true;
                SharedPreferencesUtil.getInstance().put("isRejectPrivacy", true);
                SharedPreferencesUtil.getInstance().put("isFirstOpen", false);
                if (onReject != null){
                    onReject.run();
                }
            }
        };
        confirmDialog.setOnCancelListener(cancelListener);
        confirmDialog.setConfirmText(activity.getString(R.string.btn_ok));
        confirmDialog.setCancelText(activity.getString(R.string.privacy_policy_continue_1));
        confirmDialog.setMessageTextSize(16);
        confirmDialog.setMessage(content);
        confirmDialog.show();

        disableDialogCancel(confirmDialog); //Disable dismiss dialog by clicking on any area except buttons
    }
}
