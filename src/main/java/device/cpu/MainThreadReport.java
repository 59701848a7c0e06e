package device.cpu;

import com.sy.perfermence.utils.LogUtil;

import org.json.JSONObject;

/** Reports an alert (key "5": used memory in percent) on the UI thread. */
public final class MainThreadReport implements Runnable {
    public final JSONObject alert;

    public MainThreadReport(JSONObject alert) {
        this.alert = alert;
    }

    @Override
    public void run() {
        LogUtil.log("DataMakeTools", "perf alert", alert.toString());
    }
}
