/*
 * Shows a web page in a WebView, taking the title bar text and the address from the "title" and
 * "url" intent extras. The WebViewClient shows a progress dialog when a page starts loading and
 * dismisses it when the page finishes. The back key steps through the WebView's history before it
 * falls back to the default behaviour.
 */
package com.elvenia.controller.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

public class PrivacyActivity extends BaseActivity {
   public ProgressDialog progressDialog = null;
   public WebView webView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_webview);
      String title = getIntent().getStringExtra("title");
      TitleBarHelper.setupTitleBar((MyApplication) getApplication(), this, title, true);
      webView = (WebView) findViewById(R.id.wv_privacy);
      String url = getIntent().getStringExtra("url");
      webView.loadUrl(url);
      webView.setWebViewClient(webViewClient);
      WebSettings settings = webView.getSettings();
      // Cached content is used when present, and the network is used otherwise.
      settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
   }

   /**
    * The null guard keeps to one dialog at a time. A dialog the user cancels stays referenced
    * until the next onPageFinished, so no new one appears before then.
    */
   public final void showDialog() {
      if (progressDialog != null) {
         return;
      } else {
         progressDialog = new ProgressDialog(this);
         progressDialog.setTitle(R.string.title);
         progressDialog.setMessage(getString(R.string.loading));
         progressDialog.setCancelable(true);
         progressDialog.show();
      }
   }

   public final void dismissDialog() {
      if (progressDialog != null) {
         progressDialog.dismiss();
         // Clearing the field lets the next page start create a fresh dialog.
         progressDialog = null;
      }
   }

   public WebViewClient webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // The default result lets the WebView load links itself rather than handing them to
         // another app.
         return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         showDialog();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         dismissDialog();
      }
   };

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDestroy() {
      // The dialog is dismissed before the activity is torn down so that its window does not
      // outlive the activity.
      dismissDialog();
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Once there is no history left, the default handler takes the back press and leaves the
      // screen.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
         webView.goBack();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
}
