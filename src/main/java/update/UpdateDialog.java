/*
 * Shows an offer to update the app. The caller constructs it with a context and title text, then
 * sets the language code and the CheckUpdateBean before calling show, which builds a fresh dialog
 * from those fields on each call. Tapping update dismisses the dialog and starts an ACTION_VIEW
 * intent on the bean's download URL; cancel only dismisses.
 */
package update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.gartetro.common.data.CheckUpdateBean;

/**
 * Offers a newer app version: the given description as title, the version name and its release
 * notes (Chinese notes for a "zh" language code, the other ones otherwise). Update opens the
 * version's download link; cancel closes the dialog.
 */
public class UpdateDialog {
    public Context context;
    public String description;
    public String language;
    public CheckUpdateBean updateBean;
    public Dialog dialog;

    public UpdateDialog(Context context, String description) {
        this.context = context;
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUpdateBean(CheckUpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public void show() {
        // Creates a new Dialog on every show call; the public dialog field refers only to the
        // latest one.
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_hand_update);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(description);
        TextView summaryView = dialog.findViewById(R.id.dialog_summary);
        // A null language, or one not starting with "zh", picks the English notes. updateBean must
        // already be set, because it is read here without a null check.
        String notes = language != null && language.startsWith("zh")
                ? updateBean.getContent() : updateBean.getContentEn();
        // The summary is version name, newline, notes: "5.5" and "Faster flush" give "5.5\nFaster
        // flush". Null notes leave just the version name, and a null version name leaves a leading
        // newline before the notes.
        String summary = updateBean.getVersionName() == null ? "" : updateBean.getVersionName();
        if (notes != null) {
            summary = summary + "\n" + notes;
        }
        summaryView.setText(summary);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateBean.getDownloadUrl()));
                context.startActivity(intent);
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
