/*
 * Lets the user edit the shared app.oneList of wash steps, add or delete steps by function name
 * through WashModeDialog, and send the list, or a reset list, to the device as a packet built by
 * CommandBuilder. onCreate reads the dry and flush flags from app.currentFunction, builds the
 * views, then calls refreshList. refreshList rebuilds the adapter rows and the functionNames pool
 * of still-addable names from app.oneList. The add and delete callbacks change app.oneList, the
 * adapter and functionNames together and adjust button and empty-view visibility, so these three
 * must stay in step. The sync and reset rows each ask through a ConfirmDialog before anything is
 * sent.
 */
package com.elvenia.controller.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FunctionListAdapter;
import app.dialog.TitleBarHelper;
import app.dialog.WashModeDialog;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.OneSetDataUtil;
import com.elvenia.controller.data.OneSetData;
import com.elvenia.controller.view.CustomImageButton;
import com.elvenia.controller.view.ListViewForScrollView;

import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;

public class MintOneSetActivity extends BaseActivity{

    /**
     * Log tag passed to AppLogger in addCallback; its text is taken from OneSetActivity's simple
     * name.
     */
    public static final String TAG = OneSetActivity.class.getSimpleName();
    public MyApplication app;
    public TextView emptyView;
    public FunctionListAdapter adapter;
    public ListViewForScrollView listView;
    public CustomImageButton addButton;
    public CustomImageButton deleteButton;
    /**
     * Whether dry may be offered as an addable name; onCreate sets it from app.currentFunction
     * before refreshList reads it.
     */
    public boolean dryEnabled = true;
    /**
     * Whether flush may be offered as an addable name; onCreate sets it the same way as
     * dryEnabled.
     */
    public boolean flushEnabled = true;
    /**
     * Pool of function names not yet in app.oneList. The add dialog offers only these, and the
     * delete callback puts a removed name back.
     */
    public List functionNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_tksrr1sdfdowel);
        TitleBarHelper.setupTitleBar(app, this, "ONE.SET", true);

        // Both flags become false when no current function is set, so only wash and bidet can then
        // be added.
        dryEnabled = app.currentFunction != null && app.currentFunction.getWashFunction().isDry();
        flushEnabled = app.currentFunction != null && app.currentFunction.getWashFunction().isFlush();

        // initViews must run before refreshList, which uses adapter, listView, emptyView and both
        // buttons.
        initViews();

        refreshList();
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        adapter = new FunctionListAdapter(this, "onelist");
        listView.setAdapter(adapter);

        addButton = findViewById(R.id.add_button);
        addButton.setImageResource(R.drawable.tksrr1sdf);
        // The button's background is cast to GradientDrawable and recoloured: transparent in dark
        // or night mode, white otherwise, with the icon tinted white or gray1 to contrast.
        GradientDrawable drawable = (GradientDrawable) addButton.getImageBackground();
        drawable.setColor(getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.transparent : R.color.white));
        addButton.setImageBackground(drawable);
        addButton.setImageColorFilter(getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.white : R.color.gray1));
        addButton.setOnClickListener(addClickListener);
        addButton.setText(getString(R.string.base_add));

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setImageResource(R.drawable.tksrr1sdw);
        drawable = (GradientDrawable) deleteButton.getImageBackground();
        drawable.setColor(getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.transparent : R.color.white));
        deleteButton.setImageBackground(drawable);
        deleteButton.setImageColorFilter(getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.white : R.color.gray1));
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setText(getString(R.string.delete));

        emptyView = findViewById(R.id.empty_view);
        emptyView.setTextColor(getColor(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.white3 : R.color.white2));

        addButton.setTextColor(getColor(R.color.white3));
        deleteButton.setTextColor(getColor(R.color.white3));

        RelativeLayout syncLayout = findViewById(R.id.sync_layout);
        RelativeLayout resetLayout = findViewById(R.id.reset_layout);
        // Sync and reset share one listener that branches on the view id.
        syncLayout.setOnClickListener(actionClickListener);
        resetLayout.setOnClickListener(actionClickListener);
    }

    // 刷新模式列表
    public final void refreshList(){
        // Rebuilds both the adapter rows and functionNames from scratch. The pool starts with wash
        // and bidet, plus dry and flush when enabled, then each name already in app.oneList is
        // dropped. Example: both flags on and app.oneList holding wash and dry gives two rows, a
        // pool of bidet and flush, and both buttons visible.
        adapter.clearItems();
        functionNames.clear();
        functionNames.add("wash");
        functionNames.add("bidet");
        if(dryEnabled){
            functionNames.add("dry");
        }
        if(flushEnabled){
            functionNames.add("flush");
        }
        for(OneSetData one : app.oneList){
            adapter.addItem(one.getFunction(),
                    one.getTime(), one.getTemp(), one.getWater(),
                    one.getPosition(), one.getMassage());
            // Names in app.oneList that are not in the starting pool leave the pool unchanged.
            if(functionNames.contains(one.getName())){
                functionNames.remove(one.getName());
            }
        }
        // The delete button and the empty view are shown opposite to each other, depending on
        // whether any entry exists.
        if(app.oneList.size() > 0){
            emptyView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
        // Add is hidden once every offered name is already in the list.
        if(functionNames.size() > 0){
            addButton.setVisibility(View.VISIBLE);
        }else{
            addButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        listView.refresh();
    }

    // 收集模式的名字列表数据
    public final List collectNames(){
        // Returns the names in app.oneList order, repeats included; these become the delete
        // dialog's choices.
        List<String> result = new ArrayList<>();
        for(OneSetData oneSetData : app.oneList){
            result.add(oneSetData.getName());
        }
        return result;
    }

    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the onelist_full toast instead of the dialog when the pool is empty or the
            // adapter already holds 5 rows, so this button cannot add a sixth row.
            if(functionNames.size() == 0 || adapter.getItemList().size() == 5){
                Toast.makeText(MintOneSetActivity.this, R.string.onelist_full, Toast.LENGTH_SHORT).show();
            }else{
                // The dialog receives the live functionNames list and reports the chosen name to
                // addCallback.
                new WashModeDialog(MintOneSetActivity.this, getString(R.string.base_add), functionNames, addCallback, null);
            }
        }
    };

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offers every name currently in app.oneList; the choice goes to deleteCallback.
            new WashModeDialog(MintOneSetActivity.this, getString(R.string.delete), collectNames(), deleteCallback, null);
        }
    };

    public WashModeDialog.OnModeSelectedListener addCallback = new WashModeDialog.OnModeSelectedListener() {
        @Override
        public void onSelected(String value) {
            // The empty view is hidden and delete is shown up front, because an entry is always
            // appended below.
            emptyView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            // The chosen name leaves the pool first so it cannot be added twice.
            functionNames.remove(value);
            if(functionNames.size() == 0){
                addButton.setVisibility(View.GONE);
            }

            // The chosen name is turned into a function code and back into a name before
            // OneSetDataUtil builds the default entry; massage is then forced to 0.
            int function = OneSetDataUtil.getFunctionCode(value);
            String name = OneSetDataUtil.getFunctionName(function);
            OneSetData oneSetData = OneSetDataUtil.createOneSetData(name, function);
            oneSetData.setMassage(0);
            // Step is the entry's position at the moment it is added; with two entries already
            // present, the new one gets step 2.
            oneSetData.setStep(app.oneList.size());

            // 根据模式默认值添加到列表，并刷新列表
            app.oneList.add(oneSetData);
            // The row is appended to the adapter directly rather than through refreshList, so
            // app.oneList and the adapter must keep the same order for delete indexes to match.
            adapter.addItem(function, oneSetData.getTime(), oneSetData.getTemp(),
                    oneSetData.getWater(), oneSetData.getPosition(), oneSetData.getMassage());
            AppLogger.log(TAG, "func num=" + adapter.getItemList().size());
            adapter.notifyDataSetChanged();
            listView.refresh();
        }
    };

    public WashModeDialog.OnModeSelectedListener deleteCallback = new WashModeDialog.OnModeSelectedListener() {
        @Override
        public void onSelected(String value) {
            // removeByName deletes from app.oneList and returns the index used to drop the adapter
            // row; the name then returns to the pool so it can be added again.
            int index = removeByName(value);
            Log.d("xx", "remove index=" + index);
            adapter.removeItem(index);
            functionNames.add(value);
            // When entries remain, add is shown again because a name has just returned to the
            // pool.
            if(app.oneList.size() == 0){
                deleteButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                addButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            listView.refresh();
        }
    };

    // 根据模式名删除
    public final int removeByName(String funcName){
        // Walks app.oneList and removes each entry whose name equals funcName. It returns the
        // index where the last match was found, or 0 when nothing matched.
        int res = 0;
        for(int i = 0; i < app.oneList.size(); i++){
            OneSetData tmp = app.oneList.get(i);
            if(tmp.getName().equals(funcName)){
                app.oneList.remove(tmp);
                res = i;
            }
        }
        return res;
    }

    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.sync_layout: // 同步ONE.SET设置到旋钮
                    // Sync is refused with a toast when the adapter has no rows.
                    if(adapter.getCount() == 0){
                        Toast.makeText(MintOneSetActivity.this, "当前没有可同步的设置", Toast.LENGTH_SHORT).show();
                    }else{
                        ConfirmDialog dialog = new ConfirmDialog(MintOneSetActivity.this, getString(R.string.reminder),
                                getString(R.string.OneSet_Synchronize));
                        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // On confirm, the whole app.oneList is packed by
                                // CommandBuilder.buildSetPacket with the byte 6 and sent through
                                // app.sendBytes.
                                byte[] data = CommandBuilder.buildSetPacket((byte) 6, app.oneList);
                                app.sendBytes(data);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.reset_layout: // 重置ONE.SET设置
                    ConfirmDialog dialog = new ConfirmDialog(MintOneSetActivity.this, getString(R.string.reminder),
                            getString(R.string.More_ResetOneSet));
                    dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Reset clears app.oneList and redraws before sending. For host models
                            // 52, 53 and 54, the packet carries one wash entry created with code 1
                            // and massage 0; for any other model, it carries an empty list.
                            app.oneList.clear();
                            refreshList();

                            List<OneSetData> items = new ArrayList<>();
                            if(app.hostModel == 52
                                    || app.hostModel == 54
                                    || app.hostModel == 53){
                                OneSetData oneSetData = OneSetDataUtil.createOneSetData("wash", 1);
                                oneSetData.setMassage(0);
                                items.add(oneSetData);
                            }

                            byte[] data = CommandBuilder.buildSetPacket((byte) 6, items);
                            app.sendBytes(data);
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

}
