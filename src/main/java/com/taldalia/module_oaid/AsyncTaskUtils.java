/*
 * Starts background network work on AsyncTask's thread pool for two jobs: fetching the OAID
 * certificate and reporting error logs. Both certificate entry points build a GetCertificateTask.
 * That task signs the app config parameters, sends a GET through HttpUtils and, on response code
 * 1, stores the certificate through ConfigUtils. Only the second entry point passes a listener, so
 * only it gets the certificate back. esLogReport runs an EsReportTask, which posts a signed error
 * report and passes the raw response to its listener. Results are handled in onPostExecute on the
 * main thread.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;
import com.sy.base.tracking.network.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncTaskUtils
{

    private static final String TAG = "";

    /**
     * Selects dev or release targets: it picks between the two log URLs and passes 0 or 1 to
     * getCoreOaidPackagePemUrl.
     */
    private static final boolean isTestEnv = false;

    /**
     * Reads value as pairs of hex digits, XORs each byte with 0x5A and builds a string in the
     * platform default charset. It returns "" for null, empty or odd-length input, or for any pair
     * with a non-hex digit. Example: the pair "3B" gives 0x3B ^ 0x5A = 0x61, the character 'a'.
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

    /**
     * Both log URLs are resolved once, when the class loads.
     */
    private static final String URL_ES_LOG_DEV = restoreUrl("");

    private static final String URL_ES_LOG_RELEASE = restoreUrl("");

    private static final String esKey = "";

    /**
     * 首次启动请求OAID，
     * 获取 OAID证书内容
     */
    public static void firstGetCertificateContent(String packageName, Context ctx)
    {
        try
        {
            Log.d(TAG, "firstGetCertificateContent: OAID首次启动请求.....");
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the serial default executor. The catch covers only creating and
            // scheduling the task; network and parsing failures are handled inside it.
            new GetCertificateTask(packageName, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
            Log.d(TAG, "" + e.getMessage());
        }
    }

    /**
     * 二次启动游戏获取OAID证书
     *
     * @param packageName 包名
     */
    public static void secondGetCertificateContent(String packageName, Context ctx, IDataListerner listener)
    {
        try
        {
            Log.d(TAG, "secondGetCertificateContent: OAID二次启动请求");
            new GetCertificateTask(packageName, ctx, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
            Log.d(TAG, "" + e.getMessage());
        }
    }

    /**
     * ES log 上报
     *
     * @param errors 上报的日志内容
     */
    public static void esLogReport(Context ctx, ArrayList<String> errors, IDataListerner listener)
    {
        try
        {
            Log.d(TAG, "esLogReport: ESOAID日志上报....");
            new EsReportTask(ctx, errors, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
            Log.d(TAG, "esLogReport: ESOAID日志上报错误......" + e.getMessage());
        }
    }

    private static class EsReportTask extends AsyncTask<Void, Void, String>
    {
        private IDataListerner iDataListerner;
        private Context context;
        private ArrayList<String> errors;

        public EsReportTask(Context ctx, ArrayList<String> errors, IDataListerner iDataListerner)
        {
            this.context = ctx;
            this.errors = errors;
            this.iDataListerner = iDataListerner;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String response = "";
            try
            {
                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("product_name", "");
                reportParams.put("date_time", ConfigUtils.getDateTime());
                // The signature is md5Encrypt of the lowercased concatenation of product_name,
                // date_time and this key, sent as the "sign" field.
                String key = NativeUtils.hfuLfj(context, esKey);
                String signText = reportParams.get("product_name") + reportParams.get("date_time") + key;
                reportParams.put("sign", ConfigUtils.md5Encrypt(signText.toLowerCase()));
                // Device identifiers are serialized to a JSON string and nested as one value of
                // the data map.
                Map<String, String> errorMap = new HashMap<String, String>();
                errorMap.put("dev_str", ApplicationInformationUtils.getInstance().getDevStr(context));
                errorMap.put("android_id", DeviceUtils.getAndroidId(context));

                Map<String, String> data = new HashMap<String, String>();
                data.put("error_level", "4");
                data.put("error_mesage", "");
                data.put("client_ver", ConfigUtils.getAppVersionName(context));
                data.put("device", DeviceUtils.getDeviceModel());
                data.put("", DeviceUtils.getAndroidVersion());
                data.put("package_name", "" + context.getPackageName());
                data.put("cpu", DeviceUtils.getCpu());
                data.put("channel_name", "");
                data.put("", new JSONObject(errorMap).toString());
                // ArrayList.toString gives the list form, e.g. "[a, b]", so all errors travel as a
                // single string.
                data.put("error_stack", errors.toString());
                JSONObject jsonObject = new JSONObject(data);

                // The one report object is wrapped in a JSON array under "data", and the whole
                // object is sent as a single form field.
                JSONArray jsonArray = new JSONArray();
                JSONObject obj = new JSONObject();
                jsonArray.put(jsonObject);
                obj.put("data", jsonArray);
                reportParams.put("data", obj.toString());
                String host = isTestEnv ? URL_ES_LOG_DEV : URL_ES_LOG_RELEASE;
                TaldaLiaLog.d("");
                // httpPost returns null on a non-200 reply or a network failure, so the result
                // passed on can be null as well as "".
                response = HttpUtils.httpPost(host, reportParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s)
        {
            Log.d(TAG, "" + s);
            // Runs on the main thread; s is passed through unparsed.
            iDataListerner.callBackData(s);
        }
    }


    private static final class GetCertificateTask extends AsyncTask<Void, Void, String>
    {
        private String packageName;
        private Context context;
        /**
         * Stays null for first-launch requests, so on success the certificate is only cached.
         */
        private IDataListerner listener = null;

        public GetCertificateTask(String pkName, Context context)
        {
            this.packageName = pkName;
            this.context = context;
        }

        public GetCertificateTask(String pkName, Context context, IDataListerner listener)
        {
            this.packageName = pkName;
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            String response = "";
            try
            {
                // getAssetsConfig returns null when the channel config asset cannot be read. The
                // next put then throws, the catch below handles it, and the task returns "".
                Map<String, String> requestParam = ConfigUtils.getAssetsConfig(context);
                requestParam.put("package_name", packageName);
                // Timestamp in whole seconds, which is part of the signed query.
                requestParam.put("", String.valueOf(System.currentTimeMillis() / 1000));

                // The signature input is the query string built from every parameter so far, then
                // the native-derived key is appended and SHA-1 is applied by NativeUtils. The
                // result is lowercased and added as "sign" after signing, so it is not part of its
                // own input.
                String tempSign = QueryBuilder.buildQuery(requestParam);
                if (tempSign.contains(""))
                {
                    tempSign = tempSign.replace("", "*");
                }
                String key = NativeUtils.ofxhfuLfj(context, ConfigUtils.getAppKey(context));
                tempSign = NativeUtils.sha1Encrypt(context, tempSign + key);
                requestParam.put("sign", tempSign.toLowerCase());

                String url = restoreCoreOaidPackagePemUrl();
                response = HttpUtils.httpGet(url, requestParam);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d(TAG, "GetCertificateTask doInBackground error: " + e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                // An empty or null response, which happens after any failure in doInBackground,
                // leaves the cached certificate untouched.
                if (TextUtils.isEmpty(s)) return;
                Log.d(TAG, "onPostExecute: 解析Oaid证书");
                JSONObject obj = new JSONObject(s);
                int code = obj.optInt("code");
                String message = obj.optString("message");
                String certificate = "";
                // Code 1 is the only branch that stores or returns a certificate; every other code
                // is only logged.
                if (code == 1)
                {
                    JSONObject dataObj = obj.optJSONObject("data");
                    // If "data" is missing, dataObj is null and the call throws. The catch below
                    // then skips both caching and the callback.
                    certificate = dataObj.optString("");
                    ConfigUtils.setCertificateContent(certificate, context);
                    if (listener != null)
                    {
                        Log.d(TAG, "");
                        listener.callBackData(certificate);
                    }
                }
                else if (code == 12)
                {
                    Log.d(TAG, "");
                }
                else if (code == 15)
                {
                    Log.d(TAG, "");
                }
                else if (code == 2)
                {
                    Log.d(TAG, "");
                }
                else
                {
                    Log.d(TAG, "");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes 0 for the test environment and 1 for release.
     */
    private static String restoreCoreOaidPackagePemUrl()
    {
        return NativeUtils.getCoreOaidPackagePemUrl(isTestEnv ? 0 : 1);
    }
}
