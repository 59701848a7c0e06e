/*
 * Shows a full-screen consent dialog for the user service agreement and privacy policy, and
 * decides at startup whether that dialog is needed at all. onAppAttach and
 * applyManifestPrivacyType read a privacy type from manifest meta-data or a bundled properties
 * asset and can switch the dialog off. checkAndShowAgreement then either reports approval through
 * EventHandler event 991004, or uses checkAgreement and praseData to compare the agreement version
 * stored in SharedPreferences with the version in the fetched agreement data. praseData writes the
 * static showState and link fields that initData reads later, so it must run before the activity
 * is started. Agreement links in the dialog text are replaced with spans that open
 * PrivacyDetailActivity.
 */
package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.SDKTools;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.extension.plugin.utils.LayoutUtils;
import com.taldalia.sdk.extension.plugin.utils.MidUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.PermissionControlUtils;
import com.sy.base.tracking.TrackingEvent;
import com.fendavel.tools.ApplicationInformationUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 隐私协议/弹框展示
 */
public class PrivacyActivity extends Activity {

    /**
     * The activity itself; used for layout-name lookups, the test-project check and as the origin
     * when a link opens the detail screen.
     */
    private final Context mContext = PrivacyActivity.this;
    /**
     * Values of showState and the codes praseData passes to its listener; initData renders "full"
     * for SHOW_FIRST, "update" for SHOW_UPDATE and nothing for NOT_SHOW.
     */
    public static final int NOT_SHOW = 0;
    public static final int SHOW_FIRST = 1;
    public static final int SHOW_UPDATE = 2;

    /**
     * Accepted by showPrivacyDetail as its type argument; any other value makes it return without
     * starting anything.
     */
    public static final int PRIVACY_AGGREEMENT_DETAIL = 0;

    public static final int USER_AGGREEMENT_DETAIL = 1;

    /**
     * Static so the value praseData sets before the activity exists is still there when onCreate
     * reaches initData.
     */
    private static int showState = 0;
    /**
     * Request code the host context uses to start this activity for result; the activity answers
     * RESULT_OK on agree and RESULT_CANCELED on exit.
     */
    public static final int CODE_REQUEST = 9976;
    private static final String CONFIG_FILE_NAME = "taldalia_channel_config.properties";

    /**
     * Last value read from MidData; in this class it is only written to logs.
     */
    private static String agreementData = "";
    private TextView privacyTitle;
    private LinearLayout privacyTitleLayout;
    private TextView tvAgreementContent;
    private TextView btnAgree, btnDisagree;
    private RelativeLayout privacyContentLayout;
    private ImageView privacyHintIcon;
    /**
     * Version string from the agreement data; saved as the accepted version when the user agrees.
     * Stays empty when the data is missing or has no "version" key.
     */
    private static String agreementVersion = "";
    /**
     * Becomes true once approval has been reported, either on the agree click or when the popup is
     * switched off; checkAndShowAgreement then returns immediately.
     */
    public static boolean approveCallbacked = false;
    /**
     * Passed to the detail screen as the "markScreen" extra; onCreate sets it to false in
     * landscape and initDataOnly sets it from the screen orientation.
     */
    private static Boolean isPortrait = true;

    /**
     * Template shown after the first refusal; initData replaces ${urlUser} and ${urlPrivacy} with
     * the current link targets.
     */
    private String confirmText = "不授权同意<a href='${urlUser}'>《用户服务协议》</a>和<a href='${urlPrivacy}'>《隐私政策》</a>，将无法进入游戏。请问您是否同意《用户服务协议》和《隐私政策》？";

    /**
     * Template shown when a previously accepted version differs from the current one; its
     * placeholders are filled by initData.
     */
    private String updateText = "为了更好地向您提供服务，我们更新了<a href='${urlUser}'>《用户服务协议》</a>和<a href='${urlPrivacy}'>《隐私政策》</a>，请您认真阅读，并确认是否接受我们的《用户服务协议》、《隐私政策》和服务。";
    /**
     * The three listeners are assigned in initView; updateView decides which one the disagree
     * button carries.
     */
    private View.OnClickListener agreeListener;
    private View.OnClickListener disagreeListener;
    private View.OnClickListener confirmDisagreeListener;

    // 是否关闭隐私协议弹窗
    static private boolean shutdwonPopup = false;

