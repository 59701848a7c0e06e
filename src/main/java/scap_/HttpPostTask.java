/*
 * Sends a single form POST. run first checks the url against UrlValidator.Whitelist and reports a
 * failure at once if it is rejected. Otherwise it encodes params with ParamCodec, writes them as
 * the body with 5-second connect and read timeouts, and reads the response body only for HTTP 200.
 * Any other status or exception becomes a failure message. The connection and reader are released
 * in finally before the callback is invoked.
 */
package scap_;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

// 以表单形式 POST 参数，并通过回调返回响应内容或错误信息
public final class HttpPostTask implements Runnable {
    public final String url;
    /**
     * May be null, in which case an empty body is sent.
     */
    public final Map params;
    public final ParamCodec.ResultCallback callback;

    public HttpPostTask(String url, HashMap params, ParamCodec.ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean success = false;
        String responseData = "";

        String strParams = "";
        InputStreamReader isr = null;
        HttpURLConnection conn = null;

        try {
            // URL校验
            if (!UrlValidator.Whitelist.validateRequestUrl(this.url)) {
                Log.e("HttpUtils", "URL校验失败，拒绝请求");
                callback.onFailure("URL校验失败，拒绝请求");
                return;
            }

            if (this.params != null) {
                strParams = ParamCodec.encode(this.params);
            }

            URL url = new URL(this.url);
            BufferedReader br;

            // The HTTPS branch only narrows the cast; both kinds of connection are configured and
            // used the same way.
            if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so any non-ASCII character in the
            // encoded parameters would be altered.
            os.writeBytes(strParams);
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts as success; e.g. a 204 reaches onFailure with the message
            // ending "code:204".
            if (responseCode == 200) {
                isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);
                String line = null;
                StringBuffer sbBuffer = new StringBuffer();
                // readLine strips line terminators, so a multi-line body is joined without
                // separators.
                while ((line = br.readLine()) != null) {
                    sbBuffer.append(line);
                }
                responseData = sbBuffer.toString();
                success = true;
            } else {
                success = false;
                responseData = "请求失败 code:" + conn.getResponseCode();
            }
        } catch (Exception e) {
            Log.e("ExampleSDK", "httpPost Exception ====" + e);
            e.printStackTrace();
            success = false;
            // getMessage may be null, and that value is passed to onFailure as is.
            responseData = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If closing fails, its message replaces responseData but success is left
                    // unchanged.
                    responseData = e.getMessage();
                }
            }
        }

        if (success) {
            callback.onSuccess(responseData);
        } else {
            callback.onFailure(responseData);
        }
    }
}
