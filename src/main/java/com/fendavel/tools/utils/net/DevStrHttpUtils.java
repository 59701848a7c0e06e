/*
 * Provides HttpURLConnection helpers for form-encoded GET and POST requests. Each returns the
 * response body as a string, or null when the status is not 200 or an exception occurs. Both
 * encode the parameter map with urlParamsFormat and use HttpsURLConnection when the scheme is
 * https. Both read the body line by line and report every outcome (normal response, error status
 * or exception) through SyLogManager. POST also builds its own TLS socket factory, installs a
 * default factory through installDefaultSocketFactory, and sets DEFAULT_HOSTNAME_VERIFIER as the
 * hostname verifier on the connection.
 */
package com.fendavel.tools.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.sy.log.SyLogManager;
import com.sy.log.common.LogLevel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class DevStrHttpUtils {

	public static String LeLanHttpGet(String actionUrl,
											  Map<String, String> params) {
		String result = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		String paramsEncoded = "";

		try {
			if(params != null){
				paramsEncoded = urlParamsFormat(params,"UTF-8");
			}
			// Parameters go after "?"; with null params the URL ends in a bare "?".
			URL url = new URL(actionUrl + "?" + paramsEncoded);

			//https与http区别处理
			boolean isHttps = false;
			// Upper-casing makes the match case-insensitive, so "https" and "HTTPS" both count.
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				isHttps = true;
			} else {
				isHttps = false;
			}

			if (isHttps) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			// Only a 2000 ms read timeout is set here; the connect timeout keeps the platform
			// default.
			connection.setReadTimeout(2000);
			// Only status 200 reads the body; any other code, even another 2xx such as 204, leaves
			// the result null.
			if (connection.getResponseCode() == 200) {
				in = new InputStreamReader(connection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				// readLine strips line terminators, so a body of "a\nb" is returned as "ab".
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();

				SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONESE_NORMAL, actionUrl ,
						"paramsEncoded=" + paramsEncoded + "\n"
						+ "params=" + params,
						"" + connection.getResponseCode(), strBuffer.toString(), "{\"reqMethod\": \"GET\"}");

			}else {
				SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, actionUrl ,
						"paramsEncoded=" + paramsEncoded + "\n"
								+ "params=" + params,
						"" + connection.getResponseCode(), "" + connection.getResponseMessage(), "{\"reqMethod\": \"GET\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, actionUrl ,
					"paramsEncoded=" + paramsEncoded + "\n"
							+ "params=" + params,
					"", e.toString(), "{\"reqMethod\": \"GET\"}");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		Log.i("TaldaLiaSDK--", "get result：" + result);

		return result;
	}

	public static String LeLanHttpPost(String actionUrl, Map<String, String> params) {
		InputStreamReader in = null;
		HttpURLConnection conn = null;
		String post_result = null;
		String paramsEncoded = "";


		try {
			// Passing null key and trust managers makes this context use the platform defaults.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());// 初始化
			SSLSocketFactory ssf = sslContext.getSocketFactory();// 获取工厂实例


			if(params != null){
				paramsEncoded = urlParamsFormat(params,"UTF-8");
			}

			URL url = new URL(actionUrl);

			//https与http区别处理
			boolean isHttps = false;
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				isHttps = true;
			} else {
				isHttps = false;
			}

			if (isHttps) {
				// installDefaultSocketFactory replaces the process-wide default factory for every
				// HttpsURLConnection opened afterwards; the per-connection factory set below still
				// takes precedence for this request.
				installDefaultSocketFactory();
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			if (isHttps) {
				((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
				((HttpsURLConnection) conn).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Connect and read each get 2000 ms, unlike GET, which sets only the read timeout.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			// 设置请求方式
			conn.setRequestMethod("POST");
			// application/x-www-form-urlencoded
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");


			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low 8 bits of each char; the encoded string is plain
			// ASCII, so no data is lost.
			dos.writeBytes(paramsEncoded);

			dos.flush();
			dos.close();


			if (conn.getResponseCode() == 200) {
				// 读取返回数据
				in = new InputStreamReader(conn.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				post_result = strBuffer.toString();

				SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONESE_NORMAL, actionUrl,
						"paramsEncoded=" + paramsEncoded + "\n"
								+ "params=" + params,
						"" + conn.getResponseCode(), strBuffer.toString(), "{\"reqMethod\": \"POST\"}");
			} else {
				SyLogManager.getInstance().reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, actionUrl,
						"paramsEncoded=" + paramsEncoded + "\n"
								+ "params=" + params,
						"" + conn.getResponseCode(), "" + conn.getResponseMessage(), "{\"reqMethod\": \"POST\"}");
			}
		} catch (Exception e) {
			// Unlike GET, the exception is only reported, not printed, and the result stays null.
			SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, actionUrl,
					"paramsEncoded=" + paramsEncoded + "\n"
							+ "params=" + params,
					"", e.toString(), "{\"reqMethod\": \"POST\"}");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		Log.i("TaldaLiaSDK--", "post result：" + post_result);

		return post_result;

	}


	/**
	 * If building the context fails, the error is only printed and the previous default factory
	 * stays installed.
	 */
	private static void installDefaultSocketFactory() {
		// Install a socket factory that uses the platform's default trust store
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			sc
					.init(null, null,
							new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 使用系统默认规则校验主机名的HostnameVerifier **/
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Each check is delegated to the platform default verifier, so hostnames are judged
			// exactly as by the default.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};


	/**
	 * Url字符串中的参数Map串的形式进行编码
	 */
	public static String urlParamsFormat(Map<String,String> urlParamsMap,String charSetName) throws UnsupportedEncodingException{
		// Pairs follow the map's key iteration order, so a HashMap gives an unspecified order.
		// Entries with an empty or null key, or a null value, are skipped. Example: {"a":"1
		// 2","b":null} gives "a=1+2", because URLEncoder turns a space into "+".
		StringBuilder urlParamsSb = new StringBuilder();
		Set<String> urlParamsKey = urlParamsMap.keySet();
		String encodeUrlParamsKey;
		String encodeUrlParamsValue;
		for (String key :urlParamsKey) {
			String value = urlParamsMap.get(key);
			if(!TextUtils.isEmpty(key) && value != null){
				encodeUrlParamsKey = URLEncoder.encode(key,charSetName);
				encodeUrlParamsValue = URLEncoder.encode(value,charSetName);
				// The separator goes only before the second and later pairs, so the string never
				// starts or ends with "&".
				if(urlParamsSb.length() >0){
					urlParamsSb.append(PARAMETER_SEPARATOR);
				}
				urlParamsSb.append(encodeUrlParamsKey).append(NAME_VALUE_SEPARATOR).append(encodeUrlParamsValue);
			}
		}
		return  urlParamsSb.toString();
	}

	/**
	 * URL Map 处理
	 */
	private final static String PARAMETER_SEPARATOR = "&";
	/**
	 * These static constants are set at class initialisation, so urlParamsFormat can use them even
	 * though they are declared after it.
	 */
	private final static String NAME_VALUE_SEPARATOR = "=";
}
