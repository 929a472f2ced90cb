/*
 * Shows the user agreement in a WebView that ButterKnife binds. The code "en" selects one page and
 * every other locale code selects another. A WebViewClient shows a single progress dialog while a
 * page loads and closes it when loading ends. The back key steps back through the WebView history
 * before it leaves the screen.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvenia.controller.bluetooth.LocaleUtil2;
import app.dialog.TitleBarHelper;

public class UserAgreementActivity extends Activity {

    @BindView(2131231190)
    WebView myWebView;
    private ProgressDialog loadingDialog = null;

    /**
     * Returns early while a dialog already exists, so repeated page starts still show a single
     * dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(2131492924);
        loadingDialog.setMessage(this.getString(2131493101));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Clearing the field lets a later page start open a new dialog.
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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361882);
        // Binding must come after setContentView so the WebView id can be found; myWebView stays
        // null until this call.
        ButterKnife.bind(UserAgreementActivity.this);
        TitleBarHelper.setTitleRes((MyApplication) this.getApplication(), this, 2131493043, true);

        // Only the exact code "en" selects the first page, so a regional code such as en_US gets
        // the other page.
        if (LocaleUtil2.getLocaleCode(this).equals("en")) {
            myWebView.loadUrl("http://news.vendor-site.example/article/2018/12/04/d4aa59574f.html");
        } else {
            myWebView.loadUrl("http://news.vendor-site.example/article/2018/12/04/0aad667bcf.html");
        }
        myWebView.setWebViewClient(webViewClient);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing as the screen goes away.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when no history is left does the key go to the
        // default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
