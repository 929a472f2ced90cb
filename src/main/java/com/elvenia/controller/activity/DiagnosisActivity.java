/*
 * Plays a timed diagnosis display: a worker thread started in onCreate sends message codes 0 to 17
 * to a main-thread Handler, and each code either fills a progress bar or reveals the next step.
 * Even codes set the current step's bar to progressValue and odd codes show the next step's title,
 * details and bar, so steps appear one by one, with step 9 showing only its title. Results for
 * steps 5 and 8 come from the self-learning and detection states in app.toiletConfig at the moment
 * each step appears. After every message the view scrolls to the bottom so the newest step stays
 * visible.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.TitleBarHelper;

public class DiagnosisActivity extends Activity {
    //视图对象
    LinearLayout contentLayout;
    private ProgressBar introProgress;
    private ProgressBar stepProgress1;
    private ProgressBar stepProgress2;
    private ProgressBar stepProgress3;
    private ProgressBar stepProgress4;
    private ProgressBar stepProgress5;
    private ProgressBar stepProgress6;
    private ProgressBar stepProgress7;
    private ProgressBar stepProgress8;
    private TextView stepTitle1;
    private TextView stepTitle2;
    private TextView stepTitle3;
    private TextView stepTitle4;
    private TextView stepTitle5;
    private TextView stepTitle6;
    private TextView stepTitle7;
    private TextView stepTitle8;
    private TextView stepTitle9;
    private TextView stepDetail1;
    private TextView stepDetail2;
    private LinearLayout stepLayout3;
    private TextView stepDetail3;
    private LinearLayout stepLayout4;
    private TextView stepDetail4;
    private LinearLayout stepLayout5;
    private TextView stepResult5;
    private TextView stepDetail5;
    private LinearLayout stepLayout6;
    private TextView stepDetail6;
    private LinearLayout stepLayout7;
    private TextView stepDetail7;
    private LinearLayout stepLayout8;
    private TextView stepResultA8;
    private TextView stepResultB8;
    private TextView stepDetail8;
    private MyApplication app;
    ScrollView scrollView;

    /**
     * Written by the worker thread before each message and read by the handler; it runs from 1 to
     * 3 within each step.
     */
    int progressValue = 0;//进度变化值

    //滚动显示内容到底部
    public static void scrollToBottom(final View scrollView, final View innerLayout) {
        // Posted so the height is read after newly shown views are measured. The offset is the
        // inner layout's full height, which ScrollView clamps to its scroll range; a negative
        // height is treated as 0.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (scrollView != null && innerLayout != null) {
                    int offset = innerLayout.getMeasuredHeight();
                    if (offset < 0) offset = 0;
                    scrollView.scrollTo(0, offset);
                }
            }
        });
    }

    //更新界面UI，画面效果相关
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 2k sets bar k to progressValue, with k = 0 being the intro bar, and code 2k+1
            // reveals step k+1; for example, code 4 fills step 2's bar and code 5 shows step 3.
            switch (msg.what) {
                case 0:
                    introProgress.setProgress(progressValue);
                    break;
                case 1:
                    stepTitle1.setVisibility(View.VISIBLE);
                    stepDetail1.setVisibility(View.VISIBLE);
                    stepProgress1.setVisibility(View.VISIBLE);
                    stepProgress1.setProgress(0);
                    break;
                case 2:
                    stepProgress1.setProgress(progressValue);
                    break;
                case 3:
                    stepTitle2.setVisibility(View.VISIBLE);
                    stepDetail2.setVisibility(View.VISIBLE);
                    stepProgress2.setVisibility(View.VISIBLE);
                    stepProgress2.setProgress(0);
                    break;
                case 4:
                    stepProgress2.setProgress(progressValue);
                    break;
                case 5:
                    stepTitle3.setVisibility(View.VISIBLE);
                    stepLayout3.setVisibility(View.VISIBLE);
                    stepProgress3.setVisibility(View.VISIBLE);
                    stepProgress3.setProgress(0);
                    stepDetail3.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    stepProgress3.setProgress(progressValue);
                    break;
                case 7:
                    stepTitle4.setVisibility(View.VISIBLE);
                    stepLayout4.setVisibility(View.VISIBLE);
                    stepProgress4.setVisibility(View.VISIBLE);
                    stepProgress4.setProgress(0);
                    stepDetail4.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    stepProgress4.setProgress(progressValue);
                    break;
                case 9:
                    stepTitle5.setVisibility(View.VISIBLE);
                    stepLayout5.setVisibility(View.VISIBLE);
                    // A self-learning state of 1 picks one result string and any other value picks
                    // the other.
                    if (app.toiletConfig.getSelfLearningState() == 1)
                        stepResult5.setText(2131493074);
                    else
                        stepResult5.setText(2131493073);
                    stepDetail5.setVisibility(View.VISIBLE);
                    stepProgress5.setVisibility(View.VISIBLE);
                    stepProgress5.setProgress(0);
                    break;
                case 10:
                    stepProgress5.setProgress(progressValue);
                    break;
                case 11:
                    stepTitle6.setVisibility(View.VISIBLE);
                    stepLayout6.setVisibility(View.VISIBLE);
                    stepDetail6.setVisibility(View.VISIBLE);
                    stepProgress6.setVisibility(View.VISIBLE);
                    stepProgress6.setProgress(0);
                    break;
                case 12:
                    stepProgress6.setProgress(progressValue);
                    break;
                case 13:
                    stepTitle7.setVisibility(View.VISIBLE);
                    stepLayout7.setVisibility(View.VISIBLE);
                    stepDetail7.setVisibility(View.VISIBLE);
                    stepProgress7.setVisibility(View.VISIBLE);
                    stepProgress7.setProgress(0);
                    break;
                case 14:
                    stepProgress7.setProgress(progressValue);
                    break;
                case 15:
                    stepTitle8.setVisibility(View.VISIBLE);
                    // Both results for step 8 use the same pair of strings: the B view follows the
                    // detection state and the A view follows the self-learning state, each testing
                    // for 1.
                    if (app.toiletConfig.getDetectionState() == 1)
                        stepResultB8.setText(2131493062);
                    else
                        stepResultB8.setText(2131493060);
                    if (app.toiletConfig.getSelfLearningState() == 1)
                        stepResultA8.setText(2131493062);
                    else
                        stepResultA8.setText(2131493060);
                    stepLayout8.setVisibility(View.VISIBLE);
                    stepDetail8.setVisibility(View.VISIBLE);
                    stepProgress8.setVisibility(View.VISIBLE);
                    stepProgress8.setProgress(0);
                    break;
                case 16:
                    stepProgress8.setProgress(progressValue);
                    break;
                case 17:
                    stepTitle9.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs after every code, including the bar-only ones, so the bottom stays in view as
            // the layout grows.
            scrollToBottom(scrollView, contentLayout);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361832);

        app = (MyApplication) getApplication();

        introProgress = (ProgressBar) findViewById(2131230740);
        introProgress.setVisibility(View.VISIBLE);
        stepTitle1 = (TextView) findViewById(2131230731);
        stepProgress2 = (ProgressBar) findViewById(2131230742);
        stepTitle2 = (TextView) findViewById(2131230734);
        stepTitle9 = (TextView) findViewById(2131230736);
        stepProgress3 = (ProgressBar) findViewById(2131230746);
        stepTitle3 = (TextView) findViewById(2131230733);
        stepDetail2 = (TextView) findViewById(2131231139);
        stepLayout3 = (LinearLayout) findViewById(2131231140);
        stepProgress4 = (ProgressBar) findViewById(2131230744);
        stepTitle4 = (TextView) findViewById(2131230737);
        stepDetail3 = (TextView) findViewById(2131231141);
        stepLayout4 = (LinearLayout) findViewById(2131231142);
        stepProgress5 = (ProgressBar) findViewById(2131230747);
        stepTitle5 = (TextView) findViewById(2131230735);
        stepDetail4 = (TextView) findViewById(2131231143);
        stepLayout5 = (LinearLayout) findViewById(2131231144);
        stepResult5 = (TextView) findViewById(2131230931);
        stepProgress1 = (ProgressBar) findViewById(2131230743);
        stepTitle6 = (TextView) findViewById(2131230738);
        stepDetail5 = (TextView) findViewById(2131231131);
        stepLayout6 = (LinearLayout) findViewById(2131231132);
        stepProgress6 = (ProgressBar) findViewById(2131230739);
        stepTitle7 = (TextView) findViewById(2131230730);
        stepDetail6 = (TextView) findViewById(2131231133);
        stepLayout7 = (LinearLayout) findViewById(2131231134);
        stepProgress7 = (ProgressBar) findViewById(2131230741);
        stepTitle8 = (TextView) findViewById(2131230732);
        stepDetail7 = (TextView) findViewById(2131231135);
        stepLayout8 = (LinearLayout) findViewById(2131231136);
        stepResultA8 = (TextView) findViewById(2131230933);
        stepResultB8 = (TextView) findViewById(2131230932);
        stepProgress8 = (ProgressBar) findViewById(2131230745);
        // Unlike the other views, this one is looked up through androidx.core.R.id.text2 rather
        // than a numeric id.
        stepDetail1 = (TextView) findViewById(R.id.text2);
        stepDetail8 = (TextView) findViewById(2131231137);
        scrollView = (ScrollView) findViewById(2131231114);
        contentLayout = (LinearLayout) findViewById(2131230946);

        // Every bar has a maximum of 3, matching the three ticks j = 1..3 per step, so the last
        // tick of a step shows a full bar.
        introProgress.setMax(3);
        introProgress.setProgress(0);
        stepProgress1.setMax(3);
        stepProgress2.setMax(3);
        stepProgress3.setMax(3);
        stepProgress4.setMax(3);
        stepProgress5.setMax(3);
        stepProgress6.setMax(3);
        stepProgress7.setMax(3);
        stepProgress8.setMax(3);

        //进行进程更新，配合画面效果使用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nine groups of three ticks at 300 ms each make the whole sequence take about 8.1
                // seconds. For i = 0 the codes are 0, 0, 0 then 1; for i = 8 they are 16, 16, 16
                // then 17, which reveals the final title.
                for (int i = 0; i < 9; i++) {
                    for (int j = 1; j < 4; j++) {
                        try {
                            // Any exception, such as an interrupted sleep, is printed and the loop
                            // goes on, so the sequence still runs to the end.
                            Thread.sleep(300);
                            progressValue = j;
                            // The Handler was created on the main thread along with the activity,
                            // so messages from this worker are handled there, where views may be
                            // changed.
                            updateHandler.sendEmptyMessage(i * 2);
                            if (j == 3)
                                updateHandler.sendEmptyMessage(i * 2 + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity and refreshes the title bar each
        // time it returns to the front.
        app.currentActivity = this;
        TitleBarHelper.updateTitleBar(app, this);
    }
}
