/*
 * Sends HTTP GET and POST requests and reports each outcome through OnRequestCallBack. The public
 * post and get overloads only queue a task on the shared ThreadPoolManager pool and return at
 * once. That task runs the matching LeLanHttpGet or LeLanHttpPost, which makes the blocking
 * request on a pool thread. Each of those opens a connection, counts only status 200 as success,
 * reads the body line by line, disconnects and closes the reader, and then calls exactly one of
 * onSuccess or onError on that same pool thread. Map parameters become an encoded query string
 * through urlParamsFormat.
 */
package com.sy.log.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * 参数连接符
     */
    private static final String PARAMETER_SEPARATOR = "&";
    /**
     * 值连接符
     */
    private final static String NAME_VALUE_SEPARATOR = "=";

    /**
     * Queues a JSON POST. The callback fires later on a pool thread, or never if the pool discards
     * the queued task to make room for newer ones.
     */
    public static void post(final String requestUrl, final String json, final OnRequestCallBack callBack) {

        ThreadPoolManager.getInstance().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                LeLanHttpPost(requestUrl, json, callBack);
            }
        });

    }

    /**
     * Queues a form-encoded POST whose body is built from params.
     */
    public static void post(final String requestUrl, final Map<String, String> params, final OnRequestCallBack callBack) {

        ThreadPoolManager.getInstance().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                LeLanHttpPost(requestUrl, params,callBack);
            }
        });

    }

    /**
     * Queues a GET whose query string is built from params.
     */
    public static void get(final String requestUrl, final Map<String, String> params, final OnRequestCallBack callBack) {

        ThreadPoolManager.getInstance().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                LeLanHttpGet(requestUrl,params,callBack);
            }
        });

    }

    /**
     * Queues a GET that sends json as the single extra_detail query parameter, not as a request
     * body.
     */
    public static void get(final String requestUrl, final String json, final OnRequestCallBack callBack) {

        ThreadPoolManager.getInstance().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                LeLanHttpGet(requestUrl, json,callBack);
            }
        });

    }

    /**
     * Receives the outcome of one request. onError gets either a status message or an exception
     * message, and an exception message may be null.
     */
    public interface OnRequestCallBack {
        void onSuccess(String response);
        void onError(String error);
    }

    /**
     * Get请求
     */
    public static String LeLanHttpGet(String requestUrl, Map<String, String> map, final OnRequestCallBack callBack) {
        // Performs the GET synchronously on the calling thread and returns the body, or null on
        // any failure. callBack must be non-null because one of its methods is always called.
        InputStreamReader isr = null;
        HttpURLConnection connection = null;
        String back = null;
        boolean success = false;
        // Declared as Object but only ever given Strings or a null exception message, so the cast
        // before onError always succeeds.
        Object error = "";
        try {
            String params = "";
            if (map != null) {
                params = urlParamsFormat(map, "UTF-8");
            }
            // The '?' is added even when map is null or all its entries are skipped, so the URL
            // then ends in a bare '?'.
            URL url = new URL(requestUrl + "?" + params);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000);// 设置超时时间为6秒
            connection.setReadTimeout(6000);
            // getResponseCode sends the request and blocks for the reply, which is why the
            // 6-second timeouts are set before it.
            int code = connection.getResponseCode();// 联网 请求数据
            if (code == 200) {
                isr = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                String temp;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators: "a\nb" becomes "ab".
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                back = sb.toString();
                success = true;
            }else{
                error = "请求失败 code:"+connection.getResponseCode();
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            // Cleanup runs whether the request succeeded or threw. A close failure overwrites
            // error but leaves success as it was, so a completed 200 response still goes to
            // onSuccess.
            if (connection != null)
                connection.disconnect();
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
        }
        // The callback runs after cleanup and outside the try, so an exception thrown by it
        // reaches the pool thread instead of becoming onError.
        if(success){
            callBack.onSuccess((String)back);
        }else {
            callBack.onError((String)error);
        }
        return back;
    }

    /**
     * POST请求
     */
    public static String LeLanHttpPost(String requestUrl, Map<String, String> map, final OnRequestCallBack callBack) {
        // Same flow as the map GET, but params go in an application/x-www-form-urlencoded body and
        // both timeouts are 5 seconds.
        InputStreamReader isr = null;
        HttpURLConnection conn = null;
        boolean success = false;
        Object error = "";
        String result = null;
        try {
            String params = "";
            if (map != null) {
                params = urlParamsFormat(map, "UTF-8");
            }
            URL url = new URL(requestUrl);
            String protocol = url.getProtocol();
            // Both branches keep the connection from openConnection; the HTTPS branch only uses a
            // narrower cast and applies no extra settings.
            if (protocol.toUpperCase().equals("HTTPS")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // 设置请求方式
            conn.setDoInput(true);
            // doOutput must be true before getOutputStream is called below, or that call throws.
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            DataOutputStream out = new DataOutputStream(
                    conn.getOutputStream());
            // writeBytes keeps only the low byte of each char. That loses nothing here because
            // URLEncoder output is ASCII.
            out.writeBytes(params);
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                String temp;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                result = sb.toString();
                success = true;
            } else {
                error = "请求失败 code:" + conn.getResponseCode();
            }
        } catch (Exception e) {
            Log.e("SyLog", "httpPost Exception === " + e);
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
        }
        if(success){
            callBack.onSuccess((String)result);
        }else {
            callBack.onError((String)error);
        }
        return result;
    }

    /**
     * 把参数转码
     *
     * @throws UnsupportedEncodingException
     */
    public static String urlParamsFormat(Map<String, String> params,
                                            final String charset) throws UnsupportedEncodingException {
        // Joins the kept entries as name=value pairs separated by '&', each part encoded with
        // charset, in params.keySet() order. For example, {"a":"1 2","b":"x&y"}, iterated a then
        // b, gives "a=1+2&b=x%26y". An empty map gives an empty string.
        final StringBuilder sb = new StringBuilder();
        for (final String key : params.keySet()) {
            final String value = params.get(key);
            // Entries with a null or empty key, or a null value, are dropped. An empty value is
            // kept as "name=".
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            final String encodedName = URLEncoder.encode(key, charset);
            final String encodedValue = URLEncoder.encode(value, charset);
            // The separator is added only after something has been written, so no leading '&'
            // appears even when earlier entries were skipped.
            if (sb.length() > 0) {
                sb.append(PARAMETER_SEPARATOR);
            }
            sb.append(encodedName);

            sb.append(NAME_VALUE_SEPARATOR);
            sb.append(encodedValue);
        }
        return sb.toString();
    }

    /**
     * Posts json as the raw request body; a null or empty json sends an empty body.
     */
    public static String LeLanHttpPost(String requestUrl, String json, final OnRequestCallBack callBack) {
        InputStreamReader isr = null;
        HttpURLConnection conn = null;
        boolean success = false;
        Object error = "";
        String result = null;
        try {
            String params = "";
            if(!TextUtils.isEmpty(json)){
                params = json;
            }
            URL url = new URL(requestUrl);
            String protocol = url.getProtocol();
            if (protocol.toUpperCase().equals("HTTPS")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // 设置请求方式
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            // setRequestProperty replaces an existing value, so this overrides the form
            // Content-Type set above and the request goes out as application/json.
            conn.setRequestProperty("Content-Type", "application/json");
            DataOutputStream out = new DataOutputStream(
                    conn.getOutputStream());
            // getBytes uses the platform default charset, so non-ASCII JSON characters are sent as
            // multi-byte sequences, unlike the writeBytes path.
            out.write(params.getBytes());
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                String temp;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                result = sb.toString();
                success = true;
            } else {
                error = "请求失败 code:" + conn.getResponseCode();
            }
        } catch (Exception e) {
            Log.e("LeLanSDK", "httpPost Exception ====" + e);
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
        }
        if(success){
            callBack.onSuccess((String)result);
        }else {
            callBack.onError((String)error);
        }
        return result;
    }

    /**
     * GET请求
     */
    public static String LeLanHttpGet(String requestUrl, String extra_detail, final OnRequestCallBack callBack) {
        // The only query parameter is extra_detail, URL-encoded as UTF-8. For example, the value
        // {"k":1} becomes ?extra_detail=%7B%22k%22%3A1%7D. Both timeouts are 5 seconds.
        InputStreamReader isr = null;
        HttpURLConnection connection = null;
        Object back = null;
        boolean success = false;
        Object error = "";
        try {
            String params = "extra_detail=" + URLEncoder.encode(extra_detail, "UTF-8");
            URL url = new URL(requestUrl + "?" + params);
            String protocol = url.getProtocol();
            if (protocol.toUpperCase().equals("HTTPS")) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(5000);// 设置超时时间为5秒
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();// 联网 请求数据
            if (code == 200) {
                isr = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                String temp;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                back = sb.toString();
                success = true;

            }else{
                error = "请求失败 code:"+connection.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            if (connection != null)
                connection.disconnect();
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
        }
        if(success){
            callBack.onSuccess((String)back);
        }else {
            callBack.onError((String)error);
        }
        return (String)back;
    }
}
