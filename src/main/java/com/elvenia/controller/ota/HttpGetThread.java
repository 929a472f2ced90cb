/*
 * Sends one HTTP GET described by an xUtils RequestParams and reports the outcome to a Handler. On
 * success the JSON body is kept in response and message 1 is sent; on error a toast with the
 * connect_timeout string is shown and message -1 is sent. run only hands the request to xUtils
 * with a callback, so the result arrives through that callback and not when run returns.
 */
package com.elvenia.controller.ota;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elvenia.controller.R;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import util.ServerBase;

/**
 * @Description: 发送HttpGet请求的线程
 */
public class HttpGetThread extends Thread {

    public static final String TAG = HttpGetThread.class.getSimpleName();

    public RequestParams params;
    public Handler handler;
    public Context context;
    public JSONObject response;

    public HttpGetThread(Context context, RequestParams params, Handler handler) {
        this.handler = handler;
        this.params = params;
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public void run() {
        super.run();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        params.setUri(ServerBase.map(params.getUri()));
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // response is set before the message so a handler reading getResponse on message 1
                // finds the body.
                response = result;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(getTag(), "连接超时：" + ex.getMessage());
                Toast.makeText(context, R.string.connect_timeout, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
