/*
 * Drives the SDK core from its application class through init to the game-facing calls, against
 * StubServer and a channel Api that records uploaded events and pay results. initSdk builds one
 * Activity, clears the listeners, installs Recorder and runs init. Because activity is static,
 * this happens once for the whole class, and every later test reuses that state. Listener
 * callbacks append strings to the shared results list, and waitFor idles the main looper while
 * polling, so callbacks posted there get to run.
 */
package com.taldalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.taldalia.sdk.base.ITaldaLiaSDKListener;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.plugin.TaldaLiaAdPublisher;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.utils.TaldaLiaHttpUtils;
import com.taldalia.sdk.verify.TaldaLiaProxy;
import com.taldalia.sdk.verify.UOrder;
import com.taldalia.sdk.verify.UToken;
import com.taldalia.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The SDK core's jobs, each from the start: MumuApplication, init, then the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class CoreFlowTest {
    private static StubServer server;
    /** The SDK starts once per process (tracking ignores a second init), so init runs once here. */
    private static final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Becomes non-null in the first initSdk and is the guard that keeps init from running twice.
     */
    private static Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void initSdk() {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The listeners are cleared first, so only Recorder receives callbacks.
            TaldaLiaSDK.getInstance().getSDKListener().clear();
            TaldaLiaSDK.getInstance().setSDKListener(new Recorder());
            TaldaLiaSDK.getInstance().init(activity);
            // Answers the agreement step on the game's behalf before the test waits for 'result
            // 1'.
            TaldaLiaSDK.getInstance().autoCallBackAgreementEvent();
            waitFor(() -> results.contains("result 1"));
        }
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls for up to 30 s, idling the main looper each round so callbacks posted there reach
        // results. An interrupt ends the wait early, and one last idle runs anything posted in the
        // meantime.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UToken login() {
        // Drops earlier auth entries, so an 'auth true' from a previous login cannot end the wait
        // at once.
        results.removeIf(r -> r.startsWith("auth"));
        TaldaLiaUser.getInstance().login();
        waitFor(() -> results.contains("auth true"));
        // Read after the wait, by which time the server's auth reply has set the token.
        return TaldaLiaSDK.getInstance().getUToken();
    }

    @Test
    public void startUpGoesThroughTheApplicationProxy() {
        // Robolectric builds the application named in the manifest; the test expects it to be
        // MumuApplication and expects the SDK to keep that same instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MumuApplication);
        assertSame(RuntimeEnvironment.getApplication(), TaldaLiaSDK.getInstance().getApplication());
        assertEquals(1001, TaldaLiaSDK.getInstance().getAppID());
        // App id 1001 and channel 12 are the values that the login UID below is built from.
        assertEquals(12, TaldaLiaSDK.getInstance().getCurrChannelId());
        assertEquals(".MumuApplication", TaldaLiaSDK.getInstance().getMetaData().getString("TALDALIA_APPLICATION_PROXY_NAME"));
    }

    @Test
    public void initReportsChannelInitSuccess() {
        assertTrue(results.toString(), results.contains("result 1"));
    }

    @Test
    public void loginIsAuthenticatedByTheServerIntoAToken() throws Exception {
        UToken token = login();
        assertTrue(token.isSuc());
        JSONObject channelLogin = new JSONObject(token.getExtension());
        assertEquals(channelLogin.getString("sdkUserID"), token.getSdkUserID());
        // The UID is the first 16 hex characters of SHA-1 over app id, channel id and sdkUserID
        // joined by bars, for example '1001|12|<sdkUserID>'.
        assertEquals(StubServer.hex("SHA-1", "1001|12|" + token.getSdkUserID()).substring(0, 16), token.getUID());
        assertEquals(token.getSdkUserID(), TaldaLiaSDK.getInstance().getSDKUserID());
    }

    @Test
    public void authRefusedByTheServerGivesAFailedToken() throws Exception {
        UToken refused = TaldaLiaProxy.auth(new JSONObject().put("sdkUserID", "u1").put("token", "bad-1").toString());
        assertFalse(refused.isSuc());
        // The server's refusal text comes back as the token's extension.
        assertEquals("token invalid", refused.getExtension());
        // A login JSON without a token is refused as well.
        UToken missing = TaldaLiaProxy.auth(new JSONObject().put("sdkUserID", "u1").toString());
        assertFalse(missing.isSuc());
    }

    @Test
    public void refusedAuthAndFailedChannelLoginReachTheGameAsResults() throws Exception {
        results.removeIf(r -> r.startsWith("auth"));
        // Feeds a channel login result with a bad token straight in; the refused auth reaches the
        // game both as 'auth false' and as result code 6.
        TaldaLiaSDK.getInstance().onLoginResult(new JSONObject().put("sdkUserID", "u2").put("token", "bad-2").toString());
        waitFor(() -> results.contains("auth false"));
        assertTrue(results.toString(), results.contains("result 6"));
        // A channel login called with null is expected to end in result code 5.
        Api.getInstance().login(null);
        waitFor(() -> results.contains("result 5"));
        assertTrue(results.toString(), results.contains("result 5"));
    }

    @Test
    public void switchAccountLogsOutAndExitFinishesTheGame() {
        login();
        results.remove("logout");
        // Switching accounts first logs out, which Recorder records as 'logout'; the entry was
        // removed just above so an older one cannot satisfy the wait.
        TaldaLiaUser.getInstance().switchLogin();
        waitFor(() -> results.contains("logout"));
        assertTrue(results.contains("logout"));
        TaldaLiaUser.getInstance().exit();
        // exit ends by finishing the activity, which is polled through isFinishing.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payMakesTheServerOrderThenTheChannelPayInfo() {
        UToken token = login();
        final List<PayInfo> paid = new CopyOnWriteArrayList<>();
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        // PayRecorder keeps every onPay code and PayInfo that the channel Api reports.
        Api.getInstance().register(new PayRecorder(paid, codes));
        PayParams params = new PayParams();
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setRoleId("r1");
        params.setServerId("1");
        params.setExtension("ext-1");
        // pay first asks the server for an order id, then hands the channel a PayInfo built from
        // it.
        TaldaLiaPay.getInstance().pay(params);
        waitFor(() -> !paid.isEmpty());

        assertEquals(1, paid.size());
        PayInfo info = paid.get(0);
        // pay writes the order id back into params, and the same 20-character id reaches the
        // channel as its game order id.
        assertEquals(params.getOrderID(), info.getGameOrderId());
        assertEquals(20, info.getGameOrderId().length());
        assertEquals(6, info.getOrderPrice());
        assertEquals("CNY", info.getCurrency());
        // The notify URL ends with the channel id, 12, and the channel answers with a non-zero
        // code.
        assertTrue(info.getNotifyUrl().endsWith("/12"));
        assertTrue(codes.get(0) != 0);
        StubServer.Request order = server.requests("/core/getCorePayOrderIdUrl/").get(server.requests("/core/getCorePayOrderIdUrl/").size() - 1);
        // The order request to '/core/getCorePayOrderIdUrl/' carries the logged-in user's id; the
        // latest request is taken because earlier tests may have sent others.
        assertEquals(String.valueOf(token.getUserID()), order.param("userID"));
        assertTrue(adReports().toString(), adReports().contains("payStartReport [" + info.getGameOrderId() + "]"));
    }

    @Test
    public void failedPaySignReachesTheListener() {
        final List<String> signs = new CopyOnWriteArrayList<>();
        String base = StubServer.baseUrl();
        // The finally block puts the server URL back, so later tests reach the server again.
        System.setProperty("taldalia.stub.url", "http://127.0.0.1:1"); // the server cannot be reached
        try {
            TaldaLiaSDK.getInstance().startSignTask(new HashMap<>(), signs::add);
            waitFor(() -> !signs.isEmpty());
        } finally {
            System.setProperty("taldalia.stub.url", base);
        }
        // On failure the listener is still called once, with an empty JSON object '{}'.
        assertEquals("[{}]", signs.toString());
    }

    @Test
    public void httpCallsTakeNullParams() {
        String url = TaldaLiaSDK.getInstance().getPaySignURL();
        // With null params, both GET and POST still reach the server, which answers 'sign
        // missing'.
        assertTrue(TaldaLiaHttpUtils.httpGet(url, null).contains("sign missing"));
        assertTrue(TaldaLiaHttpUtils.httpPost(url, null).contains("sign missing"));
    }

    /** What the ad-report plug-in was handed. */
    private static List<String> adReports() {
        // Messages logged under the StubAdReport tag, in log order, as kept by ShadowLog for the
        // test.
        return ShadowLog.getLogsForTag("StubAdReport").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void orderWithoutAPositiveAmountIsRefused() {
        PayParams params = new PayParams();
        params.setProductId("gem_60");
        // Login comes before the order request; the price is never set, so the amount is not
        // positive.
        login();
        UOrder noMoney = TaldaLiaProxy.getOrder(params);
        assertFalse(noMoney.isSuc());
        assertEquals("money must be positive", noMoney.getExtension());
    }

    @Test
    public void roleEventsGoToTheChannel() {
        Api.getInstance().uploadedEvents.clear();
        String role = "{\"serverID\":\"1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"vip\":\"0\",\"power\":\"9\",\"moneyNum\":\"0\",\"eventType\":\"";
        TaldaLiaUser.getInstance().extEventFunc(role + "roleCreate\"}");
        TaldaLiaUser.getInstance().extEventFunc(role + "roleUp\"}");
        TaldaLiaUser.getInstance().extEventFunc(role + "roleLogin\"}");
        TaldaLiaUser.getInstance().extEventFunc(role + "rename\"}");
        // Of the five calls, only roleCreate, roleUp and roleLogin are forwarded; 'rename' and a
        // roleCreate whose roleLevel is 'x' add nothing.
        TaldaLiaUser.getInstance().extEventFunc("{\"eventType\":\"roleCreate\",\"roleLevel\":\"x\"}");
        assertEquals(3, Api.getInstance().uploadedEvents.size());
        assertEquals(GameEventType.ROLE_CREATE_SUCCESS, Api.getInstance().uploadedEvents.get(0).eventType);
        assertEquals(GameEventType.ROLE_UPGRADE, Api.getInstance().uploadedEvents.get(1).eventType);
        assertEquals(GameEventType.LOGIN_SUCCESS, Api.getInstance().uploadedEvents.get(2).eventType);
        // roleLevel '3' from the JSON arrives as the number 3.
        assertEquals(3, Api.getInstance().uploadedEvents.get(0).roleLevel);
    }

    @Test
    public void adCallsAreHandedToTheAdPlugin() {
        TaldaLiaAdPublisher ads = TaldaLiaAdPublisher.getInstance();
        assertFalse(ads.ifLoaded("p1"));
        ads.loadAd("p1", new Listener());
        assertTrue(ads.ifLoaded("p1"));
        ads.showAd("p1", new Listener());
        ads.showAd("p1", new Listener());
        // Showing uses up the load: the first show succeeds with code 0 and the second gets -2
        // 'not loaded'. Only entries starting with 'ad ' are compared, because results also holds
        // init, auth and logout entries from other tests.
        assertEquals("[ad 0 p1 loaded, ad 0 p1 shown, ad -2 p1 not loaded]", results.stream().filter(r -> r.startsWith("ad ")).collect(Collectors.toList()).toString());
        // No plug-in is built for type 5.
        assertNull(com.taldalia.sdk.base.PluginFactory.getInstance().initPlugin(5));

        UserExtraData role = new UserExtraData();
        TaldaLiaSDK.getInstance().submitGameData(role);
        // submitGameData reaches the ad-report plug-in asynchronously and is logged with the
        // role's toString.
        waitFor(() -> adReports().contains("submitGameData [" + role + "]"));
        assertTrue(adReports().toString(), adReports().contains("submitGameData [" + role + "]"));
    }

    private static final class Listener implements ResultListener {
        /**
         * Success and failure record the same text, so only the code and message show which one
         * happened.
         */
        @Override public void onSuccessResult(int code, String msg) { results.add("ad " + code + " " + msg); }
        @Override public void onFailResult(int code, String msg) { results.add("ad " + code + " " + msg); }
    }

    private static final class PayRecorder implements HubAction {
        private final List<PayInfo> paid;
        private final List<Integer> codes;

        PayRecorder(List<PayInfo> paid, List<Integer> codes) {
            this.paid = paid;
            this.codes = codes;
        }

        @Override public void onInit(int code, String msg) { }
        @Override public void onSplash() { }
        @Override public void onLogin(int code, String msg, UserInfo userInfo) { }
        /**
         * Only pay results are kept; the other channel callbacks are ignored.
         */
        @Override public void onPay(int code, String msg, PayInfo payInfo) { codes.add(code); paid.add(payInfo); }
        @Override public void onLogout(int code) { }
        @Override public void onQuit(boolean result) { }
        @Override public void onIsShowingSdkUi(boolean state) { }
    }

    private static final class Recorder implements ITaldaLiaSDKListener {
        /**
         * Each callback a test waits on becomes a string in results; for example, onAuthResult
         * with a successful token adds 'auth true'.
         */
        @Override public void onResult(int code, String msg) { results.add("result " + code); }
        @Override public void onLoginResult(String result) { results.add("login " + result); }
        @Override public void onAuthResult(UToken token) { results.add("auth " + token.isSuc()); }
        @Override public void onExtendedFunctionInterface(int resultCode, boolean isSuccess, String result) { }
        @Override public void onStateRequestResult(String result) { }
        @Override public void onRealNameResult(int status) { }
        @Override public void onBindPhoneResult(int status) { }
        @Override public void onBindPhoneQueryResult(int status) { }
        @Override public void onQueryAgeResult(int age) { }
        @Override public void onSwitchAccount() { }
        @Override public void onSwitchAccount(String result) { }
        @Override public void onLogout() { results.add("logout"); }
        @Override public void onProductQueryResult(List<com.taldalia.sdk.ProductQueryResult> results) { }
    }
}
