/*
 * Builds the string maps an SDK attaches to its HTTP requests, through a single shared instance
 * from getInstance. createCommonParams copies the caller's map and adds app, device, channel and
 * identifier fields, including a stored "dev_str" value read from SharedPreferences. It then
 * passes the whole body to buildRhSecureParams, which hands it to a native routine as JSON and
 * returns the native result's "params" object as a flat map, or an empty map on any failure.
 * createDeviceIdMap gathers a large set of hardware, system, battery, network and risk-check
 * values into a separate plain map that is returned unencrypted. Both builders read static state
 * held by other classes, so their output reflects whatever those fields hold at call time.
 */
package com.fendavel.tools.deviceStr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.util.MobileInfoUtil;
import com.taldalia.game.util.NetAssistUtil;
import com.taldalia.game.util.SensorUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.game.util.Util;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.GPUUtils;
import com.fendavel.tools.utils.InterrogationUtils;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.util.AppSigning;
import com.fendavel.tools.utils.util.BlackPropertyUtils;
import com.fendavel.tools.utils.util.CarrierManagerUtil;
import com.fendavel.tools.utils.util.CheckSystemRoot;
import com.fendavel.tools.utils.util.DevStrUtil;
import com.fendavel.tools.utils.util.DeviceUtil;
import com.fendavel.tools.utils.util.EmulatorUtils;
import com.fendavel.tools.utils.util.FindHook;
import com.fendavel.tools.utils.util.LeLanConfig;
import com.fendavel.tools.utils.util.PackageInfoUtils;
import com.fendavel.tools.utils.util.SecurityCheckUtil;
import com.fendavel.tools.utils.util.TimeUtil;
import com.fendavel.tools.utils.util.VirtualApkCheckUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Stateless apart from the singleton reference, so one instance can serve every caller.
 */
public class HttpMap {
    /**
     * Lazily created by getInstance and null until its first call.
     */
    private static HttpMap httpMap;

    /**
     * Private so that instances come only from getInstance.
     */
    private HttpMap() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check runs under the class
     * lock, so a thread that waited on the lock does not replace the instance another thread just
     * made.
     */
    public static HttpMap getInstance() {
        if (httpMap == null) {
            synchronized (HttpMap.class) {
                if (httpMap == null) {
                    httpMap = new HttpMap();
                }
            }
        }
        return httpMap;
    }

