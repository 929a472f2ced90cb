/*
 * Checks the function assets used by the app's models. For function.json and functionOem.json in
 * turn, the asset is loaded into the application's functionList, every model position and variant
 * its picker can set is applied, and the currentFunction that results is checked. Each model must
 * have an entry with every section the screens read, tile keys that MainViewLayout maps,
 * setting-row types from 0 to 3 and a label for each row key. For the main asset the model's name
 * must also start with its name in the picker list.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elvenia.controller.bluetooth.AssetUtil;
import com.elvenia.controller.bluetooth.DeviceModelUtil;
import com.elvenia.controller.bluetooth.HostModelHelper;
import com.elvenia.controller.bluetooth.SettingLabelResolver;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.view.MainViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each model the pickers can set has an entry in its asset, and the screens handle all its keys;
 * the host model picker's models are named as its list names them.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionAssetsTest {
    @Test
    public void everyModelThePickersSetHasAnEntryWithKeysTheScreensHandle() {
        MyApplication app = MyApplication.getInstance();
        String[] names = app.getResources().getStringArray(R.array.host_model_name_list);
        for (String asset : new String[]{"function.json", "functionOem.json"}) {
            // Replaces functionList before each pass, so the setters below read this asset's
            // entries.
            app.functionList = (ArrayList) JSON.parseArray(AssetUtil.readAssetText(app, asset), HostModalFunction.class);
            boolean oem = asset.equals("functionOem.json");
            // The bounds are fixed here: 58 positions by 6 variants for the main picker, 2 by 2
            // for OEM. A longer picker list goes unchecked until they are raised.
            for (int position = 0; position < (oem ? 2 : 58); position++) {
                for (int variant = 0; variant < (oem ? 2 : 6); variant++) {
                    if (oem) {
                        // The OEM path assigns hostModel from DeviceModelUtil's return. The main
                        // path leaves HostModelHelper to update the application state itself.
                        app.hostModel = DeviceModelUtil.setDeviceModel(position, variant);
                    } else {
                        HostModelHelper.setHostModelByListPosition(position, variant);
                    }
                    HostModalFunction.FunctionListBean f = app.currentFunction;
                    String model = asset + " model " + app.hostModel;
                    // Model 0 is left out of the name check.
                    if (!oem && app.hostModel != 0) {
                        // startsWith lets a variant add a suffix to the listed name.
                        assertTrue(model, HostModelHelper.getHostModelName(app).startsWith(names[position]));
                    }
                    assertNotNull(model, f);
                    assertNotNull(model, f.getOther());
                    assertNotNull(model, f.getMoreSetting());
                    assertNotNull(model, f.getWashFunction());
                    assertNotNull(model, f.getMaintain());
                    // A copy, so adding the setting tiles leaves the bean's own list untouched.
                    List<HostModalFunction.FunctionListBean.FunctionBean> tiles = new ArrayList<>(f.getFunction());
                    if (f.getSetting() != null) {
                        tiles.addAll(f.getSetting());
                    }
                    for (HostModalFunction.FunctionListBean.FunctionBean tile : tiles) {
                        assertNotNull(model + " tile " + tile.getFunction(), MainViewLayout.toTile(tile.getFunction()));
                    }
                    for (HostModalFunction.FunctionListBean.FunctionSettingBean row : f.getFunctionSetting()) {
                        String key = row.getFunction();
                        assertTrue(model + " row " + key, row.getType() >= 0 && row.getType() <= 3);
                        // sensorDistance is the only row key allowed to have no label.
                        assertFalse(model + " row " + key, !key.equals("sensorDistance")
                                && SettingLabelResolver.getSettingLabel(app, key).isEmpty());
                    }
                }
            }
        }
    }
}
