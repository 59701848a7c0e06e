/*
 * Bridges game-facing extension calls to SDK plugins, push, crash reporting, sharing and APK
 * install. Most methods finish by passing a numeric result code, a success flag and a string
 * payload to TaldaLiaSDK.onExtendedFunctionInterfaceResult. Asynchronous methods report from
 * ResultListener callbacks, and synchronous ones report before they return. The install flow spans
 * three methods: checkAndInstallApk may first open the unknown-sources settings screen with
 * request code 104300, onActivityResult takes the APK path kept when that screen opened, and
 * installApk opens the system installer. The crash methods reach xcrash.SYMonitorCrash only
 * through reflection, so that class need not be present at compile time.
 */
package com.taldalia.sdk.extension.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.taldalia.sdk.plugin.TaldaLiaPush;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.ShareParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.plugin.TaldaLiaShare;
import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.util.DeviceUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedFunctionUtils {

    /**
     * Created lazily by getInstance. The private constructor makes every caller share this one
     * instance, and the class holds no other state than the APK path below.
     */
    private static ExtendedFunctionUtils extendedFunctionUtils;

    /** The APK to install once the user is back from the unknown-sources settings screen. */
    private String installApkPath;

    private ExtendedFunctionUtils() {}

    public static ExtendedFunctionUtils getInstance(){
        if (extendedFunctionUtils == null){
            extendedFunctionUtils = new ExtendedFunctionUtils();
        }
        return extendedFunctionUtils;
    }

    /**
     * 跳转到其他的app
     */
    public void jumpOtherApp(Activity context, String packageName) {


        try {
            // With a valid context and package, getLaunchIntentForPackage returns null when
            // nothing launchable is installed. startActivity then throws, and the catch below
            // shows the not-installed toast.
            if (context != null && !TextUtils.isEmpty(packageName)) {
                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(mIntent);
            } else {
                // A null context shows nothing at all. Only an empty package name with a live
                // activity gets the bad-argument toast.
                if (context != null) {
                    Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "跳转第三方应用失败，请检查传入参数~~", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "检查到您手机没有安装此应用，请安装后使用该功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询加群信息
     */
    public void checkJoinQQGroup(String key) {
        Log.d("TaldaLiaSDK", "checkJoinQQGroup...");
        // The plugin's text is forwarded unchanged under code 1006 in both callbacks, and the flag
        // only records which callback fired.
        TaldaLiaExtraPlugin.getQQGroupChat(new ResultListener() {
            @Override
            public void onSuccessResult(int code, String result) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1006, true, result);
                Log.i("taldalia:escalation:groupinfo:success","有加群，加群信息 = " + result);
            }

            @Override
            public void onFailResult(int code, String result) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1006, false, result);
                Log.i("taldalia:escalation:groupinfo:fail","没有加群！");
            }
        }, key);
    }


    public static boolean isQQClientAvailable(Context context) {
        // Returns false without scanning when the SDK reports permissions closed. The
        // PackageManager comes from the SDK context, not from the argument.
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            return false;
        }
        final PackageManager packageManager = TaldaLiaSDK.getInstance().getContext().getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            // Linear scan for an exact package-name match. A null list counts as not installed.
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * joinQQGroup
     * @param key 加群的key
     */
    public void joinQQGroup(String key) {
        Log.d("TaldaLiaSDK", "joinQQGroup......");
        try {
            Intent i = new Intent();
            // The key is appended unencoded after the trailing k= parameter of the already
            // URL-encoded target. No component is set, so if no app handles this scheme,
            // startActivity throws and the toast is shown.
            String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
            i.setData(Uri.parse(url + key));
            TaldaLiaSDK.getInstance().getContext().startActivity(i);
        } catch (Exception e) {
            Toast.makeText(TaldaLiaSDK.getInstance().getContext(),"QQ未安装或当前版本不支持",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取隐私政策相关接口
     */
    public void getPackageInfo() {
        Log.d("TaldaLiaSDK", "getPackageInfo......");
        TaldaLiaExtraPlugin.getPackageInfo(new ResultListener() {
            @Override
            public void onSuccessResult(int code, String result) {
                String data = result.replace("\\/", "/");
                MidData.setPrivacyData(data);
                Log.d("TaldaLiaSDK", "getPackageInfo onSuccessResult: " + MidData.getPrivacyData());

                try {
                    data = MidData.getPrivacyData();
                    // Only the reported copy is trimmed, and the stored copy keeps version and
                    // agreement_content. If parsing fails, the stored text is reported unchanged,
                    // still with success true.
                    JSONObject agreementJson = new JSONObject(data);
                    //移除返回数据中的version和agreement_content字段
                    agreementJson.remove("version");
                    agreementJson.remove("agreement_content");
                    data = agreementJson.toString();
                } catch (JSONException e) {
                    Log.d("TaldaLiaSDK", "getPackageInfo json error: " + e.getMessage());
                }
                // JSONObject.toString escapes slashes as \/ again, so the unescape is repeated
                // after re-serialising.
                data = data.replace("\\/", "/");
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1009, true, data);
            }

            @Override
            public void onFailResult(int code, String result) {
                result = result.replace("\\/", "/");
                // Failure text gets the same slash unescape but is otherwise passed through
                // unchanged.
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1009, false, result);
            }
        });
    }

    /**
     * 获取推送信息
     */
    public void getPushInfo() {
        // A missing PUSH_INFO value yields false with an empty payload.
        String pushInfo = TaldaLiaSDK.getInstance().getChannelInfo().getString("PUSH_INFO");
        if (pushInfo == null) {
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1008, false, "");
        } else {
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1008, true, pushInfo);
        }
    }

    /**
     * 获取设备分数以及等级。
     */
    public void getDeviceScore(String extraData) {
        // The tier stays "3" when extraData is empty, unparseable or has no tier. For example,
        // {"tier":1} gives "1", because optString converts numbers to text.
        String tier = "3";
        if (!TextUtils.isEmpty(extraData)) {
            try {
                JSONObject jsonObject = new JSONObject(extraData);
                tier = jsonObject.optString("tier", "3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TaldaLiaExtraPlugin.queryDeviceScore(tier, new ResultListener() {
            @Override
            public void onSuccessResult(int code, String result) {
                result = result.replace("\\/", "/");
                Log.d("TaldaLiaSDK", "getDeviceScore onSuccessResult: " + result);
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1019,true,result);
            }

            @Override
            public void onFailResult(int code, String result) {
                Log.d("TaldaLiaSDK", "getDeviceScore onFailResult: " + result.replace("\\/", "/"));
                // On failure the caller still gets JSON in the success shape, with score,
                // cpu_score, gpu_score and tier all 0, instead of the plugin's message.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("score",0);
                    jsonObject.put("cpu_score",0);
                    jsonObject.put("gpu_score",0);
                    jsonObject.put("tier",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1019,false,jsonObject.toString());
            }
        });
    }

    /**
     * 设置推送单个标签
     *
     * @param tagKey android 标签
     */
    public void setPushTag(String tagKey) {
        // Success is reported immediately, and setTag's own outcome is not checked.
        TaldaLiaPush.getInstance().setTag(tagKey);
        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7001, true, "");
    }

    /**
     * 获取推送消息
     */
    public void getPushData() {
        String pushData = TaldaLiaPush.getInstance().getPushData();
        // Empty or null push data counts as failure, with an empty payload.
        if (TextUtils.isEmpty(pushData)) {
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7002, false, "");
        } else {
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7002, true, pushData);
        }
    }

    /**
     * 绑定推送标签列表
     *
     */
    public void setTags(String key) {
        try {
            JSONArray jsonArray = new JSONArray(key);
            // join quotes each string element, so the quotes are stripped afterwards: ["a","b"]
            // joins to "a","b" and becomes a,b. Any quote inside a tag is removed too.
            String str = jsonArray.join(",").replace("\"", "");
            TaldaLiaPush.getInstance().setBatchTag(str);
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7003, true ,"");
        } catch (JSONException e) {
            // Input that is not a JSON array ends here, with the parser message as the payload.
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7003,false ,"setTags error: " + e.getMessage());
        }
    }

    /**
     * 获取推送标签列表
     *
     */
    public void getTagList() {
        // Tag list text from the push module is forwarded unchanged under 7004 in both callbacks.
        TaldaLiaPush.getInstance().getTagList(new ResultListener() {
            @Override
            public void onSuccessResult(int code, String result) {
                TaldaLiaLog.d("tagList = " + result);
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7004, true ,result);
            }

            @Override
            public void onFailResult(int code, String result) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(7004, false ,result);
            }
        });
    }

    /**
     * 运行时上报Xcrash错误日志
     * @param errorJson 含name、reason、stack的错误信息json
     */
    public void sendXcrashErrorMessage(String errorJson) {
        try{
            // The payload is parsed before anything else. Unparseable or empty input throws here
            // and is reported as 9001 false by the outer catch.
            JSONObject jsonObject = new JSONObject(errorJson);
            try{
                // Reflection failures, such as a missing class or method or an invocation error,
                // are only logged by the inner catch, and 9001 true is still reported.
                Class<?> cls = Class.forName("xcrash.SYMonitorCrash");
                Method getInstance = cls.getDeclaredMethod("getInstance", new Class[0]);
                Object crash = getInstance.invoke(null, new Object[0]);
                if(!TextUtils.isEmpty(errorJson)){
                    Method sendErrorMessage = cls.getMethod("sendErrorMessage", Context.class, String.class, String.class, String.class);
                    // Missing name, reason or stack fields are passed as empty strings through
                    // optString.
                    sendErrorMessage.invoke(crash, TaldaLiaSDK.getInstance().getApplication().getBaseContext(), jsonObject.optString("name"), jsonObject.optString("reason"), jsonObject.optString("stack"));
                    TaldaLiaLog.d("sendXcrashErrorMessage auto expend success......." + errorJson);
                    
                }else{
                    TaldaLiaLog.d("sendXcrashErrorMessage auto expend UId is empty");
                }
            }catch (Exception e){
                e.printStackTrace();
                TaldaLiaLog.d("sendXcrashErrorMessage auto expend exception is " + e.toString());
            }
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(9001, true ,"");
        }catch (Exception e){
            TaldaLiaLog.e("sendErrorMessage error: " + e.getMessage());
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(9001, false ,"catch error");
        }
    }

    /**
     * 设置SYMonitorCrash中的expand参数
     * @param json Xcrash上送的公共参数json字符串
     */
    public void setXcrashExpandJson(String json) {
        // The call is recorded through EventHandler before the reflective lookup, whether or not
        // that lookup succeeds.
        EventHandler.getInstance().makeCallLog("SYMonitorCrash.setExpandJson");
        try{
            Class<?> cls = Class.forName("xcrash.SYMonitorCrash");
            Method getInstance = cls.getDeclaredMethod("getInstance", new Class[0]);
            Object crash = getInstance.invoke(null, new Object[0]);
            if(!TextUtils.isEmpty(json)){
                Method setExpandJson = cls.getMethod("setExpandJson",String.class,int.class);
                setExpandJson.invoke(crash,json,2);
                TaldaLiaLog.d("setXcrashExpandJson auto expend success......." + json);
            }else{
                TaldaLiaLog.d("setXcrashExpandJson auto expend UId is empty");
            }

        }catch(Exception e){
            e.printStackTrace();
            TaldaLiaLog.d("setXcrashExpandJson auto expend exception is " + e.toString());
        }
        // Reached after both success and a caught failure, so the caller always receives true
        // here.
        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(9002, true ,"");

    }

    /**
     * 获取IMSI
     *
     * @param context
     */
    public void getImsi(Context context) {
        String result = "";
        //隐私协议没有被同意
        if (context == null || ApplicationInformationUtils.getInstance().checkBlock()) {
            result = "协议未被同意";
        } else {
            // When the operator lookup is empty, result stays "" and is still reported as success.
            if (!TextUtils.isEmpty(DeviceUtil.getOperators(context))) {
                result = DeviceUtil.getOperators(context);
            }
        }

        if (result.equals("协议未被同意")){
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(10001, false, result);
        }else{
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(10001, true, result);
        }
    }

    /**
     * 安装自更新包
     * @param apkFilePath
     */
    public void checkAndInstallApk(String apkFilePath) {
        // Without an SDK context nothing can be launched, so 1043 fails early.
        if (TaldaLiaSDK.getInstance().getContext() == null) {
            TaldaLiaLog.e("installApk fail: sdk not inited");
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false, "sdk not initted");
            return;
        }
        // On API 26+ this app needs install-unknown-apps permission. Without it, the settings
        // screen for this package opens. The APK path also goes in a "data" bundle, but that
        // screen returns no intent, so the path is kept in installApkPath for onActivityResult.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstallApk = TaldaLiaSDK.getInstance().getContext().getPackageManager().canRequestPackageInstalls();
            if (!canInstallApk) {
                Uri packageURI = Uri.parse("package:" + TaldaLiaSDK.getInstance().getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                Bundle bundle = new Bundle();
                bundle.putString("apkPath", apkFilePath);
                intent.putExtra("data", bundle);
                installApkPath = apkFilePath;
                // startActivityForResult here and runOnUiThread later are called on getContext(),
                // so it must be an Activity. The value 104300 must match the check in
                // onActivityResult.
                TaldaLiaSDK.getInstance().getContext().startActivityForResult(intent, 104300);
                return;
            }
        }
        installApk(apkFilePath);
    }

    /**
     * 安装自更新包
     * @param apkFilePath
     */
    public void installApk(final String apkFilePath) {
        // Checked again because onActivityResult also enters here, and the user may have declined.
        // A refusal reports failure and shows a toast.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstallApk = TaldaLiaSDK.getInstance().getContext().getPackageManager().canRequestPackageInstalls();
            if (!canInstallApk) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false , "permission not granted");
                Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "请授予安装权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The intent is built and started on the UI thread, so the results below arrive after this
        // method has returned.
        TaldaLiaSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File apkFile = new File(apkFilePath);
                        if (!apkFile.exists()) {
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false , "apk not exist");
                            return;
                        }
                        // The authority is the package name plus .sdk.fileprovider and must match
                        // a provider declared in the manifest. Otherwise getUriForFile throws and
                        // the catch reports failure.
                        Uri contentUri = FileProvider.getUriForFile(TaldaLiaSDK.getInstance().getContext(), TaldaLiaSDK.getInstance().getContext().getPackageName() + ".sdk.fileprovider", apkFile);
                        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        localIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        localIntent.setDataAndType(Uri.parse("file:///" + apkFilePath),
                                "application/vnd.android.package-archive");
                    }
                    // Success is reported before startActivity, so an exception from startActivity
                    // sends a second 1043 result, this time failing.
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, true , "install page opened");
                    TaldaLiaSDK.getInstance().getContext().startActivity(localIntent);
                } catch (Exception e) {
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false, "apk install failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Only request 104300 is handled, and other codes are ignored silently. The result code is not
     * checked, because installApk rechecks the permission itself.
     */
    public void onActivityResult(int requestCode,int result,Intent data){
        if (requestCode == 104300){
            try {
                // Settings returns no data intent, so the path kept when it opened is used.
                String apkFilePath = installApkPath;
                if (apkFilePath == null){
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false, "intent data null");
                } else {
                    installApk(apkFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1043, false, "intent data error");
            }
        }
    }

    /**
     * 调用分享接口
     * @param json
     */
    public void share(String json){
        try{
            JSONObject jsonObject = new JSONObject(json);
            // Absent keys give 0 or empty strings, and those values are skipped so that
            // ShareParams keeps its own defaults.
            int shareType = jsonObject.optInt("shareType");
            String shareTitle = jsonObject.optString("title");
            String shareContent = jsonObject.optString("content");
            String sourceUrl = jsonObject.optString("sourceUrl");
            String imageUrl = jsonObject.optString("imageUrl");
            String localUrl = jsonObject.optString("localUrl");
            String appName = jsonObject.optString("appName");
            String videoPath = jsonObject.optString("videoPath");
            String extension = jsonObject.optString("extension");
            String summary = jsonObject.optString("summary");
            String imageByte = jsonObject.optString("imageByte");
            ShareParams shareParams = new ShareParams();
            if (shareType != 0){
                shareParams.setShareType(shareType);
            }
            if (!TextUtils.isEmpty(shareTitle)){
                shareParams.setTitle(shareTitle);
            }
            if (!TextUtils.isEmpty(shareContent)){
                shareParams.setContent(shareContent);
            }
            if (!TextUtils.isEmpty(sourceUrl)){
                shareParams.setSourceUrl(sourceUrl);
            }
            if (!TextUtils.isEmpty(imageUrl)){
                shareParams.setImageUrl(imageUrl);
            }
            if (!TextUtils.isEmpty(appName)){
                shareParams.setAppName(appName);
            }
            if (!TextUtils.isEmpty(summary)){
                shareParams.setSummary(summary);
            }
            if (!TextUtils.isEmpty(extension)){
                shareParams.setExtension(extension);
            }
            if (!TextUtils.isEmpty(videoPath)){
                shareParams.setVideoPath(videoPath);
            }
            if (!TextUtils.isEmpty(localUrl)){
                shareParams.setLocalUrl(localUrl);
            }
            if(!TextUtils.isEmpty(imageByte)){
                // imageByte arrives as Base64 text and is decoded to raw bytes. Invalid Base64
                // throws IllegalArgumentException, which the catch below logs.
                shareParams.setImageByte(Base64.decode(imageByte,Base64.DEFAULT));
            }
            // share reports no result code itself; parsing or sharing exceptions are only logged.
            TaldaLiaShare.getInstance().share(shareParams);
        }catch (Exception e){
            e.printStackTrace();
            TaldaLiaLog.e("share error: " + e.getMessage());
        }
    }

    /**
     * 获取分享参数接口
     */
    public void getShareData() {
        String shareData = MidData.getShareData();
        if (TextUtils.isEmpty(shareData)) {
            // Empty data reports failure and passes the same empty or null value as the payload.
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8002, false, shareData);
        } else {
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8002, true, shareData);
        }
    }

    /**
     * 查询资源开关，判断该包是否需要下载游戏资源
     */
    public void checkResourcesSwitch() {
        // Only the outcome is reported: the plugin's result text is discarded, and an empty
        // payload is sent under 1051.
        TaldaLiaExtraPlugin.checkResourcesSwitch(new ResultListener() {
            @Override
            public void onSuccessResult(int code, String result) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1051, true, "");
            }

            @Override
            public void onFailResult(int code, String result) {
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1051, false, "");
            }
        });
    }


}
