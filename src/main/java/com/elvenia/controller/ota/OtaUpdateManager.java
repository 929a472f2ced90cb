/*
 * Runs a firmware update for the connected device, shows its progress and reports its status to a
 * web service. Device layout values are read from an asset into BleConfig. startWrite then loads
 * the image and sends start frames, and onFrame compares each reported block checksum with one
 * computed from the image, marking mismatching blocks in imageBuffer. If every block matched,
 * sendHeader runs and the state becomes STATE_DONE; otherwise range frames go out through
 * onComplete, data frames through onDataFrameSent, and the start frames are repeated. The integer
 * state, the BleConfig static indices and the app fields are shared by controller callbacks,
 * worker threads, a Timer and uiHandler, which turns state and progress into dialog text, while
 * onReadyForNextBlock sends pendingFrame in 1024-byte blocks.
 */
package com.elvenia.controller.ota;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.DeviceInfo;
import com.elvenia.controller.data.OTAUpdateMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import dialog.ConfirmDialog;
import ble.BleConfig;
import events.MessageBus;
import app.dialog.ProgressDialog2;
import app.listener.FrameBuilder;
import app.listener.StatusCallback;

/**
 * This instance is handed to app.bleController as both the OTA callback and the status callback,
 * by the constructor and again by registerCallbacks.
 */
public class OtaUpdateManager implements OtaCallback, StatusCallback {

    public static final String TAG = "i";

    @Override
    public void onDataReceived(String data) {

    }

    /**
     * Each device callback compares state with these values using ==; STATE_NONE is the resting
     * value that onFrame, onComplete, onDataFrameSent and onData treat as inactive.
     */
    public final int STATE_IDLE         = 0;
    public final int STATE_NONE = -1;
    public final int STATE_WRITE = 1;
    public final int STATE_PREPARE = 2;
    public final int STATE_CHECK = 3;
    public final int STATE_SEND = 4;
    public final int STATE_DONE = 5;
    public final int STATE_FINISH = 6;
    public final int MAX_FRAME_COUNT   = 8;
    /**
     * STATE_END has the same value as STATE_FINISH (6), so any test against one also matches the
     * other. Case 6 treats a timer expiry as a finish, and the callbacks that bail out on
     * STATE_END also stop after onOtaFailed or onScanStarted.
     */
    public final int STATE_END = 6;
    public final int STATE_RESET = 7;

    /**
     * Stays STATE_NONE after construction and after prepareUpdate, so checksum, range and data
     * replies are dropped until startWrite or onConnected sets a phase.
     */
    public int state = STATE_NONE;
    public ProgressDialog2 progressDialog;
    /**
     * Percentage from 0 to 100 shown by uiHandler message 0; each writer sets it before posting
     * that message.
     */
    public int progress;
    /**
     * The four widths add up to 100: checksum pass 0-20, range frames 20-40, data resend 40-80 and
     * the repeated checksum pass 80-100.
     */
    public final int PROGRESS_STEP_A    = 20;
    public final int PROGRESS_STEP_B    = 20;
    public final int PROGRESS_STEP_C    = 40;
    public final int PROGRESS_STEP_D    = 20;

    public OtaProtocol protocol = null;
    /**
     * Firmware bytes loaded by startWrite and set to null after a fully matching pass; checksums
     * and data frames are built from it.
     */
    public byte[] imageData = null;
    /** 最后一帧接收到的帧内容。 */
    public String lastFrameCode ="";
    /**
     * One byte per erase block (eraseBlockCount entries), filled from protocol.diffHex results in
     * onFrame and zeroed by sendStartFrame before each pass.
     */
    public byte[] imageBuffer = null;
    /**
     * Set through setPendingFrame; onReadyForNextBlock returns at once while it is null.
     */
    public byte[] pendingFrame = null;
    /**
     * Block counter for onReadyForNextBlock; reset to 0 by finishUpdate, onDisconnected and a
     * confirmed cancel in binary mode.
     */
    public int frameIndex = 0;
    public DeviceInfo deviceInfo;
    /**
     * Becomes false when any reported checksum frame differs from the computed one; onFrame reads
     * it once the start frames run out.
     */
    public boolean flagOk =true;
    /**
     * Starts true, so callbacks ignore replies until prepareUpdate or startWrite clears it; the
     * cancel dialog and onScanStarted set it back to true.
     */
    public boolean cancelled=true;
    public HttpPostThread httpThread;
    /**
     * Status values passed to reportStatus; the cancel path sends PHASE_C, while the done and scan
     * paths pass the literals 1 and 2.
     */
    public final int PHASE_A = 1,PHASE_B=2,PHASE_C=3;
    // 进度更新 Handler
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Left empty when app.mainTag matches none of the three tags, so the message text then
            // starts with a space.
            String deviceName="";
            switch (msg.what) {
                case 0:
                    // 更新进度条
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }

