/*
 * Reads the taldalia.properties asset and passes its app_name, channel and aid values to
 * ExternalData; callers reach it through a lazily created shared instance.
 */
package com.taldalia.sdk.utils;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.ExternalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsUtils {
	
	private static AssetsUtils instance;
	
	public static AssetsUtils getInstance() {
		if (null == instance) {
			instance = new AssetsUtils();
		}
		return instance;
	}
	
	public void getFromAssets(Context context) {
		Properties p = new Properties();
		// A missing or unreadable asset is caught as IOException, which leaves ExternalData unset.
		try {
			InputStream is = context.getAssets().open("taldalia.properties");
			try {
				p.load(is);
			} finally {
				is.close();
			}
			ExternalData.setTouTiaoAppName(p.getProperty("app_name"));
			ExternalData.setTouTiaoChannel(p.getProperty("channel"));
			String aid = p.getProperty("aid");
			if (null == aid) {
				aid = "0";
				TaldaLiaLog.e("AssetsUtils getFromAssets aid == null ");
			}
			// A non-numeric aid makes parseInt throw NumberFormatException, and the IOException
			// catch below does not cover it.
			ExternalData.setTouTiaoAid(Integer.parseInt(aid));
			TaldaLiaLog.e("AssetsUtils aid="+aid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
