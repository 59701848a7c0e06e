/*
 * Static helpers that send form-encoded HTTP GET and POST requests through HttpURLConnection and
 * return the response body as a string. A GET returns an empty string when it gets no HTTP 200. A
 * POST returns an empty string for a non-200 response and null when it throws. The array overloads
 * and tryRequest walk a list of addresses and stop at the first non-empty body, so callers treat
 * an empty result as failure. HTTPS connections use VERIFY_TALDALIA, which needs the platform
 * hostname check to pass before it applies its own host rules. GET failures and POST exceptions go
 * to the log manager and monitoring collector, plus an auth-response tracking event for
 * /user/getToken paths.
 */
package com.taldalia.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.sy.base.tracking.TrackingEvent;
import com.sy.log.SyLogManager;
import com.sy.log.SyMonitorCollectionManager;
import com.sy.log.common.LogLevel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TaldaLiaHttpUtils {

    /**
     * Used only by urlParamsFormat to build the name=value&name=value string.
     */
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    // 指数重试相关常量
    private static final int INITIAL_CONNECT_TIMEOUT = 6000; // 初始连接超时时间（毫秒）
    private static final int INITIAL_READ_TIMEOUT = 8000; // 初始读取超时时间（毫秒）
    private static final float BACKOFF_MULTIPLIER = 1.5f; // 退避因子
    private static final int MAX_TIMEOUT = 20000; // 最大超时时间（毫秒）
    /**
     * With a value of 1, shouldRetry allows a retry only while retryCount is 0.
     */
    private static final int MAX_RETRIES = 1; // 最大重试次数


    /**
     * 计算指数退避超时时间
     */
    private static int calculateTimeout(int baseTimeout, int attemptCount) {
        // Example: base 6000 gives 6000 at attempt 0, 9000 at attempt 1 and 13500 at attempt 2.
        // Attempt 3 gives 20250, which is capped to 20000. Base 8000 reaches the cap at attempt 3
        // (27000 becomes 20000).
        int timeout = (int) (baseTimeout * Math.pow(BACKOFF_MULTIPLIER, attemptCount));
        return Math.min(timeout, MAX_TIMEOUT);
    }

    /**
     * 判断是否需要重试（根据异常类型和错误码）
     */
    private static boolean shouldRetry(int responseCode, Exception exception, int retryCount) {
        // The count limit is checked first, so retryCount 1 returns false even for a 503. The
        // response code is checked before the exception, so a 5xx retries even when exception is
        // null. A code below 500 with no exception falls through to false.
        if (retryCount >= MAX_RETRIES) {
            return false;
        }
        
        // 根据 HTTP 响应码判断
        if (responseCode >= 500) {
            return true; // 服务器错误，重试
        }
        
        // 根据异常类型判断
        if (exception instanceof SocketTimeoutException) {
            return true; // 超时错误，重试
        }
        if (exception instanceof ConnectException) {
            return true; // 连接错误，重试
        }
        if (exception instanceof SocketException) {
            return true; // Socket 错误，重试
        }
        
        return false;
    }

    //get的方式请求，参数是传递进来的完整请求路径，
    public static String httpGet(String url, Map<String, String> params) {
        StringBuffer result = new StringBuffer();
        BufferedReader in = null;
        InputStreamReader reader = null;
        HttpURLConnection conn = null;
        String paramsEncoded = "";
        String responseMsg = "";
        // Stays 0 if the request throws before a response arrives, so the tracking event then
        // reports code 0.
        int responseCode = 0;
        
        try {
            // 计算超时时间
            int connectTimeout = calculateTimeout(INITIAL_CONNECT_TIMEOUT, 0);
            // Attempt 0 means the backoff factor is 1, so these are the plain 6000 and 8000 ms
            // values.
            int readTimeout = calculateTimeout(INITIAL_READ_TIMEOUT, 0);
            
            if (params != null) {
                // With null params paramsEncoded stays empty.
                paramsEncoded = urlParamsFormat(params, "UTF-8");
            }
            TaldaLiaLog.d("get url：" + url + ", params：" + params);

            // 构建一个Url
            String fullUrl = url + "?" + paramsEncoded;
            TaldaLiaLog.d("fullUrl：" + fullUrl);
            // The "?" is always appended, so a request with no params goes to a URL ending in "?".
            URL tmpurl = new URL(fullUrl);

            // 1、打开连接
            if (tmpurl.getProtocol().toUpperCase().equals("HTTPS")) {
                // The protocol is upper-cased before comparing, so only HTTPS connections get the
                // custom hostname verifier. Plain HTTP skips it.
                HttpsURLConnection https = (HttpsURLConnection) tmpurl.openConnection();
                https.setHostnameVerifier(VERIFY_TALDALIA);
                conn = https;
            } else {
                conn = (HttpURLConnection) tmpurl.openConnection();
            }

            conn.setConnectTimeout(connectTimeout); // 设置超时
            conn.setReadTimeout(readTimeout); // 设置超时
            conn.setRequestProperty("User-Agent", "TaldaLiaSDK/1.4.0");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // 3、获取请求后结果
            responseCode = conn.getResponseCode();
            responseMsg = conn.getResponseMessage();

            // Only exactly 200 counts as success. Other codes, including other 2xx codes, take the
            // error branch and return an empty string.
            if (responseCode == 200) {
                reader = new InputStreamReader(conn.getInputStream());
                //对响应流对象封装
                in = new BufferedReader(reader);
                String line = null;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }

                //日志相关
                {
                    SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONESE_NORMAL, url,
                            "paramsEncoded=" + paramsEncoded + "\n" + "params=" + params,
                            responseCode + "", result.toString(), "{\"reqMethod\": \"GET\"}");
                }

                TaldaLiaLog.d("httpGet result：" + result.toString());
                return result.toString();
            } else {
                // HTTP 错误码，上报错误日志
                {
                    SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, url,
                            "paramsEncoded=" + paramsEncoded + "\n" + "params=" + params,
                            conn.getResponseCode() + "", conn.getResponseMessage() + "", "{\"reqMethod\": \"GET\"}");
                    // For the token endpoint a failure also raises the auth-response tracking
                    // event, with the code and message captured above.
                    if (url.contains("/user/getToken")) {
                        TrackingEvent.fusionAuthResponse(0, responseCode, "responseMsg：" + responseMsg, 0L, System.currentTimeMillis());
                    }
                    SyMonitorCollectionManager.getInstance().setOtherEventMsg(url, conn.getResponseCode() + ", " + conn.getResponseMessage());
                }
                // An empty string tells the array overload and tryRequest to move on to the next
                // address.
                return "";
            }
        } catch (Exception e) {
            // 上报异常日志
            {
                // Covers malformed URLs, connect or read timeouts and stream errors. Every case
                // returns an empty string, like a non-200 response.
                SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, url,
                        "paramsEncoded=" + paramsEncoded + "\n" + "params=" + params,
                        "", e.toString(), "{\"reqMethod\": \"GET\"}");
                if (url.contains("/user/getToken")) {
                    TrackingEvent.fusionAuthResponse(0, responseCode,
                            "responseMsg：" + responseMsg + ", otherMsg：" + e.toString(), 0L, System.currentTimeMillis());
                }
                SyMonitorCollectionManager.getInstance().setOtherEventMsg(url, e.toString());
            }
            return "";
        } finally {
            // Runs after the return value has been built, so the body is fully read before the
            // connection is dropped.
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送get形式的http请求达到传递数据的目的
     *
     * @param urls   请求的地址列表
     * @param params 该请求需要传递的数据，类型为Map
     * @return 返回请求得到的结果字符串
     */
    public static String httpGet(String[] urls, Map<String, String> params) {
        // A null or empty list returns an empty string without any request.
        if (urls == null || urls.length == 0) {
            return "";
        }
        String result = "";
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (!TextUtils.isEmpty(url)) {
                // Addresses are tried in array order, and null or empty entries are skipped.
                result = httpGet(url, params);
                if (!TextUtils.isEmpty(result)) {
                    return result; //有数据了就不用请求其它地址了
                }
            }
        }
        // Either the empty string from the last attempt or the initial empty string when no entry
        // was usable.
        return result;
    }

    //post的方式请求，参数是传递进来的完整请求路径，
    public static String httpPost(String url, Map<String, String> params) {
        BufferedReader in = null;
        InputStreamReader reader = null;
        HttpURLConnection conn = null;
        String paramsEncoded = "";
        int responseCode = 0;
        try {
            if (params != null) {
                paramsEncoded = urlParamsFormat(params, "UTF-8");
            }

            // 1、打开连接
            URL tmpurl = new URL(url);
            TaldaLiaLog.d("psot url：" + url + ", params：" + params);

            if (tmpurl.getProtocol().toUpperCase().equals("HTTPS")) {
                HttpsURLConnection https = (HttpsURLConnection) tmpurl.openConnection();
                https.setHostnameVerifier(VERIFY_TALDALIA);
                conn = https;
            } else {
                conn = (HttpURLConnection) tmpurl.openConnection();
            }

            // The read timeout reuses this 6000 ms value, unlike the 8000 ms read timeout of the
            // GET path.
            int connectTimeout = INITIAL_CONNECT_TIMEOUT; // 6秒
            conn.setConnectTimeout(connectTimeout); // 设置超时
            conn.setReadTimeout(connectTimeout); // 设置超时
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream can be used to write the form body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");

            // 2、获取连接输出流
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // 3、输出参数
            out.writeBytes(paramsEncoded);
            // writeBytes keeps only the low byte of each char. Nothing is lost because URLEncoder
            // output is plain ASCII.
            out.flush();
            out.close();

            // 4、获取请求后结果
            responseCode = conn.getResponseCode();
            if (conn.getResponseCode() == 200) {
                reader = new InputStreamReader(conn.getInputStream());
                //对响应流对象封装
                in = new BufferedReader(reader);
                StringBuffer result = new StringBuffer();
                String line = null;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }

                return result.toString();
            }
            // A non-200 POST returns an empty string without reporting, unlike the GET path.
            return "";
        } catch (Exception e) {
            // 上报异常日志
            {
                SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, url,
                        "paramsEncoded=" + paramsEncoded + "\n" + "params=" + params,
                        "", e.toString(), "{\"reqMethod\": \"POST\"}");
                if (url.contains("/user/getToken")) {
                    TrackingEvent.fusionAuthResponse(0, responseCode,
                            "responseMsg：" + ", otherMsg：" + e.toString(), 0L, System.currentTimeMillis());
                }
                SyMonitorCollectionManager.getInstance().setOtherEventMsg(url, e.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        // Reached only after the catch block runs, so a POST that threw returns null rather than
        // an empty string.
        return null;
    }

    /**
     * 发送post形式的http请求达到传递数据的目的
     *
     * @param urls   请求的地址列表
     * @param params 该请求需要传递的数据，类型为Map
     * @return 返回请求得到的结果字符串
     */
    public static String httpPost(String[] urls, Map<String, String> params) {
        if (urls == null || urls.length == 0) {
            return "";
        }
        String result = "";
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (!TextUtils.isEmpty(url)) {
                result = httpPost(url, params);
                if (!TextUtils.isEmpty(result)) {
                    return result; //有数据了就不用请求其它地址了
                }
            }
        }
        // Maps a null from a failed POST to an empty string, so callers of this overload never see
        // null.
        return result == null ? "" : result;
    }

    /**
     * 将键值对参数转换为 URL 编码的查询字符串
     */
    public static String urlParamsFormat(Map<String, String> params, String enc) throws UnsupportedEncodingException {
        String key;
        String value;
        StringBuilder result = new StringBuilder();
        // Pairs come out in the map's own iteration order, which for a HashMap is not fixed.
        for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext(); ) {
            key = keys.next();
            value = params.get(key);
            //如果key跟value都不为空
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                key = URLEncoder.encode(key, enc);
                value = URLEncoder.encode(value, enc);
                // The separator is added only before the second and later pairs, so the result
                // never starts with "&".
                if (result.length() > 0) {
                    result.append(PARAMETER_SEPARATOR);
                }
                result.append(key);
                result.append(NAME_VALUE_SEPARATOR);
                result.append(value);
            }
        }
        // An empty map, or one where every entry was skipped, gives an empty string.
        return result.toString();
    }

    public static void installDefaultSocketFactory() {
        // Install trust managers backed by the platform trust store
        try {
            // A null KeyStore makes the factory load the platform's default trust anchors.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            // Sets the default for every HttpsURLConnection created afterwards in the process. On
            // failure the stack trace is printed and the previous factory stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captured once when the class loads, so a later call to setDefaultHostnameVerifier does not
     * change what either verifier below delegates to.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates unchanged to the platform check.
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    public static final HostnameVerifier VERIFY_TALDALIA = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // The platform check must pass first, so the rules below can only narrow what it
            // accepts, never widen it.
            if (!PLATFORM_HOSTNAME_VERIFIER.verify(s, sslSession)) {
                return false;
            }
            // These are contains checks on the lower-cased hostname, so a listed word anywhere in
            // the name passes.
            if (s.toLowerCase().contains("taldalia") || s.toLowerCase().contains("sy")
                    || s.toLowerCase().contains("upload")
                    || s.toLowerCase().contains("chuqinggames")
                    || s.toLowerCase().contains("cddmy")) {
                return true;
            }
            try {
                String url = "https://" + s + "/";
                return NativeUtils.isAllowedTopDomain(url);
            } catch (Throwable e) {
                // Catches Throwable so that errors from the native call, not only exceptions, end
                // in rejection.
                return false;
            }
        }
    };

    /**
     * 逐个地址尝试请求
     * 先用 http get 请求，失败再用 http post 请求
     */
    public static String tryRequest(String[] urls, Map<String, String> params) {
        String result = "";
        // Unlike the array overloads, there is no null guard, so urls must not be null.
        for (String url : urls) {
            try {
                result = httpGet(url, params);
                if (!TextUtils.isEmpty(result)) {
                    return result; // 成功后返回
                }
                // The same address is retried as a POST only when the GET returned an empty
                // string.
                result = httpPost(url, params);
                if (!TextUtils.isEmpty(result)) {
                    return result; // 成功后返回
                }
            } catch (Exception e) {
                // Logs any exception that escapes either helper and continues with the next
                // address.
                Log.e("TaldaLiaSDK", "URL 的网络请求失败: " + url + "error:" + e);
            }
        }
        return ""; // 所有URL都失败
    }

}
