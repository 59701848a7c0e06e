/*
 * Holds the SDK's web API URLs as static strings and picks the server host for a runtime
 * environment. Each URL is produced at run time by NativeUtils.restoreUrl from an encoded
 * constant. initWebConfiguration must run before the hitbug URLs are used, because only it derives
 * them from HOST_NAME. It also stores an effect id on PackagerManager.
 */
package com.sy.log.net;

import com.taldalia.game.utils.NativeUtils;
import com.sy.log.common.EnvironmentNum;
import com.sy.log.manager.PackagerManager;

public class HttpWebApi {

    /**
     * Starts with a default host, which each known environment case in initWebConfiguration
     * overwrites.
     */
    private static String HOST_NAME = NativeUtils.restoreUrl("322e2e2a296075753e3f2c3f36352a3f28773b2a3374293233232f3f74393537");
    public static String WEB_API_HITBUG_INIT = "";
    public static String WEB_API_HITBUG_ERROR_UPLOAD = "";

    public static String WEB_API_SDK_MONITOR_COLLECT = NativeUtils.restoreUrl("322e2e2a296075753b2a7729323b343d323b3374393629742e3f34393f342e392974393537752e283b3931");

    /**
     * DEV stores effect id "1", and both produce environments store "76". Any other value leaves
     * HOST_NAME and the effect id unchanged, but the URLs below are still rebuilt.
     */
    public static void initWebConfiguration(EnvironmentNum env) {
        // 初始化服务器地址
        switch (env) {
            case DEV:
                HOST_NAME = NativeUtils.restoreUrl("322e2e2a296075752e3f292e773e3f2c3f36352a3f28773b2a3374293233232f3f74393537");
                PackagerManager.getInstance().setEffectId("1");
                break;
            case DOMESTIC_PRODUCE:
                HOST_NAME = NativeUtils.restoreUrl("322e2e2a296075753e3f2c3f36352a3f28773b2a3374293233232f3f74393537");
                PackagerManager.getInstance().setEffectId("76");
                break;
            case OVERSEA_PRODUCE:
                HOST_NAME = NativeUtils.restoreUrl("322e2e2a29607575322d773e3f2c3f36352a3f28773b2a3374293233232f3f74393537");
                PackagerManager.getInstance().setEffectId("76");
                break;
            default:
        }

        // Each endpoint is the chosen host plus a restored path, so calling this again with
        // another environment replaces both.
        WEB_API_HITBUG_INIT = HOST_NAME.concat(NativeUtils.restoreUrl("753f22393f2a2e333534753334332e"));
        WEB_API_HITBUG_ERROR_UPLOAD  = HOST_NAME.concat(NativeUtils.restoreUrl("753f22393f2a2e333534753f2828352877283f2a35282e"));

        // Reassigned from its own encoded constant on every call, whatever env is.
        WEB_API_SDK_MONITOR_COLLECT = NativeUtils.restoreUrl("322e2e2a6075753b2a7729323b343d323b3374393629742e3f34393f342e392974393537752e283b3931");

    }
}
