/*
 * A minimal blocking HTTP client over HttpURLConnection. httpGet puts form-encoded parameters in
 * the query string, and httpPost sends them as an x-www-form-urlencoded body; urlParamsFormat does
 * the encoding for both. Both install VERIFY_TALDALIA on HTTPS connections. They read a 200
 * response into one string with line breaks dropped, return null for any other status or
 * exception, and always disconnect. Because they block, they are called from the AsyncTask
 * background threads.
 */
package com.taldalia.module_oaid;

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
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtils
{

    private static final String TAG = "";

    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * Delegates each check to the platform's default verifier, as VERIFY_TALDALIA also does.
     */
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier()
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public static final HostnameVerifier VERIFY_TALDALIA = new HostnameVerifier()
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public static String httpGet(String url, Map<String, String> params)
    {
        URL urlObject = null;
        String result = null;
        HttpURLConnection httpConn = null;
        InputStreamReader ir = null;
        try
        {
            // "?" is always appended, so a null params map gives the bare URL followed by "?".
            String finalURL = url + "?" + (params != null ? urlParamsFormat(params, "UTF-8") : "");
            urlObject = new URL(finalURL);
            if (urlObject.getProtocol().toUpperCase().equals("HTTPS"))
            {
                HttpsURLConnection https = (HttpsURLConnection) urlObject
                        .openConnection();
                https.setHostnameVerifier(VERIFY_TALDALIA);
                httpConn = https;
            }
            else
            {
                httpConn = (HttpURLConnection) urlObject.openConnection();
            }
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                ir = new InputStreamReader(httpConn.getInputStream());
                BufferedReader reader = new BufferedReader(ir);
                StringBuffer sb = new StringBuffer();
                String tempStr = null;
                // readLine strips line terminators, so a multi-line body comes back joined into
                // one line.
                while ((tempStr = reader.readLine()) != null)
                {
                    sb.append(tempStr);
                }
                result = sb.toString();
            }
            else
            {
                Log.e(TAG, "get connection failed. code:" + httpConn.getResponseCode()
                        + "message:" + httpConn.getResponseMessage());
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "httpGet: " + e);
            e.printStackTrace();
        }
        finally
        {
            // Disconnects before closing the reader; any close failure is only printed.
            if (httpConn != null)
            {
                httpConn.disconnect();
            }
            if (ir != null)
            {
                try
                {
                    ir.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // null means a non-200 status or an exception; an empty 200 body gives "".
        return result;

    }

    public static String httpPost(String url, Map<String, String> params)
    {
        URL urlObject = null;
        String result = null;
        HttpURLConnection httpConn = null;
        InputStreamReader ir = null;
        try
        {
            String urlParameters = "";
            if (params != null)
            {
                urlParameters = urlParamsFormat(params, "UTF-8");
                Log.d(TAG, "httpPost: " + urlParameters);
            }
            urlObject = new URL(url);

            if (urlObject.getProtocol().toUpperCase().equals("HTTPS"))
            {
                HttpsURLConnection https = (HttpsURLConnection) urlObject.openConnection();

                https.setHostnameVerifier(VERIFY_TALDALIA);
                httpConn = https;
            }
            else
            {
                httpConn = (HttpURLConnection) urlObject.openConnection();
            }

            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Charset", "utf-8");

            // writeBytes writes only the low byte of each char. That is enough here because
            // urlParamsFormat output is pure ASCII.
            DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
            outStream.writeBytes(urlParameters);
            outStream.flush();
            outStream.close();

            // getResponseCode sends the request and waits for the reply, so the body must be
            // written and closed first.
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                ir = new InputStreamReader(httpConn.getInputStream());
                BufferedReader reader = new BufferedReader(ir);
                StringBuffer sb = new StringBuffer();
                String tempStr = null;
                while ((tempStr = reader.readLine()) != null)
                {
                    sb.append(tempStr);
                }
                result = sb.toString();
                Log.d(TAG, "HttpPostResult = " + result);
            }
            else
            {
                Log.d(TAG, "post connection failed. code:" + httpConn.getResponseCode()
                        + "message:" + httpConn.getResponseMessage());
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "httpPost Exception ====" + e);
            e.printStackTrace();
        }
        finally
        {
            if (httpConn != null)
            {
                httpConn.disconnect();
            }
            if (ir != null)
            {
                try
                {
                    ir.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Skips any entry whose key or value is null or empty, URL-encodes the rest and joins them as
     * k=v pairs with "&". Example: {a:"x y", b:""} gives "a=x+y". Order follows the map's key
     * iteration.
     */
    public static String urlParamsFormat(Map<String, String> params, String charset) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys)
        {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            {
                continue;
            }
            String k = URLEncoder.encode(key, charset);
            String v = URLEncoder.encode(value, charset);
            // A separator is added only between kept pairs, so skipped entries never leave a stray
            // "&".
            if (result.length() > 0)
            {
                result.append(PARAMETER_SEPARATOR);

            }
            result.append(k);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(v);
        }
        return result.toString();
    }
}
