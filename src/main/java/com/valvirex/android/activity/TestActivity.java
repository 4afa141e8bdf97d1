/*
 * Hosts a WebView screen. The page address arrives as the KEY_URL intent extra, and initWebView
 * configures the WebView and loads that address. A JavaScript bridge lets the page open further
 * copies of this screen, store and read key/value data, and recolor the toolbar. Navigation stays
 * in the WebView only when the target shares the starting address's scheme and authority; any
 * other target goes to the system through ACTION_VIEW. The back key and the cancel button both
 * step back through WebView history before closing the screen.
 */
package com.valvirex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.preferences.H5DataPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestActivity extends BaseMobileActivity implements View.OnClickListener {

    public static final String KEY_URL = "key_url";
    private static final String LOG_TAG = "TestActivity";

    /**
     * The starting address from the intent, which may be null when the extra is absent;
     * isSameOrigin compares every later navigation against it.
     */
    private String url;
    private WebView webView;
    private RelativeLayout toolbar;
    private ImageView cancelButton;
    private Animation toolbarAnimation;

    /**
     * Created with the activity on the main thread, so runnables that JsBridge methods post to it
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_test);

        toolbar = (RelativeLayout) findViewById(R.id.test_toolbar);
        webView = (WebView) findViewById(R.id.web_view);
        cancelButton = (ImageView) findViewById(R.id.web_cancel);

        url = getIntent().getStringExtra(KEY_URL);
        Log.i(LOG_TAG, "getIntent url: " + url);

        // initWebView loads url, so the extra has to be read before this call.
        initWebView();

        toolbarAnimation = AnimationUtils.loadAnimation(this, R.anim.toobar_alpha);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed: step back through earlier pages first, and close the
                // screen only when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");

        // Runs the page's global onResume function on every resume, including the first one right
        // after onCreate.
        webView.loadUrl("Javascript:onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        webView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initWebView() {
        // Removing these names leaves no object under them for page scripts; the only interface
        // this code adds is the JsBridge registered below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Starting with an empty cache and history, together with LOAD_NO_CACHE below, makes each
        // screen fetch its page fresh and leaves canGoBack nothing to return to at first.
        webView.clearCache(true);
        webView.clearHistory();

        final WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        //关闭webview中缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置 适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //与js交互
        webView.addJavascriptInterface(new JsBridge(this), "jalrovik");

        //滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUserAgentString(settings.getUserAgentString() + "JALROVIK");
        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        //  启用Application Caches特性网页才能访问
        settings.setAppCacheEnabled(true);
        // 设置 Application Caches 缓存目录
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        // App cache and database storage both use the app's cache directory; the app cache limit
        // set just above is 1024 * 1024 * 8 = 8,388,608 bytes.
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // On API 16 and later the setter is called directly; on older releases it is looked up by
        // reflection, and a failed lookup or call is only printed, leaving the setting unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            Method m = null;
            try {
                m = settings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
                if (m != null) {
                    m.invoke(settings, new Object[]{false});
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(LOG_TAG, "onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(LOG_TAG, "shouldOverrideUrlLoading url: " + url);
                // Both branches return true, so the WebView never navigates on its own. A target
                // with another scheme or authority goes to whatever app handles ACTION_VIEW, or is
                // only logged if none does. A same-origin target is loaded explicitly into this
                // view.
                if (!isSameOrigin(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.i(LOG_TAG, "no activity for url: " + url);
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(LOG_TAG, "onReceivedError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.i(LOG_TAG, "onLoadResource url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(LOG_TAG, "onPageFinished url: " + url);
            }
        });
        // Loads the starting address only after every setting and the client above are in place.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Two addresses match when their scheme and authority are equal as text; path, query and
     * fragment are ignored. For example, with a starting authority of host:443, a target on the
     * same host without the explicit port gives false, and so does a target using another scheme.
     * A null target or a missing starting url also gives false, which sends every link to
     * ACTION_VIEW.
     */
    private boolean isSameOrigin(String target) {
        if (target == null || url == null) {
            return false;
        }
        Uri a = Uri.parse(target);
        Uri b = Uri.parse(url);
        return TextUtils.equals(a.getScheme(), b.getScheme())
                && TextUtils.equals(a.getAuthority(), b.getAuthority());
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread, not the UI
     * thread, so changeTitleColor posts its view work through handler.
     */
    class JsBridge {

        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * H5打开新的界面
         *
         * @param url 要打开的地址
         */
        @JavascriptInterface
        public void redirect(String url, String title, boolean hideBottomBar) {
            Log.i(LOG_TAG, "redirect url: " + url);
            // Only the exact string "./detail.html" is rewritten to the bundled asset path. Any
            // other address is passed on unchanged and becomes the new screen's origin for
            // isSameOrigin.
            String newUrl = url;
            if (newUrl.equals("./detail.html")) {
                newUrl = "file:///android_asset/build/detail.html";
            }
            // Each call stacks a new TestActivity above this one, so leaving it returns to this
            // page.
            Intent intent = new Intent(context, TestActivity.class);
            intent.putExtra(TestActivity.KEY_URL, newUrl);
            startActivity(intent);
        }

        /**
         * H5存储数据
         */
        @JavascriptInterface
        public void setCacheData(String key, String value) {
            Log.i(LOG_TAG, "setCacheData key: " + key + ",value: " + value);
            // Stores the pair through the shared H5DataPreferences instance, from which
            // getCacheData reads it back by the same key.
            H5DataPreferences.getInstance().putValue(key, value);
        }

        /**
         * H5读取数据
         */
        @JavascriptInterface
        public String getCacheData(String key) {
            Log.i(LOG_TAG, "getCacheData key: " + key);
            return H5DataPreferences.getInstance().getValue(key);
        }

        @JavascriptInterface
        public void changeTitleColor(String color) {
            Log.i(LOG_TAG, "changeTitleColor color: " + color);

            // After 50 ms the toolbar animation starts. A string that Color.parseColor rejects,
            // such as an unknown name, is then logged and leaves the old background in place.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.startAnimation(toolbarAnimation);
                    try {
                        toolbar.setBackgroundColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        Log.i(LOG_TAG, "invalid color: " + color);
                    }
                }
            }, 50);
        }
    }
}
