/*
 * Keeps the payload of the push that started the game, read once from the launching intent, and a
 * set of push tags that the game can add to and read back as one comma-joined string. The tag
 * methods are synchronized on this single instance.
 */
package com.taldalia.sdk.plugin;

import android.app.Activity;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push tags and the payload of the push that opened the game.
 */
public class TaldaLiaPush {
    /** Intent extra under which a push that opened the game carries its payload. */
    public static final String EXTRA_PUSH_DATA = "push_data";

    private static TaldaLiaPush instance;
    /**
     * LinkedHashSet drops duplicate tags and keeps the order in which each tag was first added.
     */
    private final Set<String> tags = new LinkedHashSet<>();
    /**
     * Stays null until init finds the extra, and also when the launching intent has none.
     */
    private String pushData;

    private TaldaLiaPush() {
    }

    public static TaldaLiaPush getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPush();
        }
        return instance;
    }

    public void init() {
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        if (activity != null && activity.getIntent() != null) {
            // Only the intent of the Activity current at init is read; a later intent does not
            // change pushData.
            pushData = activity.getIntent().getStringExtra(EXTRA_PUSH_DATA);
        }
        TaldaLiaLog.d("TaldaLiaPush init, pushData=" + pushData);
    }

    public synchronized void setTag(String tag) {
        // Null and empty tags are ignored.
        if (tag != null && !tag.isEmpty()) {
            tags.add(tag);
        }
    }

    /** Tags separated by commas. */
    public synchronized void setBatchTag(String batchTags) {
        if (batchTags == null) {
            return;
        }
        // For example "a, b,,a" splits into "a", " b", "", "a"; after trim the empty piece is
        // skipped and the second "a" is a duplicate, so the set gains a and b.
        for (String tag : batchTags.split(",")) {
            // Calling the synchronized setTag from here is allowed because Java locks are
            // reentrant.
            setTag(tag.trim());
        }
    }

    public String getPushData() {
        return pushData;
    }

    public synchronized void getTagList(ResultListener listener) {
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(tag);
        }
        // The listener is called at once on the caller's thread with code 0; with no tags the text
        // is "".
        listener.onSuccessResult(0, sb.toString());
    }
}
