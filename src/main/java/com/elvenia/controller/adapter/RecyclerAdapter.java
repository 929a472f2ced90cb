/*
 * Feeds a form-like RecyclerView in which each row shows a title, an EditText and an action
 * button. Titles come from items; positions 0, 3, 4, 6 and 7 can be prefilled through setters that
 * refresh just their row, and positions 1 and 2 get number and email input types. Each row's text
 * edits are reported with its position through InputListener. The action button is shown only on
 * row 6 and all buttons share one click listener.
 */
package com.elvenia.controller.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Called after every change with the row index and the field's full current text.
     */
    public interface InputListener {
        public void onValueChanged(int pos,String value);
    }

    private InputListener listener;
    private OnClickListener clickListener;
    /**
     * Read only when holders are created, so it must be set before the list first lays out its
     * rows.
     */
    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * setItems replaces this list without notifying, so it must be set before binding or followed
     * by a notify call.
     */
    List<String> items = new ArrayList<>();
    private String firstText;
    private String thirdText;
    private String fourthText;
    private String sixthText;
    private String seventhText;

    static public class UserInfoViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final EditText inputView;
        public final Button actionButton;


        public UserInfoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            inputView = (EditText) itemView.findViewById(R.id.input);
            actionButton = (Button) itemView.findViewById(R.id.action_btn);
        }
    }
    // each position gets its own view type, so a holder always belongs to one position
    @Override
    public int getItemViewType(int position) {
        // Because the view type equals the position, onCreateViewHolder receives the position as
        // viewType, the text watcher captures the right row index, and holders are never reused
        // across rows.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @NonNull
    public UserInfoViewHolder createHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_user, parent, false);
        UserInfoViewHolder holder = new UserInfoViewHolder(view);

        // Casts the parent's context, so the RecyclerView must live in an Activity context.
        LayoutUtil.setViewSize((Activity) parent.getContext(), holder.actionButton, 60, 60);

        if(clickListener!=null){
            holder.actionButton.setOnClickListener(clickListener);
        }

        // Added once per holder; setText in bindHolder also fires this watcher, so prefilled texts
        // are reported to the listener as well.
        holder.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // listener is read when the event fires, not when the holder is made, so
                // setListener can be called later.
                listener.onValueChanged(position,s.toString());

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((UserInfoViewHolder) holder, position);
    }

    public void bindHolder(@NonNull UserInfoViewHolder holder, int position) {
        holder.titleView.setText(items.get(position));
        // Each bind resets the button to hidden and the field to enabled before the
        // position-specific setup.
        holder.actionButton.setVisibility(View.GONE);
        holder.inputView.setEnabled(true);

        // Position 5 and any position above 7 only get their title; a saved text that is null or
        // empty leaves whatever the field already shows.
        switch (position){
            case 0:
                if(firstText!=null && !firstText.isEmpty()){

                    holder.inputView.setText(firstText);
                }
                break;
            case 1:
                holder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                holder.inputView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                if(thirdText!=null && !thirdText.isEmpty()) {
                    holder.inputView.setText(thirdText);
                }
                break;
            case 4:
                if(fourthText!=null && !fourthText.isEmpty()) {
                    holder.inputView.setText(fourthText);
                }
                break;
            case 7:
                if(seventhText!=null && !seventhText.isEmpty()) {
                    holder.inputView.setText(seventhText);
                }
                break;
            case 6:
                holder.actionButton.setVisibility(View.VISIBLE);
                if(sixthText!=null && !sixthText.isEmpty()) {
                    holder.inputView.setText(sixthText);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter stores its text and notifies its fixed row so bindHolder applies it on the next
     * bind.
     */
    public void setSeventhText(String seventhText) {
        this.seventhText = seventhText;
        notifyItemChanged(7);
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
        notifyItemChanged(0);
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
        notifyItemChanged(3);
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
        notifyItemChanged(4);
    }

    public void setSixthText(String sixthText) {
        this.sixthText = sixthText;
        notifyItemChanged(6);
    }
}
