package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvenia.controller.R;

/**
 * Transfer dialog of the firmware update: a title, a status line, a 0-100 progress bar and a
 * cancel button (layout dialog_download). It can't be dismissed by back or an outside touch. The
 * cancel button closes it and then tells the listener, which may show() it again.
 */
public class DownloadDialog {
    public interface OnDownloadCancelListener {
        void onCancel();
    }

    private final Dialog dialog;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private OnDownloadCancelListener cancelListener;

    public DownloadDialog(Activity activity, String title) {
        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_download);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = dialog.findViewById(R.id.download_title);
        titleView.setText(title);
        statusView = dialog.findViewById(R.id.download_status);
        progressBar = dialog.findViewById(R.id.download_progress);
        progressBar.setMax(100);
        dialog.findViewById(R.id.download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setOnCancelListener(OnDownloadCancelListener listener) {
        cancelListener = listener;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setStatusText(int resId) {
        statusView.setText(resId);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
