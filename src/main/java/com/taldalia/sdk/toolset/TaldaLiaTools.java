/*
 * Offers a lazily created singleton that starts a gallery pick or a photo capture and passes the
 * host Activity's activity-result and permission-result callbacks on to GalleryUtils. A listener
 * is answered only if the host forwards both callbacks here. Each request code serves as both the
 * permission request code and the activity request code of its flow.
 */
package com.taldalia.sdk.toolset;

import android.content.Intent;

import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.toolset.utils.GalleryUtils;

public class TaldaLiaTools {

    private static final String TAG = "TaldaLiaTools";

    /**
     * 从相册中选择的请求码
     */
    public static final int CODE_FUNCTION_GET_PICTURE = 100001;

    /**
     * 拍照的请求码
     */
    public static final int CODE_FUNCTION_TAKE_PHOTO = 100002;

    /**
     * 成功时的结果码
     */
    public static final int CODE_RESULT_SUCCESS = 0;

    /**
     * 失败的结果码
     */
    public static final int CODE_RESULT_FAIL = 1;

    private static TaldaLiaTools instance;

    public static TaldaLiaTools getInstance() {
        if (instance == null) {
            // Double-checked locking: the lock is taken only while no instance exists, and the
            // second null check stops two threads that both saw null from each creating one.
            synchronized (TaldaLiaTools.class) {
                if (instance == null) {
                    instance = new TaldaLiaTools();
                }
            }
        }
        return instance;
    }

    /**
     * 选择照片
     */
    public void pickFromGallery(ResultListener listener) {
        // The result reaches the listener later, through onActivityResult or
        // onRequestPermissionsResult, not before this method returns.
        GalleryUtils.getInstance().checkPermissionAndOpenGallery(listener);
    }

    /**
     * 拍照
     */
    public void takePhoto(ResultListener listener) {
        GalleryUtils.getInstance().checkPermissionAndTakePhoto(listener);
    }

    /**
     * 需要在调用的 Activity onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than CODE_FUNCTION_GET_PICTURE and CODE_FUNCTION_TAKE_PHOTO fall to
        // the default branch in GalleryUtils and are ignored, so every result can be forwarded.
        GalleryUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 需要在调用的 Activity onRequestPermissionsResult 中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GalleryUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