    /**
     * Both default links come from NativeUtils.restoreUrl at class load and seed urlUser,
     * urlPrivacy and the default HTML body.
     */
    private static final String DEFAULT_URL_USER_AGGREEMENT =  NativeUtils.restoreUrl("322e2e2a29607575323b293e3c3b29742b3623222d3674393537753b3d283f3f373f342e74322e373665332905323f3b3e6768");
    private static final String DEFAULT_URL_PRIVACY_AGGREEMENT = NativeUtils.restoreUrl("322e2e2a29607575323b293e3c3b29742b3623222d3674393537752a28332c3b392374322e373665332905323f3b3e6768");

    /**
     * HTML body used when the agreement data has no content; Html.fromHtml turns the anchors into
     * URLSpans that setLinkClickIntercept later replaces.
     */
    private static String DEFAULT_AGREENMENT_CONTENT = "感谢您下载本游戏。<br>我们非常重视您的隐私和个人信息保护。请您在使用我们（游戏）"
            + "的服务前，认真阅读<a href='" + DEFAULT_URL_USER_AGGREEMENT + "'>" + "《用户服务协议》" + "</a>和<a href='"
            + DEFAULT_URL_PRIVACY_AGGREEMENT + "'>" + "《隐私政策》" + "</a>，以清楚知悉我们申请获取的必要的权限和信息。"
            + "\n当您点击接受/同意并开始使用产品服务时，即表示您已认真阅读、理解并同意前述协议和政策的条款内容，如您点击拒绝/不同意，将无法进入游戏。";

    /**
     * Current link targets, overwritten by praseData, initDataOnly and privacyUrlCache.
     * JSONObject.optString returns "" for a missing key, so a link can become empty.
     */
    private static String urlUser = DEFAULT_URL_USER_AGGREEMENT;
    private static String urlPrivacy = DEFAULT_URL_PRIVACY_AGGREEMENT;

    /**
     * Body rendered in the "full" view.
     */
    private static String agreementContent = DEFAULT_AGREENMENT_CONTENT;


