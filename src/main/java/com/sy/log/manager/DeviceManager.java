/*
 * Collects device hardware and software details, such as identifiers, screen size, locale, time
 * zone, battery, sensors, input methods, Wi-Fi name and ABIs, through a lazily created singleton.
 * Most lookups read the context held by ContextManager, so that context must be set before they
 * are called; a few take a Context argument instead. Most methods catch their own exceptions and
 * fall back to an empty string, false, 0, null or another sentinel, so callers get a value instead
 * of an exception. The Android ID is kept in a static cache after the first non-empty lookup.
 */
package com.sy.log.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.taldalia.game.util.SharedPreferencesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 功能：管理设备软硬件信息
 */
public class DeviceManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private volatile static DeviceManager instance;

    /**
     * Stored by setContext and returned by getContext; none of the lookups in this class read it.
     */
    private Activity activity;

    private String adChannelInfo;

    private String channelInfo;

    private long lastClickTime;

    private DeviceManager() {
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.activity = context;
    }

    public Activity getContext() {
        return activity;
    }

    /**
     * Uses the system display density, not the app's resources, and adds 0.5 so the cast rounds to
     * nearest: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so the result is 28 px.
     */
    public int dp2px(int dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: at density 2.75, 28 px gives about 10.18 + 0.5 =
     * 10.68, which truncates to 10 dp.
     */
    public int px2dp(int pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Shared by every caller; an empty value means no ID has been found yet, so getAndroidID keeps
     * searching.
     */
    private static String cacheAndroidId = "";

    /**
     * 获取AndroidID
     */
    public String getAndroidID(Context context) {
        // Sources are tried in order: the in-memory cache, the "cache_android_id" preference, the
        // "dev_str" preference (both read through the passed context), then Settings.Secure
        // through ContextManager's context. The first non-empty value is returned and held in
        // cacheAndroidId. A missing context, a null resolver, a null ID or the value "0" return ""
        // and leave the cache empty, so the next call searches again.
        try {
            if (!TextUtils.isEmpty(cacheAndroidId)) {
                return cacheAndroidId;
            }
            cacheAndroidId = (String) SharedPreferencesUtils.getParam(context, "cache_android_id", "");
            if (!TextUtils.isEmpty(cacheAndroidId)) {
                // The debug tags "11", "12" and "13" show which source supplied the ID.
                Log.d("SyLog", "11");
                return cacheAndroidId;
            }
            cacheAndroidId = (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
            if (!TextUtils.isEmpty(cacheAndroidId)) {
                Log.d("SyLog", "12");
                return cacheAndroidId;
            }
            // With no ContextManager context, control falls through to the final empty-string
            // return.
            if (ContextManager.getInstance().getContext() != null) {
                ContentResolver contentResolver = ContextManager.getInstance().getContext().getContentResolver();
                if (contentResolver == null) {
                    return "";
                }
                String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
                if (androidId == null) {
                    return "";
                }
                if (androidId.equals("0")) {
                    return "";
                }
                Log.d("SyLog", "13");
                cacheAndroidId = androidId;
                return androidId;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取AndroidID(不做判断值是否为空的处理)
     */
    public String getAndroidIdNormal(Context mAppContext) {
        // Unlike getAndroidID, this neither caches nor filters, so a null or "0" value from
        // Settings is returned as it is.
        try {
            String androidId = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断是否是平板
     */
    public boolean isTablet() {
        try {
            // Masks out the screen-size bits of screenLayout; LARGE and XLARGE count as tablet,
            // while SMALL and NORMAL do not.
            return (ContextManager.getInstance().getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return 设备sn
     */
    public String getSN() {
        try {
            // Build.SERIAL is used below Android O. From O on, Build.getSerial is used, and a
            // SecurityException thrown when the permission is missing is caught here and gives "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return Build.SERIAL;
            } else {
                return Build.getSerial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return 设备归属地
     */
    public String getAddress() {
        try {
            Locale locale;
            // From Android N the configuration holds a locale list, and entry 0 is the primary
            // locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = ContextManager.getInstance().getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                // noinspection deprecation
                locale = ContextManager.getInstance().getContext().getResources().getConfiguration().locale;
            }
            // The country name is in the default locale's language; for Locale.US under an English
            // default it is "United States". A locale with no country gives "".
            if (!TextUtils.isEmpty(locale.getDisplayCountry())) {
                return locale.getDisplayCountry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取系统开机时间
     */
    public String getSystemStartupTime() {
        // Boot time is the current wall-clock time minus elapsedRealtime, which includes deep
        // sleep: at 10:00:00 with two hours since boot, it gives 08:00:00. The formatter uses the
        // default locale and time zone.
        try {
            // 系统启动时间戳
            long startTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // 格式为yyyy-MM-dd HH:mm:ss
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(new Date(startTimeMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备已安装的输入法
     */
    public String getInputList() {
        try {
            // Each enabled or installed input method contributes its label, and empty labels are
            // skipped. The result uses List.toString, as in "[A, B]"; an empty list gives "".
            InputMethodManager imm = (InputMethodManager) ContextManager.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
            List<String> list = new ArrayList<String>();
            for (InputMethodInfo inputMethod : inputMethodList) {
                CharSequence label = inputMethod.loadLabel(ContextManager.getInstance().getContext().getPackageManager());
                if (!TextUtils.isEmpty(label.toString())) {
                    list.add(label.toString());
                }
            }
            if (list.size() > 0) {
                return list.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 已连接的wifi名称
     *
     * @return ssid
     */
    public String getConnectWifiSsid() {
        try {
            // Reaches WifiManager through the application context rather than the activity
            // context.
            WifiManager wifiManager = (WifiManager) ContextManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                // Removes quotes and angle brackets, so "\"Home\"" becomes Home and the platform's
                // "<unknown ssid>" becomes unknown ssid.
                return wifiInfo.getSSID().replace("\"", "").replace("<", "").replace(">", "");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取电量
     */
    public int batteryLevel() {
        try {
            BatteryManager mBatteryManager = (BatteryManager) ContextManager.getInstance().getContext().getSystemService(Context.BATTERY_SERVICE);
            // Capacity is a percentage from 0 to 100. The fallback on failure is also 0.
            return mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取设备模块名称
     *
     * @return 模块名称
     * @note : 返回的模块名称可能含有 空格或空字符串
     */
    public String getSystemModel() {
        // Build.MODEL is passed through as it is, with null or empty turned into "".
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        return model;
    }

    /**
     * 获取支持传感器的个数
     *
     * @return -1：获取失败，0：传感器权限被拒，其余：传感器个数
     */
    public String getSensorSize() {
        // The permission check comes first, so "0" means refused access and "-1" means the sensor
        // lookup itself threw.
        if (PackagerManager.getInstance().isPermissionClosed()) {
            return "0";
        }
        try {
            SensorManager sensorManager = (SensorManager) ContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            return String.valueOf(sensorList.size());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * 获取设备制造商
     *
     * @return 制造商
     * @note : 返回的设备制造商可能含有 空格或空字符串
     */
    public String getManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return "";
        }
        // Locale.ROOT keeps the uppercasing the same in every locale, for example avoiding Turkish
        // dotted-I mapping.
        return manufacturer.toUpperCase(Locale.ROOT);
    }

    /**
     * 获取设备ROM的序列号
     *
     * @return 用户设备ROM序列号
     * @note : 返回的序列号可能含有 空格或空字符串
     */
    public String getDeviceSerial() {
        String serial = "unknown";
        try {
            // Reflectively looks up Build's private static getString(String) to read the
            // "ro.serialno" system property.
            Class cls = Class.forName("android.os.Build");
            Class[] params = {Class.forName("java.lang.String")};
            Method method = cls.getDeclaredMethod("getString", params);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // The Build instance only fills the receiver argument, because invoke ignores the
            // receiver for a static method.
            Build build = new Build();
            serial = (String) method.invoke(build, "ro.serialno");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Stays "unknown" if any reflective step fails.
        return serial;
    }

    /**
     * 获取设备支持的cpu型号
     *
     * @return cpu 型号
     */
    public String[] getSupportedAbis() {
        // Returns the platform array directly, ordered by preference; null is only the fallback
        // after an exception.
        try {
            // 通过Build.SUPPORTED_ABIS来返回多个abi
            return Build.SUPPORTED_ABIS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrimaryAbi() {
        try {
            // Entry 0 is the most preferred ABI; an empty array throws
            // ArrayIndexOutOfBoundsException, which is caught and gives "".
            return Build.SUPPORTED_ABIS[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取区域
     */
    public String getCurrentArea(Context context) {
        try {
            Locale locale;
            // API level 24 is Android N, the first level with a locale list.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                // noinspection deprecation
                locale = context.getResources().getConfiguration().locale;
            }
            if (locale == null) {
                return "";
            }
            if (locale.getCountry() == null) {
                return "";
            }
            // Returns the country code, such as "US", or "" when the locale has no country.
            return locale.getCountry();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 判断app是否在前台运行
     */
    public boolean isRunningForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the single top task and compares that task's top activity package with
            // this app's package.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && !taskList.isEmpty()) {
                ComponentName topActivity = taskList.get(0).topActivity;
                if (topActivity == null) {
                    return false;
                }
                String packageName = topActivity.getPackageName();
                if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName()))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取屏幕实际分辨率
     */
    public String getDisplayMetrics(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes areas covered by system bars, so a full phone screen could
            // give "1080X2400", width first.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels + "X" + metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备时区
     */
    public String getCurrentTimeZone() {
        // Short standard-time name that ignores daylight saving, such as "PST" for
        // America/Los_Angeles even in summer.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 刘海屏的
     */
    public final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有刘海

    /**
     * 圆角屏的
     */
    public final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;// 是否有圆角
}
