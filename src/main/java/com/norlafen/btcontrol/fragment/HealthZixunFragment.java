/*
 * Shows a fixed health page in a WebView, with a second WebView drawing an animated loading image
 * and an ImageView that appears on failure and retries when tapped. onCreateView calls initView,
 * which collects the views in ViewHolder, applies the settings in initWebView, starts loading
 * webUrl and then installs a WebViewClient. The client switches visibility: onPageStarted shows
 * the loader, onPageFinished hides it and records the URL, and onReceivedError swaps the page for
 * the retry image. getCurUrl, goBack and canGoBack let the host drive back navigation, and they
 * need initView to have run first.
 */
package com.norlafen.btcontrol.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.NetWorkUtil;
import com.norlafen.code.util.ScreenUtils;

public class HealthZixunFragment extends LazyFragment implements View.OnClickListener{

    private static final String TAG = "HealthZixunFragment";
    public static final String WEB_INTENT_FLAG = "webUrl";
    /**
     * Appended to the app's files directory to form the WebView cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache"; // 网页缓存目录
    public static final String webUrl = "https://www.health-portal.example/mobile/?version=1562402355206";

    private ViewHolder mViewHolder;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_health_zixun,container,false);

        initView();

        return mParentView;
    }

    private String curWebUrl;
    private void initView(){
        mViewHolder = new ViewHolder();
        mViewHolder.webView = (WebView)mParentView.findViewById(R.id.webView);
        mViewHolder.progressBar = (WebView)mParentView.findViewById(R.id.web_progressbar);
        // Both the view background and its drawable alpha are cleared, so only the loading image
        // is visible over the page.
        mViewHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);
        mViewHolder.progressBar.getBackground().setAlpha(0);
        mViewHolder.loadFailedView = (ImageView)mParentView.findViewById(R.id.web_failed);
        mViewHolder.barLayout = (FrameLayout)mParentView.findViewById(R.id.barLayout);
        // Top padding equal to the status bar height keeps the bar layout below the system status
        // bar.
        mViewHolder.barLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()),0,0);
        mViewHolder.loadFailedView.setOnClickListener(this);
        initWebView();
        loadUrl(webUrl);
        mViewHolder.webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays in the fragment and builds the history that goBack uses.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(mViewHolder != null){
                    mViewHolder.progressBar.setVisibility(View.GONE);
                }
                // Set only when a page finishes, so getCurUrl reports the last fully loaded page.
                curWebUrl = url;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(mViewHolder != null){
                    setProgressBar();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(mViewHolder != null){
                    mViewHolder.webView.setVisibility(View.GONE);
                    mViewHolder.progressBar.setVisibility(View.GONE);
                    mViewHolder.loadFailedView.setVisibility(View.VISIBLE);
                    mViewHolder.loadFailedView.setImageResource(R.mipmap.web_refresh);
                }
            }
        });
    }


    /**
     * 加载连接
     * @param url
     */
    protected void loadUrl(String url) {
        LogUtil.i(TAG,"URL: "+url);
        mViewHolder.webView.loadUrl(url);
    }

    /**
     * 显示进度条
     */
    private void setProgressBar(){
        mViewHolder.progressBar.setVisibility(View.VISIBLE);
        // Inline HTML centres the bundled load.gif asset on a transparent background. It uses a
        // null base URL.
        mViewHolder.progressBar.loadDataWithBaseURL(null,"<HTML><body style='background-color: transparent'><div style='background-color: transparent' align=center><IMG style='background-color: transparent' src='file:///android_asset/load.gif'/></div></body></html>","text/html","UTF-8",null);
        mViewHolder.webView.setVisibility(View.VISIBLE);
        mViewHolder.loadFailedView.setVisibility(View.GONE);
    }

    /**
     * 初始化webView
     */
    private void initWebView(){
        mViewHolder.webView.getSettings().setJavaScriptEnabled(true);
        mViewHolder.webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 没有联网时
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            // 设置缓存模式
            mViewHolder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 开启DOM storage API功能
        mViewHolder.webView.getSettings().setDomStorageEnabled(true);
        // 开启database storage API功能
        mViewHolder.webView.getSettings().setDatabaseEnabled(true);
        // Produces "<files dir>/webcache" inside the app's private storage.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        LogUtil.i(TAG,"cacheDirPath="+cacheDirPath);
        // 设置数据缓存路径
        mViewHolder.webView.getSettings().setAppCachePath(cacheDirPath);
        // 开启应用缓存
        mViewHolder.webView.getSettings().setAppCacheEnabled(true);
    }


    @Override
    public void onClick(View v) {
        if(mViewHolder != null){
            // Retry always reloads the fixed start page, not curWebUrl.
            loadUrl(webUrl);
        }
    }

    public String getCurUrl(){
        // Returns an empty string rather than null before any page has finished loading.
        if(TextUtils.isEmpty(curWebUrl)){
            return "";
        }else{
            return curWebUrl;
        }
    }

    /**
     * The caller should check canGoBack first and fall back to its own back handling when it
     * returns false.
     */
    public void goBack(){
        mViewHolder.webView.goBack();
    }

    public boolean canGoBack(){
        return mViewHolder.webView.canGoBack();
    }

    private class ViewHolder{
        WebView webView;
        /**
         * This is a WebView used to render the loading animation, not a ProgressBar.
         */
        WebView progressBar;
        ImageView loadFailedView;
        FrameLayout barLayout;
    }
}