                    if (app.mainTag.equals("MAIN")){
                        deviceName = context.getString(R.string.device_name_humidifier);
                    } else if(app.mainTag.equals("BLE")) {
                        deviceName = context.getString(R.string.device_name_car);
                    }else if(app.mainTag.equals("MWAVE")){
                        deviceName = context.getString(R.string.device_name_microwave);
                    }

                    // The dialog text follows the phase; states without a case here keep their
                    // previous text.
                    switch (state){
                        case STATE_WRITE:
                            progressDialog.setMessageText(deviceName + " " + context.getString(R.string.updating_a));

                            break;
                        case STATE_PREPARE:
                            progressDialog.setMessageText(deviceName + " " + context.getString(R.string.updating_mcu));
                            break;
                        case STATE_CHECK:
                            progressDialog.setMessageText(deviceName + " " + context.getString(R.string.updating_check));

                            break;
                        case STATE_SEND:
                            progressDialog.setMessageText(deviceName+ " " + context.getString(R.string.updating_end));
                            break;
                        case STATE_DONE:
                            // With more than one pending device, the done text, event, status
                            // report and timer are skipped: a thread waits 5 s, or 15 s when
                            // mainTag is "MAIN", then sets STATE_FINISH and posts message 6 to
                            // move on.
                            if (app.pendingList.size()>1){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(5000L);
                                            if (app.mainTag.equals("MAIN")){
                                                Thread.sleep(10000L);
                                            }
                                            state = STATE_FINISH;
                                            uiHandler.sendEmptyMessage(6);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }).start();

