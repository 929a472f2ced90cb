/*
 * Runs the hardware self-check screen. A tap on the action button sends a detect command to the
 * device, starts the ring spinning and clears the old result. A state-change broadcast then stops
 * the spin and rebuilds the fault list from the four hardware-state bytes kept on the application
 * object, and the animation-end listener switches the status text, icon and list to the result.
 * The same receiver and onResume obtain the device serial number, and a valid one hides the
 * service contact icons. When faults are listed, the user can post them with a description on a
 * background HTTP thread whose reply returns through a handler.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.elvenia.controller.R;
import com.elvenia.controller.ota.HttpPostThread;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.util.LocationHelper;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.util.SerialValidator;
import app.dialog.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import androidx.core.content.ContextCompat;

public class HardStateErrorActivity extends Activity {

    /**
     * Display strings for the current fault codes, each the localized prefix followed by a number.
     * The adapter wraps this same list, so it is cleared and refilled in place and never replaced.
     */
    List<String> errorCodes = new ArrayList<>();

    /**
     * Set when a state-change broadcast arrives and reset at the start of each detection.
     */
    private boolean hardwareChanged = false;

    ArrayAdapter<String> adapter;

    /**
     * Application object holding the hardware-state bytes, device address, connection helpers and
     * scale factor; assigned in onCreate before anything else reads it.
     */
    private MyApplication app;

    //动态按钮
    private ImageView ringBackground;
    private ImageView ringImage;
    private Button actionButton;
    private ImageView statusIcon;
    private TextView statusText;
    private ListView errorList;

    /**
     * Filled by the generated view binding during onCreate; hidden, together with the email icon,
     * once a valid serial number or a resolved location is known.
     */
    @BindView(R.id.tv_service_phone)
    ImageView servicePhone;

    @BindView(R.id.tv_service_email)
    ImageView serviceEmail;

    private Context context;

    LocationHelper locationHelper;

    ProgressDialog progressDialog;

    /**
     * Registered in onCreate for two app-local actions and unregistered in onDestroy; registered
     * without a handler, so onReceive runs on the main thread and may touch views directly.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.elvenia.HARDWARE_STATE_CHANGE")) {
                hardwareChanged = true;
                // Stopping the endlessly repeating rotation ends the detection spin; the end
                // listener set in rotateView then hides the ring and shows the result.
                ringImage.clearAnimation();
                // Cleared first so that repeated broadcasts do not append duplicate codes.
                errorCodes.clear();
                loadErrors();
                adapter.notifyDataSetChanged();
            }
            else if(action.equals("get_serial_number")){
                byte command =intent.getByteExtra("value",(byte)0);
                String serial=intent.getStringExtra("SerialNumber");
                // A reply is taken only when it is tagged with the same byte that onResume puts in
                // its serial request; other values are ignored.
                if (command==0x12) {
                    serialNumber = serial;
                    // A serial that passes validation is cached on the application object, so
                    // onResume can reuse it without asking the device again, and the manual
                    // contact icons are hidden.
                    if(serialNumber!=null && SerialValidator.isValid(serialNumber)) {
                        app.deviceAddress = serialNumber;
                        serviceEmail.setVisibility(View.GONE);
                        servicePhone.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    String serialNumber;

    HttpPostThread reportTask;

    /**
     * Created on the main thread, so messages posted by the upload thread are handled there; only
     * what == 1 is acted on.
     */
    Handler reportHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                JSONObject obj=reportTask.getResponse();
                // The spinner is dismissed before the null check, so it closes even when no
                // response was parsed, in which case nothing else is shown.
                progressDialog.dismiss();
                if(obj==null) {
                    return;
                }
                Log.d("xx","obj="+obj.toString());
                try {
                    int code=obj.getInt("code");
                    // 200 reports success and 5002 an authorization failure; any other code ends
                    // without a message.
                    if(code==200){
                        app.showToastOnUiThread(context,R.string.info_ota_report_ok);
                    }else if(code==5002){
                        app.showToastOnUiThread(context,R.string.error_ota_auth);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Looks up the detection widgets and sizes them through LayoutUtil from fixed layout
     * dimensions. Relies on context and app being set and on ButterKnife having filled
     * servicePhone and serviceEmail, which onCreate does first.
     */
    private void bindViews() {
        //动态按钮
        ringBackground = (ImageView) findViewById(R.id.img_ring_back);
        ringImage = (ImageView) findViewById(R.id.img_ring);
        actionButton = (Button) findViewById(R.id.btn_action);
        // Text size is the dimension resource multiplied by app.scale, truncated to whole pixels,
        // then converted to sp.
        actionButton.setTextSize(LayoutUtil.pxToSp(context, (int) (context.getResources().getDimension(R.dimen.alarm_text) * app.scale)));

        LayoutUtil.setViewSize(this, ringBackground, 338, 338);
        LayoutUtil.setViewSize(this, ringImage, 338, 338);
        LayoutUtil.setViewSize(this, actionButton, 288, 288);

        RelativeLayout replyLayout = (RelativeLayout) findViewById(R.id.layout_replay);
        LayoutUtil.setViewSize(this, servicePhone, 65, 65);
        LayoutUtil.setViewSize(this, serviceEmail, 65, 65);
        LayoutUtil.setViewSize(this, replyLayout, 720, 464);

        statusIcon = (ImageView) findViewById(R.id.img_status);
        statusText = (TextView) findViewById(R.id.tv_status_text);
        statusText.setTextSize(LayoutUtil.pxToSp(context, (int) (context.getResources().getDimension(R.dimen.alarm_description) * app.scale)));
        LayoutUtil.setViewSize(this, statusIcon, 44, 44);
    }

    /**
     * Appends to errorCodes from the four state bytes. The gate passes when byte 1, 3 or 4 is
     * non-zero, when any of the top three bits of byte 2 is set, or when bit pair 0x18 or 0x06 of
     * byte 2 is fully set; a single bit of a pair, such as 0x08 alone, does not count. Groups A
     * and C are read whenever the gate passes, while B and D are read only when the device config
     * reports extended errors. So a fault present only in byte 2 adds nothing on devices without
     * that support.
     */
    private void loadErrors() {

        if(app.toiletConfig.getHardState1()!=0 ||
                app.toiletConfig.getHardState3()!=0 ||
                app.toiletConfig.getHardState4()!=0 ||
                (app.toiletConfig.getHardState2()&0xE0)!=0 ||
                (app.toiletConfig.getHardState2()&0x18)==0x18 ||
                (app.toiletConfig.getHardState2()&0x6)==0x6
                ){
            addErrorsGroupA();
            addErrorsGroupC();
            if(app.deviceState.getConfig().supportsExtendedErrors()) {
                addErrorsGroupB();
                addErrorsGroupD();
            }
        }
    }

    /**
     * Maps bits 0x1, 0x2 and 0x4 of state byte 4 to codes 21, 22 and 23; higher bits are not read.
     */
    private void addErrorsGroupD() {
        byte config=app.toiletConfig.getHardState4();

        if((config & 0x1) == 0x1){
            errorCodes.add(getString(R.string.dynamic_error_code)+21);
        }
        if((config & 0x2) == 0x2){
            errorCodes.add(getString(R.string.dynamic_error_code)+22);
        }
        if((config & 0x4) == 0x4){
            errorCodes.add(getString(R.string.dynamic_error_code)+23);
        }
    }

    /**
     * Maps bits 0 to 7 of state byte 3 to codes 13 to 20 in ascending order; for example 0x05 adds
     * 13 and then 15.
     */
    private void addErrorsGroupC() {
        byte config=app.toiletConfig.getHardState3();

        if((config & 0x1) == 0x1){
            errorCodes.add(getString(R.string.dynamic_error_code)+13);
        }
        if((config & 0x2) == 0x2){
            errorCodes.add(getString(R.string.dynamic_error_code)+14);
        }
        if((config & 0x4) == 0x4){
            errorCodes.add(getString(R.string.dynamic_error_code)+15);
        }
        if((config & 0x8) == 0x8){
            errorCodes.add(getString(R.string.dynamic_error_code)+16);
        }
        if((config & 0x10) == 0x10){
            errorCodes.add(getString(R.string.dynamic_error_code)+17);
        }
        if((config & 0x20) == 0x20){
            errorCodes.add(getString(R.string.dynamic_error_code)+18);
        }
        if((config & 0x40) == 0x40){
            errorCodes.add(getString(R.string.dynamic_error_code)+19);
        }
        // The byte is sign-extended to int before masking, but the mask keeps only bit 7, so a
        // negative byte such as 0x80 still matches.
        if((config & 0x80) == 0x80){
            errorCodes.add(getString(R.string.dynamic_error_code)+20);
        }
    }

    /**
     * Maps the single bits 0x20, 0x40 and 0x80 of byte 2 to codes 10, 11 and 12, then the bit
     * pairs: both bits of 0x18 give 9 and both bits of 0x06 give 8. For 0x1E the list gains 9 and
     * then 8. Bit 0x01 is not read.
     */
    private void addErrorsGroupB() {
        byte config=app.toiletConfig.getHardState2();


        if((config & 0x20) == 0x20){
            errorCodes.add(getString(R.string.dynamic_error_code)+10);
        }
        if((config & 0x40) == 0x40){
            errorCodes.add(getString(R.string.dynamic_error_code)+11);
        }
        if((config & 0x80) == 0x80){
            errorCodes.add(getString(R.string.dynamic_error_code)+12);
        }
        //b3,b4
        if((config & 0x18) == 0x18){
            errorCodes.add(getString(R.string.dynamic_error_code)+9);
        }
        //b1,b2
        if((config & 0x06) == 0x06){
            errorCodes.add(getString(R.string.dynamic_error_code)+8);
        }
    }

    /**
     * Maps bits 0 to 6 of state byte 1 to codes 1 to 7 and bit 7 to code 24.
     */
    private void addErrorsGroupA() {
        byte config=app.toiletConfig.getHardState1();

        if((config & 0x1) == 0x1){
            errorCodes.add(getString(R.string.dynamic_error_code)+1);
        }
        if((config & 0x2) == 0x2){
            errorCodes.add(getString(R.string.dynamic_error_code)+2);
        }
        if((config & 0x4) == 0x4){
            errorCodes.add(getString(R.string.dynamic_error_code)+3);
        }
        if((config & 0x8) == 0x8){
            errorCodes.add(getString(R.string.dynamic_error_code)+4);
        }
        if((config & 0x10) == 0x10){
            errorCodes.add(getString(R.string.dynamic_error_code)+5);
        }
        if((config & 0x20) == 0x20){
            errorCodes.add(getString(R.string.dynamic_error_code)+6);
        }
        if((config & 0x40) == 0x40){
            errorCodes.add(getString(R.string.dynamic_error_code)+7);
        }

        if((config & 0x80) == 0x80){
            errorCodes.add(getString(R.string.dynamic_error_code)+24);
        }

    }

    /**
     * Returns the codes as a comma-separated list of bare numbers by removing the localized prefix
     * from each entry. For the entries prefix+3 and prefix+24, the loop builds "3,24," and the
     * substring cuts at the last comma, giving "3,24". An empty list returns an empty string
     * before that cut, which would otherwise fail at index -1.
     */
    private String buildErrorSummary() {
        if(errorCodes==null || errorCodes.size()==0) {
            return "";
        }

        String errors="";
        for (int i = 0; i < errorCodes.size(); i++) {
            errors += errorCodes.get(i).replace(getString(R.string.dynamic_error_code), "")+",";
        }
        errors=errors.substring(0,errors.lastIndexOf(','));
        return errors;
    }

    /**
     * Starts a ten-second rotation, repeated forever, around a pivot given as fractions of the
     * view's own size. A pivot x of exactly 0.5 turns from 0 to 360 degrees, and any other value
     * turns from 360 to 0. Because the rotation never finishes on its own, onAnimationEnd runs
     * when the animation is cleared, and that is where the detection result is shown.
     */
    public void rotateView(View view, float pivotX, float pivotY) {
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation;
        if(pivotX==0.5f) {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        }else{
            rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        }
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(rotateAnimation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("xx","onAnimationEnd");
                ringImage.setVisibility(View.GONE);

                // A non-empty list means at least one fault passed the mapping after the last
                // reload.
                if(errorCodes.size()>0) {
                    statusText.setText(R.string.alert_status_abnormal);
                    statusIcon.setImageResource(R.drawable.icon_error);
                    errorList.setVisibility(View.VISIBLE);
                }
                else{
                    statusText.setText(R.string.alert_status_normal);
                    statusIcon.setImageResource(R.drawable.icon_status_ok);
                    errorList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        view.startAnimation(rotateAnimation);
    }

    /**
     * Order matters here: the layout must be set before ButterKnife binds the contact icons, and
     * app and context must be assigned before bindViews reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hard_state_error3);
        ButterKnife.bind(this);

        app = (MyApplication) getApplication();
        context=this;

        TitleBarHelper.setTitleRes(app, this, R.string.hardware_status, true);

        hardwareChanged = false;

         //动态按钮
        bindViews();

        errorList = (ListView) findViewById(R.id.lv_fault_info);

        // The adapter holds a reference to errorCodes, so later clear and add calls show up after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, errorCodes);
        errorList.setAdapter(adapter);

        //状态变更广播
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.elvenia.HARDWARE_STATE_CHANGE");
        stateFilter.addAction("get_serial_number");
        // Registered as not exported, so other apps cannot send these actions to the receiver.
        ContextCompat.registerReceiver(this, stateReceiver, stateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        PermissionHelper.startLocatingWithPermissionCheck(this);

        // Created once here and shown while a report upload is pending.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_info));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; location updates are stopped only if
        // startLocating created the helper.
        unregisterReceiver(stateReceiver);

        if(locationHelper!=null) {
            locationHelper.stopLocation();
        }
    }

    /**
     * Opens the report dialog only when faults are listed and either a serial is known or the link
     * is up; the send button posts the serial number, the description and the comma-joined codes.
     */
    public void onEmailService(View v) {
        //未检测，检测到0错误
        if(errorCodes.size()==0){
            app.showToastOnUiThread(this,R.string.no_error);
            return;
        }
        // With no cached serial and the serial-port link down, the user is asked to reconnect
        // instead.
        if(serialNumber==null && app.isSppDisconnected(this)){
            app.showToastOnUiThread(context,R.string.error_not_bind);
            app.showReconnectDialog();
            return;
        }
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(HardStateErrorActivity.this);
        customizeDialog.setTitle(R.string.report_error);
        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView errorDescription=new TextView(this);
        errorDescription.setText(getString(R.string.report_error_codes)+buildErrorSummary());
        errorDescription.setTextSize(20);
        errorDescription.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams errorParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        errorParams.setMargins(40,20,40,0);
        errorDescription.setLayoutParams(errorParams);
        layout.addView(errorDescription);

        final TextView describeText=new TextView(this);
        describeText.setText(R.string.enter_error_description);
        describeText.setTextColor(Color.BLACK);
        describeText.setTextSize(20);
        LinearLayout.LayoutParams describeTextParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        describeTextParams.setMargins(40,20,40,0);
        describeText.setLayoutParams(describeTextParams);
        layout.addView(describeText);

        final EditText describeInput = new EditText(this);
        LinearLayout.LayoutParams inputParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(40,10,40,0);
        describeInput.setLayoutParams(inputParams);
        describeInput.setHint(R.string.reply_hint);
        layout.addView(describeInput);

        customizeDialog.setView(layout);
        // The positive button gets no listener here. Its click handler is set after show, because
        // getButton returns the button only once the dialog is shown, and a custom handler keeps
        // the dialog open when the description is empty.
        customizeDialog.setPositiveButton(R.string.send,null);

        final AlertDialog dialog=customizeDialog.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String describe=describeInput.getText().toString();
                        // An empty description only shows the hint as a toast and leaves the
                        // dialog open.
                        if(describe==null || describe.isEmpty()){
                            app.showToastOnUiThread(context,R.string.reply_hint);
                        }else{
                            RequestParams params=new RequestParams("http://ota.service.example//user/sendAfterSaleInfo");
                            params.addParameter("serialNumber",serialNumber);
                            params.addParameter("describe",describeInput.getText().toString());
                            params.addParameter("code",buildErrorSummary());
                            // The thread reports back through reportHandler, which reads the
                            // response from this field, so reportTask is assigned before start.
                            reportTask=new HttpPostThread(context,params,reportHandler);
                            reportTask.start();
                            progressDialog.show();
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * Creates the location helper and starts updates with locationListener; onDestroy stops it
     * through the same field.
     */
    void startLocating(){
        locationHelper=new LocationHelper(this);
        locationHelper.setLocationListener(locationListener);
        locationHelper.startLocation();
    }

    AMapLocationListener locationListener=new AMapLocationListener(){

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Failed or empty fixes are ignored, as is an address still equal to the localized
            // locating placeholder.
            if (location == null || location.getErrorCode() != 0 )
                return;
            String address = location.getAddress();
            if (address.equals(getString(R.string.locating)))
                return;

            // Any resolved address hides the manual contact icons, as a valid serial does.
            serviceEmail.setVisibility(View.GONE);
            servicePhone.setVisibility(View.GONE);
        }
    };


    /**
     * ACTION_CALL starts the call directly and requires the CALL_PHONE permission.
     */
    void callService(){
        Intent callIntent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ble.BleUuids.contactNumber));
        startActivity(callIntent);
    }

    /**
     * Shows the service number in a dialog; the call button goes through PermissionHelper rather
     * than dialing here.
     */
    public void onCallService(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.call_service);
        dialog.setMessage(getString(R.string.call_service_number)+ble.BleUuids.contactNumber);
        dialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.callServiceWithPermissionCheck(HardStateErrorActivity.this);
            }
        });
        dialog.create().show();
    }

    /**
     * Registers this screen as current. With no cached address it asks the device for its serial
     * with a 0x3f/0x12 command, whose reply the receiver accepts when tagged 0x12; otherwise it
     * reuses the cached address as serialNumber.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.currentActivity =this;

        if(app.deviceAddress==null) {
            byte[] command = CommandBuilder.buildCommand((byte) 0x3f, (byte) 0x12);
            app.sendBytes(command);
        }else{
            serialNumber=app.deviceAddress;
        }
        if(app.deviceAddress!=null && SerialValidator.isValid(app.deviceAddress)) {
            serviceEmail.setVisibility(View.GONE);
            servicePhone.setVisibility(View.GONE);
        }
    }

    /**
     * On a dropped link it only tries to reconnect and returns, showing a dialog under the BLE
     * protocol and connecting directly otherwise. Otherwise it starts the spinner, sends the 0x30
     * detect command, shows the detecting status and clears the previous codes and list; the
     * result appears when the state-change broadcast arrives.
     */
    public void startDetectAction(View view) {
        if(app.isSppDisconnected(context)){
            if(app.useBleProtocol) {
                app.showReconnectDialog();
            }else{
                app.bleConnection.connect();
            }
            return;
        }

        hardwareChanged = false;
        rotateView(ringImage, 0.5f,0.5f);
        ringImage.setVisibility(View.VISIBLE);

        byte[] command = app.buildCommand((byte) 0x30, (byte) 0x00);

        app.sendBytes(command);

        //检测状态文字及图标
        statusText.setText(R.string.hardware_detecting);
        statusIcon.setImageResource(R.drawable.icon_processing);
        statusIcon.setVisibility(View.VISIBLE);

        if (hardwareChanged) {
            ringImage.clearAnimation();
        }

        // Cleared without notifyDataSetChanged; the list stays hidden until the next result, and
        // the receiver notifies the adapter after reloading.
        errorCodes.clear();
        errorList.setVisibility(View.GONE);
    }
}
