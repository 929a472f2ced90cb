/*
 * Binds MotoValue entries to rows holding an AmountView and a divider, each row showing its
 * entry's title and value. On every bind the row's AmountView is given that entry's own listener,
 * so a reused view reports changes for the entry it now shows. Values changed through setItemValue
 * appear after the list is refreshed.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.MotoValue;
import com.elvenia.controller.view.AmountView;
import com.elvenia.controller.view.DivideView;

import java.util.List;

public class MotoValueAdapter extends BaseAdapter {
    public static final String TAG = "i";
    public Context context;
    /**
     * Raw list; each element is cast to MotoValue wherever it is read, so other element types
     * throw ClassCastException.
     */
    public List motoValues;

    public static class AmountItemHolder {
        public AmountView amount;
        public DivideView divider;

        public AmountItemHolder() {
        }
    }

    public MotoValueAdapter(Context context, List motoValues) {
        this.context = context;
        this.motoValues = motoValues;
    }

    /**
     * Changes only the model. The AmountView shows the new value after the list is refreshed and
     * getView runs again. position must be a valid index.
     */
    public void setItemValue(int position, int value) {
        ((MotoValue) this.motoValues.get(position)).setValue(value);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.motoValues.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.motoValues.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        AmountItemHolder amountItemHolder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_item_moto_value, viewGroup, false);
            amountItemHolder = new AmountItemHolder();
            amountItemHolder.divider = (DivideView) view.findViewById(R.id.divider);
            amountItemHolder.amount = (AmountView) view.findViewById(R.id.item_amount);
            view.setTag(amountItemHolder);
        } else {
            amountItemHolder = (AmountItemHolder) view.getTag();
        }
        // Reassigned on every bind, not only when inflating, because a reused view may last have
        // been bound to a different position and would otherwise still carry that entry's
        // listener.
        amountItemHolder.amount.setOnAmountChangeListener(((MotoValue) this.motoValues.get(position)).listener);
        AppLogger.log(TAG, ((MotoValue) this.motoValues.get(position)).getTitle() + ",pos=" + position);
        // The last row hides its divider; both branches set visibility because a reused view may
        // hold the other state.
        if (position == this.motoValues.size() - 1) {
            amountItemHolder.divider.setVisibility(View.GONE);
        } else {
            amountItemHolder.divider.setVisibility(View.VISIBLE);
        }
        amountItemHolder.amount.setText(((MotoValue) this.motoValues.get(position)).getTitle());
        // Reads the value stored in the model, so a change made with setItemValue shows here on
        // the next bind.
        amountItemHolder.amount.setAmount(((MotoValue) this.motoValues.get(position)).getValue());
        return view;
    }
}
