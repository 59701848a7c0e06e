/*
 * Robolectric tests that drive the user plug-in's extendedFunctionInterface with numeric codes and
 * check what comes back through the shared fixture. Each test gets a fresh game Activity from
 * ExtTestAccess.setUp, which also empties the captured results. The test then issues codes through
 * call and reads the {code, success, text} triples with result, which runs the main looper until
 * the first triple for that code appears. Started intents are read from the Activity's shadow.
 * Flows that wait for an activity result are completed by calling TaldaLiaPlugins.onActivityResult
 * by hand with the request code the started intent carried.
 */
package com.taldalia.sdk.extension.plugin;

import static com.taldalia.sdk.extension.plugin.ExtTestAccess.count;
import static com.taldalia.sdk.extension.plugin.ExtTestAccess.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.taldalia.sdk.IAdPublisher;
import com.taldalia.sdk.SDKParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.plugin.TaldaLiaAdPublisher;
import com.taldalia.sdk.plugin.TaldaLiaShare;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.toolset.TaldaLiaTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExtendedFunctionTest {

    /**
     * Replaced before each test and made the SDK context, so every intent the plug-ins start is
     * recorded on this Activity's shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = ExtTestAccess.setUp();
    }

    /**
     * The answer does not come back as a return value; it arrives later through the fixture's
     * listener as a triple in ExtTestAccess.RESULTS.
     */
    private void call(int code, String parameter) {
        TaldaLiaUser.getInstance().extendedFunctionInterface(code, parameter);
    }

    /**
     * Index 1 of a captured triple holds the success flag reported for the code.
     */
    private static boolean ok(Object[] result) {
        return (Boolean) result[1];
    }

    /**
     * Index 2 of a captured triple holds the text reported for the code.
     */
    private static String text(Object[] result) {
        return (String) result[2];
    }

    @Test
    public void localCodesAnswerAtOnce() throws Exception {
        // Sets the private channelInfo by reflection so that code 1008 has a PUSH_INFO entry to
        // hand back; the assertion below expects exactly push-cfg.
        Field channelInfo = TaldaLiaSDK.class.getDeclaredField("channelInfo");
        channelInfo.setAccessible(true);
        channelInfo.set(TaldaLiaSDK.getInstance(), new SDKParams(Collections.singletonMap("PUSH_INFO", "push-cfg")));

        // Every code is issued before any assertion. result looks up the first triple per code, so
        // the order in which answers arrive does not matter, only that each arrives within the
        // fixture's 15 s wait.
        call(1052, "copied text");
        call(1053, "");
        call(1021, "com.example.game");
        call(1008, "");
        call(1141040, "");
        call(10001, "");
        call(7001, "tag1");
        call(7003, "[\"a\",\"b\"]");
        call(9002, "{\"k\":1}");
        call(9001, "{\"name\":\"n\"}");
        call(7004, "");
        call(7002, "");

        // 1053 is expected to hand back the same text that 1052 was given earlier in this test.
        assertEquals("copied text", text(result(1052)));
        assertEquals("copied text", text(result(1053)));
        assertTrue(ok(result(1021)));
        // 1021 starts a view intent whose data is the market details URI built from the package
        // name passed in.
        assertEquals("market://details?id=com.example.game", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("push-cfg", text(result(1008)));
        // 1141040 is expected to fail here, while 10001 only has to answer at all, with either
        // flag.
        assertFalse(ok(result(1141040)));
        assertNotNull(result(10001));
        assertTrue(ok(result(7001)));
        assertTrue(ok(result(7003)));
        assertTrue(ok(result(9002)));
        assertTrue(ok(result(9001)));
        // The text must contain tag1 from 7001 followed by a and b from the JSON array given to
        // 7003, joined by commas.
        assertTrue(text(result(7004)).contains("tag1,a,b"));
        assertFalse(ok(result(7002))); // the game was not opened by a push
    }

    @Test
    public void shareDataIsTheLinkThatOpenedTheGame() throws Exception {
        // The first init reads the plain game Activity, whose intent carries no data, so 8002
        // fails.
        TaldaLiaShare.getInstance().init();
        call(8002, "");
        assertFalse(ok(result(8002)));

        // The list is cleared because result returns the first triple for a code, which would
        // otherwise still be the failed one.
        ExtTestAccess.RESULTS.clear();
        String link = "taldalia://invite?from=u1";
        // The second init reads the new context, an Activity launched by an ACTION_VIEW intent,
        // and 8002 then returns that URI string unchanged.
        Activity linked = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        TaldaLiaSDK.getInstance().setContext(linked);
        TaldaLiaShare.getInstance().init();
        call(8002, "");
        assertTrue(ok(result(8002)));
        assertEquals(link, text(result(8002)));
    }

    @Test
    public void launchAndShareStartActivities() throws Exception {
        ComponentName app = new ComponentName("com.example.other", "com.example.other.Main");
        // Registering the component with a MAIN/LAUNCHER filter lets a launch intent for
        // com.example.other resolve. Without it, 1014 takes the toast path checked in
        // badParametersAndMissingAppsFailQuietlyOrOnce.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, launcher);

        call(1014, "com.example.other");
        assertEquals(app, shadowOf(game).getNextStartedActivity().getComponent());

        // 8001 wraps a send intent in a chooser started for result. The send text is content, a
        // newline, then sourceUrl, and the title does not appear in it.
        call(8001, "{\"title\":\"t\",\"content\":\"c\",\"sourceUrl\":\"http://127.0.0.1/s\"}");
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("c\nhttp://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serverCodesAnswerWithBackEndData() throws Exception {
        // These codes reach the stub server started by the fixture, so their answers depend on its
        // data rather than on local state.
        call(1009, "");
        call(1019, "{\"tier\":2}");
        call(1006, "group-key");
        call(1051, "");

        // The 1009 config must carry an http privacy_agreement link but neither version nor
        // agreement_content. 1019 echoes the tier back, and 1006 returns an object holding
        // group_key.
        JSONObject config = new JSONObject(text(result(1009)));
        assertTrue(config.getString("privacy_agreement").startsWith("http"));
        assertFalse(config.has("version"));
        assertFalse(config.has("agreement_content"));
        assertEquals(2, new JSONObject(text(result(1019))).getInt("tier"));
        assertTrue(new JSONObject(text(result(1006))).has("group_key"));
        assertTrue(ok(result(1051)));
    }

    @Test
    public void serverRefusalsGiveFailures() throws Exception {
        // A non-numeric tier makes 1019 fail yet still answer with JSON whose score is 0. An empty
        // key makes 1006 fail.
        call(1019, "{\"tier\":\"x\"}");
        call(1006, "");

        Object[] score = result(1019);
        assertFalse(ok(score));
        assertEquals(0, new JSONObject(text(score)).getInt("score"));
        assertFalse(ok(result(1006)));
    }

    @Test
    public void badParametersAndMissingAppsFailQuietlyOrOnce() throws Exception {
        call(7003, "not json");
        call(9001, "not json");
        call(1014, "com.not.installed");
        call(1007, "k123");

        // Bad JSON for 7003 still answers, with a text starting setTags error.
        assertTrue(text(result(7003)).startsWith("setTags error"));
        // Bad JSON for 9001 fails, and no 9002 answer is produced along the way.
        assertFalse(ok(result(9001)));
        assertEquals(0, count(9002));
        // 1014 with a package that has no launch activity shows this toast.
        assertEquals("检查到您手机没有安装此应用，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
        // 1007 starts a view intent whose URI uses the mqqopensdkapi scheme.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://"));
    }

    @Test
    public void adCodesGoThroughThePublisherAndFailureIsSentOnce() throws Exception {
        // The proxy replaces the ad plug-in. loadAd always reports a failure, and showAd and
        // loadAndShow always succeed, each echoing the placement id from args[0]. Any other
        // boolean method answers true and the rest return null.
        IAdPublisher plugin = (IAdPublisher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAdPublisher.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "loadAd":
                            ((ResultListener) args[1]).onFailResult(1, "no fill " + args[0]);
                            return null;
                        case "showAd":
                        case "loadAndShow":
                            ((ResultListener) args[1]).onSuccessResult(0, "shown " + args[0]);
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        // The publisher's private pluginInstance is swapped by reflection. The loaded instance is
        // kept so the finally block can put it back on the shared singleton even when an assertion
        // fails.
        Field field = TaldaLiaAdPublisher.class.getDeclaredField("pluginInstance");
        field.setAccessible(true);
        Object loaded = field.get(TaldaLiaAdPublisher.getInstance());
        field.set(TaldaLiaAdPublisher.getInstance(), plugin);
        try {
            call(1040, "p1");
            call(1041, "p1");
            call(1042, "p1");
            call(1073, "p1");

            // 1040 must answer exactly once although loadAd reports failure; count idles the main
            // looper first so late posts are counted too.
            assertEquals(1, count(1040));
            // The failure text arrives wrapped in a JSON message field. 1042 passes the show
            // message through raw, and 1073 wraps it in JSON again.
            assertEquals("no fill p1", new JSONObject(text(result(1040))).getString("message"));
            assertTrue(ok(result(1041)));
            assertEquals("shown p1", text(result(1042)));
            assertEquals("shown p1", new JSONObject(text(result(1073))).getString("message"));
        } finally {
            field.set(TaldaLiaAdPublisher.getInstance(), loaded);
        }
    }

    @Test
    public void installApkOpensInstallerOrFailsWithoutPermission() throws Exception {
        File apk = new File(game.getCacheDir(), "update.apk");
        // An empty file is enough. createNewFile returns false when the file already exists, hence
        // the exists fallback.
        assertTrue(apk.createNewFile() || apk.exists());

        // Without install permission, 1043 opens the unknown-sources settings screen for result
        // instead of the installer.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        call(1043, apk.getAbsolutePath());
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The return from settings is fed back by hand with request code 104300. Cancelled and
        // still without permission, it yields the text permission not granted.
        TaldaLiaPlugins.getInstance().onActivityResult(104300, Activity.RESULT_CANCELED, null); // settings returns no intent
        assertEquals("permission not granted", text(result(1043)));

        ExtTestAccess.RESULTS.clear();
        // A second return with the same request code, after permission is granted, succeeds and
        // starts the installer with the APK mime type without 1043 being called again.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true); // granted on the settings screen
        TaldaLiaPlugins.getInstance().onActivityResult(104300, Activity.RESULT_OK, null);
        assertTrue(ok(result(1043)));
        assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());

        ExtTestAccess.RESULTS.clear();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission already granted, 1043 goes straight to the installer with no settings
        // screen.
        call(1043, apk.getAbsolutePath());
        assertTrue(ok(result(1043)));
        Intent installer = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** Gallery rows: the path of every image asked for. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not needed by these tests; they change nothing and report nothing done.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void installPickerAndCamera() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName picker = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception for malformed types; the literal here is
            // fixed, so the exception is rethrown unchecked instead of being declared.
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(picker, pick);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("com.example.media");
    }

    @Test
    public void galleryPickAndPhotoReturnThroughOnActivityResult() throws Exception {
        installPickerAndCamera();

        // 1048 starts a pick for result under CODE_FUNCTION_GET_PICTURE. The picked URI is fed
        // back, and the answer is the path the provider's DATA column gives for it.
        call(1048, "");
        assertEquals(TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        TaldaLiaPlugins.getInstance().onActivityResult(TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.media/7")));
        assertEquals("/sdcard/DCIM/7.jpg", text(result(1048)));

        call(1049, "");
        assertEquals(TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // Photo capture is expected to succeed even with a null data intent.
        TaldaLiaPlugins.getInstance().onActivityResult(TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO, Activity.RESULT_OK, null);
        assertTrue(ok(result(1049)));

        // 1059 with type image and capture false is completed through the gallery request code,
        // and its answer is JSON carrying type and path.
        call(1059, "{\"type\":\"image\",\"capture\":\"false\"}");
        TaldaLiaPlugins.getInstance().onActivityResult(TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.media/8")));
        JSONObject media = new JSONObject(text(result(1059)));
        assertEquals("image", media.getString("type"));
        assertEquals("/sdcard/DCIM/8.jpg", media.getString("path"));
    }

    @Test
    public void cancelledPhotoAndVideoMediaFail() throws Exception {
        installPickerAndCamera();

        call(1049, "");
        // Cancelling the capture fails with the text Cancel by user.
        TaldaLiaPlugins.getInstance().onActivityResult(TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel by user", text(result(1049)));

        // A video request with capture true is expected to fail without any activity result being
        // fed back.
        call(1059, "{\"type\":\"video\",\"capture\":\"true\"}");
        assertFalse(ok(result(1059)));
    }
}
