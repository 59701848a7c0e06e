/*
 * Checks how SDKTools and Util read channel settings, both from app parameters and from a JSON
 * file inside the APK, and how the result is cached. setUp clears the in-memory cache and the
 * absence flag. useApk writes a temporary zip and points the application's sourceDir at it, so the
 * code opens that file as the APK.
 */
package com.taldalia.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Util.channelInfo = null;
        Util.isExitLeLanADConfig = true;
    }

    /** Builds an APK-like zip holding the given entry with the shipped LeLanADConfig.json. */
    private void useApk(String entryName) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        // The entry's content is always the LeLanADConfig.json test resource and only the entry
        // name varies, so a different name means the config is absent.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
             InputStream in = getClass().getResourceAsStream("/META-INF/LeLanADConfig.json")) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(in.readAllBytes());
            zip.closeEntry();
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void readsChannelConfigFromAssetsAndApk() throws Exception {
        useApk("META-INF/LeLanADConfig.json");
        assertEquals("12", SDKTools.getInstance().getAppointParams(context, "TALDALIA_CHANNEL"));
        assertEquals("301", SDKTools.getADChannelIDFromJSON(context));
        assertEquals("p-1001", SDKTools.getProjectIdFromJSON(context));
        // Cached in prefs, so a later process start does not open the APK again.
        assertEquals(Util.channelInfo, SharedPreferencesUtils.getParam(context, "channelInfo", ""));
    }

    @Test
    public void missingKeyOrEntryGivesEmptyAndRemembersAbsence() throws Exception {
        // A key that differs from TALDALIA_CHANNEL only in letter case finds nothing and gives an
        // empty string.
        assertEquals("", SDKTools.getInstance().getAppointParams(context, "TaldaLia_Channel"));
        useApk("other.txt");
        assertEquals("", SDKTools.getADChannelIDFromJSON(context));
        // The absence is recorded in prefs by setting isExitLeLanADConfig to false; the default
        // true comes back only if the flag was never written.
        assertFalse((Boolean) SharedPreferencesUtils.getParam(context, "isExitLeLanADConfig", true));
    }

    @Test
    public void keyValueSortOfEmptyMapGivesSaltOnly() throws Exception {
        // With no pairs, the output is just a bar followed by the salt.
        assertEquals("|YOUR_SIGN_SALT", Util.KeyValueSort(new java.util.HashMap<>()));
    }
}
