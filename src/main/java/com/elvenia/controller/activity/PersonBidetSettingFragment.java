/*
 * Edits the bidet step list kept in the application object, app.bidetList, and shows it through a
 * FunctionListAdapter. onCreateView reads whether dry and flush are available from the current
 * function, builds the views, and calls populateList. populateList rebuilds the adapter from
 * app.bidetList and works out which function names can still be added. The add button opens a
 * picker over those names, and the chosen function is appended to both the shared list and the
 * adapter. Save sends the list as a packet through app.sendBytes, and reset replaces it with one
 * default entry before sending it.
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

public class PersonBidetSettingFragment extends Fragment {
    public static final String TAG = "PersonBidetSettingFragment";

    public boolean dryEnabled = true;
    public boolean flushEnabled = true;
    public FunctionListAdapter adapter;
    public ListViewForScrollView listView;
    public ImageView addButton;
    public Context hostContext;
    public View rootView;
    public List functionNames = new ArrayList<>();
    public MyApplication app;

    public PersonBidetSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person_wash_bidet, container, false);
        hostContext = getActivity();
        app = (MyApplication) getActivity().getApplication();
        // If there is no current function, both flags become false, which replaces the field
        // defaults of true, so only "wash" can be offered.
        dryEnabled = app.currentFunction != null ? app.currentFunction.getWashFunction().isDry() : false;
        flushEnabled = app.currentFunction != null ? app.currentFunction.getWashFunction().isFlush() : false;
        initViews();
        populateList();
        return rootView;
    }

    /**
     * The candidate names start as "wash", plus "dry" and "flush" when enabled, and each name
     * already in the list is struck out. For example, with dry on, flush off and a list holding
     * only wash, the candidates go from [wash, dry] to [dry], so the add button stays visible. The
     * contains check means a duplicate name in the list removes nothing further.
     */
    public final void populateList() {
        adapter.clearItems();
        functionNames.clear();
        functionNames.add("wash");
        if (dryEnabled) functionNames.add("dry");
        if (flushEnabled) functionNames.add("flush");

        // app.bidetList lives on the application object, so edits here persist while this fragment
        // is hidden or recreated, and the save packet reads the same list.
        for (OneSetData item : (List<OneSetData>) app.bidetList) {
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
        adapter = new FunctionListAdapter(hostContext, "bidet");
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
        // The switch starts from app.nfcPending and writes every change straight back to it.
        mileSwitch.setSwitchChecked(app.nfcPending);
        mileSwitch.setStateListener(new ItemSwitchLayout.StateListener() {
            @Override
            public void onStateChanged(boolean state) {
                app.nfcPending = state;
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
                            // The command byte for this tab is 7; the wash tab builds its packet
                            // with 6.
                            byte[] packet = CommandBuilder.buildSetPacket((byte) 7, app.bidetList);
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
                            // one default entry created as "bidet" with code 2. populateList then
                            // rebuilds the candidates and button visibility before the new list is
                            // sent.
                            adapter.clearItems();
                            app.bidetList.clear();
                            app.bidetList.add(OneSetDataUtil.createOneSetData("bidet", 2));
                            addButton.setVisibility(View.VISIBLE);
                            populateList();
                            byte[] packet = CommandBuilder.buildSetPacket((byte) 7, app.bidetList);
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
            // The step is the item count before adding, so it is the zero-based position of the
            // new item: with two items listed, the new one gets step 2.
            data.setStep(adapter.getCount());
            app.bidetList.add(data);
            adapter.addItem(code, data.getTime(), data.getTemp(), data.getWater(), data.getPosition(), data.getMassage());
            AppLogger.log(TAG, "func num=" + adapter.getItemList().size());
            adapter.notifyDataSetChanged();
            listView.updateLayout();
        }
    };
}
