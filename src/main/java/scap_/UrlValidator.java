package scap_;

import com.taldalia.game.utils.NativeUtils;

import java.net.URI;

/** Checks of request URLs before anything is sent. */
public final class UrlValidator {

    private UrlValidator() {
    }

    public static final class Whitelist {

        private Whitelist() {
        }

        /**
         * True only for an http or https URL with a host whose top domain is one of the SDK's own
         * (the native allow-list). Anything that fails to parse, or any error, is refused.
         */
        public static boolean validateRequestUrl(String url) {
            try {
                if (url == null) {
                    return false;
                }
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                if (uri.getHost() == null || uri.getHost().isEmpty()) {
                    return false;
                }
                return NativeUtils.isAllowedTopDomain(url);
            } catch (Throwable e) {
                return false;
            }
        }
    }
}
