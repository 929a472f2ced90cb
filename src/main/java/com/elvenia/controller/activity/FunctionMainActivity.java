package com.elvenia.controller.activity;

import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.OneSetDataUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.HostModelEventMessage;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.controller.view.MainViewLayout;
import com.elvenia.controller.view.ScrollLayout;
import com.tencent.bugly.crashreport.CrashReport;

import app.dialog.TitleBarHelper;
import app.dialog.TwoButtonDialog;
import dialog.ConfirmDialog;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import org.greenrobot.eventbus.Subscribe;

public class FunctionMainActivity extends BaseActivity {
    private static final String TAG = FunctionMainActivity.class.getSimpleName();

    private MyApplication mApp;

    private LinearLayout indicator_layout;
    private LayoutInflater inflater;
    private int fromPosition = 0;
    private int mPageCount = 1;
    private MainViewLayout mainViewLayout;
    private ScrollLayout mainLayout;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    private final int POSITION_COUNT = 3;

    private BluetoothHelper mBleHelper;

    private ImageView mImageBanner;

    private NfcAdapter mNfcAdapter;

    private BluetoothLeScanner mBleScanner;

    private String bleNameByNfc = "";

    private boolean mIsAtForeground = false;

    private boolean mNfcDispatchOn = false;

    private String mSurveyUrl = "";

