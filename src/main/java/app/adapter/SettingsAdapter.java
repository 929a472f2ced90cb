/*
 * Drives a RecyclerView of setting rows described by FunctionSettingInfo, using a switch layout
 * for type 1 and a text layout for every other type. onBindViewHolder fills each row by type: type
 * 0 is a plain title, type 2 adds a summary and an arrow, and type 3 shows a content-sized title
 * with an arrow. Type 1 shows a switch whose track and thumb colours come from the application's
 * theme colour and viewState. Row taps and user-driven switch changes go, with the bound position,
 * to a single OnSettingActionListener that may be null. A switch change made by code is logged and
 * not reported.
 */
package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.FunctionSettingInfo;
import com.elvenia.controller.view.DivideView;

import java.util.List;

/**
 * Description: adapter to show a list of settings
 */
public class SettingsAdapter extends RecyclerView.Adapter {
    public static final String TAG = "c";

    public Context context;
    /**
     * May stay null; every callback checks for null before calling it.
     */
    public OnSettingActionListener listener;

    /**
     * Each entry must be a FunctionSettingInfo. The adapter reads it by position on every bind.
     */
    public List settings;
    
    /**
     * Taken from the application singleton at construction. Its viewState and themeColor are read
     * each time a drawable is built, so changes show on the next bind.
     */
    public MyApplication app = MyApplication.getInstance();

    public SettingsAdapter(Context context, List items) {
        super();
        this.context = context;
        settings = items;
    }

    public interface OnSettingActionListener {
        /**
         * Called for a tap on any row, switch rows included.
         */
        public void onItemClick(int pos);

        /**
         * Called only when the user presses the switch, with the new checked state.
         */
        public void onSwitchChanged(int pos, boolean checked);
    }

    public void setListener(OnSettingActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    /**
     * Linear search that returns the first index whose key matches, or -1 when none does. Each
     * entry's key must be non-null, since equals is called on it.
     */
    public int indexOfKey(String key) {
        for (int i = 0; i < settings.size(); i++) {
            if (((FunctionSettingInfo) (settings.get(i))).getKey().equals(key)) return i;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // item types 0..4 are used directly as view types
        int type = -1;
        // Any type outside 0 to 4 maps to -1, and onCreateViewHolder serves that with the text
        // layout as well.
        if(((FunctionSettingInfo) (settings.get(position))).getType() == 0) {
            type = 0;
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 1) {
            type = 1;
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 2) {
            type = 2;
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 3) {
            type = 3;
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 4) {
            type = 4;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 4 rows reach none of these branches, so for them only the row click listener is
        // set. Their views keep whatever the layout or a recycled row left.
        if(((FunctionSettingInfo) (settings.get(position))).getType() == 0) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.titleView.setText(((FunctionSettingInfo) (settings.get(position))).getTitle());
            textViewHolder.summaryView.setVisibility(View.GONE);
            textViewHolder.arrowIcon.setVisibility(View.GONE);
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 1) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            switchViewHolder.titleView.setText(
                    ((FunctionSettingInfo) (settings.get(position))).getTitle());
            // On a recycled holder this call can fire the listener still attached from an earlier
            // bind; the isPressed test below makes that listener return without reporting.
            switchViewHolder.switchView.setChecked(
                    ((FunctionSettingInfo) (settings.get(position))).getState());

            switchViewHolder.switchView.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Changes not made by pressing the switch, such as setChecked during
                            // bind, are only logged, so onSwitchChanged never sees them.
                            if (!buttonView.isPressed()) {
                                Log.d(TAG, "非手动点击,pos: " + position);
                                return;
                            }
                            // The track is recoloured at once, so the switch shows its new state
                            // before any rebind.
                            switchViewHolder.switchView.setTrackDrawable(createTrackDrawable(isChecked));
                            if (listener != null) {
                                // The position reported is the one captured at bind time, not
                                // looked up again when the switch changes.
                                listener.onSwitchChanged(position, isChecked);
                            }
                        }
                    });
            boolean checked = ((FunctionSettingInfo) (settings.get(position))).getState();
            // Track and thumb are rebuilt on every bind, so a recycled switch takes the colours of
            // its current state.
            switchViewHolder.switchView.setTrackDrawable(createTrackDrawable(checked));
            switchViewHolder.switchView.setThumbDrawable(createThumbDrawable());
        } else if(((FunctionSettingInfo) (settings.get(position))).getType() == 2) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.titleView.setText(
                    ((FunctionSettingInfo) (settings.get(position))).getTitle());
            textViewHolder.summaryView.setVisibility(View.VISIBLE);
            textViewHolder.summaryView.setText(
                    ((FunctionSettingInfo) (settings.get(position))).getSummary());
            textViewHolder.arrowIcon.setVisibility(View.VISIBLE);
        } else if (((FunctionSettingInfo) (settings.get(position))).getType() == 3) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.titleView.setText(
                    ((FunctionSettingInfo) (settings.get(position))).getTitle());
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) textViewHolder.titleView.getLayoutParams();
            titleParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            textViewHolder.titleView.setLayoutParams(titleParams);
            textViewHolder.summaryView.setVisibility(View.GONE);
            textViewHolder.arrowIcon.setVisibility(View.VISIBLE);
        }

        // Every row type gets this click handler, which reports the position from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLogger.log(TAG, "onCreateViewHolder=>viewType =" + viewType);
        View view;
        // Only viewType 1 uses the switch layout; types 0, 2, 3, 4 and -1 share the text layout
        // and TextViewHolder.
        if (viewType == 1){
            view = LayoutInflater.from(context).inflate(R.layout.list_item_switch_settings, parent, false);
            return new SwitchViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_text_settings, parent, false);
            return new TextViewHolder(view);
        }
    }

    public final Drawable createThumbDrawable () {
        int color;
        // viewState 2 selects rgb44white for the thumb; any other value uses cff.
        if(app.viewState == 2) {
            color = context.getColor(R.color.rgb44white);
        } else {
            color = context.getColor(R.color.cff);
        }
        GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.switch_thumb);
        // SRC_ATOP paints the given colour over the drawable's own pixels, so the shape keeps its
        // outline and takes the new colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public final Drawable createTrackDrawable (boolean isOn) {
        int color;
        // A switch that is on always uses the theme colour. An off switch depends on viewState: 2
        // gives rgb66white, 1 gives rgb6g and anything else rgb6b.
        if(isOn) {
            color = app.themeColor;
        } else if(app.viewState == 2) {
            color = context.getColor(R.color.rgb66white);
        } else if(app.viewState == 1) {
            color = context.getColor(R.color.rgb6g);
        } else {
            color = context.getColor(R.color.rgb6b);
        }
        // The cast requires switch_back, like switch_thumb, to inflate as a GradientDrawable, that
        // is, a shape drawable.
        GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.switch_back);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder{
        public DivideView divider;
        public TextView titleView;
        public TextView summaryView;
        public ImageView arrowIcon;

        public TextViewHolder(View itemView) {
            super(itemView);
            // The text layout's arrow is looked up under the deleteIcon id.
            divider = (DivideView) itemView.findViewById(R.id.divideView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            arrowIcon = (ImageView) itemView.findViewById(R.id.deleteIcon);
        }
    }

    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        public DivideView divider;
        public TextView titleView;
        public SwitchCompat switchView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            divider = (DivideView) itemView.findViewById(R.id.divideView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            switchView = (SwitchCompat) itemView.findViewById(R.id.switchButton);
        }
    }
}
