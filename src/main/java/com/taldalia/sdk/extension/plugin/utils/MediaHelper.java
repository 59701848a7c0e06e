package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;

import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.toolset.TaldaLiaTools;

/**
 * Gets a picture for the game, from the gallery or the camera, through TaldaLiaTools, whose
 * results come back through the game Activity's onActivityResult.
 */
public class MediaHelper {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public interface MediaCallback {
        void onSucceed(String path);

        void onFail(String errMsg);
    }

    /**
     * @param mediaType TYPE_IMAGE or TYPE_VIDEO
     * @param capture   true to take a new one with the camera, false to pick an existing one
     */
    public static void tryGetMedia(Context context, int mediaType, boolean capture, final MediaCallback callback) {
        if (mediaType != TYPE_IMAGE) {
            callback.onFail("media type not supported");
            return;
        }
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccessResult(int code, String msg) {
                callback.onSucceed(msg);
            }

            @Override
            public void onFailResult(int code, String msg) {
                callback.onFail(msg);
            }
        };
        if (capture) {
            TaldaLiaTools.getInstance().takePhoto(listener);
        } else {
            TaldaLiaTools.getInstance().pickFromGallery(listener);
        }
    }
}
