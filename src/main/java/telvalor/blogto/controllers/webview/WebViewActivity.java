package telvalor.blogto.controllers.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;

/**
 * In-app page for links that have no native screen. The url comes in the "url" extra.
 * While this screen is in the foreground, CustomWebViewClient opens nothing further.
 */
public class WebViewActivity extends BaseActivity {

    private static int NO_MENU = 0;

    public static boolean inForeground;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links and redirects inside the page load here; the toolbar shows the page title.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle() != null) {
                    setTitle(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_in_app_web_view;
    }

    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        inForeground = false;
    }
}
