/*
 * Reads SDK settings from two asset properties files and caches the OAID certificate both in a
 * static field and in SharedPreferences. It also supplies the helpers AsyncTaskUtils uses to build
 * signed requests: timestamp, app version, hex digest and value joining. Certificate requests draw
 * on getAssetsConfig and getAppKey, and their result is stored through setCertificateContent.
 * Error reports use getDateTime, md5Encrypt and getAppVersionName. The config readers and
 * formatting helpers catch their own exceptions and return "" or null instead of throwing.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.utils.LlSy;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigUtils
{
    private static final String GAME_CONFIG_FILE = "taldalia_game_config.properties";
    private static final String PACKAGE_CONFIG_FILE = "taldalia_channel_config.properties";
    private static final String TAG = "";

    private static final String OAIDCERTIFICATE = "";

    /**
     * Always returns false whatever the context.
     */
    public static boolean isHwProject(Context context)
    {
        return false;
    }

    public static boolean isTestProject(Context context)
    {
        return false;
    }

    /**
     * Holds the certificate only for the life of the process; getCacheCertificate reads the
     * persisted copy.
     */
    private static String certificateContent = "";

    /**
     * 设置证书内容并进行缓存
     *
     * @param content 证书内容
     */
    public static void setCertificateContent(String content, Context context)
    {
        // Empty content is ignored, so a good cached certificate is never overwritten by an empty
        // one. A null content throws here.
        if (!content.isEmpty())
        {
            certificateContent = content;
            SharedPreferences configs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = configs.edit();
            editor.putString("oaid_certificate", certificateContent);
            // commit writes synchronously, so the certificate is on disk before the callback that
            // follows in GetCertificateTask.
            editor.commit();
        }
        else
        {
            Log.d(TAG, "");
        }
    }

    public static String getCacheCertificate(Context context)
    {
        SharedPreferences configs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns "" when nothing has been stored yet.
        String cacheCertificate = configs.getString("oaid_certificate", "");
        return cacheCertificate;
    }

    public static String getCertificateContent()
    {
        // Returns only the in-memory value, which is "" until setCertificateContent succeeds in
        // this process.
        return certificateContent.isEmpty() ? "" : certificateContent;
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName().isEmpty() ? "" : context.getPackageName();
    }

    /**
     * Loads the channel config asset as UTF-8 and maps three of its properties to request
     * parameter names, with "" for any missing property. It returns null when the asset cannot be
     * opened or parsed, so callers must handle null.
     */
    public static Map<String, String> getAssetsConfig(Context context)
    {
        Map<String, String> params = null;
        try
        {
            Properties mInternalConfig = new Properties();
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(PACKAGE_CONFIG_FILE), StandardCharsets.UTF_8))
            {
                mInternalConfig.load(reader);
            }
            String appID = mInternalConfig.getProperty("TALDALIA_APPID", "");
            String channelID = mInternalConfig.getProperty("TALDALIA_CHANNEL", "");
            String sdkVersion = mInternalConfig.getProperty("TALDALIA_SDK_VERSION_NAME", "");
            params = new HashMap<>();
            params.put("appID", appID);
            params.put("channelID", channelID);
            params.put("sdkVersionCode", sdkVersion);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(TAG, "getAssetsConfig: .");
        }
        return params;
    }

    public static String getAppKey(Context mContext)
    {
        String appKey = "";
        try
        {
            Properties mInternalConfig = new Properties();
            // A missing or unreadable game config is swallowed here. The lookup below then yields
            // null and the code falls back.
            try (InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(GAME_CONFIG_FILE), StandardCharsets.UTF_8))
            {
                mInternalConfig.load(reader);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            appKey = mInternalConfig.getProperty("TALDALIA_APPKEY");
            if (TextUtils.isEmpty(appKey))
            {
                // Used when TALDALIA_APPKEY is absent or empty.
                appKey = LlSy.getTaldaLiaAppKey();
            }
            // Makes sure the method never returns null.
            appKey = appKey != null ? appKey : "";
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            appKey = "";
        }
        return appKey;
    }

    public static String getDateTime()
    {
        String date_time = "";
        try
        {
            // Formats the current time in the device's default time zone with the pattern
            // yyyy-MM-dd HH:mm:ss. This string is also signed in the error report.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date_time = simpleDateFormat.format(new Date());
            Log.d(TAG, "getDateTime: " + date_time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return date_time;
    }

    /**
     * 获取手游版本信息
     *
     * @return version
     */
    public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName gives "", as does a failed package lookup.
            if ((null == versionName) || (versionName.length() <= 0))
            {
                return "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Hashes the UTF-8 bytes of msg and returns the digest as lowercase hex. Any failure,
     * including a null msg, gives "".
     */
    public static String md5Encrypt(String msg)
    {
        String result = "";
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("");
            md5.reset();
            md5.update(msg.getBytes("UTF-8"));
            result = hex(md5.digest());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Concatenates values with no separator, in the map's iteration order. For a HashMap that
     * order is unspecified, so the result can differ between equal maps.
     */
    public static String joinValues(Map<String, String> msg)
    {
        String signText = "";
        try
        {
            StringBuilder sb = new StringBuilder();
            for (String key : msg.keySet())
            {
                sb.append(msg.get(key));
            }
            signText = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signText;
    }

    private static String hex(byte[] bytes)
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            // OR-ing with 0x100 forces three hex digits, and the substring keeps the last two,
            // which pads with a leading zero. Example: byte 0x0A gives 0x10A, then "10a", then
            // "0a".
            sb.append(Integer.toHexString((bytes[i] & 255) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    public static String getTaldaLiaServerUrl(Context context)
    {
        return restoreUrl("");
    }

    /**
     * Same routine as AsyncTaskUtils.restoreUrl: hex pairs XOR 0x5A, with "" for null, empty,
     * odd-length or non-hex input.
     */
    private static String restoreUrl(String value)
    {
        if (value == null || value.length() == 0 || (value.length() % 2) != 0)
            return "";
        int len = value.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
        {
            int hi = Character.digit(value.charAt(i * 2), 16);
            int lo = Character.digit(value.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0)
                return "";
            b[i] = (byte) (((hi << 4) | lo) ^ 0x5A);
        }
        return new String(b);
    }
}
