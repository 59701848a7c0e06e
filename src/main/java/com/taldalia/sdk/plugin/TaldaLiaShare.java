/*
 * Shares text through Android's share chooser and, at init, saves the link that opened the game
 * into MidData. The game must pass its onActivityResult calls to this class; it only logs the
 * share result.
 */
package com.taldalia.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.taldalia.sdk.ShareParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Shares text and links through the system share sheet.
 */
public class TaldaLiaShare {
    /**
     * share passes this request code to the chooser, and onActivityResult uses it to pick out the
     * share result from others.
     */
    public static final int REQUEST_SHARE = 100101;

    private static TaldaLiaShare instance;

    private TaldaLiaShare() {
    }

    public static TaldaLiaShare getInstance() {
        if (instance == null) {
            instance = new TaldaLiaShare();
        }
        return instance;
    }

    /** Keeps the link that opened the game (the launching intent's data) as the share data. */
    public void init() {
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        if (activity != null && activity.getIntent() != null) {
            // getDataString is null when the intent has no data, and that null is stored as the
            // share data.
            MidData.setShareData(activity.getIntent().getDataString());
        }
        TaldaLiaLog.d("TaldaLiaShare init");
    }

    public void share(ShareParams params) {
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        // With no Activity or no params the share is dropped without a log or a callback.
        if (activity == null || params == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (params.getContent() != null) {
            text.append(params.getContent());
        }
        if (params.getSourceUrl() != null) {
            // The newline is added only when content came first, so content "Hi" and URL "u" give
            // "Hi\nu", and a URL alone gives "u".
            text.append(text.length() > 0 ? "\n" : "").append(params.getSourceUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title serves both as the mail-style subject and as the chooser's heading.
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivityForResult(Intent.createChooser(intent, params.getTitle()), REQUEST_SHARE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the same onActivityResult can be called for every
        // result.
        if (requestCode == REQUEST_SHARE) {
            TaldaLiaLog.d("share result: " + resultCode);
        }
    }
}
