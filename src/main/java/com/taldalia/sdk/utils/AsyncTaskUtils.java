package com.taldalia.sdk.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.TaldaLiaProxy;

import org.json.JSONObject;

/**
 * Activation report: sent in the background and retried while the server does not accept it.
 */
public class AsyncTaskUtils {
    private static final int MAX_ACTIVE_TIMES = 3;
    private static boolean activationDelayReporting = false;

    /** When true the activation waits until the game triggers it. */
    public static void setActivationDelayReporting(boolean isDelay) {
        activationDelayReporting = isDelay;
    }

    /**
     * Reports activation; times is the number of this attempt (1 for the first). A reply without
     * state 1 is retried until MAX_ACTIVE_TIMES attempts were made.
     */
    public static void autoActiveRetryAsyncTask(final int times) {
        activationDelayReporting = false;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return TaldaLiaProxy.active();
            }

            @Override
            protected void onPostExecute(String result) {
                boolean success = false;
                try {
                    success = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("state") == 1;
                } catch (Exception e) {
                    TaldaLiaLog.e("active result error: " + e.getMessage());
                }
                TaldaLiaLog.d("active times=" + times + " success=" + success);
                if (!success && times < MAX_ACTIVE_TIMES) {
                    autoActiveRetryAsyncTask(times + 1);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
