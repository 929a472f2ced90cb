/*
 * Runs the controller's main screen. onCreate copies stored preferences into the shared
 * MyApplication instance, asks for storage permission, inflates the layout, registers a receiver
 * and starts the Bluetooth helper. Every onResume, and every MAINSCREEN_CHANGE broadcast, rebuilds
 * the views through setupViews. setupViews shows either one MainViewLayout or a two-page
 * ScrollLayout, depending on whether the current device state has a setting page, and attaches the
 * layout listener that posts height changes on the EventBus. On first start, successive focus
 * gains walk a guide of popup tips, and onDestroy disconnects, writes state back to preferences
 * and may turn Bluetooth off.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.data.MessageEvent;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.BluetoothService;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.CustomImageButton;
import com.elvenia.controller.view.MainViewLayout;
import com.elvenia.controller.view.ScrollLayout;
import app.dialog.TitleBarHelper;

import org.greenrobot.eventbus.EventBus;

public class ElveniaBluetoothControllerActivity extends Activity
{
    /**
     * Cached MyApplication singleton; initSettings fills its fields from preferences and onDestroy
     * writes them back, so most screen state lives there rather than in this activity.
     */
    public MyApplication app;

    SharedPreferences prefs;
    private BluetoothHelper connection;

    private ScrollLayout scrollLayout = null;
    MainViewLayout mainView;

    /**
     * Page shown by the ScrollLayout: 0 for the settings page, 1 for the function page, as set in
     * onBottomButtonClick. onPause saves it and setupViews restores it, so the page survives a
     * pause and resume.
     */
    private int curScreenIndex = 0;
    FrameLayout guide_Framelayout = null;
    /**
     * Grows by one on every focus gain while firstStart is true. Steps 0 and 1 show tips, and step
     * 2 hides the guide overlay and clears the first-start flag.
     */
    int guide_step = 0;
    private final int guide_count = 3;

    private Context context;
    BluetoothService bluetoothService = null;
    PopupWindow window = null;
    /**
     * Reads the height of whichever view is visible and posts "change_height" only when it is
     * non-zero and differs from lastHeight. For example, layout passes reporting 0, 1200 and 1200
     * post once, with 1200: the 0 is skipped because the view is not yet measured, and the repeat
     * matches lastHeight.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        public void onGlobalLayout()
        {
            float top;

            // Without a second page only the single main view is shown
            if (MyApplication.getInstance().deviceState.getSetting() == null)
            {
                top = mainView.getHeight();
            }
            else
            {
                top = scrollLayout.getHeight();
            }
            if (top != 0 && lastHeight != top)
            {
                lastHeight = (int) top;
                EventBus.getDefault().post(new MessageEvent("change_height", (int) top));
            }
        }
    };
    /**
     * Last height posted by the layout listener; it starts at 0, so the first non-zero height is
     * always posted.
     */
    int lastHeight = 0;
    int pendingValue = 0;

    /**
     * Rebuilds the whole view setup when the main-screen-change action arrives. It is registered
     * as not exported in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("com.elvenia.MAINSCREEN_CHANGE"))
            {
                setupViews();
            }
        }
    };

    /**
     * Type 0 centres the popup horizontally, 20px below parent. For example, a 1080px screen and a
     * 1026px popup give left = 27. Type 1 puts the popup's right edge 20px inside the right screen
     * edge. Any other type shows nothing.
     */
    private void showPopup(View parent, PopupWindow pw, int type)
    {
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setAnimationStyle(android.R.style.Animation_Dialog);
        pw.update();
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);

        // Only the y coordinate of the parent's screen location is used; both cases place the
        // popup 20px below the parent's bottom edge.
        int left, top;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (type)
        {
            case 0:
                left = (metrics.widthPixels - pw.getWidth()) / 2;
                top = location[1];
                pw.showAtLocation(parent, Gravity.NO_GRAVITY, left, top + parent.getHeight() + 20);
                break;
            case 1:
                left = metrics.widthPixels - pw.getWidth() - 20;
                top = location[1];
                pw.showAtLocation(parent, Gravity.NO_GRAVITY, left, top + parent.getHeight() + 20);
                break;
            default:
                break;
        }

    }

    /**
     * Returns whether a popup existed to dismiss; window is null until the first tip is shown.
     */
    private boolean dismissPopup(PopupWindow pw)
    {
        if (pw != null)
        {
            pw.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Copies stored preferences into app, falling back to the defaults given when a key is absent.
     * It must run before setupViews, because deviceState, derived here from connectionState,
     * decides the single-page or two-page layout. The scale is 160 divided by the screen density,
     * so a 480 dpi screen gives about 0.333 and a 160 dpi screen gives 1.
     */
    private void initSettings()
    {
        app.initialized = true;
        app.deviceName = "user";
        app.loadDeviceConfig(app.deviceName, this);
        app.connected = prefs.getBoolean("debug_send", false);
        app.scanning = prefs.getBoolean("debug_receive", false);
        app.savePairedDevice = prefs.getBoolean("debugBleName", true);
        app.connectionState = prefs.getInt("mHostModel", 0);
        app.firstStart = prefs.getBoolean("isfirstopen", true);
        app.useBleProtocol = prefs.getBoolean("bletype", true);
        app.loadToiletPrefs(this);
        app.syncBidetOneKey = prefs.getBoolean("syscBidetOnekeyToApp", false);
        app.syncWashOneKey = prefs.getBoolean("syscWashOnekeyToApp", false);
        // Sensor data is loaded only when a config store exists; otherwise both fields keep their
        // previous values.
        if (app.configStore != null)
        {
            app.firstSensorData = app.configStore.load("wash");
            app.firstSensorData.setType(0);
            app.secondSensorData = app.configStore.load("bidet");
            app.secondSensorData.setType(1);
        }
        app.deviceState = HostModalFunction.getCurrentFunctionList(app.connectionState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        app.scale = (float) DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi;
    }

    /**
     * Asks for both permissions whenever either one is missing. Request code 124 is the one
     * onRequestPermissionsResult checks.
     */
    private void requestStoragePermission()
    {
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean canWriteExternalStorage = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission || !canWriteExternalStorage)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 124);
        }
    }

    /**
     * Runs from onResume and from the receiver, creating a new BluetoothService each time and
     * re-reading every view. The layout listener is removed from the view not in use before it is
     * added to the visible one, so a switch between modes moves it rather than leaving it on a
     * hidden view.
     */
    private void setupViews()
    {
        bluetoothService = new BluetoothService(context);
        guide_Framelayout = (FrameLayout) findViewById(R.id.layout_guide);
        boolean singlePage = MyApplication.getInstance().deviceState.getSetting() == null;
        mainView = (MainViewLayout) findViewById(R.id.googleplus_drawer_layout);
        scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
        scrollLayout.setHapticFeedbackEnabled(false);
        scrollLayout.setTabhost(true);
        // Restores the page saved in curScreenIndex by onPause.
        scrollLayout.setToScreen(curScreenIndex);

        ViewTreeObserver observer;
        if (singlePage)
        {
            scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            observer = mainView.getViewTreeObserver();
        }
        else
        {
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            observer = scrollLayout.getViewTreeObserver();
        }

        observer.addOnGlobalLayoutListener(globalLayoutListener);
        int width = (int) getResources().getDimension(R.dimen.bottom_btn_width);

        firstButton = (CustomImageButton) findViewById(R.id.main_function_button);
        LayoutUtil.setViewSize((Activity) context, firstButton, 360, width);
        firstButton.setText(R.string.main_func);
        firstButton.setImageResource(R.drawable.list_icon);
        firstButton.setImageSize(this, 32, 32);
        firstButton.setTextColor(getResources().getColor(R.color.font_gray));
        secondButton = (CustomImageButton) findViewById(R.id.main_setting_button);
        LayoutUtil.setViewSize((Activity) context, secondButton, 360, width);
        secondButton.setText(R.string.settings);
        secondButton.setImageResource(R.drawable.setting_selected);
        secondButton.setTextColor(Color.WHITE);
        secondButton.setImageSize(this, 52, 32);
        scrollLayout.setTabButtons(secondButton, firstButton);
        // A single page hides both tab buttons and the scroll layout. Two pages show them and
        // refresh each page's MainViewLayout with its own current view mode.
        if (singlePage)
        {
            secondButton.setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
            scrollLayout.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            mainView.setViewMode(mainView.viewMode);
        }
        else
        {
            scrollLayout.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            secondButton.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            scrollLayout.invalidate();
            MainViewLayout mainViewLayout = (MainViewLayout) findViewById(R.id.MainLayout);
            MainViewLayout mainViewLayout2 = (MainViewLayout) findViewById(R.id.MainLayout2);
            mainViewLayout.setViewMode(mainViewLayout.viewMode);
            mainViewLayout2.setViewMode(mainViewLayout2.viewMode);
        }

    }

    public void showPermissionAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertWarning);
        builder.setMessage(R.string.alertNeedPermission);
        builder.create().show();
    }

    /**
     * Any open tip is dismissed first, so at most one tip from this method is on screen at a time.
     * Types 0 and 1 get a 342x200 dp window. Any other type gets a 0x0 window, which showPopup
     * does not show anyway. The text size is the span_tip dimension multiplied by app.scale, then
     * converted from px to sp.
     */
    public void showTip(View top, String text, int type)
    {
        Context tipContext = this.context;
        dismissPopup(window);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.mview_window, null);
        int w = 0;
        int h;
        if (type == 0 || type == 1)
        {
            w = new DimensionHelper(this.context).dpToPx(342);
            h = new DimensionHelper(this.context).dpToPx(200);
        }
        else
        {
            h = 0;
        }
        TextView textView = (TextView) layout.findViewById(R.id.text_tip);
        textView.setText(text);
        textView.setTextSize(LayoutUtil.pxToSp(this.context, (int) (tipContext.getResources().getDimension(R.dimen.span_tip) * app.scale)));
        // The popup is created focusable, so it takes window focus while open.
        window = new PopupWindow(layout, w, h, true);
        showPopup(top, window, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 3 is handled; results for any other request are ignored here.
        switch (requestCode)
        {
            case 3:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    // User did not enable Bluetooth
                    connection.onBluetoothEnableCanceled();
                }
                else
                {
                    connection.start();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The "no" button has an empty handler, so the dialog just closes and the activity stays
        // open; only "yes" finishes it.
        new AlertDialog.Builder(this).setMessage(R.string.backconfirm).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                ElveniaBluetoothControllerActivity.this.finish();
            }
        }).show();
    }

    /**
     * Clicks are ignored while the scroll layout is still moving, so curScreenIndex and the button
     * highlights cannot get ahead of the page actually shown. The chosen button gets the selected
     * icon, background and white text, and the other button reverts to gray.
     */
    public void onBottomButtonClick(View view)
    {
        if (!scrollLayout.isScrollFinished()) return;
        switch (view.getId())
        {
            case R.id.main_setting_button:
                curScreenIndex = 0;
                secondButton.setImageResource(R.drawable.setting_selected);
                firstButton.setImageResource(R.drawable.list_icon);
                secondButton.setBackgroundResource(R.drawable.bottom_btn_bg);
                firstButton.setBackgroundResource(R.drawable.bottomd);
                secondButton.setTextColor(Color.WHITE);
                firstButton.setTextColor(getResources().getColor(R.color.font_gray));
                break;
            case R.id.main_function_button:
                curScreenIndex = 1;
                secondButton.setImageResource(R.drawable.setting);
                firstButton.setImageResource(R.drawable.list_selected);
                firstButton.setBackgroundResource(R.drawable.bottom_btn_bg);
                secondButton.setBackgroundResource(R.drawable.bottomd);
                firstButton.setTextColor(Color.WHITE);
                secondButton.setTextColor(getResources().getColor(R.color.font_gray));
                break;
            default:
                break;
        }
        scrollLayout.setToScreen(curScreenIndex);
    }

    CustomImageButton firstButton, secondButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        context = this;
        app = MyApplication.getInstance();
        // Window features must be requested before setContentView, which is why this comes early
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        connection = new BluetoothHelper(this);
        // Settings are loaded before the layout is set and before onResume calls setupViews, which
        // reads app.deviceState.
        initSettings();
        requestStoragePermission();
        setContentView(R.layout.activity_elvenia_bluetooth_controller);
        TitleBarHelper.setTitleRes(app, this, R.string.settings, true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvenia.MAINSCREEN_CHANGE");
        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        connection.start();

    }


    /**
     * Stops the playback service, disconnects any open connections, applies and clears a pending
     * device config, saves both sensor records and stores the connection preferences. Unless
     * keepBluetoothOn is set, it then disables the adapter. With the BLE protocol, the adapter
     * comes from sppConnection and is touched only when that connection exists; otherwise
     * app.bluetoothAdapter is used.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("xx", "onmaindestroy");
        stopService(new Intent(this, ControlPlayService.class));
        if (app.sppConnection != null)
        {
            app.sppConnection.disconnect();
            app.sppConnection.closeGatt();
        }
        if (app.bleConnection != null)
        {
            app.bleConnection.disconnect();
        }

        if (app.deviceConfig != null)
        {
            app.applyDeviceConfig(context, app.deviceConfig);
            app.deviceConfig = null;
        }
        if (app.configStore != null && app.firstSensorData != null) app.configStore.save(app.firstSensorData);
        if (app.configStore != null && app.secondSensorData != null) app.configStore.save(app.secondSensorData);
        app.saveDevicePrefs(context.getApplicationContext(), "toilet", app.toiletName, app.toiletAddress);
        SharedPreferencesUtil.getInstance().put("mHostModel", app.connectionState);
        SharedPreferencesUtil.getInstance().put("syscWashOnekeyToApp", app.syncWashOneKey);
        SharedPreferencesUtil.getInstance().put("syscBidetOnekeyToApp", app.syncBidetOneKey);
        SharedPreferencesUtil.getInstance().put("bletype", app.useBleProtocol);
        if (!app.keepBluetoothOn)
        {
            BluetoothAdapter adapter;
            if (app.useBleProtocol)
            {
                if (app.sppConnection != null)
                {
                    adapter = app.sppConnection.getAdapter();
                    adapter.disable();
                }
            }
            else
            {
                adapter = app.bluetoothAdapter;
                adapter.disable();
            }
        }

        unregisterReceiver(myReceiver);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves the visible page so the setupViews call in the next onResume can restore it.
        if (scrollLayout != null) curScreenIndex = scrollLayout.getCurScreen();
    }

    /**
     * Only the first grant result is checked. If it is denied and the system would show a
     * rationale for neither permission, the warning alert appears; if a rationale is still
     * possible for either, the request is made again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124)
        {
            if (grantResults.length != 0)
            {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        showPermissionAlert();
                    }
                    else
                    {
                        requestStoragePermission();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks this activity as the current one in the shared application state on every resume.
        app.currentActivity = this;
        TitleBarHelper.updateTitleBar(app, (Activity) context);
        setupViews();
    }

    /**
     * Drives the first-start guide. Each gain of focus shows one step, including the gain when a
     * focusable tip popup closes and focus returns here. Losing focus does nothing. Once
     * firstStart is false, the guide overlay is simply hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        if (app.firstStart)
        {
            switch (guide_step)
            {
                case 0:
                    showTip(findViewById(2131230982), getString(R.string.guide_1), 0);
                    break;
                case 1:
                    showTip(findViewById(2131230820), getString(R.string.guide_2), 1);
                    break;
                case 2:
                    guide_Framelayout.setVisibility(View.GONE);
                    if (app.firstStart)
                    {
                        app.firstStart = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isfirstopen", app.firstStart);
                        // commit writes the flag synchronously, so the guide is not shown again on
                        // the next launch.
                        editor.commit();
                    }
                    break;
                default:
                    break;
            }
            // The step advances even after the last case. By then firstStart is false, so later
            // focus gains take the else branch.
            guide_step++;
        }
        else
            guide_Framelayout.setVisibility(View.GONE);
    }
}
