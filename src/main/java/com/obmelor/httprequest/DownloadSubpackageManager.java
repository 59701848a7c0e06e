/*
 * Init must run before Download, since it creates the target and temp File objects that fetch
 * uses; without it temp is null and fetch fails at its first step. Download starts at most one
 * worker thread, and that thread runs fetch. fetch streams the reply into temp, then checks the
 * md5 and renames the file. ChangeStatus and Clear only set volatile flags, which the worker reads
 * between blocks.
 */
package com.obmelor.httprequest;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a subpackage on a background thread into a ".tmp" file, resuming from its length with
 * a Range request. ChangeStatus("pause") stops after the current block and any other status
 * resumes; Clear stops and removes the unfinished file. After totalSize bytes the md5 is checked
 * and the file moved into place.
 */
public class DownloadSubpackageManager {
    private static final String TAG = "Unity";
    private final String urlStr;
    private final String fileName;
    private final String md5;
    private final int totalSize;
    private File target;
    private File temp;
    /**
     * These flags are written by caller threads and read by the worker thread, so volatile makes
     * each change visible to the worker on its next check.
     */
    private volatile boolean paused = false;
    private volatile boolean cleared = false;
    private volatile boolean running = false;

    public DownloadSubpackageManager(String urlStr, String fileName, String md5, int totalSize) {
        this.urlStr = urlStr;
        this.fileName = fileName;
        this.md5 = md5;
        this.totalSize = totalSize;
    }

    public void Init() {
        target = new File(fileName);
        temp = DownloadPatchManager.tempFile(fileName);
    }

    public synchronized void Download() {
        // cleared is never reset, so once Clear has run this instance starts no further download.
        if (running || cleared) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                } finally {
                    // The flag is reset in finally, so a later resume can start a new thread even
                    // when fetch throws.
                    running = false;
                }
            }
        }).start();
    }

    public void ChangeStatus(String str) {
        Log.d(TAG, "DownloadSubpack status: " + str);
        // Any status other than "pause", in any letter case, clears the flag and calls Download;
        // Download returns at once if the old thread is still running.
        paused = "pause".equalsIgnoreCase(str);
        if (!paused) {
            Download();
        }
    }

    public void Clear() {
        cleared = true;
        if (temp != null) {
            temp.delete();
        }
    }

    private void fetch() {
        HttpURLConnection conn = null;
        try {
            // The bytes already on disk are the resume offset: with 3000 of 10000 bytes saved, the
            // request carries "bytes=3000-".
            long done = temp.length();
            // A temp file already at full length skips the network and goes straight to the md5
            // check.
            if (done < totalSize) {
                conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code != 200 && code != 206) {
                    Log.d(TAG, "DownloadSubpack code: " + code);
                    return;
                }
                // A server that ignores Range answers 200 with the whole file: start over.
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(temp, code == 206)) {
                    byte[] buf = new byte[8192];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        // The flags are checked before writing, so the block just read is dropped;
                        // a resume asks again from temp.length().
                        if (paused || cleared) {
                            Log.d(TAG, "DownloadSubpack stopped at " + temp.length() + "/" + totalSize);
                            return;
                        }
                        out.write(buf, 0, n);
                    }
                }
            }
            // A stream that ends short of totalSize also reaches this point and then the md5
            // check.
            if (cleared) {
                return;
            }
            // The md5 is compared ignoring letter case. On a mismatch temp is deleted, so the next
            // Download starts from byte zero.
            if (!md5.equalsIgnoreCase(DownloadPatchManager.fileMd5(temp))) {
                Log.d(TAG, "DownloadSubpack md5 mismatch: " + fileName);
                temp.delete();
                return;
            }
            // Any existing target is removed before the rename. renameTo's result is only logged.
            target.delete();
            Log.d(TAG, "DownloadSubpack finish: " + temp.renameTo(target));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
