/*
 * Builds its screen in code: a Toolbar above a WebView that takes the remaining height, then loads
 * the url extra. Link clicks pass through the WebViewClient, which keeps http and https inside the
 * WebView and either hands other schemes to the system or drops them. The WebChromeClient copies
 * page titles to the toolbar only when no title extra was given. Back steps through the WebView
 * history before closing the activity, and onDestroy releases the WebView.
 */
package cn.galdetix.webx5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The in-app browser. Extras: "url" the page, "title" the bar title (empty: the page's own title),
 * "isSchemeUrl" whether links with another scheme than http(s) open the app that handles them,
 * "isAllowDownload" whether downloads are handed to the system.
 */
public class BrowserX5Activity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Both flags are false when the extra is absent.
        boolean isSchemeUrl = intent.getBooleanExtra("isSchemeUrl", false);
        boolean isAllowDownload = intent.getBooleanExtra("isAllowDownload", false);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(title);
        webView = new WebView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        // A height of 0 with weight 1 makes the WebView fill whatever space the toolbar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load http and https itself. Any other scheme
                // returns true, so the WebView never loads it. For example, a tel: link goes to
                // the system only when isSchemeUrl is true and is otherwise ignored.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                if (isSchemeUrl) {
                    open(link);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is captured once in onCreate, so a non-empty extra keeps the toolbar text
                // fixed for every page visited.
                if (TextUtils.isEmpty(title)) {
                    toolbar.setTitle(pageTitle);
                }
            }
        });
        if (isAllowDownload) {
            // With the flag, each download URL is sent to the system as an ACTION_VIEW intent;
            // without it, no download listener is set.
            webView.setDownloadListener((link, userAgent, contentDisposition, mimeType, length) -> open(link));
        }
        webView.loadUrl(url);
    }

    /**
     * Shared by scheme links and downloads: it asks the system for any activity that can view the
     * URI.
     */
    private void open(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // no app for this link: stay on the page
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity runs its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
