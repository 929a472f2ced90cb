/*
 * Shows a two-level list of host models and records the model the user picks. onCreate builds
 * parallel group and child label lists, from the OEM default array or the full model array
 * depending on ChannelHelper.isOemChannel. initListView then reads the stored selection as a group
 * and child index pair and highlights it. Child clicks and some group clicks update both this
 * activity's selected indices and the adapter's, refresh the list, and hand the position to
 * DeviceModelUtil on the OEM channel or to HostModelHelper otherwise. The lists must be loaded
 * before initListView, because the adapter is created from them.
 */
package com.elvenia.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import app.adapter.SelectableExpandableAdapter;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.DeviceModelUtil;
import com.elvenia.controller.bluetooth.HostModelHelper;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import util.ChannelHelper;

import java.util.ArrayList;
import java.util.List;

public class HostModelActivity extends BaseActivity {
    private static final String TAG = HostModelActivity.class.getSimpleName();

    private MyApplication app;
    private Context context;
    /**
     * Group labels; the entry at index k pairs with the child label list at index k of childList,
     * and both lists are filled only through addGroup.
     */
    private List groupList;
    private List childList;
    private int selectedChild = 0;//选中的二级列表项
    /**
     * These starting values are replaced in initListView by the stored selection before the
     * adapter is attached to the list.
     */
    private int selectedGroup = 2;//选中的一级列表项
    SelectableExpandableAdapter adapter;
    ExpandableListView listView;
    /**
     * Selecting a sub-model updates both the activity fields and the adapter, so later group
     * clicks compare against the new group, and then stores the position. Returning true marks the
     * click as handled by this listener.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            setSelectedGroup(groupPosition);
            setSelectedChild(childPosition);
            getHostAdapter().setSelectedChild(childPosition);
            getHostAdapter().setSelectedGroup(groupPosition);
            getHostAdapter().notifyDataSetChanged();
            if (ChannelHelper.isOemChannel(getActivityContext())) {
                // On the OEM channel the chosen pair is turned into app.hostModel, the toilet
                // lists are reset for it and the value is saved under mHostModel; other channels
                // pass the raw positions to HostModelHelper instead.
                getApp().hostModel = DeviceModelUtil.setDeviceModel(groupPosition, childPosition);
                getApp().resetToiletLists();
                SharedPreferencesUtil.getInstance().put("mHostModel", getApp().hostModel);
            } else {
                HostModelHelper.setHostModelByListPosition(groupPosition, childPosition);
            }
            return true;
        }
    };

    public static String getTag() {
        return TAG;
    }

    public SelectableExpandableAdapter getHostAdapter() {
        return adapter;
    }

    public Context getActivityContext() {
        return context;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public MyApplication getApp() {
        return app;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    private void loadModelList() {
        // The array position of each label decides its sub-models: the listed indices get a fixed
        // set of child labels and every other index gets none, so reordering the array resource
        // changes which group owns which children.
        String[] hostListArr = getResources().getStringArray(R.array.host_model_list);

        groupList = new ArrayList();
        childList = new ArrayList();

        for (int i = 0; i < hostListArr.length; i++) {
            switch (i) {
                case 1:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary),getString(R.string.side) , getString(R.string.pro)});
                    break;
                case 5:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary), getString(R.string.ordinarySide),"Plus",getString(R.string.lite),"SE","2.0"});
                    break;
                case 7:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary), getString(R.string.pearl2Side), getString(R.string.pearl2SE)});
                    break;
                case 10:
                    // Children here are built from the group's own label: a label X yields X, X
                    // 2.0, X plus the mini side string, X PLUS, and X PLUS plus the mini side
                    // string.
                    addGroup(hostListArr[i], new String[]{hostListArr[i], hostListArr[i] +" 2.0", hostListArr[i] + " "
                            + getString(R.string.miniSide), hostListArr[i] + " PLUS", hostListArr[i] + " PLUS " + getString(R.string.miniSide)});
                    break;
                case 11:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary), getString(R.string.ordinaryPro), getString(R.string.ordinaryPlus)});
                    break;
                case 12:
                    addGroup(hostListArr[i], new String[]{getString(R.string.pro3), getString(R.string.lite3), getString(R.string.plus), getString(R.string.diamond)});
                    break;
                case 17:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary), getString(R.string.pro), getString(R.string.lite)});
                    break;

                case 18:
                    addGroup(hostListArr[i], new String[]{"SE", "SE Plus"});
                    break;
                case 19:
                    addGroup(hostListArr[i], new String[]{"Air/" + getString(R.string.ordinary), "Air Pro/" + getString(R.string.pro)});
                    break;
                case 22:
                    addGroup(hostListArr[i], new String[]{getString(R.string.lite),getString(R.string.ordinary), getString(R.string.pro)});
                    break;

                case 25:
                    addGroup(hostListArr[i], new String[]{"Q1","Q1 Plus"});
                    break;
                case 26:
                    addGroup(hostListArr[i], new String[]{getString(R.string.pro3), getString(R.string.lite3),
                            getString(R.string.q2pro), getString(R.string.q2), getString(R.string.q2a), getString(R.string.q2aDual)});
                    break;
                case 30:
                    addGroup(hostListArr[i], new String[]{"_M1","_01"});
                    break;

                case 32:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary), getString(R.string.pro)});
                    break;
                case 38:
                    addGroup(hostListArr[i], new String[]{getString(R.string.ordinary),getString(R.string.pro),getString(R.string.pro2),getString(R.string.lite2)});
                    break;

                case 44:
                    addGroup(hostListArr[i], new String[]{getString(R.string.pro2), getString(R.string.lite2)});
                    break;
                case 50:
                   addGroup(hostListArr[i], new String[]{"UItra", "Lite"});
                   break;
                default:
                    // A null child array gives the group an empty child list, so it has no
                    // sub-models.
                    addGroup(hostListArr[i], null);
                    break;
            }
        }

    }

    private void initListView() {
        listView = (ExpandableListView)findViewById(R.id.elvHostList);
        adapter = new SelectableExpandableAdapter(this, groupList, childList);

        // The stored selection comes back as an array read as group index at 0 and child index at
        // 1; it is pushed into the adapter before setAdapter so the list shows it from the start.
        int[] hostModel;
        if(ChannelHelper.isOemChannel(context)){
            hostModel = DeviceModelUtil.getModelSelection();
        }else{
            hostModel = HostModelHelper.getHostModelCodes();
        }

        selectedGroup = hostModel[0];
        selectedChild = hostModel[1];
        adapter.setSelectedChild(selectedChild);
        adapter.setSelectedGroup(selectedGroup);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(childClickListener);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            // 当用户点击分组条目，会在SharedPreference中保存host值
            @Override
            public boolean onGroupClick(ExpandableListView v, View view, int groupPosition, long id)
            {
                Log.d(TAG, "onGroupClick: ");
                // On the OEM channel, a group for which isSecondModel returns false is selected
                // outright with child 0, applied as the model, logged and saved under mHostModel.
                if (ChannelHelper.isOemChannel(HostModelActivity.this) && !DeviceModelUtil.isSecondModel(groupPosition)) {
                    getHostAdapter().setSelectedGroup(groupPosition);
                    getApp().hostModel = DeviceModelUtil.setDeviceModel(groupPosition, 0);
                    AppLogger.log(getTag(),"OemHostModel="+getApp().hostModel);
                    setSelectedGroup(groupPosition);
                    getApp().resetToiletLists();
                    SharedPreferencesUtil.getInstance().put("mHostModel", getApp().hostModel);
                }else if(!ChannelHelper.isOemChannel(HostModelActivity.this) && !HostModelHelper.isSupportedModel(groupPosition)){
                    getHostAdapter().setSelectedGroup(groupPosition);
                    HostModelHelper.setHostModelByListPosition(groupPosition,0);
                    setSelectedGroup(groupPosition);
                }else {
                    if (groupPosition == getSelectedGroup()) {
                        getHostAdapter().setSelectedGroup(groupPosition);
                        getHostAdapter().setSelectedChild(getSelectedChild());
                    }
                }

                getHostAdapter().notifyDataSetChanged();

                //return true表示拦截事件，不对一级列表的点击做出响应。
                //return false表示不拦截事件，对一级列表的点击做出响应。
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set first because the channel check below and initListView both read it.
        context= this;
        app = MyApplication.getInstance();
       setContentView(R.layout.activity_host_model);
       TitleBarHelper.setTitleRes(app, this, R.string.menustr_hostial, true);
       if(ChannelHelper.isOemChannel(context))
           loadDefaultGroups();
       else
           loadModelList();
       initListView();
    }

    // Each group gets a child list, empty when no child labels are given
    public final void addGroup(String group, String[] child)
    {
        // Adding the label and its child list together keeps both lists the same length, so group
        // k and child list k stay paired.
        groupList.add(group);

        List al = new ArrayList();
        if (child != null && child.length != 0)
        {
            for (int i = 0;i < child.length;i++)
            {
               al.add(child[i]);
            }
        }

        childList.add(al);
    }

    public final void loadDefaultGroups() {
        // OEM variant of the list: only index 1 of the default array gets child labels, two of
        // them, and every other entry is a single-level group.
        String[] hostListArr = getResources().getStringArray(R.array.host_model_list_default);

        groupList = new ArrayList();
        childList = new ArrayList();

        for (int i = 0; i < hostListArr.length; i++) {
            switch (i) {
                case 1:
                    addGroup(hostListArr[i], new String[]{"OEM TEST2","OEM TEST3"});
                    break;
                default:
                    addGroup(hostListArr[i], null);
                    break;
            }
        }
    }

}
