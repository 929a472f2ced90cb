/*
 * Edits the wash step list kept in the application object, app.washList, with the same flow as the
 * bidet tab. onCreateView reads whether dry and flush are available from the current function,
 * builds the views, and calls populateList. populateList rebuilds the adapter from app.washList
 * and works out which of dry and flush can still be added. The add button opens a picker over
 * those names, and the chosen function is appended to both the shared list and the adapter. Save
 * sends the list through app.sendBytes, and reset replaces it with one default wash entry before
 * sending.
 */
package com.elvenia.controller.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapter.FunctionListAdapter;
import app.dialog.WashModeDialog;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.OneSetDataUtil;
import com.elvenia.controller.data.OneSetData;
import com.elvenia.controller.view.ItemSwitchLayout;
import com.elvenia.controller.view.ListViewForScrollView;

import theme.ThemeUtil;

import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonWashSettingFragment extends Fragment {
    public static final String TAG = "PersonWashSettingFragment";

    public boolean dryEnabled = true;
    public boolean flushEnabled = true;
    public FunctionListAdapter adapter;
    public ListViewForScrollView listView;
    public ImageView addButton;
    public Context hostContext;
    public View rootView;
    public List functionNames = new ArrayList<>();
    public MyApplication app;

    public PersonWashSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person_wash_bidet, container, false);
        hostContext = getActivity();
        app = (MyApplication) getActivity().getApplication();
        // If there is no current function, both flags become false, which replaces the field
        // defaults of true; no name can then be offered and the add button is hidden.
        dryEnabled = app.currentFunction != null ? app.currentFunction.getWashFunction().isDry() : false;
        flushEnabled = app.currentFunction != null ? app.currentFunction.getWashFunction().isFlush() : false;
        initViews();
        populateList();
        return rootView;
    }

    /**
     * Only "dry" and "flush" can be candidates here, and each name found in washList is struck
     * out. For example, with both enabled and a list holding wash and dry, the candidates go from
     * [dry, flush] to [flush], so the add button stays visible. The contains check means a
     * duplicate name in the list removes nothing further.
     */
    public final void populateList() {
        adapter.clearItems();
        functionNames.clear();
        if (dryEnabled) functionNames.add("dry");
        if (flushEnabled) functionNames.add("flush");

        // app.washList lives on the application object, so edits persist while this fragment is
        // hidden or recreated, and the save packet reads the same list.
        for (OneSetData item : (List<OneSetData>) app.washList) {
            adapter.addItem(item.getFunction(), item.getTime(), item.getTemp(), item.getWater(), item.getPosition(), item.getMassage());
            if (functionNames.contains(item.getName())) {
                functionNames.remove(item.getName());
            }
        }

        if (functionNames.size() > 0) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        // The adapter is notified before updateLayout is called on the list view, so that call
        // works with the refreshed item count.
        adapter.notifyDataSetChanged();
        listView.updateLayout();
    }

    public final void initViews() {
        listView = rootView.findViewById(R.id.list_function);
        adapter = new FunctionListAdapter(hostContext, "wash");
        listView.setAdapter(adapter);
        addButton = rootView.findViewById(R.id.iv_add_btn);
        addButton.setOnClickListener(addClickListener);

        // The button background must be a GradientDrawable for this cast. Light mode fills it
        // white with a tab_text_color tint, and dark or night mode gives a main_dark fill with an
        // original tint.
        GradientDrawable drawable = (GradientDrawable) addButton.getBackground();
        int addColor = (!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode()) ? R.color.white : R.color.main_dark;
        int addTintColor = (!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode()) ? R.color.tab_text_color : R.color.original;
        drawable.setColor(hostContext.getColor(addColor));
        addButton.setBackground(drawable);
        addButton.setColorFilter(hostContext.getColor(addTintColor));

        ItemSwitchLayout mileSwitch = rootView.findViewById(R.id.btn_move_mile);
        // The switch starts from app.wasBleOn and writes every change straight back to it.
        mileSwitch.setSwitchChecked(app.wasBleOn);
        mileSwitch.setStateListener(new ItemSwitchLayout.StateListener() {
            @Override
            public void onStateChanged(boolean state) {
                app.wasBleOn = state;
            }
        });

        RelativeLayout saveRow = rootView.findViewById(R.id.row_save_set);
        RelativeLayout resetRow = rootView.findViewById(R.id.row_remove_set);
        saveRow.setOnClickListener(itemClickListener);
        resetRow.setOnClickListener(itemClickListener);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_save_set:
                    ConfirmDialog saveDialog = new ConfirmDialog(hostContext, getString(R.string.title),
                        getString(R.string.content_save_set));
                    saveDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override public void onConfirm() {
                            // The command byte for this tab is 6; the bidet tab builds its packet
                            // with 7.
                            byte[] packet = CommandBuilder.buildSetPacket((byte) 6, app.washList);
                            app.sendBytes(packet);
                        }
                    });
                    saveDialog.show();
                    break;
                case R.id.row_remove_set:
                    ConfirmDialog resetDialog = new ConfirmDialog(hostContext, getString(R.string.title),
                        getString(R.string.content_remove_set));
                    resetDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override public void onConfirm() {
                            // The adapter and the shared list are both emptied and reseeded with
                            // one default entry created as "wash" with code 1. populateList then
                            // redraws it and sets button visibility before the new list is sent.
                            adapter.clearItems();
                            app.washList.clear();
                            app.washList.add(OneSetDataUtil.createOneSetData("wash", 1));
                            populateList();
                            byte[] packet = CommandBuilder.buildSetPacket((byte) 6, app.washList);
                            app.sendBytes(packet);
                        }
                    });
                    resetDialog.show();
                    break;
            }
        }
    };

    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // A set holds at most five functions
            if (functionNames.size() == 0 || adapter.getItemList().size() == 5) {
                // The same tip is shown both when no names are left to add and when the list
                // already holds five items.
                Toast.makeText(hostContext, R.string.tip_check_function_limit, Toast.LENGTH_SHORT).show();
            } else {
                new WashModeDialog(hostContext, getString(R.string.select_mode), functionNames, addCallback, null);
            }
        }
    };

    public WashModeDialog.OnModeSelectedListener addCallback = new WashModeDialog.OnModeSelectedListener() {
        // Removing the picked name keeps it from being offered twice; when none remain, the add
        // button is hidden.
        @Override public void onSelected(String name) {
            functionNames.remove(name);
            if (functionNames.size() == 0) {
                addButton.setVisibility(View.GONE);
            }
            int code = OneSetDataUtil.getFunctionCode(name);
            // The picked name is mapped to a code and back again, so the new entry stores the name
            // that belongs to that code.
            OneSetData data = OneSetDataUtil.createOneSetData(OneSetDataUtil.getFunctionName(code), code);
            // The step is the item count before adding, which is the zero-based position of the
            // new item.
            data.setStep(adapter.getCount());
            app.washList.add(data);
            adapter.addItem(code, data.getTime(), data.getTemp(), data.getWater(), data.getPosition(), data.getMassage());
            AppLogger.log(TAG, "func num=" + adapter.getItemList().size());
            adapter.notifyDataSetChanged();
            listView.updateLayout();
        }
    };
}
