/*
 * Lets the user activate the device by entering a code that must decode to the first 13 characters
 * of the application's pending name, and asks for a single network location when the screen opens.
 * startActivation validates the input and, on a match, stores the entered code and calls
 * FunctionCommandCtl.startSterilizeCycle. It then waits 2000 ms for an ActivationEvent to set the
 * activating flag, and shows a not-responding toast if none did. Location needs the privacy
 * agreement and coarse location permission, and requestLocation runs again after the privacy
 * prompt and after each permission result. onCreate registers with the event bus; onDestroy
 * unregisters and stops location updates.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.ActivationEvent;

import app.dialog.TitleBarHelper;

import util.ActivationCodeUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivationActivity extends BaseActivity {
    public final static String TAG = "ActivationActivity";
    public MyApplication application;
    public EditText activationCodeInput;
    /**
     * Cleared just before the activation command is sent and set by onGetActivationMessage. The
     * delayed check in startActivation reads it to decide whether the device answered.
     */
    public boolean activating = false;

    public LocationManager locationManager;
    /**
     * Handles only the first fix: it unregisters itself, then asks the Geocoder for one address
     * and logs it. A Geocoder IOException leaves addresses null, so only the coordinates are
     * logged.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Log.d(TAG, "latitude: " + latitude + ", longitude: " + longitude);
            locationManager.removeUpdates(locationListener);
            List<Address> addresses = null;
            try {
                Geocoder geocoder = new Geocoder(ActivationActivity.this, Locale.getDefault());
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                Log.e(TAG, "Geocoder failed: " + e.getMessage());
            }
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String featureName = address.getFeatureName();
                // subLocality holds getLocality() and locality holds getAdminArea(); the log
                // labels below follow the getters, not the variable names.
                String subLocality = address.getLocality();
                String locality = address.getAdminArea(); // 州，省，自治区
                String country = address.getCountryName();
                Log.d(TAG, "countryName: " + country + ", adminArea:" + locality + ", locality: " + subLocality + ", featureName:" + featureName);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(@NonNull String s) {

        }

        @Override
        public void onProviderDisabled(@NonNull String s) {

        }
    };

    public final void startActivation() {
        AppLogger.debug(TAG, "startActivation");
        // Checks run in order and each failure returns early. When application.isUsingBleProtocol
        // is true the connect prompt is shown instead; an empty field shows a toast; a pending
        // name that is null or shorter than 13 characters shows the wrong-serial toast.
        if (application.isUsingBleProtocol(this)) {
            application.showConnectPrompt();
            return;
        }
        if (activationCodeInput.getText().toString().isEmpty()) {
            application.showToastOnUi(this, R.string.msg_activation_code_empty);
            return;
        }
        if (application.pendingName == null || application.pendingName.length() < 13) {
            application.showToast(application.currentActivity, getString(R.string.wrong_serial));
            return;
        }
        // Example: a pending name of 15 characters yields its first 13, and the decoded input must
        // equal them exactly. A mismatch returns without any message.
        String serialNumber = application.pendingName.substring(0, 13);
        Log.d(TAG, "serialNumber: " + serialNumber);
        String activationCode= ActivationCodeUtil.decode(activationCodeInput.getText().toString());
        Log.d(TAG, "activationCode: " + activationCode);
        if (!serialNumber.equals(activationCode)) {
            return;
        }
        // The raw entered text, not the decoded value, is saved so that onCreate can refill the
        // field next time.
        SharedPreferencesUtil.getInstance().put("activationCode", activationCodeInput.getText().toString());
        // activating is cleared before the command so an earlier reply cannot count for this
        // attempt. The Handler is bound to the calling thread's looper, and after 2000 ms it
        // toasts on the current activity if no activation event has arrived.
        activating = false;
        FunctionCommandCtl.startSterilizeCycle();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activating) {
                    application.showToast(application.currentActivity, getString(R.string.msg_activation_not_responding));
                }
            }
        }, 2000);
    }

    private void showPermissionSettingsDialog() {
        // Non-cancelable dialog for a coarse-location denial with no rationale allowed. Its
        // positive button opens this app's details page in system settings, where the permission
        // can be turned on.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_name);
        builder.setMessage(R.string.to_use_app_miss_permission);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public final void requestLocation() {
        // If privacy is not yet accepted the method stops here, having passed itself as the
        // callback so it runs again once that callback fires.
        boolean hasAccept = PrivacyUtil.ensurePrivacyAccepted(this, new Runnable() {
            @Override
            public void run() {
                requestLocation();
            }
        });
        if (!hasAccept) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses only the network provider with 0 ms and 0 m thresholds so the first available
            // fix is delivered; the listener then removes itself.
            String provider = LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        } else {
            // Without the permission, a confirm dialog explains the need. Its confirm button
            // requests coarse location with request code 111, which onRequestPermissionsResult
            // matches.
            ConfirmDialog dialog = new ConfirmDialog(this,
                    getString(R.string.settings_name),
                    getString(R.string.location_tip));
            dialog.setConfirmText(getString(R.string.immediate_authorization));
            dialog.setCancelText(getString(R.string.permission_settings));
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(ActivationActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            111);
                }
            });
            dialog.show();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetActivationMessage(ActivationEvent event) {
        String message = event.getMessage();
        // Any SET_ACTIVATION_STATE event marks the device as having answered, which silences the
        // 2000 ms timeout toast. Only state 1 shows the success toast.
        if (message.equals("com.elvenia.SET_ACTIVATION_STATE")) {
            activating = true;
            if (event.getState() == 1) {
                application.showToast(this, getString(R.string.prompt_activation_success));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.debug(TAG, "requestCode: " + requestCode);
        // For request code 111 each result is handled in turn. A grant reruns requestLocation,
        // which now registers for updates. A denial with rationale allowed shows requestLocation's
        // dialog again, and a denial without rationale shows the settings dialog. Other request
        // codes are only logged.
        int i = 0;
        while (i < grantResults.length) {
            AppLogger.debug(TAG, "grantResults-" + i + "-" + grantResults[i]);
            if (requestCode == 111) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        requestLocation();
                    } else {
                        showPermissionSettingsDialog();
                    }
                } else {
                    requestLocation();
                }
            }
            i++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MyApplication.getInstance();
        setContentView(R.layout.activity_activation);
        TitleBarHelper.setTitleRes(application, this, R.string.system_activation, true);
        EventBus.getDefault().register(this);
        activationCodeInput = (EditText) findViewById(R.id.et_activation_code);
        // Refills the field with the last code saved by a matching activation, or an empty string
        // if none was saved.
        String code = (String) SharedPreferencesUtil.getInstance().get("activationCode", "");
        activationCodeInput.setText(code);
        Button submitButton = (Button) findViewById(R.id.btn_submit);
        // The rounded button background takes the application's theme color.
        GradientDrawable drawable = (GradientDrawable)getDrawable(R.drawable.btn_rounded_rect);
        drawable.setColor(application.themeColor);
        submitButton.setBackground(drawable);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivation();
            }
        });
        // The location manager must be set before requestLocation, which uses it directly when
        // permission is already granted.
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops location updates in case no fix arrived before the screen closed.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