    /**
     * Manifest type "4" takes priority and skips the asset. Otherwise PRIVACY_TYPE in the
     * properties asset decides: "1" turns the popup off and calls ignorePrivacy, "3" only turns
     * the popup off, and "2" or any other value leaves it on. An exception, such as a missing
     * asset, is printed and the popup stays on.
     */
    public static void onAppAttach(Context base) {
        if (base == null) {
            return;
        }
        try {
            if (applyManifestPrivacyType(base)) {
                return;
            }
            Properties properties = new Properties();
            // try-with-resources closes the reader, and the UTF-8 reader makes Properties.load
            // decode values with that charset.
            try (InputStreamReader reader = new InputStreamReader(
                    base.getAssets().open(CONFIG_FILE_NAME), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            switch (properties.getProperty("PRIVACY_TYPE")) {
                case "1":
                    // 关闭后台隐私弹窗并忽略隐私
                    shutdwonPopup = true;
                    ApplicationInformationUtils.getInstance().ignorePrivacy();
                    break;
                case "2":
                    break;
                case "3":
                    // 关闭后台隐私弹窗
                    shutdwonPopup = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the meta-data value "4", after trimming, turns the popup off. A null value compares
     * unequal and returns false. Any Throwable while reading is logged and also returns false, so
     * callers fall back to their other source.
     */
    private static boolean applyManifestPrivacyType(Context ctx) {
        try {
            String value = SDKTools.getMetaData(ctx, "PRIVACY_TYPE");
            if ("4".equals(value != null ? value.trim() : null)) {
                shutdwonPopup = true;
                ApplicationInformationUtils.getInstance().ignorePrivacy();
                return true;
            }
        } catch (Throwable t) {
            Log.e("TaldaLiaSDK", "read manifest PRIVACY_TYPE error: " + t.getMessage());
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window colours and system-UI flags are set before super.onCreate, together with the
        // fullscreen setup further down.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Records the moment the dialog is shown, paired with uiComplianceClick on agree or
        // reject.
        TrackingEvent.uiComplianceShow(System.currentTimeMillis());
        // Test projects use templates with inline link colours. agreementContent already holds the
        // earlier default, so the rebuilt default only takes effect when praseData or initDataOnly
        // falls back to it later.
        if (LayoutUtils.getInstance().isTestProject(mContext)) {
            confirmText = "不授权同意<a href='${urlUser}' style=\"color: #FFB714\">《用户服务协议》</a>和<a href='${urlPrivacy}'  style=\"color: #FFB714\">《隐私政策》</a>，将无法进入游戏。请问您是否同意《用户服务协议》和《隐私政策》？";
            updateText = "为了更好地向您提供服务，我们更新了<a href='${urlUser}'  style=\"color: #FFB714\">《用户服务协议》</a>和<a href='${urlPrivacy}'  style=\"color: #FFB714\">《隐私政策》</a>，请您认真阅读，并确认是否接受我们的《用户服务协议》、《隐私政策》和服务。";

            DEFAULT_AGREENMENT_CONTENT = "感谢您下载本游戏。<br>我们非常重视您的隐私和个人信息保护。请您在使用我们（游戏）"
                    + "的服务前，认真阅读<a href='" + DEFAULT_URL_USER_AGGREEMENT + "' style=\"color: #FFB714\">" + "《用户服务协议》" + "</a>和<a href='"
                    + DEFAULT_URL_PRIVACY_AGGREEMENT + "' style=\"color: #FFB714\">" + "《隐私政策》" + "</a>，以清楚知悉我们申请获取的必要的权限和信息。"
                    + "\n当您点击接受/同意并开始使用产品服务时，即表示您已认真阅读、理解并同意前述协议和政策的条款内容，如您点击拒绝/不同意，将无法进入游戏。";
        }

        // 修全面屏白边
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 隐藏标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Window attributes are read, changed and written back with setAttributes; editing lp
            // alone would not reach the window.
            Window _window = getWindow();
            // 设置全屏
            _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = _window.getAttributes();
            // 9.0+支持截取到耳朵区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            _window.setAttributes(lp);

            // 内容布局延伸到状态栏区域
            int option = _window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            _window.getDecorView().setSystemUiVisibility(option);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 上方窗口设置需在 super.onCreate() 之前调用
        super.onCreate(savedInstanceState);
        // Keeps touches outside the dialog from closing it, so only the buttons end it.
        setFinishOnTouchOutside(false);

        try {
            int layoutResId;
            // Orientation selects the layout name. If getIdentifier finds nothing it returns 0,
            // setContentView throws, and the catch prints the error so initView and initData are
            // skipped.
            if (!MidUtils.getInstance().isScreenPortrait()) {
                isPortrait = false;
                layoutResId = getResources().getIdentifier(LayoutUtils.getInstance().transLayoutName(mContext, "taldalia_privacy_landscape"), "layout", getPackageName());
            } else {
                layoutResId = getResources().getIdentifier(LayoutUtils.getInstance().transLayoutName(mContext, "taldalia_privacy_portrait"), "layout", getPackageName());
            }
            setContentView(layoutResId);
            initView();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up by resource name in the host context's package. Event 991007 has its own
     * try so that a failure there does not stop the views from being bound.
     */
    private void initView() {

        try {
            EventHandler.getInstance().onEvent(null, 991007, true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            View contentView = getWindow().getDecorView();
            tvAgreementContent = contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("tv_agreement_content", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            btnAgree = contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("sy_btn_agree", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            btnDisagree = contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("sy_btn_disagree", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyHintIcon=contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_hint_icon", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyTitleLayout=contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_title_layout", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyContentLayout=contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_content_layout", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyTitle=contentView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_title", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));

            // Order on agree: set RESULT_OK, report 991004, set the flag, finish, then persist
            // agreementVersion. An empty version is also stored, and praseData reads that as
            // "agreed without a version".
            agreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingEvent.uiComplianceClick("agree", System.currentTimeMillis());
                    Intent data = new Intent();
                    PrivacyActivity.this.setResult(RESULT_OK, data);
                    EventHandler.getInstance().onEvent(null, 991004, true, null, null);
                    approveCallbacked = true;
                    finish();
                    updateAcceptedVersion(agreementVersion);
                }
            };

            // A first refusal does not leave; it switches to the confirm view, which rebinds the
            // disagree button to confirmDisagreeListener.
            disagreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateView("confirm");
                }
            };

            // The second refusal returns RESULT_CANCELED, reports 991008 and finishes both this
            // activity and the host activity held by the SDK context.
            confirmDisagreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingEvent.uiComplianceClick("reject", System.currentTimeMillis());
                    Intent data = new Intent();
                    PrivacyActivity.this.setResult(RESULT_CANCELED, data);

                    EventHandler.getInstance().onEvent(null, 991008, true, null, null);

                    finish();
                    TaldaLiaSDK.getInstance().getContext().finish();

                }
            };


            // Initial bindings; updateView may replace the disagree listener according to the view
            // type.
            btnDisagree.setOnClickListener(disagreeListener);
            btnAgree.setOnClickListener(agreeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty override so the back key cannot dismiss the dialog without a choice.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    /**
     * Placeholders are filled with the links praseData set before launch. With NOT_SHOW no
     * updateView call happens, and the layout keeps its XML content.
     */
    private void initData() {
        Log.d("TaldaLiaSDK", "initData...");
        confirmText = confirmText.replace("${urlUser}",urlUser)
                .replace("${urlPrivacy}",urlPrivacy);
        updateText = updateText.replace("${urlUser}",urlUser)
                .replace("${urlPrivacy}",urlPrivacy);
        if (showState == SHOW_FIRST) {
            updateView("full");
        } else if (showState == SHOW_UPDATE) {
            updateView("update");
        }
    }

    /**
     * Edits the layout params object returned by getLayoutParams in place. "full" keeps the XML
     * height, "update" sets 215 dp and "confirm" sets 200 dp. The confirm margins are raw pixels,
     * because setMargins takes pixels.
     */
    private void updateView(String type) {

        RelativeLayout.LayoutParams pmContentLayout = (RelativeLayout.LayoutParams) privacyContentLayout.getLayoutParams();

        switch (type) {
            case "full":
                Log.d("TaldaLiaSDK", "updateView full...");
                privacyTitle.setText("用户协议和隐私政策");
                // BufferType.SPANNABLE makes getText return a Spannable, which
                // setLinkClickIntercept needs before it can swap the link spans.
                tvAgreementContent.setText(Html.fromHtml(agreementContent), TextView.BufferType.SPANNABLE);
                // 拦截协议链接的点击
                setLinkClickIntercept(tvAgreementContent);
                // Rebinding here restores the two-step refusal in case the button carried another
                // listener.
                btnDisagree.setOnClickListener(disagreeListener);
                btnDisagree.setText("不同意");
                btnAgree.setText("同 意");
                break;
            case "update":
                Log.d("TaldaLiaSDK", "updateView update...");
                privacyTitle.setText("温馨提示");
                pmContentLayout.height = MidUtils.getInstance().dip2px(TaldaLiaSDK.getInstance().getContext(), 215);
                tvAgreementContent.setText(Html.fromHtml(updateText), TextView.BufferType.SPANNABLE);
                // 拦截协议链接的点击
                setLinkClickIntercept(tvAgreementContent);
                btnDisagree.setOnClickListener(confirmDisagreeListener);
                btnDisagree.setText("退出游戏");
                btnAgree.setText("同 意");
                break;
            case "confirm":
                Log.d("TaldaLiaSDK", "updateView confirm...");
                privacyTitle.setText("温馨提示");


                // The confirm view left-aligns the title and moves the panel from the bottom to
                // the centre of the parent.
                privacyTitleLayout.setGravity(Gravity.LEFT);
                pmContentLayout.setMargins(60,80,60,80);
                pmContentLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pmContentLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                pmContentLayout.height = MidUtils.getInstance().dip2px(TaldaLiaSDK.getInstance().getContext(), 200);
                tvAgreementContent.setText(Html.fromHtml(confirmText), TextView.BufferType.SPANNABLE);
                // 拦截协议链接的点击
                setLinkClickIntercept(tvAgreementContent);
                // The hint icon becomes visible only in the confirm view.
                privacyHintIcon.setVisibility(View.VISIBLE);
                btnDisagree.setOnClickListener(confirmDisagreeListener);
                btnDisagree.setText("退出游戏");
                btnAgree.setText("同 意");
                break;
            default:
                // Unknown types leave the views unchanged and only log.
                TaldaLiaLog.d("What are you doin?");
                break;
        }

    }

    /**
     * Returns at once after approval. When the popup is still on, the manifest is read again in
     * case onAppAttach found nothing. Otherwise checkAgreement decides between reporting approval
     * directly and launching this activity after 1000 ms. The Handler binds to the calling
     * thread's Looper, so the call must come from a thread that has one.
     */
    public static void checkAndShowAgreement() {

        if (PrivacyActivity.approveCallbacked) {
            Log.d("TaldaLiaSDK", "approveCallbacked! skip");
            return;
        }

        // 弹窗未被关闭时，再读一次 Manifest 中的配置
        if (!shutdwonPopup && TaldaLiaSDK.getInstance().getContext() != null) {
            applyManifestPrivacyType(TaldaLiaSDK.getInstance().getContext());
        }

        // With the popup off and delayed init active, approval is not reported here and
        // approveCallbacked stays false, so a later call checks again.
        if (shutdwonPopup) {
            Log.d("TaldaLiaSDK", "turn off checkAndShowAgreement");
            // 延后初始化时不在此处回调同意
            if (TaldaLiaSDK.getInstance().getContext() != null && PermissionControlUtils.isDelayInit(TaldaLiaSDK.getInstance().getContext())) {
                Log.d("TaldaLiaSDK", "auto checkAndShowAgreement");
            } else {
                EventHandler.getInstance().onEvent(null, 991004, true, null, null);
                approveCallbacked = true;
            }
            return;
        }

        checkAgreement(new ResultListener() {
            public void onSuccessResult(int code, String msg) {
                Log.d("TaldaLiaSDK", "已同意且协议版本无更新，直接初始化");
                EventHandler.getInstance().onEvent(null, 991004, true, null, null);
                approveCallbacked = true;
            }

            // The delay and startActivityForResult both use the SDK context, so that context must
            // be an Activity; the activity reads showState in initData.
            public void onFailResult(int code, String msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TaldaLiaSDK.getInstance().getContext(), PrivacyActivity.class);
                        TaldaLiaSDK.getInstance().getContext().startActivityForResult(intent, PrivacyActivity.CODE_REQUEST);
                    }
                }, 1000);
            }
        });

    }

    /**
     * Returns without calling the listener when there is no SDK context. Cached data is parsed
     * straight away; otherwise it is fetched, and a failed fetch passes "" so the default links
     * and content are kept. The log line shows the value read at entry, before any asynchronous
     * fetch completes.
     */
    public static void checkAgreement(ResultListener resultListener) {
        if (TaldaLiaSDK.getInstance().getContext() == null) {
            return;
        }
        agreementData = MidData.getPrivacyData();
        if (TextUtils.isEmpty(agreementData)) {
            TaldaLiaExtraPlugin.getPackageInfo(new ResultListener() {
                public void onSuccessResult(int code, String msg) {
                    // Turns the escaped "\/" sequences into plain slashes before the text is
                    // cached and parsed.
                    msg = msg.replace("\\/", "/");
                    MidData.setPrivacyData(msg);
                    praseData(MidData.getPrivacyData(), resultListener);
                }

                // The failure message is not cached, so a later check fetches again.
                public void onFailResult(int code, String msg) {
                    praseData("", resultListener);
                }
            });
        } else {
            praseData(MidData.getPrivacyData(), resultListener);
        }
        TaldaLiaLog.d("checkAgreement agreementData: " + agreementData);
    }

    /**
     * Parses the agreement data into the static fields, then compares the stored version with
     * agreementVersion. Example: stored "3" and current "4" reach the last branch and give
     * SHOW_UPDATE; stored "3" and current "" give NOT_SHOW; no stored value gives SHOW_FIRST.
     */
    private static void praseData(String data, ResultListener resultListener) {

        String checkCallback = "";
        if (TextUtils.isEmpty(data)) {
            Log.d("TaldaLiaSDK", "后台无数据或接口异常，将使用默认配置....");
        } else {
            try {
                // 解析urlPrivacy，urlUser,agreementContent
                JSONObject json = new JSONObject(data);
                // optString returns "" for absent keys, so missing links become empty strings
                // rather than keeping the defaults.
                urlPrivacy = json.optString("privacy_agreement");
                urlUser = json.optString("user_agreement");
                agreementContent = json.optString("agreement_content");

                if (TextUtils.isEmpty(agreementContent)) {
                    agreementContent = DEFAULT_AGREENMENT_CONTENT;
                }
                agreementVersion = json.optString("version");

                // is_union defaults to 0 and is passed as a string in a single-entry map to
                // setExtMidMaps.
                int is_union = json.optInt("is_union",0);

                Log.d("TaldaLiaSDK" + "---", "is_union is " + is_union);

                Map<String, String> bridgeData = new HashMap<>();
                bridgeData.put("is_union", String.valueOf(is_union));
                TaldaLiaSDK.getInstance().setExtMidMaps(bridgeData);

            } catch (Exception e) {
                // Fields assigned before the failing statement keep their new values; the rest
                // keep what they held before.
                TaldaLiaLog.d("praseData error: " + e.getMessage());
            }
        }

        // 获取已同意协议版本
        SharedPreferences shareInfo = TaldaLiaSDK.getInstance().getContext().getSharedPreferences("privacy_agreement", MODE_PRIVATE);
        // "notSet" marks a user who has never agreed and differs from "", which marks agreement
        // while the data had no version.
        String acceptedVersions = shareInfo.getString("acceptedVersions", "notSet");
        TaldaLiaLog.d("acceptedVersions:" + acceptedVersions + ", currVersion:" + agreementVersion);

        // Each branch sets showState and calls the listener exactly once: onFailResult means the
        // dialog must be shown, onSuccessResult means approval can be reported.
        if (acceptedVersions.equals("notSet")) {
            checkCallback = "需要展示首次政策弹窗";
            showState = SHOW_FIRST;
            resultListener.onFailResult(SHOW_FIRST, checkCallback);
        } else if (acceptedVersions.equals("")) {
            // 上次同意时接口未返回版本号
            if (agreementVersion.equals("")) {
                checkCallback = "接口上次返回空且被同意，本次也返回空，跳过弹窗";
                showState = NOT_SHOW;
                resultListener.onSuccessResult(NOT_SHOW, checkCallback);
            } else {
                checkCallback = "接口上次返回空且被同意，但本次有返回版本号，识别为更新";
                showState = SHOW_UPDATE;
                resultListener.onFailResult(SHOW_UPDATE, checkCallback);
            }
        } else if (acceptedVersions.equals(agreementVersion)) {
            checkCallback = "上次同意版本跟本次接口返回版本一致，无需弹窗";
            showState = NOT_SHOW;
            // 上次同意版本跟本次接口返回版本一致，无需弹窗，直接初始化
            resultListener.onSuccessResult(NOT_SHOW, checkCallback);
        } else {
            // 接口请求失败，但上次同意过协议，直接初始化
            if (agreementVersion.equals("")) {
                // Reached when a non-empty stored version meets an empty current version, such as
                // after a failed fetch, so the earlier agreement is honoured.
                checkCallback = "接口请求失败，但上次已同意过协议，无需弹窗";
                showState = NOT_SHOW;
                resultListener.onSuccessResult(NOT_SHOW, checkCallback);
            } else {
                checkCallback = "上次同意版本跟本次接口返回版本不一致，识别为更新";
                showState = SHOW_UPDATE;
                resultListener.onFailResult(SHOW_UPDATE, checkCallback);
            }
        }

        TaldaLiaLog.d("checkCallback: " + checkCallback);

    }

    /**
     * apply writes asynchronously. The key is shared with praseData, which compares it on the next
     * check.
     */
    public static void updateAcceptedVersion(String version) {
        SharedPreferences shareInfo = TaldaLiaSDK.getInstance().getContext().getSharedPreferences("privacy_agreement", MODE_PRIVATE);
        SharedPreferences.Editor editor = shareInfo.edit();
        editor.putString("acceptedVersions", version);
        editor.apply();
    }

    /**
     * Rebuilds the text as a SpannableStringBuilder in which every http or https URLSpan is
     * replaced by a MyURLSpan over the same range; other schemes keep their default span. Returns
     * unchanged when the text is not Spannable or has no URLSpans.
     */
    private void setLinkClickIntercept(TextView textView) {
        CharSequence text = textView.getText();
        Log.d("TaldaLiaSDK", "setLinkClickIntercept text " + text);
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = null;
            try {
                sp = (Spannable) textView.getText();
            } catch (Exception e) {
            }

            if (sp == null) {
                TaldaLiaLog.d("sp 为空");
                return;
            }
            // Spans are gathered from the whole text, 0 to its length.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0) {
                return;
            }
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urls) {
                String url = urlSpan.getURL();
                // 只替换 http/https 链接的默认点击行为
                if (url.indexOf("https://") == 0 || url.indexOf("http://") == 0) {
                    // 获取协议超链接上的文本
                    String title = textView.getText().toString().substring(sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan)).replace("《", "").replace("》", "");
                    // The title is the linked text without the book-title marks, for example
                    // 《隐私政策》 becomes 隐私政策.
                    MyURLSpan myClickable = new MyURLSpan(url, title);
                    style.setSpan(myClickable, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The builder copied the original spans, so the URLSpan is removed to leave
                    // only MyURLSpan handling the click.
                    style.removeSpan(urlSpan);
                }
            }
            // LinkMovementMethod is what routes touches to ClickableSpans; without it
            // MyURLSpan.onClick would never run.
            textView.setText(style);
            // 到这里 textView上link的点击就由 MyURLSpan 这个类的对象控制了
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the link inside PrivacyDetailActivity rather than in an outside browser, passing the
     * link, the title and the orientation flag.
     */
    private class MyURLSpan extends ClickableSpan {

        private final String mUrl;
        private final String mTitle;

        MyURLSpan(String url, String title) {
            mUrl = url;
            mTitle = title;
        }

        @Override
        public void onClick(View widget) {

            Intent intent = new Intent(PrivacyActivity.this.mContext, PrivacyDetailActivity.class);
            intent.putExtra("markScreen",isPortrait);
            intent.putExtra("url", mUrl);
            intent.putExtra("title", mTitle);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 去掉超链接的下划线
            ds.setUnderlineText(false);
            if (LayoutUtils.getInstance().isTestProject(mContext)) {
                ds.setColor(0xFFFFCE4B);
            } else {
                ds.setColor(0xFF4892FF);
            }
        }
    }

    /**
     * Reflects the same flag that checkAndShowAgreement and the agree listener set.
     */
    public static boolean isApproved() {
        return approveCallbacked;
    }

    /**
     * When the cache is empty, fetches the data and fills the links, content and version without
     * touching showState or the stored version. When data is already cached, only isPortrait and
     * agreementData are updated.
     */
    private static void initDataOnly() {
        isPortrait = MidUtils.getInstance().isScreenPortrait();

        agreementData = MidData.getPrivacyData();
        if (TextUtils.isEmpty(agreementData)) {
            TaldaLiaExtraPlugin.getPackageInfo(new ResultListener() {
                public void onSuccessResult(int code, String msg) {
                    msg = msg.replace("\\/", "/");
                    MidData.setPrivacyData(msg);
                    agreementData = msg;
                    try {
                        JSONObject json = new JSONObject(agreementData);
                        urlUser = json.optString("user_agreement");
                        urlPrivacy = json.optString("privacy_agreement");
                        agreementContent = json.optString("agreement_content");

                        if (TextUtils.isEmpty(agreementContent)) {
                            agreementContent = DEFAULT_AGREENMENT_CONTENT;
                        }
                        agreementVersion = json.optString("version");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResult(int code, String msg) {
                    // Nothing is cached, so a later read fetches again.
                }
            });
        }
    }

    /**
     * A caller's url is used only if it starts with "http", which also covers https; for example
     * "about:blank" falls back to the stored link for that type. An unknown type returns, and any
     * exception while starting is swallowed, so the caller is not told.
     */
    public static void showPrivacyDetail(Context context, int type, String url) {

        Log.d("TaldaLiaSDK", "showPrivacyDetail agreementData: " + agreementData + "，url：" + url);
        try {
            Intent intent = new Intent(context, PrivacyDetailActivity.class);
            intent.putExtra("markScreen", isPortrait);
            if (type == PRIVACY_AGGREEMENT_DETAIL) {
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    intent.putExtra("url", urlPrivacy);
                } else {
                    intent.putExtra("url", url);
                }
                intent.putExtra("title", "隐私协议");
            } else if (type == USER_AGGREEMENT_DETAIL) {
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    intent.putExtra("url", urlUser);
                } else {
                    intent.putExtra("url", url);
                }
                intent.putExtra("title", "游戏用户服务协议");
            } else {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    // 从缓存的协议数据中恢复协议链接
    public static void privacyUrlCache() {
        try {
            String data = MidData.getPrivacyData();
            Log.d("TaldaLiaSDK", "privacyUrlCache，privacyData=" + data);
            // An empty cache makes the JSONObject constructor throw; the catch prints it and both
            // links keep their previous values. Missing keys set the links to "".
            JSONObject json = new JSONObject(data);
            PrivacyActivity.urlUser = json.optString("user_agreement");
            PrivacyActivity.urlPrivacy = json.optString("privacy_agreement");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
