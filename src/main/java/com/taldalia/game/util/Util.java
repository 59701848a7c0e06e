/*
 * Static helpers for the game layer. Screen-notch detection asks each vendor's check in turn,
 * mostly by reflection, so missing vendor classes only yield false. dp/px conversion uses the
 * system display density. Readers load asset files and META-INF/LeLanADConfig.json from inside the
 * installed APK. Device identifiers have fallbacks and SharedPreferences persistence, and a sorted
 * key|value string is built for signing. getChannel keeps its result in the static channelInfo and
 * in preferences, and records a missing config entry in the isExitLeLanADConfig flag so the APK is
 * not opened again.
 */
package com.taldalia.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;
import com.sy.base.tracking.network.QueryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {
    /**
     * Feature code that hasNotchInScreenAtVoio hands to FtFeature.isFeatureSupport.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    private static final String TAG = "SyUploadSDK_Util";
    /**
     * 最近一次点击的时间
     */
    private static long lastClickTime;

    /**
     * 当前activity
     */
    private static Activity activity;
    //缓存channel配置信息
    public static String channelInfo;
    //ADChannel配置信息
    public static String adChannelInfo;
    /**
     * Stays true until the config entry is known to be missing. getChannel refreshes it from the
     * stored preference of the same name and skips the APK read when it is false.
     */
    public static boolean isExitLeLanADConfig = true;
    private List<String> mPermissions;

    public static void setContext(Activity context) {
        activity = context;
    }

    public static Activity getContext() {
        return activity;
    }

    /**
     * Util讲每一个像素点根据systten中metrics：density计算使用
     *
     * @param value dp
     * @return px
     */
    public static int dp2px(int value) {
        //density 每英寸上差值为1dp的一个像素阵列
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: at density 2.75,
        // 10 dp is 27.5 + 0.5 = 28 px. The density comes from the system resources, not from an
        // app context.
        return (int) (value * density + 0.5F);
    }

    //px转dp
    public static int px2dp(int value) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is about 10.18, and adding 0.5 then
        // truncating gives 10 dp.
        return (int) (value / density + 0.5F);
    }

    /**
     * 华为耳朵区域 *防止 ClassNotFoundException ，使用try catch 处理
     */
    public static boolean hasNotchAtHuawei(Context context) {
        // Any Throwable, including a class that is absent on other vendors' devices, ends in
        // false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 小米 耳朵区域
     */
    public static int getInt(String key, Activity context) {
        int result = 0;
        // The property is read by reflection on android.os.SystemProperties.getInt with default 0,
        // so a missing key, another vendor or any reflection failure all return 0.
        if (isXiaomi()) {
            try {
                // 获得ClassLoader
                ClassLoader cl = context.getClassLoader();
                // 获得SystemProperties类
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                // 参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = key;
                valueArgs[1] = new Integer(0);
                result = (int) get.invoke(SystemProperties, valueArgs);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * OPPO
     */
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * VoIO 是否有耳朵
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        // Exceptions are only logged and fall through to false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {
            // Errors such as NoClassDefFoundError are not Exceptions, so they land here rather
            // than in the branches above.
            return false;
        }
        return false;
    }

    //是否有耳朵
    public static boolean hasNotchScreen(Activity activity) {
        // The checks run left to right and stop at the first true. The Xiaomi property is read
        // first, and because getInt returns 0 off Xiaomi, other devices go on to the remaining
        // vendor checks.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchInOppo(activity) || hasNotchInScreenAtVoio(activity);
    }


    /**
     * 判断是否是小米
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }


    public static int getIntDataFromXML(Context context, String key) {
        int resultData = 0;
        try {
            // Bundle.getInt gives 0 for a missing or non-integer key. That is the same result as a
            // null metaData or a failed package lookup, so 0 cannot be told apart from an absent
            // entry.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    resultData = applicationInfo.metaData.getInt(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Util getMetaDataFromXML Exception");
        }
        return resultData;
    }


    /**
     * get json data from "assets/****.json"
     */
    public static String getJsonFromAssets(Context context, String fileName) {
        StringBuilder json = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        //1.打开文件
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(

                    assetManager.open(fileName), "utf-8"))) {

            //     读取json文件数据
            String line;
            // Lines are joined without newlines. On an IOException, such as a missing asset,
            // whatever was read so far is returned, often "". The reader is closed by
            // try-with-resources.
            while ((line = bf.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //    拿到json字符串
        return json.toString();
    }

    /**
     * The lookup order is the in-memory channelInfo, then the stored preferences, then the APK
     * itself. When the in-memory flag is false, the field is returned as it stands. File text is
     * read line by line with newlines dropped and saved both in memory and in preferences. A
     * missing entry stores false under isExitLeLanADConfig, so a later call returns at the
     * preference check without opening the APK.
     */
    public static String getChannel(Context context, String fileName) {
        //先读取保存的数据
        if (!TextUtils.isEmpty(channelInfo)) {
            return channelInfo;
        }
        try {
            if (!isExitLeLanADConfig) {
                return channelInfo;
            }
            isExitLeLanADConfig = (boolean) SharedPreferencesUtils.getParam(context, "isExitLeLanADConfig", true);
            channelInfo = (String) SharedPreferencesUtils.getParam(context, "channelInfo", "");
            // Either the config is recorded as missing or a cached copy exists, and both skip the
            // zip read.
            if (!isExitLeLanADConfig || !TextUtils.isEmpty(channelInfo)) {
                return channelInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "";
        final ApplicationInfo info = context.getApplicationInfo();
        final String sourceDir = info.sourceDir;
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the installed APK, opened here as a zip archive.
            zipFile = new ZipFile(sourceDir);
            //从apk包中获取指定文件
            ZipEntry entry = zipFile.getEntry(fileName);
            if (entry != null) {
                BufferedReader bf = null;
                // 将文件流中的内容读取到内存中
                bf = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry), "utf-8"));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bf.close();
                channelInfo = stringBuilder.toString();
                SharedPreferencesUtils.setParam(context, "channelInfo", channelInfo);
                TaldaLiaLog.i("cache channelInfo success......");
                result = channelInfo;
            } else {
                // Only the preference is written here; the static flag picks it up at the next
                // call's preference read.
                SharedPreferencesUtils.setParam(context, "isExitLeLanADConfig", false);
                result = "";
            }
        } catch (Throwable e) {
            // Any Throwable while opening or reading the archive makes this call return "".
            e.printStackTrace();
            result = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取广告渠道配置
     */
    public static String getSYADChannel(Context context) {
        // Cached only in memory, unlike getChannel. The archive entries are scanned by exact name,
        // and the first match is read with newlines dropped.
        if (!TextUtils.isEmpty(adChannelInfo)) {
            return adChannelInfo;
        }
        String result = "";
        final ApplicationInfo info = context.getApplicationInfo();
        final String sourceDir = info.sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String entryName = entry.getName();
                if (entryName.equals("META-INF/LeLanADConfig.json")) {
                    BufferedReader bf = null;
                    StringBuilder stringBuilder = new StringBuilder();
                    // 将文件流中的内容读取到内存中
                    bf = new BufferedReader(new InputStreamReader(
                            zipFile.getInputStream(entry), "utf-8"));
                    String line = null;
                    while ((line = bf.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bf.close();
                    adChannelInfo = stringBuilder.toString();
                    result = adChannelInfo;
                    break;
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, and it makes the result "".
            e.printStackTrace();
            result = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private boolean hasPermission(Context context, String... permissions) {
        mPermissions.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissions.add(permission);
            }
        }
        if (mPermissions.size() == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The fallback chain is the value stored under SyUploadSDK_device_id, then
     * MobileInfoUtil.getIMEI, then the Android ID, then a generated one. Nothing is written back
     * here, so while the preference is empty the chain runs again on every call.
     */
    public static String getImei(Context context) {
        String imei = (String) SharedPreferencesUtils.getParam(context, "SyUploadSDK_device_id", null);
        if (TextUtils.isEmpty(imei)) {
            imei = MobileInfoUtil.getIMEI(context);
            if (TextUtils.isEmpty(imei)) {
                imei = getAndroidID(context);
                if (TextUtils.isEmpty(imei)) {
                    imei = StringUtils.createIMEI();
                }
            }
        }
        return imei;
    }


    /**
     * Returns "" for a null context or resolver and for the two zero strings checked below, so
     * callers need to test only for empty. An exception leaves the value read so far, normally "".
     */
    public static String getAndroidID(Context context) {
        String androidID = "";
        try {
            if (context == null) {
                return androidID;
            }
            if (context.getContentResolver() == null) {
                return androidID;
            }
            androidID = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidID == null) {
                return "";
            }
            if (androidID.equals("0")) {
                return "";
            }
            if (androidID.equals("0000000000000000")) {
                return "";
            }
        } catch (Exception e) {
        }
        return androidID;
    }

    public static String getDevId(Context context) {
        // The first result is saved under dev_id, so later calls return that same value whether it
        // came from the Android ID or was generated.
        String dev_id = (String) SharedPreferencesUtils.getParam(context, "dev_id", null);
        if (TextUtils.isEmpty(dev_id)) {
            dev_id = getAndroidID(context);
            if (TextUtils.isEmpty(dev_id) || "0".equals(dev_id)) {
                dev_id = StringUtils.createIMEI();
            }
            SharedPreferencesUtils.setParam(context, "dev_id", dev_id);
        }

        return dev_id;
    }


    public static String getPackageName(Context mContext) {
        return mContext != null ? mContext.getPackageName() : "";
    }

    public static String getAppName(Context mContext) {
        String mAppName;
        try {
            // Any failure here, such as a null context, gives "".
            mAppName = (String) mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo());
        } catch (Exception e) {
            mAppName = "";
            e.printStackTrace();
        }
        return mAppName;
    }

    public static boolean isQQClientAvailable(Context mContext) {
        // Returns false without querying when the SDK reports permissions closed. Otherwise it
        // scans the installed package list for an exact package-name match.
        if (TaldaLiaSDK.getInstance().isPermissionClosed(mContext)) {
            return false;
        }
        final PackageManager packageManager = mContext.getPackageManager();
        @SuppressLint("QueryPermissionsNeeded") List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getOaid() {
        String oaid = "";
        try {
            // Returns "" when the OAID is empty or the lookup throws; the getter is called a
            // second time to read the value.
            if (!TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getOaid())) {
                oaid = ApplicationInformationUtils.getInstance().getOaid();
            }
        } catch (Exception e) {

        }
        return oaid;
    }

    /**
     * Loads a properties asset as UTF-8 into a HashMap with keys and values trimmed. If two keys
     * become equal after trimming, the first one met in the Properties iteration wins. Returns
     * null, not an empty map, when the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String propName) {
        try {
            Properties props = new Properties();
            try (InputStreamReader insr = new InputStreamReader(context.getAssets().open(propName), "UTF-8")) {
                props.load(insr);
            }
            Map<String, String> map = new HashMap();

            for (Map.Entry e : props.entrySet()) {
                String key = e.getKey().toString().trim();
                String value = e.getValue().toString().trim();
                if (!map.containsKey(key)) {
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStringParams(Map<String, String> stringMap, String key) {
        if (stringMap != null) {
            // A null map, a missing key and an empty value all give "".
            if (TextUtils.isEmpty(stringMap.get(key))) {
                return "";
            } else {
                return stringMap.get(key);
            }
        }
        return "";
    }


    /**
     * 根据 key-value 进行排序
     */
    public static String KeyValueSort(Map<String, String> map) throws UnsupportedEncodingException {

        // The map must not be null, since sortMapByKey returns null for it. Entries follow the
        // comparator's order as key|value joined by |, with null values written as empty, and the
        // fixed suffix comes last. For example, if the comparator puts a before b, {b=2, a=1}
        // gives a|1|b|2 followed by the suffix.
        StringBuilder sb = new StringBuilder();
        map = sortMapByKey(map);
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();    //利用迭代遍历取值
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // entry的输出结果如key0=value0等
            if (it.hasNext()) {
                sb.append(entry.getKey() + "|");
                sb.append(entry.getValue() != null ? entry.getValue() : "");
                sb.append("|");
            } else {
                sb.append(entry.getKey() + "|");
                sb.append(entry.getValue() != null ? entry.getValue() : "");
            }
        }
        sb.append("|YOUR_SIGN_SALT");
        Log.d(TAG, "KeyValueSort resort done");
        return sb.toString();
    }

    /*使用 Map按key进行排序*/
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null for null input; an empty map gives an empty sorted map.
        if (map == null) {
            return null;
        }

        // Keys that the comparator treats as equal collapse into one entry.
        Map<String, String> sortMap = new TreeMap<String, String>(new QueryBuilder.KeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }
}
