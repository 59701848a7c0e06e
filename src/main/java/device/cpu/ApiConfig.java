package device.cpu;

import com.taldalia.game.utils.NativeUtils;

/** Where the performance data goes. */
public final class ApiConfig {
    public static final Endpoint endpoint = new Endpoint(NativeUtils.getCoreSpareHost() + "/");

    private ApiConfig() {
    }

    public static final class Endpoint {
        /** Ends with '/', so a path can be appended. */
        public final String baseUrl;

        Endpoint(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }
}
