package device.cpu;

import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.HttpGetTask;
import com.sy.perfermence.utils.HttpUtil;
import com.sy.perfermence.utils.LogUtil;
import com.sy.log.net.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import scap_.ParamCodec;

/**
 * One monitoring session: its id, whether it still runs, its timeout clock and tick count, and the
 * session samples that go out every sampleInterval / 5 ticks (see PerfDataTask).
 */
public final class PerfSession {
    public String sessionId = "";
    public boolean running;
    public boolean firstSample = true;
    public long startTime;
    public long timeoutSeconds = 60L;
    public long tickCount;
    public long sampleInterval = 50L;
    /** Samples gathered since the last session upload. */
    public JSONArray samples = new JSONArray();
    /** Name of the gathered samples, sent with them when set. */
    public String sampleName = "";

    /** Sends the gathered samples of this session; they are dropped once the upload succeeds. */
    public void uploadSample(final JSONArray stats, String name) {
        try {
            if (stats == null || stats.length() == 0) {
                return;
            }
            JSONObject payload = new JSONObject();
            payload.put("perfData", stats);
            if (!TextUtils.isEmpty(name)) {
                payload.put("sampleName", name);
            }
            payload.put("userId", PerformanceDataManager.getInstance().getUserId());
            payload.put("sessionId", sessionId);
            HashMap<String, String> params = new HashMap<>();
            params.put("performance_data", payload.toString());
            final int sent = stats.length();
            ThreadPoolManager.getInstance().putExecutableTasks(new HttpGetTask(HttpUtil.getInstance(),
                    ApiConfig.endpoint.baseUrl + "collect/performance_data.gif", params, new ParamCodec.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    synchronized (stats) {
                        for (int i = 0; i < sent && stats.length() > 0; i++) {
                            stats.remove(0);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    LogUtil.log("PerfSession", "uploadSample fail", error);
                }
            }));
        } catch (Exception e) {
            LogUtil.log("PerfSession", "uploadSample json error", e.toString());
        }
    }
}
