/*
 * Collects owner and product details for a product registration form and posts them as one JSON
 * string to a registration server. Eight input rows in a RecyclerView feed a single ProductInfo
 * through setProductField, keyed by row position. The serial number can also arrive from a QR or
 * Data Matrix scan or from an EventBus serial message, and each of these paths starts an
 * item-number lookup that fills the eighth row; the typed and scanned paths do so only for serials
 * of 16 to 20 characters. Both HTTP threads report back through a Handler, with msg.what 1 for a
 * response and -1 for failure, while a spinner dialog covers the wait.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InputListAdapter;
import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.CodeUtil;
import com.elvenia.controller.bluetooth.AssetUtil;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.bluetooth.TimeUtil;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.data.ProductInfo;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.controller.ota.HttpPostThread;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

//设备注册页面，输入个人信息和机器信息，提交后台
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Passed to ScanUtil.startScan and matched again in onActivityResult, so both uses must keep
     * the same value.
     */
    private final int scanRequestCode = 1011;

    private Button registerButton;

    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private InputListAdapter adapter;

    /**
     * The single record that row edits, scans, serial events and lookups all write into, and that
     * startRegister serializes whole; it is created with the activity, so the setters never see a
     * null target.
     */
    private ProductInfo productInfo = new ProductInfo();

    /**
     * Kept as fields because each handler reads the response back with getResponse on the thread
     * object after its message arrives; a new lookup replaces itemNumberThread, so the handler
     * reads the most recent one.
     */
    private HttpPostThread registerThread;
    private HttpGetThread itemNumberThread;


    private MyApplication app;

    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView privacyLink;

    /**
     * Item number cut locally from the serial by queryItemNumber; itemNumberHandler falls back to
     * it when the server answers with a code other than 200.
     */
    private String itemNumber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = MyApplication.getInstance();
        setContentView(R.layout.activity_register);

        TitleBarHelper.setTitleRes(app, this, R.string.product_register, true);

        // Needed for onGetSerialMessage to receive serial messages; it must stay paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);

        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);


        styleRegisterButton();

        setupRecyclerView();

        // 初始化隐私协议 UI 组件
        agreementCheckBox = findViewById(R.id.checkbox_agreement);
        agreementText = findViewById(R.id.text_privacy_agreement);
        privacyLink = findViewById(R.id.text_privacy_link);
        privacyLink.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // 恢复协议勾选状态并同步复选框背景
        boolean agreementChecked = (Boolean) SharedPreferencesUtil
                .getInstance()
                .get("agreement_checked", false);
        // The listener is attached only after the saved state is applied, so restoring does not
        // fire it; that is why the background is then updated by an explicit call.
        agreementCheckBox.setChecked(agreementChecked);

        agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every toggle is written straight back to preferences, so the choice survives leaving
            // the screen even without registering.
            SharedPreferencesUtil.getInstance().put("agreement_checked", isChecked);
            updateAgreementBackground(isChecked);
        });

        updateAgreementBackground(agreementChecked);


        // Dark and night themes both use the device title colour for the agreement text; any other
        // theme uses the main text colour.
        if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
            agreementText.setTextColor(getColor(R.color.device_title_text_color));
        } else {
            agreementText.setTextColor(getColor(R.color.main_text_color));
        }

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view_input_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InputListAdapter(this);

        // The order of these hints sets each row's position, and setProductField maps positions 0
        // to 7 onto fields in this same order, so reordering rows requires changing that switch
        // too.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.hint_name));
        items.add(getString(R.string.hint_phone_number));
        items.add(getString(R.string.hint_email));
        items.add(getString(R.string.hint_city));
        items.add(getString(R.string.hint_address));
        items.add(getString(R.string.hint_installation_date));
        items.add(getString(R.string.serial_number));
        items.add(getString(R.string.register_item_number));
        adapter.setItems(items);

        // Fired by the scan icon: the scanner opens only when every permission needed for this SDK
        // level is already granted, otherwise the explain-and-request flow runs instead.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理扫描图标点击事件
                if (checkCameraAndStoragePermissions()) {
                    startQrScan();
                } else {
                    requestCameraAndStoragePermissions();
                }
            }
        });
        // Each edit reports its row position and full new text, which setProductField stores into
        // the matching field.
        adapter.setChangeListener(new InputListAdapter.OnTextEditListener() {
            @Override
            public void onTextEdited(int position, String newText) {
                AppLogger.log(TAG, "position=" + position + ",text=" + newText);
                setProductField(position, newText);
            }
        });

        recyclerView.setAdapter(adapter);

        // 默认条目动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 添加默认数据
        adapter.setSixthText(TimeUtil.getCurrentDate());
        // pendingName on the application holds the last serial taken from a scan or a serial
        // event, and it is shown again in the serial row when the screen is rebuilt.
        if (app.pendingName != null) {
            adapter.setSeventhText(app.pendingName);
        }

        // The date is set in both the row and the record, so an untouched date row still passes
        // the empty-field check in startRegister.
        productInfo.setInstallationDate(TimeUtil.getCurrentDate());
    }

    /**
     * Translates a row position into a ProductInfo setter; positions outside 0 to 7 fall through
     * the switch and change nothing.
     */
    private void setProductField(int position, String newText) {
        switch (position) {
            case 0:
                productInfo.setName(newText);
                break;
            case 1:
                productInfo.setPhoneNumber(newText);
                break;
            case 2:
                productInfo.setEmail(newText);
                break;
            case 3:
                AppLogger.log(TAG, "RegisterAdapter.USER_CITY=" + newText);
                productInfo.setCity(newText);
                break;
            case 4:
                productInfo.setAddress(newText);
                break;
            case 5:
                productInfo.setInstallationDate(newText);
                break;
            case 6:
                productInfo.setSerialNumber(newText);
                // The serial is stored on every edit, but a lookup starts only within 16 to 20
                // characters: typing a 15-character value stores it and stops here, while 18
                // characters calls queryItemNumber. Each qualifying edit starts a fresh request.
                if (newText.length() < 16 || newText.length() > 20) {
                    break;
                }
                queryItemNumber(newText);
                break;
            case 7:
                // A typed item number can later be overwritten when a lookup result arrives.
                productInfo.setItemNumber(newText);
                break;
        }
    }

    /**
     * Fills the register shape with the app theme colour; the register handler calls it again to
     * undo the grey disabled look applied in startRegister.
     */
    private void styleRegisterButton() {
        GradientDrawable shape = (GradientDrawable) getDrawable(R.drawable.btn_register_after_shape);
        shape.setColor(this.app.themeColor);
        registerButton.setBackground(shape);

        int textColor = ThemeUtil.isDarkMode()
                ? getColor(R.color.device_background_color)
                : getColor(R.color.white_color);
        registerButton.setTextColor(textColor);
    }

    /**
     * Returns true only when every permission in the set for the running SDK level is granted; one
     * missing permission makes it false.
     */
    private boolean checkCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check for CAMERA and READ_MEDIA_IMAGES permissions on Android 13 and above
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Check for CAMERA and READ_EXTERNAL_STORAGE/WRITE_EXTERNAL_STORAGE on older versions
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Asks for the same permission sets that checkCameraAndStoragePermissions tests, but only
     * after the user confirms the explanation dialog; request code 100 is the one
     * onRequestPermissionsResult handles. Cancelling requests nothing.
     */
    public void requestCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 适用于 Android 13 及以上版本，请求 CAMERA 和 READ_MEDIA_IMAGES 权限
            showConfirmDialog(getString(R.string.camera_image_permission_hint), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(RegisterActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                            100);
                }
            });

        } else {
            // 适用于 Android 13 以下版本，请求 CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE 权限
            showConfirmDialog(getString(R.string.camera_image_permission_hint), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(RegisterActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }
            });
        }
    }

    /**
     * The listener runs only on confirm; the cancel button has no listener here.
     */
    private void showConfirmDialog(String content, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(R.string.warning),
                content);
        confirmDialog.setConfirmText(getString(R.string.confirm));
        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.setOnConfirmListener(listener);
        confirmDialog.show();
    }



    /**
     * Checks run in order: personal fields first with the hint_input toast, then the serial. An
     * empty serial returns with only a log entry, while a length outside 16 to 20 shows
     * scan_warning. Last, the privacy agreement must be ticked, else hint_agree_privacy. The item
     * number is not required.
     */
    private void startRegister() {
        AppLogger.log(TAG, "startRegister");
        // Country is not part of this check, so it may be empty when the record is sent.
        if (productInfo == null ||
                productInfo.getName() == null ||
                productInfo.getName().isEmpty() ||
                productInfo.getAddress() == null ||
                productInfo.getAddress().isEmpty() ||
                productInfo.getEmail() == null ||
                productInfo.getEmail().isEmpty() ||
                productInfo.getPhoneNumber() == null ||
                productInfo.getPhoneNumber().isEmpty() ||
                productInfo.getCity() == null ||
                productInfo.getCity().isEmpty() ||
                productInfo.getInstallationDate() == null ||
                productInfo.getInstallationDate().isEmpty()) {

            app.showToastOnUi(RegisterActivity.this, R.string.hint_input);
            return;
        }

        String serialNumber = productInfo.getSerialNumber();
        if (serialNumber == null || serialNumber.isEmpty()) {
            AppLogger.log(TAG, "serialNumber == null");
            return;
        }

        if (serialNumber.length() < 16 || serialNumber.length() > 20) {
            app.showToastOnUi(RegisterActivity.this, R.string.scan_warning);
            return;
        }

        if (!agreementCheckBox.isChecked()) {
            app.showToastOnUi(RegisterActivity.this, R.string.hint_agree_privacy);
            return;
        }

        // The button is disabled and greyed so further taps cannot start a second post while one
        // is in flight; registerHandler re-enables it on both failure and response.
        registerButton.setEnabled(false);
        GradientDrawable shape = (GradientDrawable) getDrawable(R.drawable.btn_register_after_shape);
        shape.setColor(getColor(R.color.disable));
        registerButton.setBackground(shape);

        // Submission date, stamped at send time and separate from the user-editable installation
        // date.
        productInfo.setDate(TimeUtil.getCurrentDate());

        AppLogger.log(TAG, "=========register info================");
        AppLogger.log(TAG, "Name=" + productInfo.getName());
        AppLogger.log(TAG, "City=" + productInfo.getCity());
        AppLogger.log(TAG, "Address=" + productInfo.getAddress());
        AppLogger.log(TAG, "PhoneNumber=" + productInfo.getPhoneNumber());
        AppLogger.log(TAG, "InstallationDate=" + productInfo.getInstallationDate());
        AppLogger.log(TAG, "serialNumber=" + productInfo.getSerialNumber());
        AppLogger.log(TAG, "date=" + productInfo.getDate());
        AppLogger.log(TAG, "country=" + productInfo.getCountry());
        AppLogger.log(TAG, "ItemNumber=" + productInfo.getItemNumber());
        AppLogger.log(TAG, "email=" + productInfo.getEmail());

        RequestParams requestParams = new RequestParams("https://ota.sanitary.example/user/productRegister");

        AppLogger.log(TAG, "object=" + AssetUtil.toJson(productInfo));
        // The whole record goes as one JSON string in the registerInfo parameter, not as separate
        // form fields.
        requestParams.addParameter("registerInfo", AssetUtil.toJson(productInfo));

        registerThread = new HttpPostThread(RegisterActivity.this, requestParams, registerHandler);
        registerThread.start();

        // Shown after the thread starts and dismissed by registerHandler in both outcome branches.
        progressDialog.show();
    }

    /**
     * Created during activity construction, so its messages are handled on the main thread, where
     * touching views is allowed. Message values other than -1 and 1 are ignored.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    progressDialog.dismiss();
                    registerButton.setEnabled(true);
                    styleRegisterButton();
                    break;

                case 1:
                    // The button is restored before the response is parsed, so a null or malformed
                    // body still leaves registration retryable.
                    registerButton.setEnabled(true);
                    styleRegisterButton();
                    JSONObject obj = registerThread.getResponse();
                    progressDialog.dismiss();

                    // A null response ends here with no toast, so the user sees only the spinner
                    // close.
                    if (obj == null) {
                        return;
                    }

                    AppLogger.log(getLogTag(), "obj="+obj.toString());
                    try {
                        int code = obj.getInt("code");

                        AppLogger.log(getLogTag(), "code="+code);

                        // 200 means registered and 5001 means the serial is already registered;
                        // any other code shows nothing.
                        if (code == 200) {
                            // 序列号注册成功
                            app.showToastOnUi(RegisterActivity.this, R.string.hint_register_success);
                        } else if (code == 5001) {
                            // 序列号已被注册
                            app.showToastOnUi(RegisterActivity.this, R.string.register_duplicate);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
            }

        }
    };

    /**
     * Fills the item number once the lookup returns; a failure only closes the spinner and leaves
     * the current item number as it is.
     */
    private Handler itemNumberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    progressDialog.dismiss();
                    break;

                case 1:
                    JSONObject obj = itemNumberThread.getResponse();
                    progressDialog.dismiss();

                    // With no body, neither the server value nor the local fallback is applied.
                    if (obj == null) {
                        return;
                    }

                    try {
                        int code = obj.getInt("code");
                        // On code 200 the data string becomes the item number; otherwise the
                        // locally cut value stored by queryItemNumber is used, if there is one.
                        if (code == 200) {
                            String itemNumber = obj.getString("data");
                            adapter.setEighthText(itemNumber);
                            productInfo.setItemNumber(itemNumber);
                        } else {
                            // 使用从序列号本地截取的型号
                            if (itemNumber != null) {
                                adapter.setEighthText(itemNumber);
                                productInfo.setItemNumber(itemNumber);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

        }
    };




    /**
     * Cuts the serial with CodeUtil.truncateCode, keeps the result as the fallback, and sends that
     * cut value rather than the full serial as the itemNumberCh query parameter.
     */
    private void queryItemNumber(String itemNumberCh) {
        this.itemNumber = CodeUtil.truncateCode(itemNumberCh);
        AppLogger.log(TAG, "itemNumber=" + this.itemNumber);



        RequestParams requestParams = new RequestParams("https://ota.sanitary.example/user/getItemNumberEu");
        requestParams.addQueryStringParameter("itemNumberCh", this.itemNumber);
        itemNumberThread = new HttpGetThread(this,
                requestParams,
                itemNumberHandler);
        // Started before the spinner is shown; itemNumberHandler dismisses it on either outcome.
        itemNumberThread.start();

        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_register) {
            startRegister();
        } else if (viewId == R.id.text_privacy_link) {
            // 跳转 PrivacyActivity，并按当前语言传入隐私协议的 URL
            Intent intent = new Intent(RegisterActivity.this, PrivacyActivity.class);
            String locale = LocaleUtil2.getLanguageCountry(this);
            // Any locale string containing "zh" gets the first agreement page; every other locale
            // gets the second.
            if (locale.contains("zh")) {
                intent.putExtra("url", "http://s.news.sanitary.example/article/2020/09/23/ce45a4e6b2.html");
            } else {
                intent.putExtra("url", "http://s.news.sanitary.example/article/2020/09/23/65b9622a4b.html");
            }
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static String getLogTag() {
        return TAG;
    }


    /**
     * Acts only on "get_serial_number" messages whose type byte is 18, and only while no serial is
     * set yet, so it never replaces a typed or scanned serial. Unlike the typed and scanned paths,
     * it does not check the serial length before the lookup.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage msg) {
        if (msg.getMessage().equals("get_serial_number")) {
            byte source = msg.getType();
            String serialNumber = msg.getSerialNumber();

            if (productInfo.getSerialNumber() == null || productInfo.getSerialNumber().isEmpty()) {
                if (source == 18) {
                    productInfo.setSerialNumber(serialNumber);
                    adapter.setSeventhText(serialNumber);
                    app.pendingName = serialNumber;

                    // 使用序列号查询item number
                    queryItemNumber(serialNumber);
                }
            }
        }
    }



    /**
     * Limits the scanner to QR and Data Matrix codes; the result comes back through
     * onActivityResult under scanRequestCode.
     */
    public void startQrScan() {
        // 配置条码格式：QR_CODE 与 DATA_MATRIX
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                .create();

        // 启动扫码界面，requestCode为1011
        ScanUtil.startScan(RegisterActivity.this, scanRequestCode, options);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan or missing result intent leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == scanRequestCode) {
            // 处理扫描结果
            HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
            if (hmsScan != null) {
                String scanResult = hmsScan.getShowResult();
                if (scanResult != null) {
                    AppLogger.log(TAG, "scan result="+scanResult);

                    // Length is checked before anything is stored: a 12-character scan shows the
                    // warning and keeps the previous serial, while an 18-character scan goes on to
                    // the lookup and is stored.
                    if (scanResult.length() < 16 || scanResult.length() > 20) {
                        Toast.makeText(this, R.string.scan_warning, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 使用序列号查询item number
                    queryItemNumber(scanResult);

                    // Stored on the application so setupRecyclerView can show it again if the
                    // screen is rebuilt.
                    app.pendingName = scanResult;
                    adapter.setSeventhText(scanResult);
                    productInfo.setSerialNumber(scanResult);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppLogger.log(TAG, "requestCode="+requestCode);

        switch (requestCode) {
            case 100:
                // The first denied entry for which the system would no longer show a camera
                // rationale opens the settings dialog, and the break stops further entries from
                // opening a second one. The rationale is checked for CAMERA whichever entry was
                // denied. Granted results start nothing; the user taps the scan icon again.
                for (int i = 0; i < grantResults.length; i++) {
                    AppLogger.log(TAG, "grantResults-"+i+"-"+grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.CAMERA)) {
                        showPermissionSettingsDialog();
                        break;
                    }
                }
                break;

        }
    }

    // 提示用户去应用设置页面开启相机权限
    private void showPermissionSettingsDialog() {
        // Confirm opens this app's system settings page, built from its own package name, where
        // the permissions can be granted by hand.
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(R.string.warning),
                getString(R.string.camera_image_permission_deny_hint));
        confirmDialog.setConfirmText(getString(R.string.go_to_settings));
        confirmDialog.setCancelText(getString(R.string.permission_detail));
        confirmDialog.setOnConfirmListener(() -> {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
        confirmDialog.show();
    }

    /**
     * A ticked box gets the filled drawable tinted with the theme colour; an unticked box gets the
     * plain drawable without a tint.
     */
    private void updateAgreementBackground(boolean isChecked) {
        if (isChecked) {
            Drawable drawable = getDrawable(R.drawable.agreement_sharp_after);
            DrawableCompat.setTint(drawable, app.themeColor);
            agreementCheckBox.setBackground(drawable);
        } else {
            agreementCheckBox.setBackgroundResource(R.drawable.agreement_sharp_before);
        }
    }


}
