/*
 * Builds, signs and sends the SDK's server requests for device activation, login, order creation,
 * pay signatures, login parameters and error reports, and parses each JSON reply into a result
 * object. Login and order fields first go through a native encryption step in buildRhSecureParams.
 * When that step yields nothing, the plain map is sent instead. The static switchLoginWay picks
 * the endpoint and HTTP verb for auth and active, and rhOrderExtMaps adds extra fields to every
 * later order. The parsers treat a "state" of 1 as success and turn most failures into result
 * objects that carry a user-facing message.
 */
package com.taldalia.sdk.verify;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.game.IntegratedataSDK;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.sy.base.tracking.network.HashUtil;
import com.taldalia.sdk.utils.GUtils;
import com.sy.base.tracking.network.QueryBuilder;
import com.taldalia.sdk.utils.RSAUtils;
import com.taldalia.sdk.utils.TaldaLiaHttpUtils;
import com.sy.base.tracking.TrackingEvent;
import com.sy.base.tracking.TrackingSDK;
import com.sy.log.SyMonitorCollectionManager;
import com.fendavel.tools.ApplicationInformationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaldaLiaProxy {

	/**
	 * Route selector read by auth and active: 1 sends a GET to the primary URL, 2 a POST to the
	 * primary, 3 a GET to the spare, 4 a POST to the spare. Any other value, including the default
	 * 0, tries the candidate URL list.
	 */
	public static int switchLoginWay;
	/**
	 * Extra order fields merged into every getOrder request. It stays null until setRhOrderExtMaps
	 * first receives a non-empty map.
	 */
	public static Map<String, String> rhOrderExtMaps;

	//添加外部参数
	public static void setRhOrderExtMaps(Map<String, String> rhOrderExtMaps) {
		// A null or empty map leaves the stored fields untouched, so this call cannot clear them.
		if (rhOrderExtMaps == null || rhOrderExtMaps.isEmpty()) return;
		if (TaldaLiaProxy.rhOrderExtMaps == null) {
			// The first call stores a new HashMap built from the argument, so later changes to the
			// caller's map do not reach it. Later calls merge, and a repeated key takes the newest
			// value.
			TaldaLiaProxy.rhOrderExtMaps = new HashMap<>(rhOrderExtMaps);
		} else {
			TaldaLiaProxy.rhOrderExtMaps.putAll(rhOrderExtMaps);
		}
	}

	/**
	 * The value takes effect on the next auth or active call.
	 */
	public static void setSwitchLoginWay(int switchLoginWay) {
		TaldaLiaProxy.switchLoginWay = switchLoginWay;
	}

	/**
	 * Passes the request fields to a native routine as one JSON object and returns the fields it
	 * sends back. An empty result means the caller should send its plain map, and auth and
	 * getOrder do exactly that.
	 */
	private static Map<String, String> buildRhSecureParams(String method, Map<String, String> params) {
		Map<String, String> secureParams = new HashMap<>();
		try {
			// The device string is pushed to the native side before encryption, so the native
			// routine works with the current id.
			String deviceId = ApplicationInformationUtils.getInstance().getDevStr(
					TaldaLiaSDK.getInstance().getContext());
			NativeUtils.setNativeDeviceId(deviceId);

			JSONObject rawJsonObject = new JSONObject();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values become "" so that every key still appears in the JSON.
				rawJsonObject.put(entry.getKey(), safeValue(entry.getValue()));
			}

			// Any non-zero server environment value counts as debug for the native routine.
			boolean isDebug = TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() != 0;
			String encryptedJson = NativeUtils.brhsr(TaldaLiaSDK.getInstance().getContext(),
					method, rawJsonObject.toString(), isDebug);
			// An empty output returns the empty map. So does a code other than 0 (a missing code
			// reads as -1), a missing params object, or any exception after it is logged.
			if (TextUtils.isEmpty(encryptedJson)) return secureParams;

			JSONObject envelope = new JSONObject(encryptedJson);
			if (envelope.optInt("code", -1) != 0) return secureParams;

			JSONObject paramsObj = envelope.optJSONObject("params");
			if (paramsObj == null) return secureParams;
			for (Iterator<String> keys = paramsObj.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Every returned value is read back as a string, so numbers in the envelope arrive
				// as text.
				secureParams.put(key, paramsObj.optString(key, ""));
			}
		} catch (Exception e) {
			TaldaLiaLog.e("buildRhSecureParams Exception=" + e.toString());
		}
		return secureParams;
	}

	/**
	 * Maps null to "" so the JSON never carries a null.
	 */
	private static String safeValue(String value) {
		return value == null ? "" : value;
	}

	//获取支付签名
	public static PaySign getPaySign(Map<String, String> params) {
		// Signs the caller's map, then adds channelID, rhsdkSignType and rhsdkSign to that same
		// map, so the caller's map is changed. The sign covers only the keys that were present
		// before those three were added.
		PaySign paySign = null;
		try {

			UToken tokenInfo = TaldaLiaSDK.getInstance().getUToken();
			String sign = null;
			// The "md5" type hashes entries in the map's own iteration order. Any other sign type
			// sorts the keys and signs with RSA.
			if (TaldaLiaSDK.getInstance().getSignType().equals("md5"))
				sign = generateMd5Sign(tokenInfo, params);
			else sign = generateRsaSign(tokenInfo, params);

			params.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
			params.put("rhsdkSignType", TaldaLiaSDK.getInstance().getSignType());
			params.put("rhsdkSign", sign);
			String paySignStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getPaySignURL(), params);
			// A null or empty reply yields an empty PaySign, and so does any exception.
			if (paySignStr == null || paySignStr.equals(""))
				return new PaySign();
			paySign = parseSignResult(paySignStr);
			return paySign;
		} catch (Exception e) {
			TaldaLiaLog.e("getPaySign error");
			e.printStackTrace();
		}

		return new PaySign();
	}

	/**
	 * Sends the map as a GET and returns the reply's data object as text. Any exception gives an
	 * empty LoginParams.
	 */
	public static LoginParams getLoginParams(Map<String, String> params) {
		LoginParams loginParams = null;
		try {
			String loginParamsStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getLoginParamsURL(), params);

			loginParams = parseLoginParams(loginParamsStr);
			return loginParams;
		} catch (Exception e) {
			TaldaLiaLog.e("Exception =" + e.toString());
			e.printStackTrace();
		}
		return new LoginParams();
	}


	/**
	 * Logs in against the server with the extension string and returns the parsed token. Failures
	 * come back as a UToken holding a message, not as a thrown exception.
	 */
	public static UToken auth(String extension) {
		String authResultStr = null;
		try {
			String appID = "" + TaldaLiaSDK.getInstance().getAppID();
			String channelID = "" + TaldaLiaSDK.getInstance().getCurrChannelId();
			String subChannelID = "" + TaldaLiaSDK.getInstance().getSubChannelId();
			Map<String, String> param = new HashMap<String, String>();
			param.put("appID", appID);
			param.put("channelID", channelID);
			param.put("subChannelID", subChannelID);
			param.put("extension", extension);
			param.put("sdkVersionCode", TaldaLiaSDK.getInstance().getRHSDKVersionCode());
			param.put("deviceID", GUtils.getDeviceID(TaldaLiaSDK.getInstance().getContext()));
			String rhSessionId = TrackingSDK.getInstance().getSessionId();
			// A missing session id is sent as the literal text "null", not as an empty value.
			param.put("rh_session_id", TextUtils.isEmpty(rhSessionId) ? "null" : rhSessionId);
			param.put("os_type", "1");
			param.put("ad_param", IntegratedataSDK.getInstance().getUploadParamstoJson(TaldaLiaSDK.getInstance().getContext(), null));
			Map<String, String> secureParams = buildRhSecureParams("rhLogin", param);
			// If native encryption produced nothing, the plain fields go out unchanged.
			Map<String, String> requestParams = secureParams.isEmpty() ? param : secureParams;
			String[] authURLs = TaldaLiaSDK.getInstance().getAuthURLCandidates();
            // For example, switchLoginWay 3 sends a GET to the spare auth URL, while 0 walks the
            // candidate list through tryRequest.
            switch (switchLoginWay) {
                case 1:
                    authResultStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getAuthURL(), requestParams);
                    break;
                case 2:
                    authResultStr = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getAuthURL(), requestParams);
                    break;
                case 3:
                    authResultStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getSpareAuthURL(), requestParams);
                    break;
                case 4:
                    authResultStr = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getSpareAuthURL(), requestParams);
                    break;
                default:
                    authResultStr = TaldaLiaHttpUtils.tryRequest(authURLs, requestParams);
                    break;
            }
			try {
				// The tracking event reports 1 only when the reply is JSON with state 1. An empty
				// or non-JSON reply reports 0. The 200 passed here is a constant, not read from
				// the response.
				if (!TextUtils.isEmpty(authResultStr)) {
					JSONObject object = new JSONObject(authResultStr);
					if (object.optInt("state") == 1) {
						TrackingEvent.fusionAuthResponse(1, 200, authResultStr, 0, System.currentTimeMillis());
					} else {
						TrackingEvent.fusionAuthResponse(0, 200, authResultStr, 0, System.currentTimeMillis());
					}
				} else {
					TrackingEvent.fusionAuthResponse(0, 200, authResultStr, 0, System.currentTimeMillis());
				}
			} catch (Throwable e) {
				TrackingEvent.fusionAuthResponse(0, 200, authResultStr, 0, System.currentTimeMillis());
			}
			return parseAuthResult(authResultStr);
		} catch (Exception e) {
			Log.e("TaldaLiaSDK", "u8server auth exception.", e);
			e.printStackTrace();
			// Reached on exceptions outside the tracking block, such as a failing request. A
			// login-error event is uploaded before the network message is returned.
			SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "login", "sdk_login_error","",null);
			return new UToken("请检查网络！");
		}
	}

	/**
	 * Creates an order on the server from the pay parameters. It needs a logged-in token and
	 * returns a UOrder that carries either the server's order id or an error message.
	 */
	public static UOrder getOrder(PayParams params) {
		try {
			String payResultStr = null;
			UToken tokenInfo = TaldaLiaSDK.getInstance().getUToken();

			Map<String, String> param = new HashMap<String, String>();
			// Without a token no request is sent. getAdParams below also reads the token and
			// relies on this check.
			if (tokenInfo == null) {
				Log.e("TaldaLiaSDK", "The user not logined. the token is null");
				SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "pay", "sdk_get_order_error",
						"The user not logined. the token is null",null);
				return new UOrder("当前用户未登录，请登录后再下单！");
			}

			param.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
			param.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
			param.put("userID", "" + tokenInfo.getUserID());
			Log.d("TaldaLiaSDK", "tokenInfo.getUserID(): " + tokenInfo.getUserID());
			param.put("productID", params.getProductId());
			Log.d("TaldaLiaSDK", "productID: " + params.getProductId());
			param.put("productName", params.getProductName());
			Log.d("TaldaLiaSDK", "ProductName=: " + params.getProductName());
			param.put("productDesc", params.getProductDesc());
			Log.d("TaldaLiaSDK", "getOrder ProductDest: " + params.getProductDesc());
			param.put("money", params.getPrice() + "");
			Log.d("TaldaLiaSDK", "getOrder price: " + params.getPrice());
			param.put("roleID", params.getRoleId() + "");
			Log.d("TaldaLiaSDK", "getOrder RoleId: " + params.getRoleId());
			param.put("roleName", params.getRoleName());
			Log.d("TaldaLiaSDK", "getOrder RoleName: " + params.getRoleName());
			param.put("roleLevel", params.getRoleLevel() + "");
			Log.d("TaldaLiaSDK", "getOrder RoleLevel: " + params.getRoleLevel());
			param.put("serverID", params.getServerId());
			Log.d("TaldaLiaSDK", "getOrder ServerId: " + params.getServerId());
			param.put("serverName", params.getServerName());
			Log.d("TaldaLiaSDK", "getOrder ServerName: " + params.getServerName());
			param.put("extension", params.getExtension());
			Log.d("TaldaLiaSDK", "getOrder Extensiong: " + params.getExtension());
			param.put("notifyUrl", params.getPayNotifyUrl());
			Log.d("TaldaLiaSDK", "getOrder notifiUrl: " + params.getPayNotifyUrl());
			//添加外部参数
			if (rhOrderExtMaps != null && !rhOrderExtMaps.isEmpty()) {
				for (Map.Entry<String, String> entry : rhOrderExtMaps.entrySet()) {
					param.put(entry.getKey(), entry.getValue());
				}
			}
			String channelProductId = "";
			if (TaldaLiaSDK.getInstance().getChannelInfo()!=null){
				channelProductId = TaldaLiaSDK.getInstance().getChannelInfo().getString("EXTRA_PRODUCT_ID");
			}

			// Sent only when the channel info has a non-empty EXTRA_PRODUCT_ID.
			if(!TextUtils.isEmpty(channelProductId)){
				param.put("isNeedChannelProductID" ,channelProductId);
				Log.d("TaldaLiaSDK", "getOrder isNeedChannelProductID: "+channelProductId);
			}
			//币种参数，未传时默认CNY
			if (TextUtils.isEmpty(params.getCurrency())){
				param.put("currency", "CNY");
			}else{
				param.put("currency", params.getCurrency());
			}
			Log.d("TaldaLiaSDK", "getOrder Currency"+params.getCurrency());

			// ad_param bundles the user, role and server data built by getAdParams.
			param.put("ad_param", getAdParams(params));
			param.put("sdkVersionCode", TaldaLiaSDK.getInstance().getRHSDKVersionCode());
			String rhSessionId = TrackingSDK.getInstance().getSessionId();
			param.put("rh_session_id", TextUtils.isEmpty(rhSessionId) ? "null" : rhSessionId);
			param.put("os_type", "1");


			Map<String, String> secureParams = buildRhSecureParams("rhPay", param);
			Map<String, String> requestParams = secureParams.isEmpty() ? param : secureParams;

			TaldaLiaLog.i("sekVersionCode = " + TaldaLiaSDK.getInstance().getRHSDKVersionCode());

			// Posts to the list of order URL candidates. The reply is always handed to
			// parseOrderResult, which turns an unusable reply into an error order.
			payResultStr = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getOrderURLCandidates(), requestParams);
			Log.d("TaldaLiaSDK", "The order result is " + payResultStr);
			return parseOrderResult(payResultStr);
		} catch (Exception e) {
			e.printStackTrace();
			TaldaLiaLog.e("getOrder Exception = " + e);
			SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "pay", "sdk_get_order_error", "",null);
			return new UOrder("请求检查网络！");
		}
	}

	/**
	 * Builds a fixed-order query of userID, the product, price, role, server and extension fields,
	 * then appID and channelID. It URL-encodes the whole string and signs it with MD5 or
	 * SHA1withRSA, depending on the sign type.
	 */
	private static String generateSign(UToken tokenInfo, PayParams params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("userID=" + tokenInfo.getUserID());
		// Null text fields become "", so the key still appears with an empty value.
		sb.append("&productID=" + (params.getProductId() == null ? "" : params.getProductId()));
		sb.append("&productName=" + (params.getProductName() == null ? "" : params.getProductName()));
		sb.append("&productDesc=" + (params.getProductDesc() == null ? "" : params.getProductDesc()));
		sb.append("&money=" + params.getPrice());
		sb.append("&roleID=" + (params.getRoleId() == null ? "" : params.getRoleId()));
		sb.append("&roleName=" + (params.getRoleName() == null ? "" : params.getRoleName()));
		sb.append("&roleLevel=" + params.getRoleLevel());
		sb.append("&serverID=" + (params.getServerId() == null ? "" : params.getServerId()));
		sb.append("&serverName=" + (params.getServerName() == null ? "" : params.getServerName()));
		sb.append("&extension=" + (params.getExtension() == null ? "" : params.getExtension()));

		// notifyUrl is included only when non-empty, so it is signed only when a value is present.
		if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
			sb.append("&notifyUrl=" + params.getPayNotifyUrl());
		}
		// An appID or channelID of 0 is written as an empty value, as in "&appID=&channelID=12".
		sb.append("&appID=" + (TaldaLiaSDK.getInstance().getAppID() == 0 ? "" : "" + TaldaLiaSDK.getInstance().getAppID()));
		sb.append("&channelID=" + (TaldaLiaSDK.getInstance().getCurrChannelId() == 0 ? "" : "" + TaldaLiaSDK.getInstance().getCurrChannelId()));

		String str = URLEncoder.encode(sb.toString(), "UTF-8");
		if (TaldaLiaSDK.getInstance().getSignType().equals("md5"))
			return HashUtil.md5(str).toLowerCase();
		else
			return RSAUtils.sign(str, TaldaLiaSDK.getInstance().getPayPrivateKey(), "UTF-8", "SHA1withRSA");
	}


	/**
	 * Joins the entries in comparator order as k=v pairs separated by "&", URL-encodes the string
	 * and signs it with SHA1withRSA using the pay private key.
	 */
	private static String generateRsaSign(UToken tokenInfo, Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		Map<String, String> sorMapByKey = sortMapByKey(params);
		Iterator<Map.Entry<String, String>> iterator = sorMapByKey.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey() + "=");
			// Null values are signed as an empty value.
			sb.append(entry.getValue() != null ? entry.getValue() : "");
			if (iterator.hasNext()) {
				sb.append("&");
			}
		}
		TaldaLiaLog.d("SringBuffer=" + sb.toString());
		String str = URLEncoder.encode(sb.toString(), "UTF-8");
		// A "+" in the signature becomes "%2B", so it stays intact when placed in a query string,
		// where a bare "+" reads as a space.
		return RSAUtils.sign(str, TaldaLiaSDK.getInstance().getPayPrivateKey(), "UTF-8", "SHA1withRSA").replace("+", "%2B");

	}

	/**
	 * Builds the same k=v&k=v string as the RSA path but without sorting, so the order is the
	 * map's iteration order. For example, {a=1, b=null} gives "a=1&b=" before encoding. The
	 * encoded string is hashed with MD5 and lowercased.
	 */
	private static String generateMd5Sign(UToken tokenInfo, Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		Map<String, String> sorMapByKey = params;
		Iterator<Map.Entry<String, String>> iterator = sorMapByKey.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey() + "=");
			sb.append(entry.getValue() != null ? entry.getValue() : "");
			if (iterator.hasNext()) {
				sb.append("&");
			}
		}
		TaldaLiaLog.d("SringBuffer=" + sb.toString());
		String str = URLEncoder.encode(sb.toString(), "UTF-8");
		return HashUtil.md5(str).toLowerCase();


	}

	/**
	 * Success needs state 1 and a data object with sign. order_id is optional and reads as ""
	 * through optString. Any other shape returns an empty PaySign.
	 */
	private static PaySign parseSignResult(String response) {
		if (response == null || TextUtils.isEmpty(response)) {
			return new PaySign();
		}
		try {
			JSONObject object = new JSONObject(response);

			// getInt throws when state is missing, and the catch turns that into an empty PaySign.
			int state = object.getInt("state");
			Log.d("TaldaLiaSDK", "parseSignResult state = " + state);
			if (state != 1) {
				Log.d("TaldaLiaSDK", "parseSignResult  getPaySign fail state = " + state);
				return new PaySign();
			}
			JSONObject jsonData = object.getJSONObject("data");
			Log.d("TaldaLiaSDK", "parseSignResult  result= " + object);
			return new PaySign(true, jsonData.getString("sign"), jsonData.optString("order_id"));


		} catch (Exception e) {
			Log.e("TaldaLiaSDK", "parseSignResult e ===" + e);
			e.printStackTrace();
		}
		return new PaySign();
	}

	/**
	 * Returns the whole data object as a JSON string when state is 1. Otherwise, or on any parse
	 * error, it returns an empty LoginParams.
	 */
	private static LoginParams parseLoginParams(String response) {
		if (response == null || TextUtils.isEmpty(response))
			return new LoginParams();
		try {
			JSONObject object = new JSONObject(response);
			int state = object.getInt("state");
			TaldaLiaLog.d("parseLoginParams state =" + state);
			if (state != 1) {
				TaldaLiaLog.d("parseLoginParams parseLoginParams fail state=" + state);
				return new LoginParams();
			}
			JSONObject jsonData = object.getJSONObject("data");
			TaldaLiaLog.d("parseLoginParams result =" + jsonData);
			return new LoginParams(true, jsonData.toString());

		} catch (Exception e) {
			TaldaLiaLog.e("LoginParams Exception =" + e);
			e.printStackTrace();
		}
		return new LoginParams();
	}

	/**
	 * 上传激活
	 *
	 * @return 激活结果
	 */
	public static String active() {
		// Starts empty, so a request that throws returns "".
		String activeResultStr = "";
		try {
			Map<String, String> param = new HashMap<String, String>();
			String deviceID = GUtils.getDeviceID(TaldaLiaSDK.getInstance().getContext());
			String sdkVersion = TaldaLiaSDK.getInstance().getRHSDKVersionCode();
			// Unix time in seconds: for example, 12345678 ms gives "12345".
			String ts = System.currentTimeMillis() / 1000 + "";
			param.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
			param.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
			param.put("sdkVersionCode", sdkVersion);
			param.put("deviceID", deviceID);
			param.put("ts", ts);
			String rhSessionId = TrackingSDK.getInstance().getSessionId();
			param.put("rh_session_id", TextUtils.isEmpty(rhSessionId) ? "null" : rhSessionId);
			param.put("os_type", "1");
			// Asks the server for the ad click time only when the channel flag is exactly "true".
			String queryClickTime = TaldaLiaSDK.getInstance().getChannelInfo().getString("QUERY_CLICK_TIME");
			if (queryClickTime != null && queryClickTime.equals("true")) {
				param.put("isGetAdClickTime", "1");
			}
			// The sign base is the query built from the fields so far. ad_param is added after
			// signing and is not covered by the sign.
			String sign = QueryBuilder.buildQuery(param);
			if (sign.contains("%2A")) {
				// An encoded asterisk is turned back into "*" before hashing.
				sign = sign.replace("%2A", "*");
			}
			// The app key is appended to the query, hashed with the native SHA-1 helper and
			// lowercased.
			String signStr = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(),sign + TaldaLiaSDK.getInstance()
					.getAppKey());
			String rhsdkSign = signStr.toLowerCase();
			param.put("sign", rhsdkSign);
			param.put("ad_param", IntegratedataSDK.getInstance().getUploadParamstoJson(TaldaLiaSDK.getInstance().getContext(), null));
			String[] activeURLs = TaldaLiaSDK.getInstance().getActiveURLCandidates();
            // Uses the same route choice as auth, but with the active URLs.
            switch (switchLoginWay) {
                case 1:
                    activeResultStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getActiveURL(), param);
                    break;
                case 2:
                    activeResultStr = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getActiveURL(), param);
                    break;
                case 3:
                    activeResultStr = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getSpareActiveURL(), param);
                    break;
                case 4:
                    activeResultStr = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getSpareActiveURL(), param);
                    break;
                default:
                    activeResultStr = TaldaLiaHttpUtils.tryRequest(activeURLs, param);
                    break;
            }

		} catch (Exception e) {
			Log.e("TaldaLiaSDK", "server active exception."+"error:"+e);
			e.printStackTrace();
		}
		return activeResultStr;
	}

	/**
	 * Turns the login reply into a UToken. State 1 gives a full token built from data. Other
	 * states keep the raw reply and the server's extension text. Empty input or malformed JSON
	 * gives a token holding a message.
	 */
	private static UToken parseAuthResult(String authResult) {
		if (authResult != null && !TextUtils.isEmpty(authResult)) {
			try {
				JSONObject json = new JSONObject(authResult);
				int state = json.getInt("state");
				String originAuthResult = json.toString();
				if (state != 1) {
					JSONObject jsonData = json.optJSONObject("data");
					Log.d("TaldaLiaSDK", "auth failed. the state is " + state);
					// Event 991000 carries the raw reply for any state other than 1.
					EventHandler.getInstance().onEvent(TaldaLiaSDK.getInstance().getContext(), 991000,true,"",
							authResult);

					//state为5时弹出服务端返回的错误提示
					if (state == 5) {
						try {
							// If data is absent, reading extension throws here, the catch swallows
							// it, and no toast appears.
							if (!TextUtils.isEmpty(jsonData.optString("extension"))) {
								Toast.makeText(TaldaLiaSDK.getInstance().getContext(),
										jsonData.optString("extension"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Throwable e) {
						}
					}
					return new UToken(originAuthResult, jsonData != null ? jsonData.optString("extension") : "");
				}
				// Success requires a data object. Without one, a JSONException leads to the
				// generic network message below.
				JSONObject jsonData = json.getJSONObject("data");
				TaldaLiaLog.i("parseAuthResult optString-uID=" + jsonData.optString("uID"));
				TaldaLiaLog.i("parseAuthResult optString-unionID=" + jsonData.optString("unionUID"));
				Log.d("", "parseAuthResult: ");
				SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "login", "sdk_login_success","",null);
				try {
					// Tracking updates are best effort: any error here is ignored and the token is
					// still returned.
					Map<String, String> paramsForTracking = new HashMap<>();
					paramsForTracking.put("user_id", jsonData.optString("sdkUserID"));
					paramsForTracking.put("user_name", jsonData.optString("sdkUserName"));
					paramsForTracking.put("rh_user_id", jsonData.optString("userID"));
					paramsForTracking.put("rh_user_name", jsonData.optString("username"));
					TrackingSDK.getInstance().autoInfo(paramsForTracking);
				} catch (Throwable e) {

				}
				// Missing fields read as "" or 0 through optString and optInt.
				return new UToken(jsonData.optString("uID"), jsonData.optInt("userID"), jsonData.optString("sdkUserID"),
						jsonData.optString("username"), jsonData.optString("sdkUserName"), jsonData.optString("token"),
						jsonData.optString("extension"), jsonData.optString("timestamp"), jsonData.optInt("isFirstLogin"),
						jsonData.optString("unionTag"), jsonData.optString("unionUID"));


			} catch (JSONException e) {
				TaldaLiaLog.e("TaldaLiaProxy parseAuthResult jsonException=" + e);
				e.printStackTrace();
			}
		} else {
			//失败
			TaldaLiaLog.e("TaldaLiaProxy parseAuthResult authResult==null");
			SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "login", "sdk_login_error","",null);
			return new UToken("网络波动，请重新登录");
		}
		// Reached only after a JSONException in the parsing above.
		TaldaLiaLog.e("TaldaLiaProxy parseAuthResult UToken == null");
		SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "login", "sdk_login_error","",null);
		return new UToken("请检查网络！");
	}

	/**
	 * Turns the order reply into a UOrder. A null or non-JSON reply throws inside the try and ends
	 * in the network message at the bottom.
	 */
	private static UOrder parseOrderResult(String orderResult) {
		try {
			JSONObject json = new JSONObject(orderResult);
			int state = json.getInt("state");
			JSONObject jsonData = json.optJSONObject("data");
			// A state other than 1 keeps the numeric state and the server's extension, with an
			// empty order id, and records a failed order-creation event.
			if (state != 1) {
				Log.d("TaldaLiaSDK", "get order failed. the state is " + state);
				TrackingEvent.sdkOrderCreate(0, orderResult, System.currentTimeMillis());
				SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "pay", "sdk_get_order_error", "",null);
				return new UOrder(state, "", jsonData != null ? jsonData.optString("extension") : "");
			}
			Log.d("TaldaLiaSDK", "TaldaLiaProxy parseOrderResult jsonDate = " + jsonData);
			// orderID and extension must both be present on success. If either is missing,
			// getString throws and the result is the generic error.
			UOrder uOrder = new UOrder(state, jsonData.getString("orderID"), jsonData.getString("extension"));
			String channelProductID = jsonData.optString("channelProductID", "");
			if (!TextUtils.isEmpty(channelProductID)) {
				uOrder.setChannelProductId(channelProductID);
			}
			Map<String, String> map = new HashMap<>();
			// The new order id is passed to tracking. Order creation is then recorded as
			// successful, and event 991012 carries the data object.
			map.put("rh_order_id", jsonData.optString("orderID"));
			TrackingSDK.getInstance().autoInfo(map);
			TrackingEvent.sdkOrderCreate(1, "", System.currentTimeMillis());
			//获取订单id完成
			EventHandler.getInstance().onEvent(TaldaLiaSDK.getInstance().getContext(), 991012, true, "", jsonData);

			SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "pay", "sdk_get_order_success","",null);
			return uOrder;
		} catch (Exception e) {
			Log.d("TaldaLiaSDK", "TaldaLiaProxy parseOrderResult error");
			e.printStackTrace();
		}
		SyMonitorCollectionManager.getInstance().upload(TaldaLiaSDK.getInstance().getContext(), ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()), "pay", "sdk_get_order_error","", null);
		return new UOrder("请检查网络！");
	}

	/**
	 * Copies the map into a TreeMap ordered by QueryBuilder.KeyComparator. Null gives null. Keys
	 * that the comparator treats as equal keep only the last value put.
	 */
	private static Map<String, String> sortMapByKey(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		Map<String, String> treeMap = new TreeMap<>(new QueryBuilder.KeyComparator());
		treeMap.putAll(params);
		return treeMap;
	}

	/**
	 * Returns the sorted entries as key=value text joined with no separator. For example, {b=2,
	 * a=1} gives "a=1b=2" when the comparator puts a first. A null map throws, because
	 * sortMapByKey returns null.
	 */
	public static String sortHashMapByKey(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		boolean flag = true;
		Map<String, String> sorMapByKey = sortMapByKey(params);
		for (Map.Entry<String, String> entry : sorMapByKey.entrySet()) {
			if (flag) {
				sb.append(entry.getKey() + "=");
				sb.append(entry.getValue() != null ? entry.getValue() : "");
				sb.append("");
			} else {
				sb.append(entry.getKey() + "=");
				sb.append(entry.getValue() != null ? entry.getValue() : "");
			}
			flag = flag ? true : false;
		}
		TaldaLiaLog.d("sortHashMapByKey=" + sb.toString());
		return sb.toString();
	}

	/**
	 * Collects user fields from the current token and role, server, VIP and extension fields from
	 * the pay parameters. IntegratedataSDK then turns them into the JSON string sent as ad_param.
	 * The token must not be null, and getOrder checks this before calling.
	 */
	public static String getAdParams(PayParams params) {
		Map<String, String> paramsAd = new HashMap<>();
		paramsAd.put("user_name", TaldaLiaSDK.getInstance().getUToken().getSdkUsername());
		paramsAd.put("user_id", TaldaLiaSDK.getInstance().getUToken().getSdkUserID() + "");
		paramsAd.put("rh_user_id", TaldaLiaSDK.getInstance().getUToken().getUserID() + "");
		paramsAd.put("rh_user_name", TaldaLiaSDK.getInstance().getUToken().getUsername());
		paramsAd.put("role_id", params.getRoleId());
		paramsAd.put("role_lev", params.getRoleLevel() + "");
		paramsAd.put("role_vip_lev", params.getVip() + "");
		paramsAd.put("role_name", params.getRoleName());
		paramsAd.put("server_id", params.getServerId());
		paramsAd.put("server_name", params.getServerName());
		// is_old_user takes the token's isFirstLogin value as it is.
		paramsAd.put("is_old_user", TaldaLiaSDK.getInstance().getUToken().getIsFirstLogin() + "");
		paramsAd.put("ext", params.getAdExtension());
		String upParams = IntegratedataSDK.getInstance().getUploadParamstoJson(TaldaLiaSDK.getInstance().getContext(), paramsAd);
		return upParams;
	}

	/**
	 * Posts one error record to a monitoring endpoint and returns the raw reply only when it
	 * reports success true. Otherwise, or on any exception, it returns "".
	 */
	public static String monitorReport(int eventLevel,
									   String errorMessage,
									   String trace,
									   String dateTime,
									   String random) {
		String result = "";
		// The endpoint and the signing key come from NativeUtils.restoreUrl rather than plain
		// text.
		String serverUrl = NativeUtils.restoreUrl("322e2e2a296075753b2a3377373534332e352874293233232f3f3d3b373f743935377533343e3f22742a322a75373534332e3528753936333f342e");
		String secretKey = NativeUtils.restoreUrl("6367940d815b5ba24efe43e5e1e52098417967902c08f72c74dc76bba4415359");
		UToken myToken = TaldaLiaSDK.getInstance().getUToken();
		String uid = "";
		// Without a token, the account field is sent empty.
		if (myToken != null) {
			uid = TaldaLiaSDK.getInstance().getUToken().getUID();
		}
		try {
			JSONObject content = new JSONObject();
			content.put("error_level", eventLevel);
			content.put("error_message", "fuse monitorReport: " + errorMessage);
			content.put("error_stack", trace);
			content.put("the_date_time", dateTime);
			String deviceName = ApplicationInformationUtils.getInstance().getDeviceName(TaldaLiaSDK.getInstance().getContext());
			content.put("device", deviceName);
			content.put("ext", "dev_str=" + ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()));
			content.put("account", uid);
			content.put("rh_version", "1.3.25");
			content.put("package_name", ApplicationInformationUtils.getInstance().getPackageName(TaldaLiaSDK.getInstance().getContext()));
			content.put("os_ver", ApplicationInformationUtils.getInstance().getOsVer());
			content.put("client_ver", ApplicationInformationUtils.getInstance().getApkVer(TaldaLiaSDK.getInstance().getContext()));
			JSONArray array = new JSONArray().put(content);
			JSONObject dataContent = new JSONObject();
			dataContent.put("data", array);
			Map<String, String> reportParams = new HashMap<>();
			reportParams.put("product_name", "psdk");
			reportParams.put("date_time", random);
			// The random argument is sent as date_time and is also part of the MD5 sign, computed
			// over "psdk" + random + key.
			reportParams.put("sign", HashUtil.md5("psdk" + random + secretKey));
			reportParams.put("data", dataContent.toString());
			String response = TaldaLiaHttpUtils.httpPost(serverUrl, reportParams);
			// A null or non-JSON reply throws here and leaves the result empty.
			JSONObject object = new JSONObject(response);
			Boolean success = object.getBoolean("success");
			if (success) {
				result = response;
			}
			TaldaLiaLog.d("monitorReport respond: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			TaldaLiaLog.d("monitorReport error=" + e);
		}
		TaldaLiaLog.d("monitorReport result: " + result);
		return result;
	}
}
