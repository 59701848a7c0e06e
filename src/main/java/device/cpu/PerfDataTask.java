/*
 * Builds one performance sample and queues it for upload. It combines the values captured at
 * construction with readings taken during run from the monitor singletons, NameRegistry and
 * TagManager. run reads and updates the shared PerfSession: the first run stamps startTime, and a
 * later run past timeoutSeconds sets running to false. It may also post a memory alert on the UI
 * thread and periodically re-upload the session's stored samples. The JSON goes to the thread pool
 * as an HttpGetTask with a PerfUploadCallback, and any exception is logged rather than propagated.
 */
package device.cpu;

import android.app.Activity;
import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.DeviceInfo;
import com.sy.perfermence.utils.HttpGetTask;
import com.sy.perfermence.utils.HttpUtil;
import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.NameRegistry;
import com.sy.log.net.ThreadPoolManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PerfDataTask implements Runnable {
    /**
     * Shared session state that run reads and updates (firstSample, startTime, running,
     * tickCount), so every task built for the same session sees these changes.
     */
    public final PerfSession owner;
    public final float usedMemory;
    /**
     * Indexes used: 0 is the level, 3 the temperature in tenths, 4 the current and 5 the power. An
     * empty array skips all battery fields, but a non-empty one must have at least six entries.
     */
    public final float[] batteryStats;
    public final float cpuUsage;
    /**
     * Index 0 is downstream and index 1 is upstream traffic; null leaves networkInfo empty.
     */
    public final float[] trafficStats;
    public final int networkLatency;
    /**
     * When non-empty it must be JSON array text, otherwise the parse below throws and the outer
     * catch drops the sample; it also forces appState to "1".
     */
    public final String gameInfo;

    public PerfDataTask(PerfSession owner,
                        float usedMemory,
                        float[] batteryStats,
                        float cpuUsage,
                        float[] trafficStats,
                        int networkLatency,
                        String gameInfo) {
        this.owner = owner;
        this.usedMemory = usedMemory;
        this.batteryStats = batteryStats;
        this.cpuUsage = cpuUsage;
        this.trafficStats = trafficStats;
        this.networkLatency = networkLatency;
        this.gameInfo = gameInfo;
    }

    @Override
    public final void run() {
        try {
            // Tasks for a session with no id, or one already stopped by the timeout below, do
            // nothing.
            if (!TextUtils.isEmpty(this.owner.sessionId) && this.owner.running) {
                if (this.owner.firstSample) {
                    this.owner.startTime = System.currentTimeMillis();
                    this.owner.firstSample = false;
                }

                // The startTime guard skips the check until a first sample has set it. Example:
                // with timeoutSeconds 600 the session stops on the first run more than 600000 ms
                // after the first sample.
                if (this.owner.startTime > 0L && System.currentTimeMillis() - this.owner.startTime > this.owner.timeoutSeconds * 1000L) {
                    LogUtil.log("DataMakeTools", "judge time", "no upload,because timeout");
                    this.owner.running = false;
                    return;
                }

                // 每 sampleInterval / 5 次执行时额外上报一次会话中的采样数据
                this.owner.tickCount++;
                // Example: sampleInterval 50 gives a divisor of 10, so stored samples are
                // re-uploaded on ticks 10, 20, 30 and so on.
                if (this.owner.tickCount % (this.owner.sampleInterval / 5L) == 0L) {
                    this.owner.uploadSample(this.owner.samples, this.owner.sampleName);
                }

                // Failures in the memory alert are swallowed so they cannot prevent the regular
                // sample upload; the context must be an Activity for the alert to be posted.
                try {
                    float memoryPercent = this.usedMemory / MemoryMonitor.getInstance().getTotalMemory() * 100.0F;
                    if (memoryPercent >= DeviceInfo.getInstance().perfConfig.memoryThreshold) {
                        JSONObject alert = new JSONObject();
                        double percent = this.usedMemory / MemoryMonitor.getInstance().getTotalMemory() * 100.0F;
                        // Locale.US guarantees a dot separator that Double.valueOf can parse, e.g.
                        // 37.456 becomes "37.46" and then 37.46.
                        String formatted = (new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))).format(percent);
                        alert.put("5", String.valueOf(Double.valueOf(formatted)));
                        ((Activity) PerformanceDataManager.getInstance().getContext()).runOnUiThread(new MainThreadReport(alert));
                    }
                } catch (Exception e) {
                }

                JSONObject payload = new JSONObject();
                JSONArray perfData = new JSONArray();
                JSONObject sample = new JSONObject();
                JSONObject tempInfo = new JSONObject();
                // The CPU temperature is reported only when the reading is positive.
                if (CpuMonitor.getCpuTemperature() > 0.0F) {
                    tempInfo.put("cpuTemp", CpuMonitor.getCpuTemperature());
                }

                JSONObject batteryInfo = new JSONObject();
                if (this.batteryStats.length > 0) {
                    batteryInfo.put("batteryLevel", this.batteryStats[0]);
                    if (this.batteryStats[3] > 0.0F) {
                        // The raw value is in tenths of a degree, e.g. 315 becomes 31.5.
                        tempInfo.put("batteryTemp", this.batteryStats[3] / 10.0D);
                    }

                    // Power and current are sent as magnitudes, whatever their sign.
                    batteryInfo.put("batteryPower", Math.abs(this.batteryStats[5]));
                    batteryInfo.put("batteryCurrent", Math.abs(this.batteryStats[4]));
                }

                sample.put("batteryInfo", batteryInfo);
                sample.put("tempInfo", tempInfo);
                if (!TextUtils.isEmpty(NameRegistry.getInstance().imageName)) {
                    sample.put("image_name", NameRegistry.getInstance().imageName);
                }

                NameRegistry registry = NameRegistry.getInstance();
                // A null or empty name is normalised to "" in the shared registry, and stack_name
                // is included only when non-empty; PerfUploadCallback resets it after a successful
                // upload.
                if (TextUtils.isEmpty(registry.relativeName)) {
                    registry.relativeName = "";
                }
                String stackName = registry.relativeName;
                if (!TextUtils.isEmpty(stackName)) {
                    sample.put("stack_name", stackName);
                }

                JSONObject cpuInfo = new JSONObject();
                cpuInfo.put("cpuUsage", this.cpuUsage);
                cpuInfo.put("cpuTotalUsage", CpuMonitor.getMemoryUsage(PerformanceDataManager.getInstance().getContext()));
                sample.put("cpuInfo", cpuInfo);
                sample.put("ts", System.currentTimeMillis());
                JSONObject memoryInfo = new JSONObject();
                memoryInfo.put("usedMemory", this.usedMemory);
                memoryInfo.put("virtualMemory", MemoryMonitor.getInstance().getVirtualMemory());
                sample.put("memoryInfo", memoryInfo);
                JSONObject networkInfo = new JSONObject();
                if (this.trafficStats != null) {
                    networkInfo.put("upTraffic", this.trafficStats[1]);
                    networkInfo.put("downTraffic", this.trafficStats[0]);
                }

                sample.put("networkInfo", networkInfo);
                JSONObject networkDelayInfo = new JSONObject();
                networkDelayInfo.put("networkLatency", this.networkLatency);
                sample.put("networkDelayInfo", networkDelayInfo);
                // The array holds the same sample object, so the fields put into sample after this
                // line still appear in the payload.
                perfData.put(sample);
                payload.put("perfData", perfData);
                if (!TextUtils.isEmpty(this.gameInfo)) {
                    JSONArray gameArray = new JSONArray(this.gameInfo);
                    if (!TextUtils.isEmpty(gameArray.toString())) {
                        sample.put("gameInfo", gameArray);
                    }
                }

                // This overwrites the earlier ts, so the value sent is the time the sample
                // finished building.
                sample.put("ts", System.currentTimeMillis());
                JSONArray tagsInfo = new JSONArray();
                ArrayList tags = TagManager.getInstance().tags;
                if (tags.size() > 0) {
                    for (int i = 0; i < tags.size(); ++i) {
                        tagsInfo.put(tags.get(i));
                    }
                }

                sample.put("tagsInfo", tagsInfo);
                // "1" means foreground and "2" background, but any gameInfo overrides this to "1".
                sample.put("appState", PerformanceDataManager.getInstance().isFront() ? "1" : "2");
                if (!TextUtils.isEmpty(this.gameInfo)) {
                    sample.put("appState", "1");
                }

                payload.put("userId", PerformanceDataManager.getInstance().getUserId());
                payload.put("sessionId", this.owner.sessionId);
                if (!TextUtils.isEmpty(PerformanceDataManager.getInstance().getExtraAppid())) {
                    payload.put("extraAppId", PerformanceDataManager.getInstance().getExtraAppid());
                }

                HashMap<String, String> params = new HashMap<>();
                // The whole payload travels as a single request parameter holding the JSON text.
                params.put("performance_data", payload.toString());
                HttpUtil httpUtil = HttpUtil.getInstance();
                String uploadUrl = ApiConfig.endpoint.baseUrl + "collect/performance_data.gif";
                PerfUploadCallback callback = new PerfUploadCallback();
                // The network call runs on the pool, so run returns without waiting; the success
                // path in PerfUploadCallback resets the image name, the stack name and the tags.
                ThreadPoolManager.getInstance().putExecutableTasks(new HttpGetTask(httpUtil, uploadUrl, params, callback));
                return;
            }
        } catch (Exception e) {
            LogUtil.log("DataMakeTools", "makePerData json error", e.toString());
        }
    }
}
