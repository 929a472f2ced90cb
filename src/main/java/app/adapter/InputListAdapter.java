/*
 * Shows a fixed form of text input rows in a RecyclerView, titled from a list of strings, where
 * each row index has its own hint, input type and preset text. getItemViewType returns the
 * position, so onCreateViewHolder receives the row index as its view type and builds a TextWatcher
 * that reports edits through OnTextEditListener with that index. Because every row has its own
 * view type, holders are never shared between rows. The setters for rows 5, 6 and 7 store the text
 * and rebind only that row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.view.DivideView;

import java.util.ArrayList;
import java.util.List;

public class InputListAdapter extends RecyclerView.Adapter<InputListAdapter.InputViewHolder> {
    private static final String TAG = "k";
    private Context context = null;
    private List items = new ArrayList();
    MyApplication app = null;

    /**
     * Receives every text change. It must be set before rows bind, because the setText prefill in
     * onBindViewHolder also triggers afterTextChanged.
     */
    private OnTextEditListener changeListener;

    /**
     * Preset texts for rows 0, 3, 4, 5, 6 and 7; a null or empty value leaves the field as it is.
     */
    String firstText;
    String fourthText;
    String fifthText;
    String sixthText;
    String seventhText;
    String eighthText;

    /**
     * Attached to the clear button only when a holder is created, so it must be set before the
     * list first lays out.
     */
    View.OnClickListener clickListener;

    static class InputViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final EditText inputField;
        private final Button clearButton;
        private DivideView divider;

        public InputViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.div_input);
            titleView = (TextView) view.findViewById(R.id.txt_input_title);
            inputField = (EditText) view.findViewById(R.id.txt_input);
            clearButton = (Button) view.findViewById(R.id.btn_clear);
        }
    }

    public InputListAdapter(Context context) {
        this.context = context;
        app = MyApplication.getInstance();
    }

    @Override
    public void onBindViewHolder(InputViewHolder viewHolder, final int position) {
        AppLogger.logDebug(TAG, "onBindViewHolder " + position);

        String titleTx = (String) items.get(position);

        AppLogger.logDebug(TAG, "titleTx " + titleTx);

        // Only rows after the first show the divider; since each row has its own view type, row
        // 0's holder is never taken from another row.
        if (position > 0) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.titleView.setText(titleTx);
        viewHolder.clearButton.setVisibility(View.GONE);
        viewHolder.inputField.setEnabled(true);

        // Row 1 accepts numbers only. Row 6 shows the clear button, whose icon depends on
        // app.viewState, where 0 picks the male icon.
        switch (position) {
            case 0:
                viewHolder.inputField.setHint(R.string.login_account_placeholder);
                if (firstText != null && !firstText.isEmpty()) {
                    viewHolder.inputField.setText(firstText);
                }
                break;
            case 1:
                viewHolder.inputField.setHint(R.string.login_password_placeholder);
                viewHolder.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                viewHolder.inputField.setHint(R.string.registeredUsername);
                break;
            case 3:
                viewHolder.inputField.setHint(R.string.sex);
                if (fourthText != null && !fourthText.isEmpty()) {
                    viewHolder.inputField.setText(fourthText);
                }
                break;
            case 4:
                viewHolder.inputField.setHint(R.string.registeredBirthday);
                if (fifthText != null && !fifthText.isEmpty()) {
                    viewHolder.inputField.setText(fifthText);
                }
                break;
            case 5:
                if (sixthText != null && !sixthText.isEmpty()) {
                    viewHolder.inputField.setText(sixthText);
                }
                break;
            case 6:
                viewHolder.clearButton.setVisibility(View.VISIBLE);
                viewHolder.clearButton.setBackgroundResource(app.viewState == 0 ? R.mipmap.iv_clear_gender_male : R.mipmap.iv_clear_gender_female);
                if (seventhText != null && !seventhText.isEmpty()) {
                    viewHolder.inputField.setText(seventhText);
                }
                break;
            case 7:
                if (eighthText != null && !eighthText.isEmpty()) {
                    viewHolder.inputField.setText(eighthText);
                }
                break;
        }
    }

    @Override
    public InputViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        AppLogger.logDebug(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_input, viewGroup, false);

        InputViewHolder viewHolder = new InputViewHolder(view);

        // The cast requires the parent's context to be an Activity; the button is sized 60 by 60
        // through LayoutUtil.
        LayoutUtil.setViewSize((Activity) viewGroup.getContext(), viewHolder.clearButton, 60, 60);

        if (clickListener != null) {
            viewHolder.clearButton.setOnClickListener(clickListener);
        }

        // 视图类型即为位置，监听器按位置回调
        viewHolder.inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppLogger.logDebug(TAG, "position=" + position + ",length=" + editable.length());

                // Sends the whole current text, not just the change, so the listener only needs to
                // keep the latest value for each row.
                changeListener.onTextEdited(position, editable.toString());
            }
        });

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference without notifying, so the new titles show once the view lays out
     * again or is notified.
     */
    public void setItems(List dataList) {
        AppLogger.logDebug(TAG, "dataList size=" + dataList.size());
        items = dataList;
    }

    /**
     * Stores the preset for row 5 and rebinds just that row; the setters for rows 7 and 6 below
     * work the same way.
     */
    public void setSixthText(String text) {
        this.sixthText = text;
        notifyItemChanged(5);
    }

    public void setEighthText(String text) {
        this.eighthText = text;
        notifyItemChanged(7);
    }

    public interface OnTextEditListener {

        void onTextEdited(int position, String value);
    }

    public void setChangeListener(OnTextEditListener listener) {
        changeListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSeventhText(String text) {
        this.seventhText = text;
        notifyItemChanged(6);
    }
}
