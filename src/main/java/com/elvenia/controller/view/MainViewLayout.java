/*
 * Builds a grid of function tiles for the model in MyApplication.currentFunction. setViewMode
 * picks that model's function or setting list, turns each key into a tile through toTile, and
 * binds the tiles to a FunctionGridAdapter. toTile resolves aliases, finds the key in KEYS (for an
 * index into BleUuids' tables) or in EXTRA, and reads a toggle's state from SharedPreferencesUtil.
 * A click hands the tile's key to FunctionCommandCtl with a callback that rebuilds the grid in the
 * same mode and so reads every toggle's state again.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.FunctionInfo;
import com.elvenia.controller.data.HostModalFunction;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FunctionGridAdapter;
import ble.BleUuids;

/**
 * 主界面功能按钮: the tiles of the current model (view mode 0: its "function" list, 1: its
 * "setting" list) in a grid. A tile's icon and label come from BleUuids' icon and label tables;
 * a tile whose setting is on shows its selected icon. A click goes to
 * FunctionCommandCtl.handleFunctionClick with the tile's key.
 */
public class MainViewLayout extends FrameLayout {
    /** Tile key, its index in BleUuids.iconIdsA/iconIdsB/labelIds. */
    public static final String[] KEYS = {"openLid", "openSeat", "close", "rearWash", "ladyWash", "dry",
            "strongWash", "flush", "stop", "seatTemp", "powerSaving", "nightLight", "bluetooth", "autoFlip",
            "autoFlush", "nozzleClean", "deo", "more", "eco", "selfClean", "standBy", "waterOut",
            "waterPressure", "hostVolume", "autoFlushTimeThree", "foamShield", "strongSterilize", "intelligenceTemp",
            "autoClose", "childrenWash", "autoSensingFlip", "leaveSeatAutoFlush"};
    /** Keys sharing another key's tile: key, the key whose icon and label it shows. */
    public static final String[][] ALIASES = {{"seatTempThree", "seatTemp"}, {"nightLightOnOff", "nightLight"},
            {"nightLightPeopleSensor", "nightLight"}, {"nightLightSensor", "nightLight"}};
    /** Tiles the tables lack: key, icon, label. */
    public static final Object[][] EXTRA = {{"halfFlush", R.drawable.flush, R.string.half_flush},
            {"bigFlush", R.drawable.flush, R.string.big_flush},
            {"descaling", R.drawable.plasma_sterilize, R.string.chugou}};
    /** Toggle tiles: key, the preference FunctionCommandCtl keeps its state in. */
    public static final String[][] TOGGLES = {{"deo", "deodorant_set"}, {"waterOut", "waterout"},
            {"nozzleClean", "nozzle_auto_clean"}, {"descaling", "chugou"}, {"autoClose", "auto_close"},
            {"autoFlush", "flush_setting"}, {"leaveSeatAutoFlush", "leave_seat_flush_setting"},
            {"hostVolume", "host_volume"}};

    public GridView gridView;
    /**
     * Holds 0 or 1 as read from the view_mode attribute; the constructor only stores it, so the
     * grid stays empty until setViewMode is called.
     */
    public int viewMode;

    public MainViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainViewLayout);
        viewMode = typedArray.getInt(R.styleable.MainViewLayout_view_mode, 0);
        typedArray.recycle();
        gridView = new GridView(context);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Spacing is in raw pixels, not dp.
        gridView.setVerticalSpacing(3);
        gridView.setHorizontalSpacing(3);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        // currentFunction must be set before this is called.
        HostModalFunction.FunctionListBean current = MyApplication.getInstance().currentFunction;
        List<HostModalFunction.FunctionListBean.FunctionBean> beans =
                mode == 0 ? current.getFunction() : current.getSetting();
        List<FunctionInfo> tiles = new ArrayList<>();
        // A model without the chosen list gives an empty grid.
        if (beans != null) {
            for (HostModalFunction.FunctionListBean.FunctionBean bean : beans) {
                // Keys without a tile are dropped, so the grid can hold fewer tiles than the list
                // has entries.
                FunctionInfo tile = toTile(bean.getFunction());
                if (tile != null) {
                    tiles.add(tile);
                }
            }
        }
        // Four or six tiles fill two columns evenly (2x2, 2x3); any other count uses three
        // columns, so five tiles give one row of three and one row of two.
        gridView.setNumColumns(tiles.size() == 4 || tiles.size() == 6 ? 2 : 3);
        gridView.setAdapter(new FunctionGridAdapter(tiles, getContext()));
        // The listener captures tiles, so position indexes the same list the adapter shows; the
        // callback calls setViewMode with the current mode to rebuild the grid from fresh
        // preference values.
        gridView.setOnItemClickListener((parent, view, position, id) ->
                FunctionCommandCtl.handleFunctionClick(getContext(), tiles.get(position).getKey(), view,
                        () -> setViewMode(viewMode)));
    }

    /** Null for a key the app has no tile for. */
    public static FunctionInfo toTile(String key) {
        // The alias only changes which KEYS entry supplies the icon and label; EXTRA, TOGGLES and
        // the returned tile all use the key as given, so seatTempThree gets seatTemp's icon but
        // keeps its own key.
        String tileKey = key;
        for (String[] alias : ALIASES) {
            if (alias[0].equals(key)) {
                tileKey = alias[1];
            }
        }
        int index = -1;
        // The position in KEYS is also the index into BleUuids' icon and label tables.
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(tileKey)) {
                index = i;
            }
        }
        Object[] extra = null;
        for (Object[] tile : EXTRA) {
            if (tile[0].equals(key)) {
                extra = tile;
            }
        }
        if (index < 0 && extra == null) {
            return null;
        }
        // Keys that are not toggles stay unselected and show their normal icon.
        boolean selected = false;
        for (String[] toggle : TOGGLES) {
            if (toggle[0].equals(key)) {
                // A toggle with no stored value counts as on.
                selected = (boolean) SharedPreferencesUtil.getInstance().get(toggle[1], true);
            }
        }
        if ("intelligenceTemp".equals(key)) {
            // intelligenceTemp is not in TOGGLES; its state is kept under auto_temp and defaults
            // to off.
            selected = (boolean) SharedPreferencesUtil.getInstance().get("auto_temp", false);
        }
        if (extra != null) {
            // EXTRA tiles show the same icon whether selected or not: descaling, a toggle, keeps
            // plasma_sterilize either way.
            return new FunctionInfo(key, (int) extra[1], (int) extra[2], selected);
        }
        // iconIdsB holds the selected icon and iconIdsA the normal one, both at the same index as
        // labelIds.
        return new FunctionInfo(key, selected ? BleUuids.iconIdsB[index] : BleUuids.iconIdsA[index],
                BleUuids.labelIds[index], selected);
    }
}
