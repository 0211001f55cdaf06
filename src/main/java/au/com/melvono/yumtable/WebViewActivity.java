package au.com.melvono.yumtable;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.melvono.yumtable.library.HomeAsUpActivity;

/**
 * Shows the page at the URL extra, with the title extra in the action bar.
 */
public class WebViewActivity extends HomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("afeb9d85-34d6-4c40-8018-e72a4bcf54ab"));

        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("068b5e13-04a7-4a75-8452-1ef54c372648"));
    }
}
