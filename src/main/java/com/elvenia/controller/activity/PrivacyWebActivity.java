/*
 * Shows a privacy page in a WebView, picking the page by the app's locale code and requesting it
 * with extra headers. A WebViewClient opens a progress dialog when a page starts and closes it
 * when the page finishes. onDestroy destroys the WebView and closes any dialog that is still open.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvenia.controller.bluetooth.LocaleUtil2;
import app.dialog.TitleBarHelper;

import java.util.HashMap;

public class PrivacyWebActivity extends Activity {
    WebView webView;
    private ProgressDialog loadingDialog = null;

    /**
     * Returns early while a dialog is already showing, so several page-start callbacks before a
     * finish still produce only one dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(2131492924);
        loadingDialog.setMessage(getString(2131493101));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Clearing the field after dismissing lets the next page start create a fresh dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoadingDialog();
        }

        // Defers to the default decision, which lets the WebView load the link itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * These headers go with the first loadUrl call only: the language code from LocaleUtil2, a
     * JSON content type and a fixed channel value.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LocaleUtil2.getLocaleCode(this));
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Axentapp-Channel", "vendor");
        return headers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131361881);

        TitleBarHelper.setTitleRes((MyApplication) this.getApplication(), this, 2131493043, true);

        webView = (WebView) findViewById(2131231190);
        String locale = LocaleUtil2.getLocaleCode(this);
        String url;
        // zh_CN and zh_TW each get their own page. Every other locale code falls to the default
        // page.
        switch (locale) {
            case "zh_CN":
                url = "http://news.vendor-site.example/article/2018/06/15/a164fb25f4.html";
                break;
            case "zh_TW":
                url = "http://news.vendor-site.example/article/2018/06/15/69bd782a69.html";
                break;
            default:
                url = "http://news.vendor-site.example/article/2018/06/15/af58a203a5.html";
                break;
        }
        webView.loadUrl(url, buildHeaders());
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        // A cached copy is used whenever one exists, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null only if onCreate did not get as far as the lookup.
        if (webView != null) {
            webView.destroy();
        }
        dismissLoadingDialog();
    }
}
