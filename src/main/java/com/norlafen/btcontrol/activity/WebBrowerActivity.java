/*
 * Displays a web page passed in the intent as a string array, with element 0 the URL and element 1
 * the title, inside a WebView that keeps all navigation to itself. A second WebView serves as a
 * loading indicator while a page loads. On a load error, both views are hidden and a refresh image
 * is shown; tapping it reloads the start URL. The last finished URL drives back handling, so back
 * steps through page history before closing the screen.
 */
package com.norlafen.btcontrol.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.NetWorkUtil;
import com.norlafen.code.util.ScreenUtils;

public class WebBrowerActivity extends CommonWhiteActivity {
    /**
     * Intent extra key; its value is a string array of the URL followed by the title.
     */
    public static final String WEB_INTENT_FLAG = "webUrl";
    private static final String TAG = "WebBrowerActivity";
    // 缓存目录名
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Start URL, taken from element 0 of the intent array; it is reloaded on retry and compared
     * against in onBackPressed.
     */
    private String webUrl = "";

    private ViewHolder mViewHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] webUrl = getIntent().getStringArrayExtra(WEB_INTENT_FLAG);
        // Without the extra, no content view is set and initView never runs, so mViewHolder stays
        // null.
        if(webUrl == null ) {
            return;
        }
        // The portal home page gets an empty title with the title bar hidden; other pages show
        // element 1 as their title.
        if("https://health-portal.example/mobile/?version=1562402355206".equalsIgnoreCase(webUrl[0])){
            setContentSubView(R.layout.activity_web_brower, "");
            titleLl.setVisibility(View.GONE);
        } else {
            setContentSubView(R.layout.activity_web_brower, webUrl[1]);
        }
        this.webUrl = webUrl[0];
        initView();
    }

    private void initView() {

        mViewHolder = new ViewHolder();
        mViewHolder.webView =  findViewById(R.id.webView);
        mViewHolder.progressBar = findViewById(R.id.web_progressbar);
        // The indicator WebView gets a fully transparent background, so only the loading image
        // shows.
        mViewHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);
        mViewHolder.progressBar.getBackground().setAlpha(0); // 0~255透明度值
        mViewHolder.loadFailedView = findViewById(R.id.web_failed);
        mViewHolder.barFl = findViewById(R.id.barLayout);
        // Registered so a tap on the failure image can reload the start URL.
        mViewHolder.loadFailedView.setOnClickListener(this);
        // On the portal home page, the bar layout is padded down by the status bar height so its
        // content starts below the status bar.
        if("https://health-portal.example/mobile/?version=1562402355206".equalsIgnoreCase(webUrl)){
            mViewHolder.barFl.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        // Settings are applied before the first load, so the cache mode and storage options
        // already hold for it.
        initWebView();
        // 加载数据
        loadUrl(webUrl);
        mViewHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this view and returning true keeps navigation inside this
                // screen instead of handing it to another browser.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(mViewHolder != null) {
                    mViewHolder.progressBar.setVisibility(View.GONE);
                }
                // Recorded for onBackPressed to tell whether the start page is showing.
                curWebUrl = url;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(mViewHolder != null) {
                    // Each page start shows the indicator, restores the main view and hides the
                    // failure image, which undoes an earlier error display on retry.
                    setProgressBar();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 加载失败，显示加载失败的页面
                if(mViewHolder != null) {
                    mViewHolder.webView.setVisibility(View.GONE);
                    mViewHolder.progressBar.setVisibility(View.GONE);
                    mViewHolder.loadFailedView.setVisibility(View.VISIBLE);
                    mViewHolder.loadFailedView.setImageResource(R.mipmap.web_refresh);
                }
            }
        });
    }

    /**
     * PushWebBrowerActivity also calls this, so mViewHolder must already be set up by initView.
     */
    protected void loadUrl(String url) {
        LogUtil.i(TAG, "URL: "+url);
        mViewHolder.webView.loadUrl(url);
    }

    /**
     * 设置进度条
     *
     */
    private void setProgressBar() {
        mViewHolder.progressBar.setVisibility(View.VISIBLE);
        // Inline page that centers the bundled load.gif from the assets on a transparent
        // background.
        String load = "<HTML><body style='background-color: transparent'><div style='background-color: transparent' align=center><IMG style='background-color: transparent' src='file:///android_asset/load.gif'/></div></body></html>";
        String mimeType = "text/html";
        String encoding = "UTF-8";
        mViewHolder.progressBar.loadDataWithBaseURL(null, load, mimeType,
                encoding, null);
        mViewHolder.webView.setVisibility(View.VISIBLE);
        mViewHolder.loadFailedView.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * JavaScript, DOM storage and database are switched on. When offline, cached content is
     * preferred over the network; when online, the default cache mode stays. The application cache
     * lives in a webcache folder under the app's files directory.
     */
    private void initWebView() {
        WebSettings settings = mViewHolder.webView.getSettings();
        // 让WebView能够执行javaScript
        settings.setJavaScriptEnabled(true);

        mViewHolder.webView.getSettings().setDefaultTextEncodingName("utf-8");
        if(!NetWorkUtil.isNetworkConnected(this)) {
            mViewHolder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //启用DOM存储
        mViewHolder.webView.getSettings().setDomStorageEnabled(true) ;

        //设置数据库
        mViewHolder.webView.getSettings().setDatabaseEnabled(true) ;
        String cacheDirPath = getFilesDir().getAbsolutePath()+ APP_CACAHE_DIRNAME;
        LogUtil.i(TAG, "cacheDirPath="+cacheDirPath);
        //设置  Application Caches 缓存目录
        mViewHolder.webView.getSettings().setAppCachePath(cacheDirPath);
        //开启 Application Caches 功能
        mViewHolder.webView.getSettings().setAppCacheEnabled(true);
    }


    /**
     * Holds the views found in initView: the page view, the loading indicator view, the failure
     * image and the bar layout.
     */
    private class ViewHolder {
        WebView webView;
        WebView progressBar;
        ImageView loadFailedView;
        FrameLayout barFl;
    }

    @Override
    protected void onOtherClick(View v) {
        if(mViewHolder != null) {
            loadUrl(webUrl);
        }
    }

    private String curWebUrl;

    @Override
    public void onBackPressed() {
        // Back walks the page history until the start URL is showing or no history is left, then
        // closes the screen.
        if(curWebUrl != null && !curWebUrl.equals(webUrl) && mViewHolder.webView.canGoBack()) {
            mViewHolder.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