                                return;
                            }
                            if (PacketUtil.isUrinalDevice(app.toiletName))
                                progressDialog.setMessage(R.string.updating_please_a9);
                            else
                                progressDialog.setMessage(R.string.updating_please);
                            // With a single device, the init event is posted, status 1 is reported
                            // for pendingAddr and the timer is started, whose expiry posts message
                            // 6.
                            MessageBus.getInstance().post(new OTAUpdateMessage("ota_update_init"));
                            reportStatus(app.pendingAddr,1);
                            startTimer();
                            break;
                    }
                    break;

                // Does nothing for other states, so a message 6 that arrives after a cancel has
                // returned state to STATE_NONE is ignored.
                case 6:
                    if (state==STATE_FINISH){
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Returning to STATE_NONE makes every device callback ignore further
                        // replies.
                        state = STATE_NONE;
                        // Clearing the BleConfig indices and flagOk lets the next device in
                        // app.pendingList start its passes from the first span.
                        BleConfig.eraseSpanIndex = 0;
                        BleConfig.writeSpanIndex = 0;
                        BleConfig.crcFrameCount = 0;
                        flagOk = true;
                        if(app.binTransfer){
                            app.sendMessage("AT+RF=1");
                        }
                        // "ota next" is posted while more than one entry is pending, otherwise the
                        // success event; the stored newVersion is cleared after either.
                        if (app.pendingList.size()>1){
                            MessageBus.getInstance().post(new OTAUpdateMessage("ota next"));
                        }else {
                            MessageBus.getInstance().post(new OTAUpdateMessage("ota sucess"));
                        }
                        SharedPreferencesUtil.getInstance().put("newVersion","");
                    }
                    break;
                // Posted by onOtaFailed and by the worker in finishUpdate; tracking stops before
                // cancelUpdate closes the dialog.
                case 7:
                    app.tracking = false;
                    cancelUpdate();
                    break;
            }
        }
    };
    /**
     * Created by startTimer when a single-device update reaches STATE_DONE; the cancel dialog
     * cancels it only in that state.
     */
    public Timer timer = null;

    /**
     * One-shot wait of 15 s for urinal devices and 30 s for others; on expiry the finish steps in
     * uiHandler run. Each call makes a new Timer and replaces the field.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask(){
            public void run(){
                state = STATE_END;
                uiHandler.sendEmptyMessage(6);
            }
        };
        if (PacketUtil.isUrinalDevice(app.toiletName))
            timer.schedule(task,15*1000);
        else
            timer.schedule(task,30*1000);
    }



    public Context context;
    /**
     * context is cast to Activity here and in later dialog and runOnUiThread calls, so a
     * non-Activity context fails with ClassCastException. Callbacks are registered only when
     * useBleProtocol is set and bleController exists; loadDeviceInfo then sets BleConfig sizes and
     * creates protocol.
     */
    public OtaUpdateManager(Context context) {
        this.context = context;
        app = (MyApplication) ((Activity) context).getApplication();
        if (app.useBleProtocol&&app.bleController != null) {
            // 注册OTA回调
            app.bleController.setOta(this);
            app.bleController.setOtaAndCallback(this,this);
            
        }
        loadDeviceInfo();
    }
    /**
     * Runs on app.currentActivity's UI thread and shows a dialog with both buttons hidden; the
     * worker thread below closes it.
     */
    private  void finishUpdate(){
        app.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog finishedDialog = new ConfirmDialog((Activity) context, context.getString(R.string.attentions), context.getString(R.string.updating_finished));
                finishedDialog.hideCancelButton();
                finishedDialog.hideConfirmButton();
                // Skips showing when the Activity is finishing, while the wait, send and message 7
                // below still run.
                if (!((Activity) context).isFinishing()) {
                    finishedDialog.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // After 3 s it marks app.updating, sends "a", waits 10 s more for MAIN
                        // devices whose stored otaSoftwareVersion entry contains the given text,
                        // then posts message 7 and closes the dialog.
                        try {
                            Thread.sleep(3000);
                            frameIndex =0;
                            app.updating = true;
                            byte[] data="a".getBytes();
                            app.sendBytes(data);
                            Map<String, String> map =(Map) SharedPreferencesUtil.getInstance().getMap("otaSoftwareVersion");
                            // value is null when no version was stored for toiletAddr; the null
                            // check keeps that case on the short wait.
                            String value = map.get(app.toiletAddr);
                            if(value!=null &&value.contains("6200000210") &&app.mainTag.equals("MAIN")) {
                                Thread.sleep(10000);
                            }
                            uiHandler.sendEmptyMessage(7);

                            finishedDialog.dismiss();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                }).start();

            }
        });
    }

    /**
     * Concatenates lines without separators, which is enough for the JSON it reads; on IOException
     * the stack trace is printed and whatever was read so far, possibly an empty string, is
     * returned.
     */
    private String readAssetText(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = ctx.getAssets();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
                String line;
                while ((line = br.readLine()) != null) sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns early when a dialog exists, so repeated prepareUpdate calls keep one dialog.
     */
    private void showProgressDialog() {
        if (progressDialog!=null) {
            return;
        }
        progressDialog = new ProgressDialog2(
                context, context.getString(R.string.updating),
                new ProgressDialog2.OnCancelClickListener() {
                    @Override
                    public void onCancel() {
                        ConfirmDialog confirm = new ConfirmDialog((Activity) context, context.getString(R.string.attentions), context.getString(R.string.updating_is_cancel));
                        confirm.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // A confirmed cancel closes the progress dialog, sets cancelled so
                                // device callbacks drop further replies, and returns state to
                                // STATE_NONE.
                                progressDialog.dismiss();
                                progressDialog = null;
                                cancelled = true;
                                app.tracking = false;
                                // Only the STATE_DONE branch of uiHandler starts the timer, so it
                                // is cancelled only in that state.
                                if (state==STATE_DONE){
                                    if (timer != null) {
                                        timer.cancel();  // 取消还没执行的任务
                                        timer = null;    // 释放引用
                                    }
                                }
                                state = STATE_NONE;
                                app.bleConnected = false;
                                app.sending=true;
                                progress=0;
                                // Without binary transfer the BleConfig indices are reset here;
                                // with it, frameIndex is reset and finishUpdate runs, which ends
                                // with message 7 and cancelUpdate.
                                if (!app.binTransfer) {
                                    BleConfig.eraseSpanIndex = 0;
                                    BleConfig.writeSpanIndex = 0;
                                    BleConfig.crcFrameCount = 0;
                                    flagOk = true;
                                } else {
                                    frameIndex=0;
                                    finishUpdate();
                                }
                                // 上报更新状态
                                reportStatus(app.pendingAddr,PHASE_C);
                            }
                        });
                        confirm.show();
                    }
                });
    }

    /**
     * 发送启动帧开始升级
     */
    private void sendStartFrame() {
        // These resets let a restart from onDataFrameSent begin with clean counters and no mismatch marks.
        BleConfig.crcFrameCount = 0;
        flagOk = true;
        for(int i = 0; i < imageBuffer.length; i++) {
            imageBuffer[i] = 0;
        }
        // Each start frame comes from protocol as a hex string; onFrame asks for the next one
        // after every reply until buildStartFrame returns null.
        String firstFrame = protocol.buildStartFrame();
        app.sendBytes(HexUtils.hexToBytes(firstFrame));
    }

    /**
     * The counter reset, failure toast and clearing of otaActive run only when state equals
     * STATE_END, which onOtaFailed and onScanStarted also reach through STATE_FINISH; the dialog
     * dismissal and the cancel event happen in every case.
     */
    public void cancelUpdate() {
        if (state == STATE_END) {
            state= STATE_NONE;
            BleConfig.eraseSpanIndex=0;
            BleConfig.writeSpanIndex = 0;
            BleConfig.crcFrameCount = 0;
            flagOk = true;
            Toast.makeText(context, R.string.updating_failed, Toast.LENGTH_SHORT).show();
            app.otaActive=false;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        MessageBus.getInstance().post(new OTAUpdateMessage("ota_update_cancel"));
    }

    // 读取资产文件
    public void loadDeviceInfo() {
        String json = readAssetText(context, "deviceInfo.json");
        deviceInfo = JSON.parseObject(json, DeviceInfo.class);
        BleConfig.eraseBlockSize = deviceInfo.getEraseBlockSize();
        BleConfig.writeBlockSize = deviceInfo.getWriteBlockSize();
        BleConfig.bootloaderResetAddr = deviceInfo.getBootloaderResetAddr().toUpperCase();
        BleConfig.bootloaderSize = deviceInfo.getBootloaderSize();
        BleConfig.flashSize = deviceInfo.getFlashSize();
        BleConfig.eraseBlockCount  = (deviceInfo.getFlashSize() -deviceInfo.getBootloaderSize())/BleConfig.eraseBlockSize;
        imageBuffer = new byte[BleConfig.eraseBlockCount];
        protocol = new OtaProtocol(context,BleConfig.flashSize);
    }
    /**
     * 上报升级状态
     */
    public void reportStatus(String code,int state) {
       AppLogger.debug("xx","code = "+code+",state = "+state);
        RequestParams params =  new RequestParams("https://ota.vendor.example/operation/ota");
        params.addParameter("barCode",app.pendingName);
        params.addParameter("code",code);
        params.addParameter("bleName",app.toiletName);
        params.addParameter("bleIDCode",app.toiletAddr);
        params.addParameter("status",state);
        Log.d(TAG, "getParams: "+params.toString());
        httpThread = new HttpPostThread(context,params, responseHandler);
        httpThread.start();
    }

    /**
     * Marks the link busy and the update active, and sends "a" for binary transfer to a urinal
     * device or "AT+RF=0" otherwise. It then clears cancelled but leaves state at STATE_NONE until
     * startWrite or onConnected. The dialog is shown through runOnUiThread, so callers need not be
     * on the UI thread.
     */
    public void prepareUpdate() {
        app.bleConnected = true;
        app.sending = true;
        app.otaActive = true;
        if (app.binTransfer&&PacketUtil.isUrinalDevice(app.toiletName)) {
            byte[] data="a".getBytes();
            app.sendBytes(data);
        } else {
            app.sendMessage("AT+RF=0");
        }
        state= STATE_NONE;
        cancelled=false;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    /**
     * Called from onFrame after a fully matching pass. Without binary transfer
     * BleConfig.headerFlags go out at once; with it, a worker thread waits 300 ms and sends "a".
     */
    public void sendHeader() {
        app.sending = true;
        if (!app.binTransfer) {
            app.sendBytes(BleConfig.headerFlags);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300L);
                        byte[] data="a".getBytes();
                        app.sendBytes(data);
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }

            }).start();
        }
    }


    /**
     * Like uiHandler, bound to the constructing thread's Looper. Message -1 logs a failed upload;
     * message 1 reads and logs the reply's integer code and changes no update state.
     */
    public Handler responseHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case -1://请求上传失败
                    AppLogger.debug(TAG,"上传失败" );
                    break;
                case 1:
                    JSONObject response=httpThread.getResponse();

                    if (response == null) {
                        return;
                    }
                    try {
                        int code = response.getInt("code");
                        AppLogger.info(TAG, "code=" + code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
    public MyApplication app;

    public void setPendingFrame(byte[] frame) {
        pendingFrame = frame;
    }

    // 重新注册回调
    public void registerCallbacks() {
        if (app.useBleProtocol && app.bleController != null) {
            // 注册OTA回调
            app.bleController.setOta(this);
            app.bleController.setOtaAndCallback(this,this);
        }
    }

    /**
     * Called on the UI thread by onWarning. The worker thread clears writeSpans, loads the image
     * from BleConfig.firmwarePath and sends the first start frame off the UI thread.
     */
    public void startWrite() {
        state = STATE_NONE;
        AppLogger.info("OTAUpdateManager", "startWriteAction");
        cancelled=false;
       if (state == STATE_NONE) {
            app.bleConnected = true;
            state = STATE_WRITE;
            new Thread(new Runnable() {
                public void run() {
                    BleConfig.writeSpans.clear();
                    imageData = protocol.loadImage(BleConfig.firmwarePath);
                    sendStartFrame();
                }
            }).start();
        }
    }


    // 接口方法实现
    @Override
    public void onOtaFailed() {
        state = STATE_FINISH;
        uiHandler.sendEmptyMessage(7);
    }


    @Override
    public void onConnected() {
        state=STATE_CHECK;
        AppLogger.info("xx", "sendFirstFrame");
        File file = new File(BleConfig.firmwarePath);
        long length = new FileHelper().sizeOrCreate(file);

        byte[] mFrame = FrameBuilder.buildHeaderFrame(file.getName(), length);
        app.sendBytes(mFrame);

    }



    @Override
    public void onScanStarted() {
        /**
         * 更新完成后
         */
        state=STATE_FINISH;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (progressDialog == null) {
            AppLogger.info("xx", "endSendData sendMessages");
            cancelled=true;
            app.tracking = false;
            //上报更新状态
            reportStatus(app.pendingAddr,2);
            finishUpdate();
        }
    }

    @Override
    public void onMessage(String msg) {



    }


    @Override
    public void onWarning(String msg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startWrite();
            }
        });
    }

    @Override
    public void onDataFrameSent() {
       if (state != STATE_NONE&&state != STATE_END&&!cancelled){

           // The resend phase covers 40% to 80%. With 5 pending entries and writeSpanIndex 2, this
           // gives 2*40/4 = 20, so progress is 60.
           int percentage = (BleConfig.writeSpanIndex )*PROGRESS_STEP_C/(BleConfig.writeSpans.size()-1);
           progress = PROGRESS_STEP_A + PROGRESS_STEP_B + percentage;
           uiHandler.sendEmptyMessage(0);

           if(++BleConfig.writeSpanIndex>=BleConfig.writeSpans.size()) {
               ((Activity)context).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       app.showToastOnUi(context, R.string.message_error);
                       state=STATE_SEND;
                       sendStartFrame();
                   }
               });
           }else {
               String mDataFrame = protocol.buildDataFrame(imageData, BleConfig.writeSpans.get(BleConfig.writeSpanIndex));
               app.sendBytes(HexUtils.hexToBytes(mDataFrame));
           }

       }
    }

    @Override
    public void onDisconnected() {
        Log.d("xx", "sendDataSuccess");
        state = STATE_DONE;
        uiHandler.sendEmptyMessage(0);
        frameIndex = 0;
        app.updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                    app.sendBytes("a".getBytes());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onProgressText(String text) {

    }


    @Override
    public void onInfo(String msg) {

    }



    @Override
    public void onComplete() {
        // Same guard as in onDataFrameSent.
        if (state == STATE_NONE||state == STATE_END||cancelled) {
            return;
        }
        // The range phase covers 20% to 40%. With 5 completed entries and eraseSpanIndex 4, this
        // gives (5-4)*20/4 = 5, so progress is 25.
        int percentage = (BleConfig.eraseSpans.size()-BleConfig.eraseSpanIndex)*PROGRESS_STEP_B/(BleConfig.eraseSpans.size()-1);
        progress = PROGRESS_STEP_A + percentage;
        uiHandler.sendEmptyMessage(0);

        // Pre-decrement: after index 0 is handled the index becomes -1, and the data resend starts
        // on the UI thread at writeSpans index 0 with state STATE_CHECK; onDataFrameSent advances
        // writeSpanIndex from there.
        if(--BleConfig.eraseSpanIndex<0) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.showToastOnUi(context, R.string.message_write_error);
                    BleConfig.writeSpanIndex=0;
                    state=STATE_CHECK;
                    String mDataFrame = protocol.buildDataFrame(imageData, BleConfig.writeSpans.get(BleConfig.writeSpanIndex));
                    app.sendBytes(HexUtils.hexToBytes(mDataFrame));
                }
            });

        } else {
            // Otherwise the range frame for the new, lower index is sent.
            String mRangeFrame = protocol.buildRangeFrame(BleConfig.eraseSpans.get(BleConfig.eraseSpanIndex));
            app.sendBytes(HexUtils.hexToBytes(mRangeFrame));
        }
    }

    @Override
    public void onFrame(byte[] data, boolean isLast) {


        // Same guard as in onDataFrameSent, checked before any counter is touched.
        if (state ==STATE_NONE||state ==STATE_END||cancelled) {
            return;
        }
        // The checksum pass in STATE_WRITE fills 0-20; any other active state, as in the pass
        // repeated after the resend, maps the same count into 80-100.
        if(state ==STATE_WRITE) {
            // The write phase fills the first 20%. With flash 131072, bootloader 8192 and erase
            // block 1024, eraseBlockCount is 120, so with crcFrameBlocks 1 frame 60 shows
            // 60*20/120 = 10.
            progress=(BleConfig.crcFrameCount*BleConfig.crcFrameBlocks*PROGRESS_STEP_A/BleConfig.eraseBlockCount);
            if (progress>PROGRESS_STEP_A) progress=PROGRESS_STEP_A;
        } else {
            // With eraseBlockCount 60 and crcFrameBlocks 1, frame 30 gives 30*20/60 = 10, so
            // progress is 90.
            progress=(BleConfig.crcFrameCount*BleConfig.crcFrameBlocks*PROGRESS_STEP_A/BleConfig.eraseBlockCount)+PROGRESS_STEP_A+PROGRESS_STEP_B+PROGRESS_STEP_C;
            if (progress>100) progress=100;
        }

        // Progress uses the count from before the increment below.
        uiHandler.sendEmptyMessage(0);
        BleConfig.crcFrameCount++;
        lastFrameCode = HexUtils.toHex(data);
        // crcFrameCount was already incremented, so (crcFrameCount-1) is the frame just
        // acknowledged. Each frame covers crcFrameBlocks blocks of eraseBlockSize bytes, which
        // gives the image offset whose CRCs must match the received frame.
        String code =  protocol.calcBlockCrcs(imageData,(BleConfig.crcFrameCount-1)*BleConfig.crcFrameBlocks*BleConfig.eraseBlockSize);
        if(!code.equals(lastFrameCode)) {
            byte[] mismatches = protocol.diffHex(code,lastFrameCode);
            // Mismatch bytes go into imageBuffer at the frame's first block index. imageBuffer
            // holds eraseBlockCount entries and is zeroed by sendStartFrame, so marks never carry
            // over from an earlier attempt.
            int pos = (BleConfig.crcFrameCount-1) *BleConfig.crcFrameBlocks;
            for (byte b : mismatches) {
                imageBuffer[pos++] = b;
            }
            flagOk = false;
        }

        // The next start frame is requested after every reply; null means the pass is over, and
        // only then does flagOk decide between success and resending.
        String mDataFrame =  protocol.buildStartFrame();
        if(mDataFrame != null) {
            app.sendBytes(HexUtils.hexToBytes(mDataFrame));
        } else if(flagOk){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success: the header goes out, imageData is dropped and STATE_DONE makes
                    // message 0 show the done text.
                    app.showToastOnUi(context, R.string.message_write_success);
                    //下发更新命令
                    sendHeader();
                    imageData = null;
                    state = STATE_DONE;
                    uiHandler.sendEmptyMessage(0);
                }
            });

        } else {
            // protocol builds its ranges from the mismatch marks in imageBuffer.
            protocol.buildRangesFromMap(imageBuffer);

            // Range frames start only when the reply is marked last; in either case flagOk is set
            // back to true.
            if(isLast) {
                //发送第一条同步信息
                state = STATE_PREPARE;
                // Range frames are sent from the last completed entry down to index 0. onComplete
                // decrements eraseSpanIndex and switches to resending writeSpans once it drops
                // below zero.
                BleConfig.eraseSpanIndex=BleConfig.eraseSpans.size()-1;
                String  mRangeFrame = protocol.buildRangeFrame(BleConfig.eraseSpans.get(BleConfig.eraseSpanIndex));
                app.sendBytes(HexUtils.hexToBytes(mRangeFrame));
            }

            flagOk = true;
        }
    }

    @Override
    public void onData(byte[] data) {
        // While the update is active every reply is echoed back with app.sendBytes; when it is
        // cancelled or at STATE_NONE or STATE_END, only a reply whose hex text is "0F" is still
        // echoed.
        String result =  HexUtils.toHex(data);
        if (app.connectedOnce) {
            AppLogger.debug("xx", "receiveDataError mCancelUpdate=" + cancelled + "-" + result);
        }
        if ((cancelled||state == STATE_NONE||state==STATE_END)&&!result.equals("0F"))return;
        app.sendBytes(data);
    }


    @Override
    public void onReadyForNextBlock(String msg) {
        int count;
        if (pendingFrame == null) {
            return;
        }
        if (cancelled){
            return;
        }
        frameIndex++;
        // With a 2500-byte frame, count is 2 and wholeBlocks is false: indices 1 to 3 send data
        // blocks, 4 sends a single byte of value 4, and 5 sends the end frame with progress 99.
        // With 2048 bytes, data ends at 2, 3 sends the byte and 4 the end frame.
        count = pendingFrame.length/1024;
        boolean wholeBlocks = pendingFrame.length%1024 == 0;
        AppLogger.info("xx", "sendDataFrame temp=" + wholeBlocks + "ymodenSendIndex=" + frameIndex + "count=" + count);
        if ((wholeBlocks&&frameIndex>count+1)||(!wholeBlocks&&frameIndex>count+2)) {
            app.sendBytes(FrameBuilder.buildEndFrame());
            progress=99;
            uiHandler.sendEmptyMessage(0);
            return;
        }
        if ((wholeBlocks&&frameIndex>count)||(!wholeBlocks&&frameIndex>count+1)) {
            byte[] mData = new byte[1];
            mData[0] = 4;
            app.sendBytes(mData);
            return;
        }

        byte[] mDataFrame = FrameBuilder.buildDataBlock(pendingFrame,frameIndex);
        app.sendBytes(mDataFrame);
        // For index 1 of 2500 bytes, 1024*100*1/2500 = 40 with integer division.
        progress = 1024*100*frameIndex/pendingFrame.length;
        uiHandler.sendEmptyMessage(0);
    }


}