    private HttpGetThread mPosterThread;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log(TAG,"mReceiver="+intent.getAction());
            if(intent.getAction().equals("com.elvenia.ACTION_START_NFC")){
                if(mApp.hasNfc){
                    startNfc();
                }else{
                    mNfcDispatchOn = false;
                    stopNfc();
                }
            }
        }
    };

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord scanRecord = result.getScanRecord();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(FunctionMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if(scanRecord.getDeviceName() == null){
                return;
            }
            if(scanRecord.getDeviceName().equals("N/A")){
                return;
            }
            String nameString = scanRecord.getDeviceName();
            if (nameString == null){
                return;
            }
            int i = nameString.indexOf("\u0000");
            if(i > -1){
                nameString = nameString.substring(0, i);
            }
            AppLogger.log(TAG,"mBleNameByNfc="+bleNameByNfc);
            AppLogger.log(TAG,"name="+nameString);
            if(nameString.equals(bleNameByNfc)){
                mBleScanner.stopScan(mScanCallback);
                mApp.toiletName = scanRecord.getDeviceName();
                mApp.toiletAddr = result.getDevice().getAddress();
                mApp.bleController.connect(mApp.toiletAddr);
            }
        }
    };


    @Override
    public void onBackPressed() {
        ConfirmDialog dialog = new ConfirmDialog(this,getString(R.string.dialog_quit_confirm),getString(R.string.ok));
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.show();
    }

    /*
     * Life Cycle - onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = MyApplication.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mApp.fontScale = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        mApp.screenWidth = dm.widthPixels;

        setContentView(R.layout.activity_function_main);
        mBleHelper = new BluetoothHelper(this);
        mBleHelper.initConnection();

        TitleBarHelper.setupTitleBar(mApp,this,null,true);

        initUI();

        EventBus.getDefault().register(this);
        mApp.initAppState();
        IntentFilter intentFileter = new IntentFilter();
        intentFileter.addAction("com.elvenia.ACTION_START_NFC");
        int flag = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            flag = Context.RECEIVER_NOT_EXPORTED;
        }
        registerReceiver(mReceiver,intentFileter,flag);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mApp.autoStartNfc){
            if(mNfcAdapter != null) {
                startNfc();
            }
        }

        if(!mApp.ready){
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        if (NfcAdapter.getDefaultAdapter(this) != null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if(action != null && action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)){
                getNdefMessage(intent);
                TitleBarHelper.updateNfcIcon(this,false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        if(mApp.bleController != null) {
            mApp.bleController.disconnect();
            mApp.bleController.closeGatt();
        }
        if(mApp.toiletState != null) {
            mApp.saveToiletState(this, mApp.toiletState);
            mApp.toiletState = null;
        }
        if(mApp.washList != null && mApp.washList.size() != 0){
            OneSetDataUtil.saveOneSetList(this,mApp.washList,"wash");
        }
        if(mApp.bidetList != null && mApp.bidetList.size() != 0){
            OneSetDataUtil.saveOneSetList(this,mApp.bidetList,"bidet");
        }
        if(mApp.oneList != null ){
            OneSetDataUtil.saveOneSetList(this,mApp.oneList,"onelist");
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    public void onGetMessage(HostModelEventMessage event) {
        AppLogger.log(TAG, "EventBus recive: HostModelEventMessage");
        String message = event.getMessage();

        if(message.equals("com.elvenia.MAINSCREEN_CHANGE")) {
            changePageMode();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.log(TAG,"onNewIntent: "+intent.getAction());
        String action = intent.getAction();
        if (action == null) return;
        if(action.equals("com.elvenia.ACTION_CHNAGE_APPEARANCE")){
            applyTheme();
            recreate();
        }else if (action.equals("com.elvenia.ACTION_CHNAGE_LANGUAGE")){
            recreate();
        }else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            // 处理NFC启动的事件
            getNdefMessage(intent);
            TitleBarHelper.updateNfcIcon(this,false);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        stopNfc();
        mIsAtForeground = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean bleConnected = savedInstanceState.getBoolean("ble_connected");
        if(bleConnected){
            if(mApp.bleController != null && !mApp.bleController.isConnected()){
                mApp.bleController.connect(mApp.toiletAddr);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mApp.currentActivity = this;
        mIsAtForeground = true;
        if (mNfcDispatchOn && mNfcAdapter.isEnabled()) {
            startNfc();
        }
        changePageMode();
        mSurveyUrl = "";
        getPosterInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mApp.bleController != null){
            outState.putBoolean("ble_connected", mApp.bleController.isConnected());
        }
    }

    private void stopNfc() {
        if (mNfcAdapter != null && mIsAtForeground) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void getNdefMessage(Intent intent) {
        NdefMessage[] msg;
        AppLogger.log(TAG,"getNdefMessage="+intent.getAction());
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs == null) {
                return;
            }
            AppLogger.log(TAG,"length="+rawMsgs.length);
            msg = new NdefMessage[rawMsgs.length];
            String result = "";
            for (int i = 0; i < rawMsgs.length; i++) {

                msg[i] = (NdefMessage) rawMsgs[i];

                byte[] payload = msg[i].getRecords()[0].getPayload();
                AppLogger.log(TAG,"payload="+HexUtils.toHex(payload));
                result = new String(payload);
                if(HexUtils.toHex(payload).startsWith("02656E")){
                    result = result.substring(3);
                }
                AppLogger.log(TAG,"1-nfc message="+result);
                String[] pairInfo = result.split(",");
                if(pairInfo.length >= 1){
                    bleNameByNfc = pairInfo[0];
                    mBleScanner = mApp.bluetoothAdapter.getBluetoothLeScanner();
                    if (mBleScanner == null) {
                        return;
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(FunctionMainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    mBleScanner.startScan(mScanCallback);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (ContextCompat.checkSelfPermission(FunctionMainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                            }
                            mBleScanner.stopScan(mScanCallback);

                        }
                    },10000);
                }
            }

        }
    }

    private void getPosterInfo(){
        RequestParams params = new RequestParams("https://ota.vendor.example/poster/getPosterInfo");
        params.addParameter("type", 1);
        mPosterThread = new HttpGetThread(this, params, mHandler);
        mPosterThread.start();
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                JSONObject obj = mPosterThread.getResponse();
                AppLogger.log(TAG,"obj: "+obj);
                if(obj == null){
                    return;
                }
                try {
                    int code = obj.getInt("code");
                    AppLogger.log(TAG,"code="+code);
                    if(code != 200){
                        return;
                    }
                    boolean surveyShown = (Boolean)SharedPreferencesUtil.getInstance().get("isSurveyDialog",false);
                    if(surveyShown){
                        mImageBanner.setVisibility(View.VISIBLE);
                    }else {
                        showSurveyDialog();
                    }
                    String url =  obj.getJSONObject("data").optString("posterUrl", "");
                    if(!url.isEmpty()) {
                        mSurveyUrl = url.replace("\\", "");
                        Log.d(TAG, "mSurveyUrl: "+mSurveyUrl);
                    }else {
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startNfc() {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (!mNfcAdapter.isEnabled()) {
            mApp.checkNfcEnabled(this);
            return;
        }
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter[] mFilters = new IntentFilter[]{tag, ndef, tech};
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            /**
             * 注意 必须配置 PendingIntent.FLAG_MUTABLE 标志
             */
            flag = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, (new Intent(this, getClass())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);
        if (mIsAtForeground) {
            mNfcAdapter.enableForegroundDispatch(this,pendingintent,mFilters,null);
            mNfcDispatchOn = true;
        }
    }

    private void initUI() {
        indicator_layout = (LinearLayout) this.findViewById(R.id.indicator_layout);
        inflater = LayoutInflater.from(this);

        mainViewLayout = (MainViewLayout) this.findViewById(R.id.mainview);

        mainLayout = (ScrollLayout) this.findViewById(R.id.main_scrollview);
        mainLayout.setHapticFeedbackEnabled(false);
        mImageBanner = this.findViewById(R.id.iv_banner);
        mImageBanner.setVisibility(View.GONE);
        mImageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSurveyDialog();
            }
        });
    }

    private void setupIndicator(int count) {
        indicator_layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            indicator_layout.addView(inflater.inflate(R.layout.indication_item, null));
        }
        indicator_layout.getChildAt(0).setSelected(true);
    }

    private void showSurveyDialog() {
        new TwoButtonDialog(this, new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onCloseClick() {
                Log.d(TAG, " onCloseClick: ");
                mImageBanner.setVisibility(View.VISIBLE);
                SharedPreferencesUtil.getInstance().put("isSurveyDialog", true);
            }

            @Override
            public void onConfirmClick() {
                SharedPreferencesUtil.getInstance().put("isSurveyDialog", true);
                if(mSurveyUrl.isEmpty()){
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mSurveyUrl));
                startActivity(intent);
            }
        });
    }

    private void changePageMode() {
        if (mApp.currentFunction.getSetting() == null) {
            mPageCount = 1;
        } else {
            mPageCount = 2;
        }

        if (mPageCount == 1) {
            // switch to default layout
            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mainViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mainLayout.setVisibility(View.GONE);
            indicator_layout.setVisibility(View.GONE);
            mainViewLayout.setVisibility(View.VISIBLE);
            mainViewLayout.setViewMode(0);

        } else {
            // switch to main layout
            mainViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mainViewLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            indicator_layout.setVisibility(View.VISIBLE);
            setupIndicator(2);
            mainLayout.bindIndicators(indicator_layout, 2);
            mainLayout.setToScreen(fromPosition);
            mainLayout.invalidate();

            MainViewLayout simpleView = this.findViewById(R.id.simple_view);
            MainViewLayout normalView = this.findViewById(R.id.normal_view);
            simpleView.setViewMode(0);
            normalView.setViewMode(1);
        }
    }

}
