/*
 * Handles the result of a performance upload. On success it logs the response and resets the
 * shared per-sample state (image name, stack name and the TagManager tags) so the next sample
 * starts without them. On failure it only logs the error.
 */
package device.cpu;

import android.text.TextUtils;

import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.NameRegistry;

import scap_.ParamCodec;

public final class PerfUploadCallback implements ParamCodec.ResultCallback {
    @Override
    public final void onSuccess(String response) {
        LogUtil.log("DataMakeTools", "makePerData success", response);
        NameRegistry.getInstance().imageName = "";
        NameRegistry registry = NameRegistry.getInstance();
        // 以空名称更新时清空栈名
        if (TextUtils.isEmpty("")) {
            registry.relativeName = "";
        } else if (!TextUtils.isEmpty(registry.relativeName)) {
            registry.relativeName = registry.relativeName + ",";
        } else {
            registry.relativeName = "";
        }

        try {
            // An exception while clearing tags is ignored so the success handler finishes
            // normally.
            TagManager.getInstance().clearTags();
        } catch (Exception e) {
            // 忽略清空异常
        }
    }

    @Override
    public final void onFailure(String error) {
        LogUtil.log("DataMakeTools", "makePerData fail", error);
    }
}
