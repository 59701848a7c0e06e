/*
 * Robolectric tests of DownloadManager against the stub server's patch routes. One test downloads
 * a patch and compares the file's bytes with what the route serves. The other gives an MD5 that
 * cannot match and checks that neither the target nor its .tmp file remains. Downloads finish in
 * the background, so both tests poll the file system.
 */
package com.obmelor.httprequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldalia.stub.server.GameRoutes;
import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Lower-case hex MD5, two characters a byte, in the form passed as the expected checksum.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void waitFor(File file) throws InterruptedException {
        // Waits at most 100 × 50 ms, about 5 seconds; on timeout it returns without error and
        // leaves the assertion to fail.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
    }

    @Test
    public void downloadsPatchAndChecksMd5() throws Exception {
        File target = new File(Files.createTempDirectory("patch").toFile(), "p1.bin");
        byte[] expected = GameRoutes.patchBytes("p1");
        DownloadManager.Instance().DownloadPatch(StubServer.baseUrl() + GameRoutes.PATCH_PREFIX + "p1",
                target.getPath(), md5(expected), 0);
        waitFor(target);
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void wrongMd5LeavesNoFile() throws Exception {
        File target = new File(Files.createTempDirectory("patch").toFile(), "p2.bin");
        // The MD5 of empty input is the expected value while p2's real length is the size, so only
        // the checksum disagrees.
        DownloadManager.Instance().DownloadSubpack(StubServer.baseUrl() + GameRoutes.PATCH_PREFIX + "p2",
                target.getPath(), md5(new byte[0]), GameRoutes.patchBytes("p2").length);
        File temp = new File(target.getPath() + ".tmp");
        // First waits for the .tmp file to show the download began, then 500 ms more so the check
        // and cleanup can finish.
        for (int i = 0; i < 100 && !temp.exists(); i++) Thread.sleep(50);
        Thread.sleep(500);
        assertFalse(target.exists());
        assertFalse(temp.exists());
        // The directory must remain; only the files go.
        assertTrue(target.getParentFile().isDirectory());
    }
}
