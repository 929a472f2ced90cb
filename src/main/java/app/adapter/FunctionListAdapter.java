/*
 * Backs a list of programmed steps, one row per step, each held as a key-value map added through
 * addItem and drawn by getView. The step's title string decides which massage, time, water and
 * temperature sections of the row are visible. Slider and radio listeners, attached again on every
 * bind, write edits back into the row map and into the OneSetData at the same index of the
 * application list picked by listType, so that list must line up with the rows. MassageHelper
 * makes the two radio groups act as one four-way choice and paints the selected button in the
 * theme color.
 */
package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.OneSetData;
import com.elvenia.controller.view.ListViewForScrollView;
import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionListAdapter extends BaseAdapter {
    private static final String TAG = "j";

    /**
     * Selects which application list lookupList returns; only "onelist", "wash" and "bidet" map to
     * a list.
     */
    private String listType;
    private Context context = null;
    /**
     * Row data: each entry is a map built by addItem with keys function, functionIndex,
     * seekBarProcess, massage, waterProcess, tempProcess and positionProcess, and its index is the
     * index written back to the application list.
     */
    private ArrayList items = null;
    MyApplication app = null;
    private LayoutInflater inflater = null;

    /**
     * Takes the inflater from the context once; the item list starts empty.
     */
    public FunctionListAdapter(Context context, String listType) {
        this.listType = listType;
        this.context = context;
        app = MyApplication.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (items != null) {
            items.clear();
        }
        items = new ArrayList();
    }

    /**
     * Appends one step. Function codes 1, 2, 4 and 9 pick the wash, massage, hip and hot titles,
     * and any other code keeps the wash title, so it is laid out as a wash step. The process
     * values are slider progress, and massageType is the 0 to 3 code that getView and
     * MassageHelper use. Nothing is redrawn until notifyDataSetChanged is called.
     */
    public void addItem(int function, int seekbarProcess, int tempProcess, int waterProcess, int positionProcess, int massageType) {
        Map map = new HashMap();

        String titleTx = context.getString(R.string.function_wash);

        switch (function) {
            case 1:
                titleTx = context.getString(R.string.function_wash);
                break;
            case 2:
                titleTx = context.getString(R.string.function_massage);
                break;
            case 4:
                titleTx = context.getString(R.string.function_hip);
                break;
            case 9:
                titleTx = context.getString(R.string.function_hot);
                break;
        }

        // getView compares this localized title, not functionIndex, to choose the layout, so the
        // four title strings must differ from each other.
        map.put("function", titleTx);
        map.put("functionIndex", function);
        map.put("seekBarProcess", seekbarProcess);
        map.put("massage", massageType);
        map.put("waterProcess", waterProcess);
        map.put("tempProcess", tempProcess);
        map.put("positionProcess", positionProcess);

        items.add(map);
    }

    // 根据列表类型取对应的设置数据
    private List<OneSetData> lookupList(String listType) {
        // Any other listType yields null, and the listeners call get on the result directly, so
        // the adapter must be built with one of these three types for edits to be stored.
        List<OneSetData> list;
        switch (listType) {
            case "onelist":
                list = app.oneList;
                break;
            case "wash":
                list = app.washList;
                break;
            case "bidet":
                list = app.bidetList;
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when removeItem deletes a row.
        return position;
    }

    /**
     * Binds one step row: reuses the holder kept in the view tag, sets section visibility by step
     * type, reattaches every listener with this position, loads the map values into sliders and
     * labels, and finally hides the value sections when the current function is not synced to the
     * knob. Listeners capture this position and holder, so a recycled row gets fresh listeners
     * each time it is bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row looks up each child view once and keeps them in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.one_list_item_one, parent, false);

            holder = new ViewHolder();
            holder.functionText = convertView.findViewById(R.id.function_text);
            holder.functionSeq = convertView.findViewById(R.id.function_seq);

            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
            holder.timeSeekBar = convertView.findViewById(R.id.function_time);
            holder.timeText = convertView.findViewById(R.id.function_time_text);

            holder.massageLayout = convertView.findViewById(R.id.massage_layout);
            holder.radioGroupMassageWash = convertView.findViewById(R.id.massage_rg);
            holder.radioGroupMassageHipChair = convertView.findViewById(R.id.massage_rg_2);
            holder.functionTextSecond = convertView.findViewById(R.id.function_text_second);

            holder.waterLayout = convertView.findViewById(R.id.water_layout);
            holder.customTimeLayout = convertView.findViewById(R.id.custom_time_layout);
            holder.water_seekBar = convertView.findViewById(R.id.custom_water_value);
            holder.tempLayout = convertView.findViewById(R.id.custom_temperature_layout);
            holder.positionSeekBar = convertView.findViewById(R.id.custom_position_value);
            holder.custom_function_text = convertView.findViewById(R.id.custom_function_text);
            holder.wash_water_label = convertView.findViewById(R.id.wash_water_label);

            holder.tempLabel = convertView.findViewById(R.id.temp_label);
            holder.washLayout = convertView.findViewById(R.id.massage_custom_layout);

            holder.tempSeekBar = convertView.findViewById(R.id.custom_wash_temperature_value);

            holder.normalLayout = convertView.findViewById(R.id.one_item_time_layout);

            holder.custom_temperature_value = convertView.findViewById(R.id.custom_temperature_value);
            holder.custom_waterwash_value = convertView.findViewById(R.id.custom_waterwash_value);
            holder.custom_position_value = convertView.findViewById(R.id.custom_position_value_2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // While the custom list view is measuring its height, the row is returned without binding
        // data or listeners for that pass.
        if (((ListViewForScrollView) parent).isMeasuring) return convertView;

        String function = (String) ((Map) items.get(position)).get("function");

        // A new helper on each bind ties the radio callback to this row's position.
        MassageHelper massageHelper = new MassageHelper(position, holder.radioGroupMassageWash, holder.radioGroupMassageHipChair);

        // Only steps that are neither hip nor hot (wash, massage, or an unknown code shown as
        // wash) show the massage choices.
        if (!context.getString(R.string.function_hip).equals(function) && !context.getString(R.string.function_hot).equals(function)) {
            holder.massageLayout.setVisibility(View.VISIBLE);
            // Suppress and detach the listeners first, so the setChecked calls below do not write
            // the stored code back into the map or the application list.
            massageHelper.setSuppressListener(true);
            holder.radioGroupMassageWash.setOnCheckedChangeListener(null);
            holder.radioGroupMassageHipChair.setOnCheckedChangeListener(null);

            int massageType = (int) ((Map) items.get(position)).get("massage");

            // Resets all four buttons to the normal color before highlighting, because a recycled
            // row may still carry another row's highlight.
            massageHelper.applyTheme();

            // Codes 0 and 1 check child 0 or 1 of the wash group, and codes 2 and 3 check child 0
            // or 1 of the hip group; for example, code 3 checks hip child 1 and clears the wash
            // group. Other codes change no check state.
            switch (massageType) {
                case 0:
                case 1:
                    ((RadioButton) holder.radioGroupMassageWash.getChildAt(massageType)).setChecked(true);
                    holder.radioGroupMassageHipChair.clearCheck();
                    massageHelper.highlightChecked(holder.radioGroupMassageWash.getChildAt(massageType).getId());
                    break;
                case 2:
                case 3:
                    ((RadioButton) holder.radioGroupMassageHipChair.getChildAt(massageType - 2)).setChecked(true);
                    holder.radioGroupMassageWash.clearCheck();
                    massageHelper.highlightChecked(holder.radioGroupMassageHipChair.getChildAt(massageType - 2).getId());
                    break;
            }

            // Reattached only after the state is set, so only user taps reach the helper.
            holder.radioGroupMassageWash.setOnCheckedChangeListener(massageHelper.onCheckedChangeListener);
            holder.radioGroupMassageHipChair.setOnCheckedChangeListener(massageHelper.onCheckedChangeListener);

            massageHelper.setSuppressListener(false);
        } else {
            holder.massageLayout.setVisibility(View.GONE);
        }

        // Hot steps hide the time, second title and water sections and show the layout held as
        // washLayout. Hip steps hide the custom time, temperature and labels and use the hip unit
        // text. All other steps show the wash set with the wash unit text.
        if (context.getString(R.string.function_hot).equals(function)) {
            holder.timeLayout.setVisibility(View.GONE);
            holder.functionTextSecond.setVisibility(View.GONE);
            holder.waterLayout.setVisibility(View.GONE);
            holder.washLayout.setVisibility(View.VISIBLE);
        } else if (context.getString(R.string.function_hip).equals(function)) {
            holder.customTimeLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.GONE);
            holder.wash_water_label.setVisibility(View.GONE);
            holder.tempLabel.setVisibility(View.GONE);
            holder.custom_function_text.setText(R.string.hip_wash_unit);
            holder.waterLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.functionTextSecond.setVisibility(View.VISIBLE);
            holder.washLayout.setVisibility(View.GONE);
        } else {
            holder.customTimeLayout.setVisibility(View.VISIBLE);
            holder.tempLayout.setVisibility(View.VISIBLE);
            holder.wash_water_label.setVisibility(View.VISIBLE);
            holder.tempLabel.setVisibility(View.VISIBLE);
            holder.custom_function_text.setText(R.string.wash_unit);
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.functionTextSecond.setVisibility(View.VISIBLE);
            holder.washLayout.setVisibility(View.GONE);
            holder.waterLayout.setVisibility(View.VISIBLE);
        }

        // The slider is recolored on every bind, so a theme change shows once the rows are
        // rebound.
        holder.timeSeekBar.setProgressDrawable(styleSeekBar(holder.timeSeekBar));

        // The time value is stored only when a drag ends; while dragging, only the label follows
        // the thumb.
        holder.timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //拖动条停止拖动的时候调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the value goes to three places: the row map (so rebinding shows it),
                // the time label, and the OneSetData at the same position in the list chosen by
                // listType.
                AppLogger.logInfo(TAG, "Progress" + seekBar.getProgress());
                ((Map) items.get(position)).put("seekBarProcess", seekBar.getProgress());
                holder.timeText.setText(String.valueOf(seekBar.getProgress()));

                (lookupList(listType).get(position)).setTime(seekBar.getProgress());
            }

            //拖动条开始拖动的时候调用
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //拖动条进度改变的时候调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Also fires for setProgress calls from code, keeping the label in step when the
                // value changes during binding.
                holder.timeText.setText(String.valueOf(seekBar.getProgress()));
            }
        });

        // The other three sliders get the same theming.
        holder.tempSeekBar.setProgressDrawable(styleSeekBar(holder.tempSeekBar));
        holder.water_seekBar.setProgressDrawable(styleSeekBar(holder.water_seekBar));
        holder.positionSeekBar.setProgressDrawable(styleSeekBar(holder.positionSeekBar));

        //温度Seekbar调节
        holder.tempSeekBar.setProgress((int) ((Map) items.get(position)).get("tempProcess"));
        // setProgress just above runs before this row's listener is attached, so the temperature
        // label is set from the map further down.
        holder.tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //拖动条停止拖动的时候调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Temperature is stored and shown as the raw progress value.
                AppLogger.logInfo(TAG, "Progress" + seekBar.getProgress());
                ((Map) items.get(position)).put("tempProcess", seekBar.getProgress());
                holder.custom_temperature_value.setText(String.valueOf(seekBar.getProgress()));

                (lookupList(listType).get(position)).setTemp(seekBar.getProgress());
            }

            //拖动条开始拖动的时候调用
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //拖动条进度改变的时候调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                holder.custom_temperature_value.setText(String.valueOf(seekBar.getProgress()));
            }
        });

        //水量Seekbar调节
        holder.water_seekBar.setProgress((int) ((Map) items.get(position)).get("waterProcess"));
        holder.water_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //拖动条停止拖动的时候调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLogger.logInfo(TAG, "Progress" + seekBar.getProgress());
                ((Map) items.get(position)).put("waterProcess", seekBar.getProgress());
                // Water is stored as raw progress but shown one higher, so progress 0 reads as 1
                // and progress 4 reads as 5.
                holder.custom_waterwash_value.setText(String.valueOf(seekBar.getProgress() + 1));

                (lookupList(listType).get(position)).setWater(seekBar.getProgress());
            }

            //拖动条开始拖动的时候调用
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //拖动条进度改变的时候调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                holder.custom_waterwash_value.setText(String.valueOf(seekBar.getProgress() + 1));
            }
        });

        //喷射位置Seekbar调节
        holder.positionSeekBar.setProgress((int) ((Map) items.get(position)).get("positionProcess"));
        holder.positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //拖动条停止拖动的时候调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLogger.logInfo(TAG, "Progress" + seekBar.getProgress());
                ((Map) items.get(position)).put("positionProcess", seekBar.getProgress());
                // Position uses the same offset as water: it is stored starting at zero and shown
                // plus one.
                holder.custom_position_value.setText(String.valueOf(seekBar.getProgress() + 1));

                (lookupList(listType).get(position)).setPosition(seekBar.getProgress());
            }

            //拖动条开始拖动的时候调用
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //拖动条进度改变的时候调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                holder.custom_position_value.setText(String.valueOf(seekBar.getProgress() + 1));
            }
        });

        //动作顺序
        holder.functionSeq.setText(context.getString(R.string.order) + (position + 1) + ":");
        //动作名称
        holder.functionText.setText(function);
        //动作时长
        holder.timeSeekBar.setProgress((int) ((Map) items.get(position)).get("seekBarProcess"));
        // Labels are set from the map rather than relying on onProgressChanged, which does not
        // fire when setProgress leaves the value unchanged.
        holder.timeText.setText(String.valueOf((((Map) items.get(position)).get("seekBarProcess"))));
        //温度
        holder.custom_temperature_value.setText(String.valueOf((((Integer) ((Map) items.get(position)).get("tempProcess")).intValue())));
        //灌洗水量
        holder.custom_waterwash_value.setText(String.valueOf((((Integer) ((Map) items.get(position)).get("waterProcess")).intValue() + 1)));
        //喷射位置
        holder.custom_position_value.setText(String.valueOf((((Integer) ((Map) items.get(position)).get("positionProcess")).intValue() + 1)));

        //未同步到旋钮时，不显示调整参数值
        if (!app.currentFunction.getOther().isSyncToKnob()) {
            // When not synced, the value sections and labels are hidden, overriding the step-type
            // choice above; when synced, only the normal layout and unit text are shown again, and
            // the other sections keep the step-type choice.
            holder.customTimeLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.GONE);
            holder.tempLabel.setVisibility(View.GONE);
            holder.custom_function_text.setVisibility(View.GONE);
            holder.wash_water_label.setVisibility(View.GONE);
        } else {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.custom_function_text.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by callers affect the
     * rows directly and need a notify call to show.
     */
    public ArrayList getItemList() {
        return items;
    }

    /**
     * Tints the slider's existing layer drawable in place and returns that same drawable: the
     * progress layer takes the theme color and the background layer a dark or light color, with
     * SRC mode painting each layer in the filter color. The drawable must be a LayerDrawable whose
     * progress layer is a ClipDrawable and whose background layer is a GradientDrawable, or the
     * casts throw ClassCastException.
     */
    private LayerDrawable styleSeekBar(SeekBar seekBar) {
        LayerDrawable drawable = (LayerDrawable) seekBar.getProgressDrawable();
        ClipDrawable progress0 = (ClipDrawable) drawable.findDrawableByLayerId(R.id.progress);
        progress0.setColorFilter(app.themeColor, PorterDuff.Mode.SRC);
        GradientDrawable background0 = (GradientDrawable) drawable.findDrawableByLayerId(R.id.background);

        // 根据深色/高对比模式选择背景颜色
        int background0Color = context.getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.seekbar_bg_dark : R.color.seekbar_bg);
        background0.setColorFilter(background0Color, PorterDuff.Mode.SRC);
        return drawable;
    }

    /**
     * Removes the row and redraws; later rows move down one, and their listeners take the new
     * positions when they are rebound. The application list is not changed here.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Empties only the rows; the application list is left as it is.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the view tag so getView looks each one up only once per
     * inflated row.
     */
    static class ViewHolder {
        public TextView functionText;
        public TextView functionSeq;
        public LinearLayout timeLayout;
        public TextView timeText;
        public SeekBar timeSeekBar;
        public LinearLayout massageLayout;

        public RadioGroup radioGroupMassageWash;
        public RadioGroup radioGroupMassageHipChair;
        public TextView functionTextSecond;
        public LinearLayout customTimeLayout;
        public SeekBar water_seekBar;
        public LinearLayout tempLayout;
        public SeekBar positionSeekBar;
        public TextView custom_function_text;
        public TextView wash_water_label;
        public TextView tempLabel;
        public LinearLayout waterLayout;
        public LinearLayout washLayout;
        public SeekBar tempSeekBar;
        public LinearLayout normalLayout;

        public TextView custom_temperature_value;
        public TextView custom_waterwash_value;
        public TextView custom_position_value;
    }

    /**
     * Makes the wash and hip radio groups act as one choice of four codes: checking a button in
     * one group clears the other group, records the code in the row map and the application list,
     * and repaints the buttons.
     */
    public class MassageHelper {
        private int position;
        /**
         * Set while the adapter or this listener changes checks from code, so the callbacks those
         * changes cause stop right after repainting.
         */
        private Boolean suppressListener = false;
        private RadioGroup radioGroupMassageWash = null;
        private RadioGroup radioGroupMassageHipChair = null;

        private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Every button is reset to normal first, even on suppressed callbacks, which is
                // why highlightChecked runs only after the other group has been cleared.
                applyTheme();
                if (group == null || suppressListener) return;

                if (group == radioGroupMassageWash) {
                    // clearCheck on the other group fires this listener again for that group; the
                    // flag makes that nested call return after repainting instead of overwriting
                    // the code.
                    suppressListener = true;
                    radioGroupMassageHipChair.clearCheck();
                    suppressListener = false;

                    // Wash children map to codes 0 and 1 and hip children to codes 2 and 3, the
                    // same order getView uses when it restores the check.
                    switch (checkId) {
                        case R.id.wash_message_1:
                            ((Map) items.get(MassageHelper.this.position)).put("massage", 0);
                            break;
                        case R.id.wash_message_2:
                            ((Map) items.get(MassageHelper.this.position)).put("massage", 1);
                            break;
                    }
                } else {
                    suppressListener = true;
                    radioGroupMassageWash.clearCheck();
                    suppressListener = false;

                    switch (checkId) {
                        case R.id.hip_message_3:
                            ((Map) items.get(MassageHelper.this.position)).put("massage", 2);
                            break;
                        case R.id.hip_message_4:
                            ((Map) items.get(MassageHelper.this.position)).put("massage", 3);
                            break;
                    }
                }

                highlightChecked(checkId);

                (lookupList(listType).get(position)).setMassage((int) ((Map) items.get(position)).get("massage"));

                group.invalidate();
            }
        };

        public MassageHelper(int position, RadioGroup radioGroupMassageWash, RadioGroup radioGroupMassageHipChair) {
            this.position = position;
            this.radioGroupMassageWash = radioGroupMassageWash;
            this.radioGroupMassageHipChair = radioGroupMassageHipChair;
        }

        /**
         * Gives every button in both groups the normal background and text color, with dark or
         * night mode picking the dark background. Each group must have at least two children with
         * GradientDrawable backgrounds.
         */
        public void applyTheme() {
            int normalColor = context.getColor((ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) ?
                    R.color.style_background_dark : R.color.style_background);

            GradientDrawable drawable0 = (GradientDrawable) radioGroupMassageWash.getChildAt(0).getBackground();
            drawable0.setColor(normalColor);
            radioGroupMassageWash.getChildAt(0).setBackground(drawable0);

            GradientDrawable drawable1 = (GradientDrawable) radioGroupMassageWash.getChildAt(1).getBackground();
            drawable1.setColor(normalColor);
            radioGroupMassageWash.getChildAt(1).setBackground(drawable1);

            GradientDrawable drawable2 = (GradientDrawable) radioGroupMassageHipChair.getChildAt(0).getBackground();
            drawable2.setColor(normalColor);
            radioGroupMassageHipChair.getChildAt(0).setBackground(drawable2);

            GradientDrawable drawable3 = (GradientDrawable) radioGroupMassageHipChair.getChildAt(1).getBackground();
            drawable3.setColor(normalColor);
            radioGroupMassageHipChair.getChildAt(1).setBackground(drawable3);

            ((RadioButton) radioGroupMassageWash.getChildAt(0)).setTextColor(context.getColor(R.color.style_text_color));
            ((RadioButton) radioGroupMassageWash.getChildAt(1)).setTextColor(context.getColor(R.color.style_text_color));
            ((RadioButton) radioGroupMassageHipChair.getChildAt(0)).setTextColor(context.getColor(R.color.style_text_color));
            ((RadioButton) radioGroupMassageHipChair.getChildAt(1)).setTextColor(context.getColor(R.color.style_text_color));
        }

        public void setSuppressListener(Boolean suppressListener) {
            this.suppressListener = suppressListener;
        }

        /**
         * Paints only the button whose id matches in the theme color; ids other than the four
         * known buttons leave the colors as applyTheme set them. The text uses the dark text color
         * only in dark mode, and the style_background color otherwise.
         */
        public void highlightChecked(int checkedId) {
            int color = app.themeColor;
            int textColor = context.getColor((ThemeUtil.isDarkMode()) ? R.color.style_text_dark : R.color.style_background);

            switch (checkedId) {
                case R.id.wash_message_1:
                    GradientDrawable drawableFirst = (GradientDrawable) radioGroupMassageWash.getChildAt(0).getBackground();
                    drawableFirst.setColor(color);
                    radioGroupMassageWash.getChildAt(0).setBackground(drawableFirst);
                    ((RadioButton) radioGroupMassageWash.getChildAt(0)).setTextColor(textColor);
                    break;
                case R.id.wash_message_2:
                    GradientDrawable drawableSecond = (GradientDrawable) radioGroupMassageWash.getChildAt(1).getBackground();
                    drawableSecond.setColor(color);
                    radioGroupMassageWash.getChildAt(1).setBackground(drawableSecond);
                    ((RadioButton) radioGroupMassageWash.getChildAt(1)).setTextColor(textColor);
                    break;
                case R.id.hip_message_3:
                    GradientDrawable drawableThird = (GradientDrawable) radioGroupMassageHipChair.getChildAt(0).getBackground();
                    drawableThird.setColor(color);
                    radioGroupMassageHipChair.getChildAt(0).setBackground(drawableThird);
                    ((RadioButton) radioGroupMassageHipChair.getChildAt(0)).setTextColor(textColor);
                    break;
                case R.id.hip_message_4:
                    GradientDrawable drawableFourth = (GradientDrawable) radioGroupMassageHipChair.getChildAt(1).getBackground();
                    drawableFourth.setColor(color);
                    radioGroupMassageHipChair.getChildAt(1).setBackground(drawableFourth);
                    ((RadioButton) radioGroupMassageHipChair.getChildAt(1)).setTextColor(textColor);
                    break;
            }
        }
    }
}