    /**
     * 构建公共参数
     */
    public Map<String, String> createCommonParams(Map<String, String> map, Context context) {
        // Works on a new map so the caller's map is left unchanged; caller entries go in first, so
        // any later put with the same key wins, e.g. a caller "os_type" of "3" becomes "1".
        Map<String, String> body = new HashMap<>();
        if (map != null) {
            body.putAll(map);
        }

        // Default "" covers a fingerprint that was never stored; the value is sent as-is in
        // "dev_str".
        String devStr = (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
        // 添加授权来源
        body.put("source_mod","sdk");
        // Defaults to "1"; the ext block below can replace it with "2".
        body.put("os_type",  "1");
        //手机型号以及品牌
        body.put("device_type", EmulatorUtils.isEmulator(context)?"模拟器":DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel());
        //手机系统版本
        body.put("os_ver",  DeviceUtil.getSystemVersion());
        //运营商
        body.put("carrier",  CarrierManagerUtil.getCellularOperatorType(context));
        //网络类型
        body.put("network",  NetAssistUtil.getNetworkType(context) + "");
        // Only logs; the body's "oaid" entry is added further down.
        Log.d("xxxxxxxxxxx", "oaid" + ApplicationInformationUtils.getInstance().getOaid() );
        //mac
        body.put("mac",  DeviceUtil.getMac(context));
        //项目id
        body.put("project_id",  "" + Util.getIntDataFromXML(context, "LeLanProjectId"));
        //appid
        body.put("app_id", "" + Util.getIntDataFromXML(context, "LeLanAppId"));
        //游客登录
        body.put("is_visitor",  "1");
        //imei
        if (!TaldaLiaSDK.getInstance().getChannelDealer().equals("douyincloud")) {
            // Channel dealer "douyincloud" always gets an empty imei; other channels get getIMEI's
            // result, or "" when that is empty.
            body.put("imei",  TextUtils.isEmpty(MobileInfoUtil.getIMEI(context)) ? "" : MobileInfoUtil.getIMEI(context));
        } else {
            body.put("imei",  "");
        }
        /**
         * android_id
         */
        body.put("android_id",  ApplicationInformationUtils.getInstance().getAndroidId(TaldaLiaSDK.getInstance().getContext()));

        /**
         * oaid
         */
        body.put("oaid",  TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getOaid()) ? "" : ApplicationInformationUtils.getInstance().getOaid());

        /**
         * webId
         */
        body.put("wid",  ApplicationInformationUtils.webId);
        /**
         * 设备指纹
         */
        body.put("dev_str",  TextUtils.isEmpty(devStr) ? "" : devStr);
        /**
         * SDK版本
         */
        body.put("sdk_ver",  TaldaLiaSDK.getInstance().getChannelInfo().getString("CHANNEL_SDK_VERSION_NAME"));
        //时间
        body.put("ts",  "" + SyStemDataUtils.getCurrentTime(context));

        // 陀螺仪传感器数据
        TaldaLiaLog.d("SensorUtils.sensorData is " + SensorUtils.sensorData);
        // Read from a static field at call time; nothing here refreshes it.
        body.put("gyroscope", SensorUtils.sensorData);
        
        // Taken from ApplicationInformationUtils, whereas createDeviceIdMap reads "expand" and
        // "wid" from LeLanConfig instead.
        body.put("expand", ApplicationInformationUtils.expand);
        //添加VersionName字段
        body.put("versionName", SyStemDataUtils.getVersionName(context));
        
        // 传递的ext 字段
        if (!TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getExt())) {
            // An ext JSON string only changes the body when its "os_type" is "2": then os_type,
            // idfa and a non-empty caid are set. For example, {"os_type":"2","idfa":"A"} gives
            // os_type "2", idfa "A" and no caid key. Any other os_type leaves the body untouched.
            try {
                String ext = ApplicationInformationUtils.getInstance().getExt();
                TaldaLiaLog.d("HttpMap ext=" + ext);
                JSONObject extJSONObject = new JSONObject(ext);
                String os_type = extJSONObject.optString("os_type");
                String idfa = extJSONObject.optString("idfa");
                String caid = extJSONObject.optString("caid");
                if (!TextUtils.isEmpty(os_type) && os_type.equals("2")) {
                    body.put("os_type", os_type);
                    body.put("idfa", idfa);
                    if (!TextUtils.isEmpty(caid)) {
                        body.put("caid", caid);
                    }
                }

            } catch (Exception e) {
                // Malformed ext JSON is printed and ignored, so the body keeps os_type "1" and has
                // no idfa.
                e.printStackTrace();
            }
        }

