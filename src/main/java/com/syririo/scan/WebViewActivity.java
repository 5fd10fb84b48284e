/*
 * Reads a title and a URL from the intent extras. The title goes on the toolbar, and the URL loads
 * in a WebView with JavaScript enabled. Subclasses can put both extras on the intent before
 * calling onCreate.
 */
package com.syririo.scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of EXTRA_REQUEST_PAGE_URL under the title EXTRA_REQUEST_PAGE_TITLE.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * These keys are read during onCreate, so they must be on the intent before the activity is
     * created.
     */
    public static final String EXTRA_REQUEST_PAGE_TITLE = "request-page-title";
    public static final String EXTRA_REQUEST_PAGE_URL = "request-page-url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If the title extra is absent, getStringExtra returns null.
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_REQUEST_PAGE_TITLE));

        WebView webView = (WebView) findViewById(R.id.wv_page);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_REQUEST_PAGE_URL));
    }
}
