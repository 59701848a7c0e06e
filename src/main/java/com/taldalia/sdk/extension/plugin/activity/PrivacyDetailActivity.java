/*
 * Shows a privacy agreement page full-screen in a WebView and closes when its button is tapped.
 * onCreate sets the window flags, then reads the intent extras url, title and markScreen, inflates
 * a portrait or landscape layout, and calls initViews and then initListeners. initViews finds the
 * title, WebView and close button, configures the WebView and loads the URL. Its client runs
 * scripts through runPrivacyJavascript at page start and finish that clear the browser's motion
 * and orientation sensor objects and force a white page background. Setup exceptions are caught
 * and printed, so a failure leaves a partly built screen rather than a crash.
 */
package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.utils.LayoutUtils;
import com.taldalia.sdk.log.TaldaLiaLog;

/**
 *
 * Description：隐私协议内容界面
 */

public class PrivacyDetailActivity extends Activity {

    private TextView tvTitle;
    private WebView wvProtocolContent;
    /**
     * Close button; initListeners dereferences it, so if the lookup in initViews failed, the
     * resulting exception lands in onCreate's catch.
     */
    private TextView syBtnProtocol;
    private String protocolUrl;
    private String mTitle;
    /**
     * The activity itself, passed to LayoutUtils when layout names are translated.
     */
    private Context mContext = PrivacyDetailActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //  透明状态栏
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        //  透明导航栏
        this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        //消除半透明状态栏
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //隐藏状态栏和导航栏，沉浸式显示
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // 设置 全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // requestWindowFeature has to run before setContentView, which is why all window setup
            // comes ahead of inflating the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, SHORT_EDGES lets the content extend into a display cutout along the
                // short screen edges.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attributes);
            // ORs LAYOUT_FULLSCREEN into the current flags instead of replacing them, so the
            // hide-navigation and immersive bits set earlier are kept.
            int visibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(visibility);
        } else {
            // Below API 26 only the fullscreen flag is added: no title request and no cutout mode.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Taps outside the window do not close it; the close button is the way out.
        setFinishOnTouchOutside(false);
        try {
            Intent intent = getIntent();
            // markScreen defaults to true, which selects the portrait layout; false selects
            // landscape.
            boolean markScreen = intent.getBooleanExtra("markScreen", true);
            protocolUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
            // The layout name goes through LayoutUtils.transLayoutName and is then resolved in
            // this app's package; if it does not resolve, getIdentifier returns 0, setContentView
            // throws, and the catch below skips initViews and initListeners.
            setContentView(markScreen ?
                    getResources().getIdentifier(LayoutUtils.getInstance().transLayoutName(mContext,"taldalia_privacy_portrait_protocol"),
                            "layout",getPackageName()) :
                    getResources().getIdentifier(LayoutUtils.getInstance().transLayoutName(mContext,"taldalia_privacy_landscape_protocol"),
                            "layout",getPackageName()));

            // 初始化界面控件
            initViews();
            // 绑定监听器
            initListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are looked up by name in the package of TaldaLiaSDK's context. Any failure is caught,
     * leaving the WebView unconfigured and the URL not loaded.
     */
    private void initViews() {

        try {
            View decorView = getWindow().getDecorView();

            // Ids are resolved against the package of TaldaLiaSDK's context rather than this
            // activity's; a missing id makes findViewById return null.
            tvTitle = decorView.findViewById(TaldaLiaSDK.getInstance()
                    .getContext().getResources()
                    .getIdentifier("privacy_title", "id",TaldaLiaSDK.getInstance()
                            .getContext().getPackageName()));

            // The layout's own title text stays when the title extra is null or empty.
            if (!TextUtils.isEmpty(mTitle)) {
                tvTitle.setText(mTitle);
            }

            wvProtocolContent = decorView.findViewById(TaldaLiaSDK.getInstance()
                    .getContext().getResources()
                    .getIdentifier("wv_protocol_content", "id",TaldaLiaSDK.getInstance()
                            .getContext().getPackageName()));

            syBtnProtocol = decorView.findViewById(TaldaLiaSDK.getInstance()
                    .getContext().getResources()
                    .getIdentifier("sy_btn_protocol", "id",TaldaLiaSDK.getInstance()
                            .getContext().getPackageName()));

            // If the WebView was not found this throws, and the catch leaves the page unloaded.
            WebSettings webSettings = wvProtocolContent.getSettings();

            //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // File and content-provider access are turned off for the page.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setGeolocationEnabled(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Only this second call takes effect, so SINGLE_COLUMN is the layout used.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Mixed content is allowed on API 22 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                //允许混合内容
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            //允许加载网络图片
            webSettings.setBlockNetworkImage(false);
            //不显示水平滚动条
            wvProtocolContent.setHorizontalScrollBarEnabled(false);
            // Colour 0 is fully transparent ARGB, and the background drawable's alpha is set to 0
            // as well.
            wvProtocolContent.setBackgroundColor(0);
            wvProtocolContent.getBackground().setAlpha(0);
            // A text zoom of 100 keeps text at the page's own size regardless of the system font
            // scale.
            wvProtocolContent.getSettings().setTextZoom(100);
            //设置默认的编码格式,防止中文乱码问题
            wvProtocolContent.getSettings().setDefaultTextEncodingName("utf-8");

            //WebViewClient就是帮助WebView处理各种通知、请求事件的
            wvProtocolContent.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Clearing the sensor objects at page start reaches them early; the same
                    // script runs again at onPageFinished.
                    injectSensorBlockScript();
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    injectSensorBlockScript();
                    // 强制页面背景为白色
                    String css = "javascript: (function () {"
                            + " if (!document.getElementById('eyeshield_color_css')) {"
                            + " var head = document.getElementsByTagName('HEAD').item(0);"
                            + " var style = document.createElement('style');"
                            + " style.id = 'eyeshield_color_css';"
                            + " style.type = 'text/css';"
                            + " style.innerText = \"html,body{background-color:#ffffff !important;}\";"
                            + " head.appendChild(style);"
                            + " }else{"
                            + " document.getElementById('eyeshield_color_css').innerText = \"html,body{background-color:#ffffff !important;}\";"
                            + " }"
                            + " })();";
                    runPrivacyJavascript(css);
                }

            });

            //设置WebChromeClient类,处理解析，渲染网页
            wvProtocolContent.setWebChromeClient(new WebChromeClient());

            // A null or empty URL leaves the WebView blank.
            if(!TextUtils.isEmpty(protocolUrl)) {
                wvProtocolContent.loadUrl(protocolUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each listed window property to undefined through defineProperty; each attempt has its
     * own try, so one property that cannot be redefined does not stop the rest.
     */
    private void injectSensorBlockScript() {
        String script = "javascript:(function(){"
                + "var names=['DeviceMotionEvent','DeviceOrientationEvent','Accelerometer','Gyroscope','Magnetometer'];"
                + "for(var i=0;i<names.length;i++){"
                + "try{Object.defineProperty(window,names[i],{configurable:true,writable:true,value:undefined});}catch(e){}"
                + "}"
                + "})()";
        runPrivacyJavascript(script);
    }

    private void runPrivacyJavascript(String script) {
        // Guards against calls made before initViews assigned the WebView, or after it failed.
        if (wvProtocolContent == null) {
            return;
        }
        try {
            // evaluateJavascript takes raw script, so the javascript: prefix is stripped; replace
            // removes every occurrence, not just the leading one.
            final String js = script.replace("javascript:", "");
            // A null callback discards the script's result.
            wvProtocolContent.evaluateJavascript(js, null);
        } catch (Throwable e) {
            TaldaLiaLog.e("runPrivacyJavascript error: " + e.getMessage());
        }
    }

    private void initListeners() {


        // The only listener; tapping the button just finishes the activity.
        syBtnProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

}
