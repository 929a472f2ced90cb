/*
 * Quantity picker that inflates component_amount, sends clicks on its increase and decrease
 * buttons to a listener, and keeps amount in step with the edit field. Clicks never change amount
 * themselves. onClick fires onIncrease or onDecrease first and then reports amount, so a listener
 * that calls setAmount in those callbacks has the new value reported. Every text change in the
 * edit field is parsed into amount and clamped to max in afterTextChanged.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.R;

/**
 * 数字控件
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

    public TextView mAmountText;
    public EditText mAmountEdit;
    public LinearLayout mDecrease;
    public LinearLayout mIncrease;

    public int amount = 1;
    /**
     * The upper bound only takes effect when the edit field's text next changes; setMax does not
     * re-clamp the current amount.
     */
    public int max = 100;

    public OnAmountChangeListener listener;

    public interface OnAmountChangeListener{
        void onIncrease(View view);
        void onDecrease(View view);
        void onAmountChanged(View view, int amount);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public AmountView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.component_amount, this);
        mAmountText = findViewById(R.id.et_amount);
        mAmountEdit = findViewById(R.id.amount_edit);
        mDecrease = findViewById(R.id.decrease);
        mIncrease = findViewById(R.id.increase);

        mAmountText.setOnClickListener(this);
        mDecrease.setOnClickListener(this);
        mIncrease.setOnClickListener(this);
        mAmountEdit.addTextChangedListener(this);

        setPadding(0,0,0,0);
    }

    @Override
    public void onClick(View v){
        int viewId = v.getId();
        if(viewId == R.id.decrease){
            if(listener != null){
                listener.onDecrease(this);
            }
        }else if (viewId == R.id.increase){
            if(listener != null){
                listener.onIncrease(this);
            }
        }

        // This runs for every clicked child, including the amount text, so a tap on that text also
        // reports the unchanged amount.
        mAmountEdit.clearFocus();
        if(listener != null){
            listener.onAmountChanged(this, amount);
        }
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener){
        this.listener = listener;
    }

    public void setAmount(int amount){
        this.amount = amount;
        // setText re-enters afterTextChanged; with max 100, setAmount(150) stores 150, the watcher
        // rewrites the text to "100", and the nested pass leaves amount at 100.
        mAmountEdit.setText(amount + "");
    }

    public void setText(String text){
        mAmountText.setText(text);
        this.invalidate();
    }

    public void setEtAmount(String amount){
        mAmountEdit.setText(amount);
        this.invalidate();
    }

    public String getText(){
        return (String)mAmountText.getText();
    }

    public Editable getEtAmount(){
        return mAmountEdit.getText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field leaves amount at its last value.
        if (s.toString().isEmpty()) return;
        try {
            this.amount = Integer.valueOf(s.toString());
        } catch (NumberFormatException e) {
            // Non-digits, or a value beyond int range such as "99999999999", reset the text to
            // max; that setText re-enters this method and sets amount to max.
            mAmountEdit.setText(max + "");
            return;
        }
        if (amount > max) {
            mAmountEdit.setText(max + "");
        }
    }
}