        // A non-empty native result replaces the plain body entirely; an empty one means failure,
        // and the plain body is returned instead.
        Map<String, String> encrypted = buildRhSecureParams(context, "rhDeviceId", body);
        if (!encrypted.isEmpty()) {
            return encrypted;
        }
        return body;
    }

    /**
     * 通过 native 层加密参数，失败时返回空 Map。
     */
    private Map<String, String> buildRhSecureParams(Context context, String keyId, Map<String, String> body) {
        // Stays empty on every failure path, which is the signal createCommonParams tests for.
        Map<String, String> out = new HashMap<>();
        try {
            JSONObject request = new JSONObject();
            for (Map.Entry<String, String> entry : body.entrySet()) {
                // Null values become "" because JSONObject.put with a null value drops the key
                // instead of storing it.
                request.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            // Any non-zero environment setting counts as debug and is passed to the native call.
            boolean isDebug = TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() != 0;
            // The response must be JSON text of the form {"code":0,"params":{...}} for the checks
            // below to accept it.
            String response = NativeUtils.brhsr(context, keyId, request.toString(), isDebug);
            if (TextUtils.isEmpty(response)) {
                return out;
            }
            JSONObject result = new JSONObject(response);
            // A missing "code" defaults to -1, so only an explicit 0 counts as success.
            if (result.optInt("code", -1) != 0) {
                return out;
            }
            // "params" must be a JSON object; a missing key or another type gives null and an
            // empty result.
            JSONObject params = result.optJSONObject("params");
            if (params == null) {
                return out;
            }
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers or nested JSON into their text form, so every output
                // value is a String.
                out.put(key, params.optString(key, ""));
            }
        } catch (Throwable t) {
            // Catches Errors as well as Exceptions, so a failure inside the native call also ends
            // in a logged message instead of a crash.
            TaldaLiaLog.d("buildRhSecureParams Throwable=" + t);
        }
        return out;
    }

    /**
     * 用户信息公共的dev_str
     */
    public Map<String, String> createDeviceIdMap(Context context, Map<String, Object> map)  {
        // Every value is stored as a String. The "resolution" entry below casts context to
        // Activity, so any other Context type throws ClassCastException, which nothing here
        // catches.
        Map<String, String> devMap = new HashMap<>();
        devMap.put("serial_id",  DeviceUtil.getDeviceSerial());//设备序列号
        //蓝牙mac地址
        devMap.put("bluetooth_address",  DeviceUtil.getBluetoothAddress());
        //sim1卡imei
        devMap.put("sim1_imei", DeviceUtil.getIMEI(context, 0));
        //sim2卡imei
        devMap.put("sim2_imei", DeviceUtil.getIMEI(context, 1));
        //运营商
        devMap.put("sim_imer_operator",  DeviceUtil.getOperators(context));
        //cpu核数
        devMap.put("cpu_cores",  DeviceUtil.getNumCores() + "");
        //cpu名称
        devMap.put("cpu_name",  DeviceUtil.getCpuName());
        //cpu频率
        devMap.put("cpu_freq",  DeviceUtil.getCurCpuFreq());
        //时区
        devMap.put("timezone",  DeviceUtil.getTimeZone());
        //模型名称
        devMap.put("os_model",  DeviceUtil.getSystemModel());
        //手机型号
        devMap.put("device_name", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel());
        //sd卡容量
        devMap.put("sdcard_size", DeviceUtil.getSDCardMemory()[0] == null ? "" : DeviceUtil.getSDCardMemory()[0]);
        //屏幕分辨率
        devMap.put("resolution", DeviceUtil.getDisplayMetrics((Activity) context));
        //手机总内存
        devMap.put("memory_size", DeviceUtil.getTotalMemory(context) == null ? "" : DeviceUtil.getTotalMemory(context) + "");
        //手机启动时间
        devMap.put("device_launch_time", DeviceUtil.getTimes());
        //微信安装时间
        devMap.put("wx_install_time", PackageInfoUtils.getAppInstallTime(context, "wechat") + "");
        //qq安装时间
        devMap.put("qq_install_time", PackageInfoUtils.getAppInstallTime(context, "qq") + "");
        //支付宝安装时间
        devMap.put("zfb_install_time", PackageInfoUtils.getAppInstallTime(context, "zhifubao") + "");
        //淘宝app安装时间
        devMap.put("tb_install_time", PackageInfoUtils.getAppInstallTime(context, "taobao") + "");
        //Build.USER
        devMap.put("device_userName", Build.USER == null ? "" : Build.USER);
        //当前app安装时间
        devMap.put("app_install_time", PackageInfoUtils.getAppInstallTime(context, "oneself") + "");
        //国家代码
        devMap.put("country_code", DeviceUtil.getCurrentArea(context) == null ? "" : DeviceUtil.getCurrentArea(context));
        //系统更新时间
        devMap.put("system_update_time", TimeUtil.formatUtcTimestamp(DeviceUtil.getSystemUpdateTime()));
        //webId
        devMap.put("wid", LeLanConfig.webId);
        //渠道标识
        if (!"".equals(LeLanConfig.expand)) {
            // The "expand" key is left out when LeLanConfig.expand is the empty string.
            devMap.put("expand", LeLanConfig.expand);
        }

        // The simulator name and multi-instance id are added only when an emulator is detected; on
        // real devices both keys are absent.
        if (EmulatorUtils.isEmulator(context)) {
            //模拟器品牌
            devMap.put("simulator_brand", EmulatorUtils.getSimulatorName(context));
            //多开id
            devMap.put("multi_simulator_id", EmulatorUtils.fetchShareDirectoryIdentity(context));
        }

        //电池电量百分比
        devMap.put("batteryPercent", DevStrUtil.batteryLevel(context) + "%");
        // The USB charging result goes in unconverted, unlike the neighbouring entries that use +
        // "".
        devMap.put("chargeState", SecurityCheckUtil.getSingleInstance().checkIsUsbCharging(context));
        //root检测
        try {
            // Root check failures of any kind are reported as "false", so the key is always
            // present.
            devMap.put("isRoot", CheckSystemRoot.checkRoot(context) + "");
        }catch (Throwable e){
            devMap.put("isRoot", "false");
        }
        //检测magisk（默认包名com.topjohnwu.magisk）
        devMap.put("isMagisk", PackageInfoUtils.isAppExist("com.topjohnwu.magisk") + "");
        //外部存储总容量
        devMap.put("totalSpace", DeviceUtil.getTotalSpaceExternalStorage());
        //外部存储剩余容量
        devMap.put("freeSpace", DeviceUtil.getFreeSpaceExternalStorage());
        //手机品牌
        devMap.put("band", DeviceUtil.getBrand());
        //手机充电状态
        devMap.put("batteryStatus", DeviceUtil.getBatteryStatus(context));
        //判断设备是否充电连接
        devMap.put("batteryPlugged", DeviceUtil.getBatteryPlugged(context));
        //屏幕亮度
        devMap.put("brightness", DeviceUtil.getBrightness(context));
        //检测模拟位置
        devMap.put("mockLoc", DeviceUtil.getMockLocation(context));
        //判断设备是否使用代理Proxy
        devMap.put("proxyV2", DeviceUtil.getProxyV2(context));

        // Manufacturer and model are sent here under new keys in addition to the earlier os_model
        // and device_name.
        devMap.put("device_manufacturer", DeviceUtil.getManufacturer());
        devMap.put("device_model", DeviceUtil.getSystemModel());
        // The same getSensorSize value is sent again below as "sensorsInfo".
        devMap.put("sensor_count", DeviceUtil.getSensorSize(TaldaLiaSDK.getInstance().getContext()));

        // 获取 mediaDrmId，800ms 超时后置空。
        try {
            // A new single-thread executor is made for each call so the media DRM lookup can be
            // bounded in time.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<String> mediaDrmFuture = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return DeviceUtil.getMediaDrmId(TaldaLiaSDK.getInstance().getContext());
                }
            });
            String mediaDrmValue;
            try {
                // Waits at most 800 ms; if the lookup takes longer, the timeout branch sends ""
                // instead.
                mediaDrmValue = mediaDrmFuture.get(800, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // Cancels with interruption; the worker stops early only if getMediaDrmId responds
                // to the interrupt.
                mediaDrmFuture.cancel(true);
                mediaDrmValue = "";
            } finally {
                // Runs on every path, so the executor accepts no further tasks and its thread is
                // interrupted.
                executor.shutdownNow();
            }
            // A null lookup result is sent as "".
            devMap.put("mediaDrmId", mediaDrmValue == null ? "" : mediaDrmValue);
        } catch (Throwable ignored) {
            // Covers exceptions the inner block does not catch, such as an error thrown by the
            // lookup, so "mediaDrmId" is always present.
            devMap.put("mediaDrmId", "");
        }


        devMap.put("vbMetaDigest", DeviceUtil.getVbMetaDigest(TaldaLiaSDK.getInstance().getContext()));


        // Booleans and numbers are converted with String.valueOf, e.g. true becomes "true".
        devMap.put("vpn", String.valueOf(DeviceUtil.isVpn(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("deviceInfoTampered", String.valueOf(DeviceUtil.isDeviceInfoTampered()));


        devMap.put("batteryTemp", String.valueOf(DeviceUtil.getBatteryTemperature(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("batteryTotalCapacity", DeviceUtil.getBatteryCapacity(TaldaLiaSDK.getInstance().getContext()));


        devMap.put("androidVersion", DeviceUtil.getAndroidVersion());


        devMap.put("sdkVersion", String.valueOf(DeviceUtil.getApiVersion()));


        devMap.put("kernelVersion", DeviceUtil.getKernelVersion());


        devMap.put("fingerprint", DeviceUtil.getFingerprint());


        devMap.put("screenBrightness", String.valueOf(DeviceUtil.getScreenBrightness(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("screenOffTimeout", String.valueOf(DeviceUtil.getScreenOffTimeout(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("abiType", DeviceUtil.getPrimaryAbi());


        devMap.put("totalMemory", String.valueOf(DeviceUtil.getDeviceTotalMemory(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("availableMemory", String.valueOf(DeviceUtil.getDeviceAvailableMemory(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("totalStorage", String.valueOf(DeviceUtil.getDeviceTotalStorage()));


        devMap.put("availableStorage", String.valueOf(DeviceUtil.getDeviceAvailableStorage()));


        // Same value as "sensor_count" above under a second key.
        devMap.put("sensorsInfo", DeviceUtil.getSensorSize(TaldaLiaSDK.getInstance().getContext()));


        devMap.put("adbEnabled", String.valueOf(DeviceUtil.isAdbEnabled(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("developmentSettingEnabled", String.valueOf(DeviceUtil.isDevelopmentSettingEnabled(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("httpProxy", DeviceUtil.getHttpProxy());


        // Same getMockLocation call as "mockLoc" above, but with the SDK-wide context instead of
        // the argument.
        devMap.put("allowMockLocation", DeviceUtil.getMockLocation(TaldaLiaSDK.getInstance().getContext()));


        devMap.put("accessibilityEnabled", String.valueOf(DeviceUtil.isAccessibilityEnabled(TaldaLiaSDK.getInstance().getContext())));


        devMap.put("touchExplorationEnabled", String.valueOf(DeviceUtil.isTouchExplorationEnabled(TaldaLiaSDK.getInstance().getContext())));

        // 环境字段版本号
        devMap.put("dev_str_ver", "1.0.1");

        // 黑产设备指标
        devMap.put("is_farm_device", String.valueOf(BlackPropertyUtils.isFarmDevice(TaldaLiaSDK.getInstance().getContext())));
        // Each device-risk flag is converted with String.valueOf, so a boolean arrives as "true"
        // or "false".
        devMap.put("is_group_control_device", String.valueOf(BlackPropertyUtils.isGroupControlDevice(TaldaLiaSDK.getInstance().getContext())));
        devMap.put("is_motherboard_device", String.valueOf(BlackPropertyUtils.isMainboardDevice(TaldaLiaSDK.getInstance().getContext())));
        devMap.put("is_use_modification_tool", String.valueOf(BlackPropertyUtils.isModifiedDevice(TaldaLiaSDK.getInstance().getContext())));
        devMap.put("is_cloud_device", String.valueOf(BlackPropertyUtils.isCloudPhone(TaldaLiaSDK.getInstance().getContext())));

        //获取gpu基本信息
        if(GPUUtils.getInstance().getGpuInfo()!=null){
            // A key missing from the GPU map becomes the text "null", because "" + null
            // concatenates to "null".
            Map<?, ?> gpuInfo = GPUUtils.getInstance().getGpuInfo();
            devMap.put("gpuVendor", "" + gpuInfo.get("gpuVendor"));
            devMap.put("gpuRenderer", "" + gpuInfo.get("gpuRenderer"));
            devMap.put("gpuVersion", "" + gpuInfo.get("gpuVersion"));
        }
        // If FindHook or the multi-run check throws, the outer catch skips the rest of this block,
        // so isHook, isMultiRun and riskApp may all be absent.
        try {
            // On the OPPO channel the three keys are present but empty, and none of these checks
            // run.
            if (InterrogationUtils.isOppoChannel()) {
                // OPPO 渠道：不做 Hook 检测
                devMap.put("isHook", "");
                devMap.put("isMultiRun", "");
                devMap.put("riskApp", "");
            } else {
                //是否Hook
                devMap.put("isHook", FindHook.isHook(context) + "");
                //检测多开
                devMap.put("isMultiRun", VirtualApkCheckUtil.getSingleInstance().isMulti(context) + "");
                //第三方软件信息
                try {
                    // Sent as the toString text of the package result; any failure here yields ""
                    // without affecting isHook or isMultiRun.
                    devMap.put("riskApp", PackageInfoUtils.getPackagesInfo(context).toString());
                } catch (Throwable e) {
                    devMap.put("riskApp", "");
                }
            }
        } catch (Throwable e) {
            //获取异常不上传此信息
        }
        //检测Xposed安装
        devMap.put("isXposed", SecurityCheckUtil.getSingleInstance().isXposedExistByThrow() + "");
        //检测 Frida
        devMap.put("isFride", SecurityCheckUtil.getSingleInstance().checkRunningProcesses(context) + "");
        //检测调试器连接
        devMap.put("isDebugger", SecurityCheckUtil.getSingleInstance().checkIsDebuggerConnected() + "");
        //检测应用签名信息
        devMap.put("packageSignInfo", AppSigning.getMD5(context));

        // The address, startup time, input method list and Wi-Fi SSID come from DevStrUtil and are
        // stored as that class returns them.
        devMap.put("dev_area", DevStrUtil.getAddress(context));
        devMap.put("phoneStartTime", DevStrUtil.getSystemStartupTime());
        devMap.put("inputMethodList", DevStrUtil.getInputList(context));

        // Both brightness readings become text through + "".
        devMap.put("curBrightness", DevStrUtil.getSystemBrightness(context)+"");
        devMap.put("maxBrightness", DevStrUtil.getMaxBrightness(context)+"");

        devMap.put("wifiName", DevStrUtil.getConnectWifiSsid(context));

        // Returned plain; unlike createCommonParams, no native encryption is applied to this map.
        return devMap;
    }

}
