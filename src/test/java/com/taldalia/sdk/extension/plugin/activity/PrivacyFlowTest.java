/*
 * Robolectric tests of the privacy consent flow. PrivacyActivity.checkAndShowAgreement compares
 * the accepted version kept in the privacy_agreement preferences with the version in the config
 * held by MidData. It then either starts the popup for result from the game Activity or approves
 * at once. Outcomes are read from the event ids captured by ExtTestAccess, from the stored
 * preferences and from the popup's views. setUp clears the popup flag, the approval flag and the
 * stored config, so each test starts unapproved with no config.
 */
package com.taldalia.sdk.extension.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldalia.sdk.R;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.ExtTestAccess;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.plugin.TaldaLiaUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFlowTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The 991004 chain is registered at start-up: MumuApplication -> TaldaLiaSDK.onAppAttachBaseContext
        // -> TaldaLiaPlugins.onAppAttach.
        game = ExtTestAccess.setUp();
        // shutdwonPopup is a private static flag, so reflection is the only way shown here to
        // reset it together with approveCallbacked and the config before each test.
        java.lang.reflect.Field popup = PrivacyActivity.class.getDeclaredField("shutdwonPopup");
        popup.setAccessible(true);
        popup.setBoolean(null, false);
        PrivacyActivity.approveCallbacked = false;
        MidData.setPrivacyData("");
    }

    /** Stores the accepted version; null removes it (nothing accepted yet). */
    private void storeAccepted(String version) {
        // commit rather than apply keeps the write synchronous, so a checkAndShowAgreement call
        // right after sees the new value.
        game.getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE).edit().putString("acceptedVersions", version).commit();
    }

    /** Opens the popup the way checkAndShowAgreement asks the game Activity to. */
    private PrivacyActivity openPopup(String accepted) throws Exception {
        storeAccepted(accepted);
        PrivacyActivity.checkAndShowAgreement();
        ShadowActivity shadow = shadowOf(game);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The popup is started asynchronously, so the shadow's queue is polled through waitFor
        // until an intent started for result appears. The same intent then builds the
        // PrivacyActivity under test.
        ExtTestAccess.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        assertNotNull("popup not started", started[0]);
        assertEquals(PrivacyActivity.CODE_REQUEST, started[0].requestCode);
        return Robolectric.buildActivity(PrivacyActivity.class, started[0].intent).setup().get();
    }

    private String configVersion() throws Exception {
        // The config JSON must already be in MidData; an empty string makes the JSONObject
        // constructor throw.
        return new JSONObject(MidData.getPrivacyData()).getString("version");
    }

    @Test
    public void olderAcceptedVersionOpensPopupAndAgreeStoresVersionAndStartsChannelChain() throws Exception {
        // An accepted version older than the config's opens the popup and emits 991007. Agreeing
        // finishes the popup with RESULT_OK, stores the config version as accepted, emits 991004
        // and later 991005.
        PrivacyActivity popup = openPopup("0.old");
        assertTrue(ExtTestAccess.hasEvent(991007));
        TextView content = popup.findViewById(R.id.tv_agreement_content);
        assertTrue(content.getText().toString().contains("《隐私政策》"));

        popup.findViewById(R.id.sy_btn_agree).performClick();

        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(configVersion(), game.getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE)
                .getString("acceptedVersions", "notSet"));
        assertTrue(ExtTestAccess.hasEvent(991004));
        // consent -> tracking init -> channel start
        ExtTestAccess.waitFor(() -> ExtTestAccess.hasEvent(991005));
        assertTrue(ExtTestAccess.hasEvent(991005));
    }

    @Test
    public void sameAcceptedVersionSkipsPopupAndAgreesAtOnce() throws Exception {
        // The listener does nothing; this call only serves to fetch the config into MidData, and
        // the wait ends once that config is non-empty.
        PrivacyActivity.checkAgreement(new com.taldalia.sdk.extension.plugin.listener.ResultListener() {
            @Override
            public void onSuccessResult(int code, String msg) {
            }

            @Override
            public void onFailResult(int code, String msg) {
            }
        });
        ExtTestAccess.waitFor(() -> !MidData.getPrivacyData().isEmpty());
        storeAccepted(configVersion());
        PrivacyActivity.checkAndShowAgreement();

        // With matching versions, approval and event 991004 happen within checkAndShowAgreement
        // itself, with no waiting and no popup started.
        assertTrue(ExtTestAccess.hasEvent(991004));
        assertTrue(PrivacyActivity.isApproved());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void disagreeThenConfirmClosesPopupAndGame() throws Exception {
        // first-time popup: disagree asks for confirmation (an update popup's button exits at once)
        PrivacyActivity popup = openPopup(null);
        TextView disagree = popup.findViewById(R.id.sy_btn_disagree);
        assertEquals("不同意", disagree.getText().toString());

        // The first click only relabels the button and keeps the popup open. The second finishes
        // both popup and game and emits 991008, never 991004.
        disagree.performClick();
        assertFalse(popup.isFinishing());
        assertEquals("退出游戏", disagree.getText().toString());

        disagree.performClick();
        assertTrue(popup.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(ExtTestAccess.hasEvent(991008));
        assertFalse(ExtTestAccess.hasEvent(991004));
    }

    @Test
    public void detailPageLoadsGivenUrlOrFallsBackToStoredLink() throws Exception {
        String url = com.taldalia.stub.server.StubServer.baseUrl() + "/agreement/user/x";
        // 1026 starts the detail page with the given URL as its url extra. The page loads it in a
        // JavaScript-enabled WebView, and its button finishes it.
        TaldaLiaUser.getInstance().extendedFunctionInterface(1026, url);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("url"));

        PrivacyDetailActivity detail = Robolectric.buildActivity(PrivacyDetailActivity.class, intent).setup().get();
        WebView webView = detail.findViewById(R.id.wv_protocol_content);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("游戏用户服务协议", ((TextView) detail.findViewById(R.id.privacy_title)).getText().toString());
        detail.findViewById(R.id.sy_btn_protocol).performClick();
        assertTrue(detail.isFinishing());

        // not an http link: the privacy link of the config is used instead
        MidData.setPrivacyData(new JSONObject().put("privacy_agreement", "http://127.0.0.1/p").put("user_agreement", "http://127.0.0.1/u").toString());
        // Refreshes the cached links from the config just stored, before 1027 is called with a
        // value that is not an http link.
        PrivacyActivity.privacyUrlCache();
        TaldaLiaUser.getInstance().extendedFunctionInterface(1027, "nope");
        assertEquals("http://127.0.0.1/p", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }
}
