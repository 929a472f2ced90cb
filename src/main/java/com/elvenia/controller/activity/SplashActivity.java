/*
 * Shows a full-screen splash. On a first open, per the stored "isFirstOpen" flag (default true),
 * it plays a bundled transition video after one second. When the video ends it opens the privacy
 * dialog, and both of the dialog's callbacks are the same runnable that starts
 * FunctionMainActivity. Otherwise it goes straight to FunctionMainActivity, passing on the launch
 * action and any NFC NDEF messages. In both cases it records display scale and width on the
 * application object.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.SplashVideoView;

public class SplashActivity  extends Activity{


    public MediaController mediaController;
    public SplashVideoView videoView;
    public int screenHeight;
    public int screenWidth;

    /**
     * Message 1 reveals the video view and plays the raw transition resource through an
     * android.resource URI. onCreate posts it with a delay, and onDestroy clears it.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                videoView.setVisibility(View.VISIBLE);
                String uriPath = "android.resource://" + getPackageName() + "/"+R.raw.ic_splash_transition;
                videoView.setVideoURI(Uri.parse(uriPath));
                videoView.start();
            }
        }
    };


    public boolean isFirstOpen = true ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initViews();
        // The flag is only read here. This class never writes it, so the first-open path repeats
        // until other code stores false.
        isFirstOpen = (Boolean) SharedPreferencesUtil.getInstance().get("isFirstOpen", true);
        if (isFirstOpen) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            Intent intent = new Intent(SplashActivity.this, FunctionMainActivity.class);
            // Copies the launch action and NDEF array so an NFC launch reaches the main screen.
            // With no NFC extra, a null array is stored under the key.
            intent.setAction(getIntent().getAction());
            Bundle bundle = new Bundle();
            bundle.putParcelableArray(
                    NfcAdapter.EXTRA_NDEF_MESSAGES,
                    getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
            intent.putExtras(bundle);
            startActivity(intent);
            // finish() does not end onCreate, so the metrics below are still recorded on this
            // path.
            finish();
        }
        MyApplication app = MyApplication.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is the density relative to 160 dpi. For example, a 480 dpi screen gives 3.0.
        float scale = dm.densityDpi/160f;
        app.fontScale = scale;
        app.screenWidth = dm.widthPixels  ;
        screenHeight = dm.heightPixels ;
        screenWidth = dm.widthPixels ;

    }

    public final void initViews(){
        ImageView imageView = findViewById(R.id.splashImageView);
        videoView = findViewById(R.id.video_view);
        // The controller is attached but hidden, so the video shows no playback controls.
        mediaController = new MediaController(this);

        // 设置隐藏MediaController
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);

        // 设置视频准备监听器
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 视频准备完成
                mp.start();
                // With looping off, playback ends once and the completion listener fires a single
                // time.
                mp.setLooping(false);
            }
        });

        // 设置视频播放完成监听器
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 视频播放完成时关闭闪屏，显示主页面
                jumpToMain();
            }
        });
    }

    public void jumpToMain() {
        Runnable next = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), FunctionMainActivity.class));
                finish();
            }
        };
        // The same runnable is passed as both callbacks, so FunctionMainActivity starts and the
        // splash finishes whichever callback the dialog runs.
        PrivacyUtil.openPrivacyDialog(this, next, next);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Drops a pending message 1 so the video cannot start after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
