/*
 * Builds one report from the app's channel settings, device details and an optional ad or user
 * event, signs it, posts it to one of two servers picked by environment, and turns the reply into
 * a status string. dataReport fills a single string map and builds a query string from it.
 * NativeUtils signs that string with the report key, the signature goes back into the same map,
 * and the whole map is posted. The status starts at 999 and changes only when a reply arrives and
 * parses as JSON. urlEncoded is a separate encoding helper that dataReport does not call.
 */
package com.taldalia.game.util.net;

import android.content.Context;
import android.util.Log;

import com.taldalia.game.bean.AdParameter;
import com.taldalia.game.util.MobileInfoUtil;
import com.taldalia.game.util.NetAssistUtil;
import com.taldalia.game.util.SDKTools;
import com.taldalia.game.util.SystemUtil;
import com.taldalia.game.util.Util;
import com.taldalia.game.utils.NativeUtils;
import com.fendavel.tools.utils.net.DevStrHttpUtils;
import com.fendavel.tools.utils.util.EmulatorUtils;
import com.sy.base.tracking.network.QueryBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestProxy {

    private static final String TAG = "SyUploadSDK_RequestProxy";

    /**
     * Context must be non-null because the package name is read from it. adData may be null, in
     * which case upload_platform, action_type and every event field stay out of the map. The
     * result is the reply's status as a decimal string.
     */
    public static String dataReport(Context context, String dev_str, AdParameter adData) {
        Log.d(TAG, "deviceActivationReport1.4.7");
        Map<String, String> params = new HashMap<>();
        // Whole seconds since the epoch, truncated; for example 12345678 ms becomes "12345".
        String ts = (System.currentTimeMillis() / 1000L) + "";

        if (adData != null) {
            params.put("upload_platform", adData.getUpload_platform());
            // The int action type is turned into text by concatenation, so 4 becomes "4".
            params.put("action_type", adData.getAction_type() + "");
        }

        // 渠道配置
        params.put("project_id", SDKTools.getProjectIdFromJSON(context));
        // Each channel value is looked up by its fixed key name and stored as returned; a HashMap
        // also accepts null values, so a missing setting does not stop the report.
        params.put("rh_channel", SDKTools.getInstance().getAppointParams(context,

                "TALDALIA_CHANNEL"));
        params.put("rh_sub_channel", SDKTools.getInstance().getAppointParams(context,

                "TALDALIA_SUB_CHANNEL"));
        params.put("rh_app_id", SDKTools.getInstance().getAppointParams(context,
                "TALDALIA_APPID"));
        params.put("rh_channel_master_id", SDKTools.getInstance().getAppointParams(context,

                "TALDALIA_CHANNEL_DEALER_ID"));
        params.put("rh_channel_master_sdk_name", SDKTools.getInstance().getAppointParams
                (context, "TALDALIA_CHANNEL_DEALER"));
        params.put("sdk_channel_id", SDKTools.getDPChannelIDFromJSON(context));
        params.put("sdk_app_id", SDKTools.getAPChannelIDFromJSON(context));
        params.put("sdk_ad_channel_id", SDKTools.getADChannelIDFromJSON(context));
        params.put("package_name", context.getPackageName());

        params.put("imei", MobileInfoUtil.getIMEI(context));
        params.put("dev_str", dev_str);

        params.put("oaid", Util.getOaid());
        params.put("android_id", Util.getAndroidID(context));
        params.put("mac", SystemUtil.getMac(context));
        // network holds the numeric network type as text, while network_type below holds the text
        // form from a separate call.
        params.put("network", String.valueOf(NetAssistUtil.getNetworkType(context)));
        // The emulator check comes first, so an emulator that would also pass the tablet check is
        // still reported as "simulator"; otherwise it is "tablet" or "phone".
        params.put("device_type", EmulatorUtils.isEmulator(context) ? "simulator" :
                (SystemUtil.isPad(context) ? "tablet" : "phone"));
        params.put("network_type", NetAssistUtil.getNetworkTypeStr(context));
        params.put("mcc", SystemUtil.getMcc(context));
        params.put("mnc", SystemUtil.getMnc(context));

        if (adData != null) {
            params.put("click_date", adData.getClick_date());
            params.put("install_date", adData.getInstall_date());
            params.put("referrer", adData.getReferrer());
            params.put("user_name", adData.getUser_name());
            params.put("user_id", adData.getUser_id());
            params.put("rh_user_id", adData.getRh_user_id());
            params.put("rh_user_name", adData.getRh_user_name());
            params.put("role_id", adData.getRole_id());
            params.put("role_lev", adData.getRole_lev());
            params.put("role_vip_lev", adData.getRole_vip_lev());
            params.put("role_name", adData.getRole_name());
            params.put("server_id", adData.getServer_id());
            params.put("server_name", adData.getServer_name());
            params.put("ext", adData.getExt());

            // amount, product_amount and order_id are added only when the action type is 4, and
            // is_old_user only when it is 2. Any other action type gets none of them.
            if (adData.getAction_type() == 4) {
                params.put("amount", adData.getAmount());
                params.put("product_amount", adData.getProduct_amount());
                params.put("order_id", adData.getOrder_id());
            }

            if (adData.getAction_type() == 2) {
                params.put("is_old_user", adData.getIsOldUser());
            }
        }

        // These two keys are always in the map, with empty values.
        params.put("ad_director", "");
        params.put("ad_id", "");
        params.put("model", SystemUtil.getSystemModel());
        params.put("manufacturer", SystemUtil.getDeviceBrand());
        params.put("os_ver", SystemUtil.getSystemVersion());
        params.put("ad_extension", SDKTools.getADExtensionFromJSON(context));
        // ts goes in before signing, so it is part of the signed query string.
        params.put("ts", ts);

        JSONObject jsonObject = null;
        // 999 is the result whenever no usable reply is parsed.
        int state = 999;
        // A signing failure is only logged; the report is still sent
        try {
            // The query is built before "sign" is added, so the signature covers every field
            // except itself; the posted map carries both.
            String query = QueryBuilder.buildQuery(params);
            // Encoded asterisks are turned back into literal "*" before signing, so the signature
            // is computed over the string with asterisks unescaped.
            if (query.contains("%2A")) {
                query = query.replace("%2A", "*");
            }
            String sign = NativeUtils.getSign(context, query, NativeUtils.getCoreReportSignKey());
            params.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String result = null;
            // true selects the release address and false the test address; each is produced by
            // restoreUrl from a fixed encoded string.
            if (SDKTools.getInstance().judgeEnvironment(context)) {
                Log.d(TAG, "release release");
                result = DevStrHttpUtils.LeLanHttpPost(NativeUtils.restoreUrl("322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f7439353775283f2a35282e7536353d"), params);
            } else {
                Log.d(TAG, "test environment");
                result = DevStrHttpUtils.LeLanHttpPost(NativeUtils.restoreUrl("322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f7439353775283f2a35282e7536353d"), params);
            }

            // A null reply leaves 999. A reply that is not JSON throws into the catch below and
            // also leaves 999. A JSON reply with no "state" key gives 0, because optInt defaults
            // to 0.
            if (result != null) {
                jsonObject = new JSONObject(result);
                state = jsonObject.optInt("state");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            e.printStackTrace();
        }

        // Logs the parsed reply, or null when none was parsed.
        Log.d(TAG, "TaldaLiaProxy deviceActivationReport jsonObject=" + jsonObject);
        // For example, a reply {"state":1} returns "1".
        return state + "";
    }

    /**
     * Any encoding exception returns "", and so does a null value, since URLEncoder throws on
     * null. Traced example: "a b*~" encodes to "a+b*%7E" and then becomes "a%20b%2A~". A literal
     * "+" in the input is already "%2B" after encoding, so the "+" replacement only touches
     * encoded spaces.
     */
    private static String urlEncoded(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        value = value.replace("*", "%2A");
        value = value.replace("+", "%20");
        value = value.replace("%7E", "~");

        return value;
    }
}
