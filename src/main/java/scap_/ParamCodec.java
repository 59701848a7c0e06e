package scap_;

import com.sy.base.tracking.network.QueryBuilder;

import java.util.HashMap;
import java.util.Map;

/** Form encoding of request parameters, and the result callback of a request. */
public final class ParamCodec {

    private ParamCodec() {
    }

    public interface ResultCallback {
        void onSuccess(String response);

        void onFailure(String error);
    }

    /** The parameters as a sorted, URL-encoded form body. */
    public static String encode(Map params) {
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                form.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        return QueryBuilder.buildQuery(form);
    }
}
