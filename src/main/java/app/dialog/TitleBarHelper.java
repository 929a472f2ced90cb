/*
 * Wires a shared title bar layout inside an activity: title or logo, back navigation, an NFC
 * toggle, a Bluetooth connect/disconnect button and a menu button. setupTitleBar (directly or
 * through setTitleRes) runs after the activity's layout is set, because every step finds views by
 * id. Its click handlers read and write state on the MyApplication object passed in. It also
 * records the activity as current and stores a density scale. updateTitleBar, updateBluetoothIcon
 * and updateNfcIcon later repaint icons on the same layout without rebinding handlers.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.activity.FunctionMainActivity;
import com.elvenia.controller.activity.MenuActivity;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.bluetooth.AppLogger;

import util.ChannelHelper;

@SuppressLint("UseCompatLoadingForDrawables")
public abstract class TitleBarHelper {

    public static void setTitleRes(MyApplication application, final Activity activity, int resId, boolean hideMenu) {
        String title = activity.getString(resId);
        setupTitleBar(application, activity, title, hideMenu);
    }

    public static void setupTitleBar(MyApplication application, final Activity activity, String title, boolean hideMenu) {
        // Stored first because the NFC block below decides visibility from the class of
        // application.currentActivity, which is this activity.
        application.currentActivity = activity;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Density relative to the 160 dpi baseline, e.g. 480 dpi gives 3.0.
        application.fontScale = metrics.densityDpi/160f;

        // On API 35 and above, the top spacer is resized to the system bars' top inset every time
        // insets arrive, keeping the bar below the status bar. Insets are returned unconsumed so
        // other views still get them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = activity.findViewById(android.R.id.content);
            View topSpacer = activity.findViewById(R.id.top_spacer);

            ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    int barHeight = systemBars.top;
                    ViewGroup.LayoutParams params = topSpacer.getLayoutParams();
                    params.height = barHeight;
                    topSpacer.setLayoutParams(params);
                    return insets;
                }
            });
        }

        int realHeightSize = LayoutUtil.scaleHeight(activity, 50);
        AppLogger.debug("CustomTitleBar", "realHeightSize: " + realHeightSize);

        // Only null counts as no title; an empty string still shows the text view.
        boolean isEmptyTitle = title == null;

        {
            TextView textView = activity.findViewById(R.id.top_bar_title);
            ImageView imageLogo = activity.findViewById(R.id.top_bar_logo);
            // The logo replaces the text only for a null title when the channel check does not
            // hide it; a null title with a hidden logo shows empty text.
            if(isEmptyTitle && !ChannelHelper.isLogoHidden(activity)){
                textView.setVisibility(View.GONE);
                imageLogo.setVisibility(View.VISIBLE);
            }else{
                textView.setText(title != null ? title : "");
                textView.setVisibility(View.VISIBLE);
                imageLogo.setVisibility(View.GONE);
            }

            LinearLayout buttonContainer = activity.findViewById(R.id.top_nav_container);
            buttonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        {
            ImageView nfcImageView = activity.findViewById(R.id.top_bar_nfc);

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            // The NFC icon appears only on devices with an NFC adapter and only when the current
            // activity's class is exactly FunctionMainActivity, compared with ==, so a subclass
            // does not match. Everywhere else it is hidden.
            boolean hasNfcFunction = NfcAdapter.getDefaultAdapter(activity) != null;

            if (hasNfcFunction && application.currentActivity.getClass() == FunctionMainActivity.class) {
                // Starts as on only when auto-start is set and NFC is enabled on the device;
                // application.hasNfc mirrors the icon from here on.
                if (application.autoStartNfc && nfcAdapter.isEnabled()) {
                    nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_on);
                    application.hasNfc = true;
                } else {
                    nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_off);
                    application.hasNfc = false;
                }
                nfcImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the shared flag and the icon, then sends a broadcast
                        // limited to this app's package. The broadcast has no extras, so the new
                        // state lives only in application.hasNfc.
                        application.hasNfc = !application.hasNfc;
                        if (application.hasNfc) {
                            nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_on);
                        } else {
                            nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_off);
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.elvenia.ACTION_START_NFC");
                        intent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(intent);
                    }
                });
            } else {
                nfcImageView.setVisibility(View.GONE);
            }
        }

        {
            // Draws the icon from the controller's current state; without a controller the icon
            // keeps its layout default.
            if (application.bleController != null) {
                TitleBarHelper.updateBluetoothIcon(activity, application.bleController.getConnectionState());
            }

            LinearLayout buttonContainer = activity.findViewById(R.id.top_bar_bluetooth_container);
            buttonContainer.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Tap order: no controller shows a not-supported toast; connected disconnects;
                    // no stored toiletAddr opens the connect prompt; otherwise connect, unless
                    // Android 12+ lacks BLUETOOTH_CONNECT, which also opens the prompt.
                    if (application.bleController == null) {
                        Toast.makeText(activity, R.string.bleNotSupport, Toast.LENGTH_LONG).show();
                    } else {
                        if (application.bleController != null && application.bleController.isConnected()) {
                            application.bleController.disconnect();
                        } else if (application.toiletAddr == null) {
                            application.showConnectPrompt();
                        } else {
                            // 检查权限（仅 Android 12+ 需要）
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                    ContextCompat.checkSelfPermission(
                                            MyApplication.getAppContext(), // 或Activity/Fragment的context
                                            Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED) {
                                // 权限未授予
                                application.showConnectPrompt();
                            } else {
                                // 权限已授予或Android版本<12，执行连接
                                application.bleController.connect(application.toiletAddr);
                            }
                        }
                    }
                }
            });
        }

        {

            ImageView button = activity.findViewById(R.id.top_bar_settings);

            // hideMenu only hides the button; the click handler is still attached.
            int visible = hideMenu ? View.GONE : View.VISIBLE;
            button.setVisibility(visible);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MenuActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Brings the Bluetooth icon of a set-up title bar up to date, as setupTitleBar does.
     */
    public static void updateTitleBar(MyApplication application, Activity activity) {
        // Does nothing when there is no controller, leaving the icon as it was.
        if (application.bleController != null) {
            updateBluetoothIcon(activity, application.bleController.getConnectionState());
        }
    }

    public static void updateNfcIcon(Activity activity, boolean hasNfc) {
        ImageView nfcImageView = activity.findViewById(R.id.top_bar_nfc);
        if (hasNfc) {
            nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_on);
        } else {
            nfcImageView.setImageResource(R.drawable.top_bar_icon_nfc_off);
        }
    }

    /**
     * The tint defaults to the theme's colorOnSurface. Connected shows the connected icon with
     * that tint. Connecting shows the plain icon tinted text_white when viewState is 0, else
     * ios_dark_button. Every other state shows the plain icon with the default tint.
     */
    public static void updateBluetoothIcon(Activity activity, int connectState) {
        ImageView imageView = activity.findViewById(R.id.top_bar_bluetooth);

        TypedValue typedValue = new TypedValue();
        // Resolving with references followed leaves the final color value in typedValue.data.
        activity.getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
        int color = typedValue.data;

        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            imageView.setImageResource(R.drawable.top_bar_icon_bluetooth_connected);
        } else if (connectState == BluetoothProfile.STATE_CONNECTING) {
            imageView.setImageResource(R.drawable.top_bar_icon_bluetooth);
            color = activity.getColor(MyApplication.getInstance().viewState == 0 ? R.color.text_white : R.color.ios_dark_button);
        } else {
            imageView.setImageResource(R.drawable.top_bar_icon_bluetooth);
        }

        imageView.setColorFilter(color);
    }

}
