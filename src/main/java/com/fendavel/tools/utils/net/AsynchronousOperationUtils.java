/*
 * Fetches a device fingerprint string from a server on a background task and hands it to a
 * listener when the task finishes. getDevStr runs getDevStrFromServer inside a LeLanAsyncTask.
 * That method builds the request parameters through HttpMap, posts them to the develop or formal
 * endpoint chosen by the SDK environment setting, and parses the reply with parseDevStrReply.
 * When the reply has code 0, the fingerprint is saved under "dev_str" in shared preferences and
 * passed to NativeUtils before the listener sees it. Every failure path ends in onFailed with code
 * -1.
 */
package com.fendavel.tools.utils.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.deviceStr.DeviceIdBean;
import com.fendavel.tools.deviceStr.HttpMap;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.fendavel.tools.utils.asynctask.IDoInBackground;
import com.fendavel.tools.utils.asynctask.IPostExecute;
import com.fendavel.tools.utils.asynctask.IPublishProgress;
import com.fendavel.tools.utils.asynctask.LeLanAsyncTask;
import com.fendavel.tools.utils.util.DevStrServerApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsynchronousOperationUtils {
	private static final String TAG = "AsynchronousDevStr";

	public static void getDevStr(final Context context,
                                 final IDevStrListener devStrListener, final Map<String, Object> extraParams) {

        LeLanAsyncTask.newBuilder().
                setDoInBackground(new IDoInBackground<Void, Integer, DeviceIdBean>() {
                    @Override
                    public DeviceIdBean doInBackground(IPublishProgress<Integer> iPublishProgress, Void... params) {
                        // Created up front so the catch branch has an object to mark with code -1,
                        // even when getDevStrFromServer throws before anything is assigned.
                        DeviceIdBean beanDev = new DeviceIdBean();
                        try {
                          beanDev = getDevStrFromServer(context, extraParams);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            beanDev.setCode(-1);
                            beanDev.setMessage("设备指纹初始化异常: " + throwable.getMessage());
                        }
                        return beanDev;
                    }
                })
                .setPostExecute(new IPostExecute<DeviceIdBean>() {
                    @Override
                    public void onPostExecute(DeviceIdBean s) {
                        if (s != null) {
                            Log.d(TAG, "getDevStr() onPostExecute code：" + s.getCode() + ", msg：" + s.getMessage());
                        }
                        // A null result and any non-zero code both reach onFailed with -1 and a
                        // fixed message; the server's own code and message only reach the log line
                        // above.
                        if (s != null && s.getCode() == 0) {
                            devStrListener.onSuccess(s.getData().getServer_dev_str());
                        } else {
                            devStrListener.onFailed(-1, "获取设备指纹异常");
                        }
                    }
                })
                .start();
	}

	/**
	 * 从服务器获取设备id
	 */
	public static DeviceIdBean getDevStrFromServer(Context context, Map<String, Object> extraParams) {
	    // Parameters pass through two HttpMap steps: createDeviceIdMap builds them from the
	    // context and the caller's map, and createCommonParams derives the final map from that
	    // result, which is then copied into a fresh HashMap.
	    Map<String, String> devicesMap = new HashMap<>();
		Map<String, String> params = HttpMap.getInstance().createDeviceIdMap(context, extraParams);
		Map<String, String> realParam = HttpMap.getInstance().createCommonParams(params, context);
		devicesMap.putAll(realParam);

		TaldaLiaLog.d("devicesMap：" + devicesMap.toString());
		String json = "";
		// An environment value of 0 selects the develop endpoint; any other value selects the
		// formal one.
		if (TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() == 0) {
			/**
			 * 测试
			 */
			json = DevStrHttpUtils.LeLanHttpPost(DevStrServerApi.ACTION_GET_DEVICEID_DEVELOP, devicesMap);
		} else {
			/**
			 * 正式
			 */
			TaldaLiaLog.d("设备指纹请求：" + DevStrServerApi.ACTION_GET_DEVICEID_FORMAL);
			json = DevStrHttpUtils.LeLanHttpPost(DevStrServerApi.ACTION_GET_DEVICEID_FORMAL, devicesMap);
		}
		DeviceIdBean deviceIdBean = new DeviceIdBean();
		Log.d(TAG, "dev_str result=" + json);

		// LeLanHttpPost returns null on a non-200 status or an exception, so both cases land here
		// as code -1 with an empty message and no parsing.
		if (TextUtils.isEmpty(json)) {
			deviceIdBean.setMessage("");
			deviceIdBean.setCode(-1);
			return deviceIdBean;
		}

		// If parsing throws, the returned object is an empty JSONObject, so this cast throws; when
		// called from getDevStr, that lands in its Throwable handler and becomes code -1.
		deviceIdBean = (DeviceIdBean) parseDevStrReply(json);
		if (deviceIdBean != null && deviceIdBean.getCode() == 0) {
	        // These side effects run on the background thread and only for code 0, before the
	        // listener is notified.
	        SharedPreferencesUtils.setParam(context, "dev_str", deviceIdBean.getData().getServer_dev_str());
			NativeUtils.setNativeDeviceId(deviceIdBean.getData().getServer_dev_str());
			com.taldalia.game.util.TrackerUtils.getInstance().uploadTracker(context);
		}
		return deviceIdBean;
	}

	/**
	 * Returns a DeviceIdBean when the text parses, null for null or empty input, and an empty
	 * JSONObject when parsing throws.
	 */
	public static Object parseDevStrReply(String jsonString) {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(jsonString)) {
			jsonObject = new JSONObject();
			DeviceIdBean deviceIdBean = null;
			try {
				JSONObject responseObject = new JSONObject(jsonString);
				// optInt yields 0 when "code" is missing or not numeric, so a reply such as
				// {"msg":"x"} is treated as success and goes through Gson.
				int code = responseObject.optInt("code");
				String msg = responseObject.optString("msg");
				deviceIdBean = new DeviceIdBean();
				// On a non-zero code only code and msg are copied, so the data part stays unset;
				// only the code-0 path maps the whole document.
				if (code != 0) {
					deviceIdBean.setCode(code);
					deviceIdBean.setMessage(msg);
				} else {
					Gson gson = new Gson();

					deviceIdBean = gson.fromJson(jsonString, DeviceIdBean.class);
				}
				return deviceIdBean;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "getDevStrFromServer jsonToVerGetDeviceId JSONException " + e);
			}

		}

		return jsonObject;
	}
}
