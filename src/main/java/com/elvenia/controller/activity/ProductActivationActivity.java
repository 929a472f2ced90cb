/*
 * Runs the product activation screen: it shows a serial number, gets one network location fix, and
 * sends both to a server to activate the product. The serial comes from app.pendingName or from a
 * serial-number event on the EventBus. The location listener turns the fix into coordinate strings
 * and a geocoded address, and startActivation sends them with the serial through an HttpPostThread
 * whose handler reads the reply. On success the server's boolean either opens a dialog that sends
 * a second apply request, or triggers a device self-check. An ActivationEvent with state 1 must
 * then arrive within 2 seconds, or a failure toast is shown.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.bluetooth.TimeUtil;
import com.elvenia.controller.data.ActivationEvent;
import com.elvenia.controller.data.ActivationInfoBean;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.ota.HttpPostThread;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.dialog.InputDialog;
import app.dialog.TitleBarHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ProductActivationActivity extends BaseActivity {
    private static final String TAG = ProductActivationActivity.class.getSimpleName();
    private MyApplication app;
    private TextView serialText, addressText;
    private Button activateButton;
    private HttpPostThread httpThread;
    /**
     * Reset to false before each activation request and set true only by an ActivationEvent with
     * state 1; the 2-second checks in both response handlers read it to decide whether to show the
     * failure toast.
     */
    private boolean responded = false;
    private LocationManager locationManager;
    private String longitude;
    private String latitude;
    /**
     * Saved to preferences under "activation_info": read in onCreate, written back in onPause, and
     * emptied by clearLocationsHandler when the server replies with code 200.
     */
    private List<ActivationInfoBean.LocationData> locations = new ArrayList<>();
    /**
     * Full first address line from the geocoder, sent as activateAddress; the address view shows
     * only the shorter province/city/district text built alongside it.
     */
    private String address = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_product_activation);
        TitleBarHelper.setTitleRes(app, this, R.string.product_activation, true);
        EventBus.getDefault().register(this);
        // initViews must run before requestLocation, because the location listener writes into
        // addressText; locationManager is also assigned before requestLocation, which uses it.
        loadLocations();
        initViews();

        locationManager = (LocationManager)getSystemService(this.LOCATION_SERVICE);
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the work started in onCreate: stops location updates in case no fix arrived yet,
        // and unregisters the EventBus subscriber.
        locationManager.removeUpdates(locationListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetActivationMessage(ActivationEvent event) {
        String message = event.getMessage();
        // Only a SET_ACTIVATION_STATE message with state 1 marks the activation as confirmed; any
        // other state leaves responded false, so the pending 2-second check reports failure.
        if (message.equals("com.elvenia.SET_ACTIVATION_STATE")) {
            int state = event.getState();
            if (state == 1) {
                responded = true;
                app.showToast(this, getString(R.string.config_success));
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage event) {
        String message = event.getMessage();
        if (message.equals("get_serial_number")) {
            byte status = event.getType();
            String serial = event.getSerialNumber();
            // The text view is filled only when the event type equals 18; other types leave
            // whatever serial is already shown.
            if (status == 18) {
                serialText.setText(serial);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveLocations();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.log(TAG, "requestCode: " + requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            AppLogger.log(TAG, "grantResults-" + i + "-" + grantResults[i]);
            // 111 is the request code passed by requestLocation's confirm dialog, so results from
            // other permission requests are only logged.
            if (requestCode == 111) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 检测到未授权
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ProductActivationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestLocation();
                    } else {
                        showPermissionDeniedDialog();
                    }
                } else {
                    // 已授权，继续操作
                    requestLocation();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.err_tips)
                .setMessage(R.string.location_permission_prompt)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.authorize, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 跳转到应用设置页面
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI makes the settings screen open on this app's own details
                        // page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null)); // 设置 URI
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void initViews() {
        serialText = findViewById(R.id.serial_value);
        String productName = app.pendingName;
        // A non-empty pendingName is shown as the serial at once; a later serial-number event can
        // overwrite it.
        if (productName != null && !productName.isEmpty()) {
            serialText.setText(app.pendingName);
        }
        addressText = findViewById(R.id.address_value);
        activateButton = findViewById(R.id.activate_btn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivation();
            }
        });
        updateActivateButton(true);
    }

    private void requestLocation() {
        // If the privacy check returns false, nothing happens now; the Runnable passed in calls
        // this method again when the utility runs it.
        if (!PrivacyUtil.ensurePrivacyAccepted(this, new Runnable() {
            @Override
            public void run() {
                requestLocation();
            }
        })) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The network provider with zero minimum time and distance delivers the first fix as
            // soon as it can; the listener removes itself after that first fix.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.err_tips), getString(R.string.location_permission));
            dialog.setConfirmText(getString(R.string.sure));
            dialog.setCancelText(getString(R.string.not_sure));
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Uses request code 111, which onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(ProductActivationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                }
            });
            dialog.show();
        }
    }


    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            longitude = truncateCoordinate(lon);
            latitude = truncateCoordinate(lat);
            Log.d(TAG, "latitude: " + lat + ", longitude: " + lon);
            // Only one fix is needed, so updates stop right after the first one.
            locationManager.removeUpdates(locationListener);


            Geocoder geocoder = new Geocoder(ProductActivationActivity.this, Locale.CHINESE);
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(lat, lon, 1);
            } catch (IOException e) {
                Log.e(TAG, "Geocoder failed: " + e.getMessage());
            }

            // If geocoding throws or finds nothing, addressText stays empty, and startActivation
            // will refuse to proceed for lack of a location.
            if (addresses != null && !addresses.isEmpty()) {
                String fullAddress = addresses.get(0).getAddressLine(0); // 获取完整地址
                address = fullAddress;
                // 拼接省市区信息
                String province = addresses.get(0).getAdminArea(); // 省
                String city = addresses.get(0).getLocality(); // 市
                String district = addresses.get(0).getSubLocality(); // 区

                StringBuilder addressBuilder = new StringBuilder();
                if (province != null) addressBuilder.append(province);
                // Skips the city when it equals the province, so province "A", city "A", district
                // "B" is shown as "AB" rather than "AAB".
                if (city != null && !city.equals(province)) addressBuilder.append(city);
                if (district != null) addressBuilder.append(district);

                addressText.setText(addressBuilder.toString());
            }

        }

        /**
         * 对经度和纬度信息进行截断，保留小数点后最多6位。
         *
         * @param value 经度或纬度的原始值（double类型）
         */
        private String truncateCoordinate(double value) {
            // Cuts the decimal string rather than rounding: 116.39748312 gives dotIndex 3 and
            // length min(10, 12) = 10, so "116.397483"; shorter values such as 22.5 are returned
            // whole.
            String strValue = String.valueOf(value);
            int dotIndex = strValue.indexOf(".");
            if (dotIndex != -1) {
                int length = Math.min(dotIndex + 7, strValue.length());
                strValue = strValue.substring(0, length);
            }
            return strValue;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    private void loadLocations() {
        // A null value means nothing has been saved yet, and the empty list from the field's
        // initializer is kept.
        final String json = (String)SharedPreferencesUtil.getInstance().get("activation_info", null);
        if (json != null) {
            locations = new Gson().fromJson(
                    json,
                    new TypeToken<List<ActivationInfoBean.LocationData>>() {}.getType());
        }
    }

    private void saveLocations() {
        final String json = new Gson().toJson(locations);
        SharedPreferencesUtil.getInstance().put("activation_info", json);
    }


    private void startActivation() {
        AppLogger.log(TAG, "startActivation2");
        // With the BLE protocol in use, a connection prompt is shown and no request is sent.
        if (app.isUsingBleProtocol(this)) {
            app.showConnectPrompt();
            return;
        }

        String serialNumber = serialText.getText().toString();
        if (serialNumber.isEmpty()) {
            app.showToastOnUi(this, R.string.product_activation_no_serial_number);
            return;
        }
        String addr = addressText.getText().toString();


        // Checks the displayed address, not the address field; both are set together in the
        // location listener, so an empty view means no geocoded location.
        if (addr.isEmpty()) {
            app.showToast(this, getString(R.string.product_activation_no_location));
            return;
        }

        // The button stays disabled until a handler re-enables it: on an error reply, a non-200
        // code, or after the 2-second self-check wait.
        updateActivateButton(false);
        responded = false;
        String url = "https://ota.device-vendor.example/productActivate/activate";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("onlyCode", serialText.getText().toString());
        params.addQueryStringParameter("activateAddress", address);
        params.addQueryStringParameter("activateTime", TimeUtil.getCurrentTime());
        params.addQueryStringParameter("longitude", longitude);
        params.addQueryStringParameter("latitude", latitude);
        params.addQueryStringParameter("isTest", 0);
        // The thread reports back through activateHandler; the handler then reads this same
        // httpThread field for the response body.
        httpThread = new HttpPostThread(this, params, activateHandler);
        httpThread.start();
    }


    private Handler activateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 means the thread finished and getResponse holds the reply; -1 is the error
            // path. A null body on what 1 re-enables the button without a toast.
            switch (msg.what) {
                case 1:
                    JSONObject obj = httpThread.getResponse();
                    AppLogger.log(TAG, "obj=" + obj);
                    if (obj == null) {
                        updateActivateButton(true);
                        return;
                    }
                    try {
                        int code = obj.getInt("code");
                        if (code == 200) {
                            // data true opens the input dialog and sends the apply request; false
                            // goes straight to the self-check and the 2-second wait for the
                            // device's confirmation.
                            boolean isRegistered = obj.getBoolean("data");
                            if (isRegistered) {
                                new InputDialog(ProductActivationActivity.this, new InputDialog.InputConfirmListener() {
                                    @Override
                                    public void onConfirm(String name, String contact, String store) {
                                        String url = "https://ota.device-vendor.example/productActivate/apply";
                                        RequestParams params = new RequestParams(url);
                                        params.addQueryStringParameter("onlyCode", serialText.getText().toString());
                                        params.addQueryStringParameter("userName", name);
                                        params.addQueryStringParameter("userPhone", contact);
                                        params.addQueryStringParameter("userStore", store);
                                        // Replaces httpThread, so applyHandler reads the apply
                                        // response, not the earlier activate one.
                                        httpThread = new HttpPostThread(ProductActivationActivity.this, params, applyHandler);
                                        httpThread.start();
                                    }
                                });
                            } else {
                                FunctionCommandCtl.startSelfCheck();

                                // Gives the device 2 seconds after the self-check to send its
                                // ActivationEvent; if responded is still false by then, the
                                // activation is reported as failed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateActivateButton(true);
                                        if (!responded) {
                                            app.showToast(app.currentActivity, getString(R.string.product_activation_fail));
                                        }
                                    }
                                }, 2000);
                            }
                        } else {
                            app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                            updateActivateButton(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1://错误返回
                    app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                    updateActivateButton(true);
                    break;
            }
        }
    };

    private void updateActivateButton(boolean enable) {
        activateButton.setEnabled(enable);
        // 获取 common_btn 的 Drawable
        GradientDrawable buttonBackground = (GradientDrawable) getDrawable(R.drawable.common_btn);
        if (enable) {
            buttonBackground.setColor(app.themeColor); // 启用状态
        } else {
            buttonBackground.setColor(getColor(R.color.disable_color)); // 禁用状态
        }
        activateButton.setBackground(buttonBackground);

    }

    private Handler applyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Same flow as activateHandler for the apply request: code 200 starts the
                    // self-check and the 2-second confirmation wait; a null body, any other code,
                    // or the error message shows the failure toast and re-enables the button.
                    JSONObject obj = httpThread.getResponse();
                    AppLogger.log(TAG, "obj=" + obj);
                    if (obj == null) {
                        app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                        updateActivateButton(true);
                        return;
                    }
                    try {
                        int code = obj.getInt("code");
                        if (code == 200) {
                            FunctionCommandCtl.startSelfCheck();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateActivateButton(true);
                                    if (!responded) {
                                        app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                                    }
                                }
                            }, 2000);
                        } else {
                            app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                            updateActivateButton(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1://错误返回
                    app.showToast(ProductActivationActivity.this, getString(R.string.product_activation_fail));
                    updateActivateButton(true);
                    break;
            }
        }
    };

    private Handler clearLocationsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the reply of the thread currently stored in httpThread; a null body or
                    // any non-200 code leaves the saved locations as they are.
                    JSONObject obj = httpThread.getResponse();
                    if (obj == null) {
                        return;
                    }
                    AppLogger.log(TAG, "obj=" + obj.toString());
                    try {
                        int code = obj.getInt("code");
                        AppLogger.log(TAG, "code=" + code);
                        if (code == 200) {
                            locations.clear();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
