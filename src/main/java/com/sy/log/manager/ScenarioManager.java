/*
 * Sorts request URLs into scene labels and decides which logged requests get uploaded. Each public
 * URL check first runs the URL through normalizeUrl, which strips the scheme, trailing slashes and
 * a leading dotted host, so the static lists hold bare paths and a match is an exact string
 * comparison. mapUrlToScenario walks the path lists in a fixed order and returns the first
 * matching scene value, while the exclude and code checks filter what gets reported. All state is
 * static, filled by NativeUtils.restoreUrl when the class loads, and never changed by the code
 * here.
 */
package com.sy.log.manager;

import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.utils.NativeUtils;
import com.sy.log.SyMonitorCollectionManager;
import com.sy.log.common.LogLevel;
import com.sy.log.common.SceneLevel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ScenarioManager {

    /**
     * Paths for the INIT scene. This list is checked first in mapUrlToScenario, so a path that
     * also appears in a later list still resolves to INIT.
     */
    private static final List<String> initList = Arrays.asList(
            NativeUtils.restoreUrl("293e31753334332e"),
            NativeUtils.restoreUrl("3e3f2c33393f753d3f2e1e3f2c33393f133e")
    );


    /**
     * Paths for the CHANNELLOGIN scene. Entries are compared to the normalized path, so each must
     * be stored without a scheme, host or trailing slash, or it will never match.
     */
    private static final List<String> channelLoginList = Arrays.asList(
            NativeUtils.restoreUrl("3b3939352f342e7539283f3b2e3f"),
            NativeUtils.restoreUrl("3b3939352f342e7536353d3334"),
            NativeUtils.restoreUrl("3b3939352f342e752a3235343f083f3d"),
            NativeUtils.restoreUrl("3b3939352f342e752a3235343f083f3d16353d3334"),
            NativeUtils.restoreUrl("2a3235343f753833343e"),
            NativeUtils.restoreUrl("2a3235343f7539323b343d3f1833343e"),
            NativeUtils.restoreUrl("3b3939352f342e75283f293f2e0a2d3e"),
            NativeUtils.restoreUrl("3b3939352f342e7539323b343d3f0a2d3e"),
            NativeUtils.restoreUrl("29372975293f343e"),
            NativeUtils.restoreUrl("29372975293f343e181b08"),
            NativeUtils.restoreUrl("3b3939352f342e7539323b343d3f0a2d3e1823143b373f"),
            NativeUtils.restoreUrl("393b2a2e39323b753d3f2e13373d"),
            NativeUtils.restoreUrl("2a3235343f752e333b34233315343f113f231833343e0a3235343f"),
            NativeUtils.restoreUrl("3b3939352f342e7536353d333418230e35313f34"),
            NativeUtils.restoreUrl("2e35313f3475283f3c283f29320e35313f34"),
            NativeUtils.restoreUrl("2e35313f34752c3f28333c230e35313f34"),
            NativeUtils.restoreUrl("2a3235343f7535343f113f231833343e0a3235343f"),
            NativeUtils.restoreUrl("393b283e75283f3b36"),
            NativeUtils.restoreUrl("393b283e7533343c35"),
            NativeUtils.restoreUrl("393b283e753d3f2e1b3d3f"),
            NativeUtils.restoreUrl("3b3939352f342e75293f2e1e2f283b2e333534"),
            NativeUtils.restoreUrl("3b3939352f342e753d3f2e1e2f283b2e333534"),
            NativeUtils.restoreUrl("3b3939352f342e7535343f113f2316353d3334"),
            NativeUtils.restoreUrl("3b3939352f342e752d3f39323b2e16353d3334"),
            NativeUtils.restoreUrl("3b3939352f342e752b2b16353d3334"),
            NativeUtils.restoreUrl("3b3939352f342e753b36332a3b231d3f2e153b2f2e32092e28"),
            NativeUtils.restoreUrl("3b3939352f342e753b36332a3b231833343e"),
            NativeUtils.restoreUrl("2d3f38753b3939352f342e753d3f2e153b2f2e321833343e13343c35"),
            NativeUtils.restoreUrl("3b3939352f342e752e3b2a2e3b2a153b2f2e3216353d3334"),
            NativeUtils.restoreUrl("3b3939352f342e752b2819353e3f153b2f2e3216353d3334"),
            NativeUtils.restoreUrl("2d3f38752a39153b2f2e3216353d33341633292e"),
            NativeUtils.restoreUrl("2d3f38752a39153b2f2e3216353d3334193b34393f36"),
            NativeUtils.restoreUrl("2d3f38752a39153b2f2e3216353d3334193b34393f36"),
            NativeUtils.restoreUrl("3b3939352f342e753b392e332c3b2e3335341b3939352f342e19323f3931"),
            NativeUtils.restoreUrl("3b3939352f342e753b392e332c3b2e3335340e3f292e19323f3931"),
            NativeUtils.restoreUrl("3b3939352f342e753b392e332c3b2e3335341b3939352f342e19323f3931052c68"),
            NativeUtils.restoreUrl("3b3939352f342e753b392e332c3b2e3335340e3f292e19323f3931052c68"),
            NativeUtils.restoreUrl("2f293f28752b2b3d3b373f753d3f2e13343c35"),
            NativeUtils.restoreUrl("2f293f28753d3f2e13343c35"),
            NativeUtils.restoreUrl("2f293f287539323f39311e352f2333340f293f28"),
            NativeUtils.restoreUrl("2f293f28753e352f233334093f343e0a3235343f19353e3f"),
            NativeUtils.restoreUrl("2f293f28753e352f2333340f293f281833343e"),
            NativeUtils.restoreUrl("2f293f2819352a2375292e3b282e0035343f")

    );

    /**
     * Paths for the RHLOGIN scene. Only contains() is used, so the order of entries and repeated
     * entries do not change any result.
     */
    private static final List<String> rhLoginList = Arrays.asList(
            NativeUtils.restoreUrl("2f293f28753d3f2e0e35313f34"),
            NativeUtils.restoreUrl("2f293f28753d3f2e0e35313f34")
    );



    /**
     * Paths for the PAY scene. It is public, so callers can also test membership directly without
     * going through normalizeUrl.
     */
    public static final List<String> payList = Arrays.asList(
            NativeUtils.restoreUrl("2a3b23753334332e"),
            NativeUtils.restoreUrl("2a3b23752b2f3f2823"),
            NativeUtils.restoreUrl("2a3b23753d3f2e15283e3f28131e"),
            NativeUtils.restoreUrl("2a3b237539323f39310a3b23092e3b2e2f29"),
            NativeUtils.restoreUrl("752a3b23753329192f2e"),
            NativeUtils.restoreUrl("2a3b2375323534352875393534292f373f0a28353e2f392e"),
            NativeUtils.restoreUrl("2a3b23753d3f2e15283e3f28131e0c68"),
            NativeUtils.restoreUrl("2a3b23753d3f2e15283e3f2813343c3518230f333e")
    );

    /**
     * Paths for the UPLOAD scene.
     */
    public static final List<String> uploadList = Arrays.asList(
            NativeUtils.restoreUrl("3e3f2c33393f753b392e"),
            NativeUtils.restoreUrl("2f2a36353b3e753b392e332c3f"),
            NativeUtils.restoreUrl("293e3177293e31752f2a36353b3e"),
            NativeUtils.restoreUrl("293e31053f2c3f342e743d333c"),
            NativeUtils.restoreUrl("3b2a33752c6b753b3d3f342e752f34333c333f3e773f2c3f342e772a2f2932"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e297539323f393105283f3d33292e3f28052f2a36353b3e"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e29753d3f2e"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e297539323f3931"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e29752f2a3e3b2e3f"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e29752b2f3f2823052d3f380539323b283d3f"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36773f2c3f342e29752f2a3e3b2e3f052d3f380539323b283d3f"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36053e3f382f3d7539323f3931052c33282e2f3b36053e3f382f3d"),
            NativeUtils.restoreUrl("3d3334752c6b752c33282e2f3b36053e3f382f3d752f2a3e3b2e3f052e3b2931")


    );

    /**
     * Paths for the CONFIGURATION scene. This is the last list consulted, so it only decides paths
     * that no earlier list claims.
     */
    public static final List<String> configurationList = Arrays.asList(
            NativeUtils.restoreUrl("293e31753d3f2e193c3d"),
            NativeUtils.restoreUrl("293e31753d3f2e0f293f280a283a352e35393536"),
            NativeUtils.restoreUrl("2c3f2829333534752f2a3e3b2e3f"),
            NativeUtils.restoreUrl("2b2b3d28352f2a753d3f2e0b2b1d28352f2a19323b2e"),
            NativeUtils.restoreUrl("2a3b39313b3d3f1935343c333d753d3f2e0a3b39313b3d3f1935343c333d"),
            NativeUtils.restoreUrl("353b333e753d3f2e0a3b39313b3d3f0a3f"),
            NativeUtils.restoreUrl("2a3b39313b3d3f753d3f2e1e33292e2833382f2e3f1935343c333d"),
            NativeUtils.restoreUrl("2a352a0f2a753d3f2e0a352a0f2a"),
            NativeUtils.restoreUrl("3935343c333d753d3f2e0a28353e2f392e133e29"),
            NativeUtils.restoreUrl("2f293f2819352a2375292e3b2e2f29093f363f392e")
    );


    /**
     * Normalized paths for which excludeUpload returns true, whatever the response.
     */
    public static final List<String> excludeList = Arrays.asList(
            NativeUtils.restoreUrl("0c6b75091e1175293e31183b3636753d3f2e0f293f2817293d092e3b2e2f29")
    );

    /**
     * Paths that exclude200Upload drops, but only when the log level is the normal-response level.
     */
    public static final List<String> exclude200List = Arrays.asList(
            NativeUtils.restoreUrl("293e31053f2c3f342e743d333c")
    );

    /**
     * Response codes that monitorSupportedUpload reports. contains() boxes the int argument to
     * Integer, so matching is by numeric value.
     */
    public static final List<Integer> codeList = Arrays.asList(
            1000, 1001, 1002, 1007, 1132, 1999, 3100, 2, 3, 4, 5, 6 , 8, 9, 10, 11, 12, 13, 14, 15
    );

    /**
     * The only paths whose response bodies monitorSupportedUpload inspects; any other path is
     * never reported by it.
     */
    private  static  final List<String> monitorUrlPathList = Arrays.asList(
            NativeUtils.restoreUrl("2f293f28753d3f2e0e35313f34"),
            NativeUtils.restoreUrl("2a3b23753d3f2e15283e3f28131e")
    );



    /**
     * A null URL normalizes to "" and matches no list, so it falls through to the fixed "未知"
     * label, which is a literal rather than a SceneLevel value.
     */
    public static String mapUrlToScenario(String url) {
        url = normalizeUrl(url);
        if (initList.contains(url)) {
            return SceneLevel.INIT.getValue();
        }

        if (channelLoginList.contains(url)) {
            return SceneLevel.CHANNELLOGIN.getValue();
        }

        if (rhLoginList.contains(url)) {
            return SceneLevel.RHLOGIN.getValue();
        }

        if (payList.contains(url)) {
            return SceneLevel.PAY.getValue();
        }

        if (uploadList.contains(url)) {
            return SceneLevel.UPLOAD.getValue();
        }

        if (configurationList.contains(url)) {
            return SceneLevel.CONFIGURATION.getValue();
        }

        return "未知";
    }

    /**
     * Compares the normalized path against excludeList, so scheme, host and trailing slashes make
     * no difference.
     */
    public static boolean excludeUpload(String url) {
        url = normalizeUrl(url);

        if (excludeList.contains(url)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when all three hold: the level is non-null, the path is in exclude200List,
     * and the level's value equals that of HTTP_RESPONESE_NORMAL. Any other level on the same path
     * is still uploaded.
     */
    public static boolean exclude200Upload(LogLevel code, String url) {
        url = normalizeUrl(url);

        if (code == null) {
            return false;
        }

        if (!exclude200List.contains(url)) {
            return false;
        }

        // Compares by value with equals rather than by enum identity.
        if (code.getValue().equals(LogLevel.HTTP_RESPONESE_NORMAL.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * True only for codes present in codeList.
     */
    public static boolean isContainCode(int code) {
        if (codeList.contains(code))
            return true;

        return false;
    }

    public static String normalizeUrl(String urlString) {
        if (urlString == null) return "";

        // 去除协议前缀，如 http:// 或 https://
        String url = urlString.replaceAll("^(http|https)://", "");

        // 去掉末尾的斜杠
        url = url.replaceAll("/+$", "");

        // 找到第一个 '/' 的位置
        int firstSlashIndex = url.indexOf('/');

        // A slash at index 0, as in "/a/b", fails this test, so the leading slash is kept and the
        // path will not equal a list entry stored without it.
        if (firstSlashIndex > 0) {
            String firstPart = url.substring(0, firstSlashIndex);

            // 如果第一部分包含 '.'，说明是 host，需要去掉
            if (firstPart.contains(".")) {
                // A first segment without a dot, such as "localhost" or "h:8080", is treated as
                // part of the path and kept.
                url = url.substring(firstSlashIndex + 1);
            }
        }

        return url;
    }

    /**
     * Checks the raw URL without normalizing it, so ".gif" anywhere, including in a query string,
     * gives true. A null or empty URL gives false.
     */
    public static boolean isNormalAndGif(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url.contains(".gif")) {
            return true;
        }

        return false;
    }


    /**
     * Here code is a response body parsed as JSON. "code" is tried first and then "state". optInt
     * yields 0 for a missing or non-numeric field, and 0 is not in codeList, so only a listed
     * numeric value matches. For example, {"code":0,"state":1001} fails on code and passes on
     * state.
     */
    public static boolean monitorSupportedUpload(String url, String code) {

        try {
            url = normalizeUrl(url);

            if (!monitorUrlPathList.contains(url))
                return false;

            JSONObject json = new JSONObject(code);
            int codeNum = json.optInt("code");
            if (ScenarioManager.codeList.contains(codeNum)) {
                return true;
            }
            codeNum = json.optInt("state");
            return ScenarioManager.codeList.contains(codeNum);

        } catch (Exception e) {
            Log.d(SyMonitorCollectionManager.TAG, "monitorSupportedUpload......");
            // The path check runs before parsing, so this branch mainly covers monitored paths
            // whose body fails to parse. Those are reported as true.
            return true;
        }

    }




}
