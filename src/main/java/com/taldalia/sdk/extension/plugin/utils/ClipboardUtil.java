/*
 * Reads and writes plain text on the system clipboard; any exception is caught, so a failure shows
 * up only as a false result or an empty string.
 */
package com.taldalia.sdk.extension.plugin.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text access to the system clipboard.
 */
public class ClipboardUtil {

    /**
     * Returns false when the clipboard service or setPrimaryClip throws, for example if context is
     * null; the clip label is always "text".
     */
    public static boolean write(Context context, String text) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return the text of the first clip item, or "" when the clipboard is empty or unreadable
     */
    public static String read(Context context) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = manager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also gives text for items that hold a URI or an intent, so non-text
                // clips do not come back empty.
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                return text == null ? "" : text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
