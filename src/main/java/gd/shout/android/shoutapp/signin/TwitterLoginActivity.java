/*
 * Shows a web login page, taken from the "URL" extra, in a full-screen WebView. Navigation to any
 * URL containing the ShoutNetworking host is not loaded by the WebView. That URL is fetched
 * through ShoutNetworking.httpGet instead, and a non-null answer sets RESULT_OK and closes the
 * screen. Closing, whether from the top-bar button or system back, always runs onBackPressed,
 * which adds a slide-down exit animation.
 */
package gd.shout.android.shoutapp.signin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;

public class TwitterLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag used when an intercepted request returns a result.
     */
    static final String TAG = "shout.api";

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_web_activity_layout);

        webView = (WebView) findViewById(R.id.web_view);

        Intent receivedIntent = getIntent();
        // The page to load comes from the "URL" extra.
        String loginURL = receivedIntent.getStringExtra("URL");

        ImageButton imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(this);

        SNAuthWebViewClient client = new SNAuthWebViewClient();

        WebSettings webSettings = webView.getSettings();
        // The SuppressLint annotation on onCreate silences the lint warning raised by enabling
        // JavaScript here.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(client);
        // Cached pages, back history and saved form entries are dropped before loading, so the
        // login page is fetched fresh.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.loadUrl(loginURL);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This is a substring match anywhere in the URL, so a query parameter that
                // contains the host also matches.
                if (url.contains(ShoutNetworking.getInstance().getHost())) {
                    // Intercept the request to our own host, fetch it ourselves and finish on success.
                    // The answer is handled in the callback, so this UI thread does not wait for it.
                    ShoutNetworking.getInstance().httpGet(url, new CompletionListener<String>() {
                        /**
                         * Called when operation is complete.
                         */
                        @Override
                        public void complete(String result) {
                            // A null result leaves the activity open, and the WebView has not
                            // loaded the intercepted URL itself.
                            if (result != null) {
                                Log.d(TAG, "intercepted request; result: " + result);

                                // Success!
                                TwitterLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TwitterLoginActivity.this.setResult(Activity.RESULT_OK);
                                        TwitterLoginActivity.this.onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                    // Returning true stops the WebView from loading the URL itself; false at the
                    // other branch lets it navigate normally.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Closes the screen with RESULT_OK once a page whose URL contains the host has finished
     * loading.
     */
    private class SNAuthWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            Log.d("webview", "page loaded: " + url);
            if(url.contains(ShoutNetworking.getInstance().getHost())) {
                TwitterLoginActivity.this.setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * super finishes the activity first, then the slide_stay/slide_out_down pair replaces the
     * default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_down);
    }
}
