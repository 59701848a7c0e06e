/*
 * Callers pass the URL, target path, expected md5 and mandatory flag, call Init to set the target
 * and temp files, then Download. Init must come first because fetch uses both files. Every attempt
 * overwrites the same temp file, and the outcome is only logged, with no callback.
 */
package com.obmelor.httprequest;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one patch file on a background thread into a ".tmp" file next to the target, checks
 * its md5 and only then moves it into place. A mandatory patch (isMust 1) is tried three times.
 */
public class DownloadPatchManager {
    private static final String TAG = "Unity";
    private final String urlStr;
    private final String fileName;
    private final String md5;
    private final int isMust;
    private File target;
    private File temp;

    public DownloadPatchManager(String urlStr, String fileName, String md5, int isMust) {
        this.urlStr = urlStr;
        this.fileName = fileName;
        this.md5 = md5;
        this.isMust = isMust;
    }

    public void Init() {
        target = new File(fileName);
        temp = tempFile(fileName);
    }

    /** The ".tmp" file that a download of fileName goes to; its folder is made first. */
    static File tempFile(String fileName) {
        // getAbsoluteFile lets a bare relative name still resolve a parent; a failed mkdirs shows
        // up later when the temp file is opened.
        File dir = new File(fileName).getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(fileName + ".tmp");
    }

    public void Download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only isMust 1 gives three attempts; the loop ends at the first success.
                int tries = isMust == 1 ? 3 : 1;
                for (int i = 0; i < tries; i++) {
                    if (fetch()) {
                        Log.d(TAG, "DownloadPatch success: " + fileName);
                        return;
                    }
                }
                Log.d(TAG, "DownloadPatch failed: " + fileName);
            }
        }).start();
    }

    private boolean fetch() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // A stalled connect or read fails the attempt after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                Log.d(TAG, "DownloadPatch code: " + conn.getResponseCode());
                return false;
            }
            // Both streams close before hashing, so the digest sees the whole written file.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                copy(in, out);
            }
            // A mismatch deletes the temp file and fails the attempt, so a mandatory patch is
            // fetched again.
            if (!md5.equalsIgnoreCase(fileMd5(temp))) {
                Log.d(TAG, "DownloadPatch md5 mismatch: " + fileName);
                temp.delete();
                return false;
            }
            target.delete();
            // The rename's boolean is the attempt's result, so a failed rename also triggers a
            // retry.
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial temp file before any next attempt.
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    /** Lower-case hex md5 of the file's bytes. */
    static String fileMd5(File file) throws Exception {
        // Hashing streams 8192-byte chunks, so a large patch is never held in memory whole.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
