/*
 * Runs gallery image picking and camera capture for the SDK's current Activity and reports a path
 * or an error message to a ResultListener. Each flow first checks runtime permissions. If any are
 * missing, it requests them with the same code later passed to startActivityForResult, so
 * onRequestPermissionsResult restarts the flow and onActivityResult finishes it. The listeners,
 * the camera Uri and the camera file path live on the shared instance between the start of a flow
 * and its result, so a new request of the same kind replaces the pending listener. On Android Q
 * and later the photo goes into a new MediaStore entry; earlier versions write it to a file in the
 * app's external pictures directory.
 */
package com.taldalia.sdk.toolset.utils;

import static com.taldalia.sdk.toolset.TaldaLiaTools.CODE_FUNCTION_GET_PICTURE;
import static com.taldalia.sdk.toolset.TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO;
import static com.taldalia.sdk.toolset.TaldaLiaTools.CODE_RESULT_FAIL;
import static com.taldalia.sdk.toolset.TaldaLiaTools.CODE_RESULT_SUCCESS;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.toolset.TaldaLiaTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryUtils {

    private static final String TAG = "GalleryUtils";

    /**
     * 打开相册的回调
     */
    private ResultListener mGalleryListener;

    /**
     * 拍照的回调
     */
    private ResultListener mCameraListener;

    private static GalleryUtils instance;

    /**
     * Set on every takePhoto launch attempt, to null when no destination could be made; read on Q
     * and later to report the result or to delete the entry on cancel.
     */
    private Uri mCameraUri;

    /**
     * Absolute path of the pre-Q capture file; set only when createImageFile succeeds, so a failed
     * attempt leaves the previous value in place.
     */
    private String mCameraImagePath;

    /**
     * Fixed once per instance, so launching the camera and reading its result both take the same
     * MediaStore-or-file branch.
     */
    private final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public static GalleryUtils getInstance() {
        if (instance == null) {
            // The lock is the TaldaLiaTools class object, the same one TaldaLiaTools.getInstance
            // locks on.
            synchronized (TaldaLiaTools.class) {
                if (instance == null) {
                    instance = new GalleryUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 检查权限并进行相册回调
     */
    public void checkPermissionAndOpenGallery(ResultListener listener) {
        Log.d("TaldaLiaSDK", "checkPermissionAndOpenGallery......");
        // Stored before the permission check so it is still available when the answer arrives
        // through either host callback.
        mGalleryListener = listener;
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        // Below API 23 (M) permissions are granted at install time, so the gallery opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 需要动态申请权限
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 有权限就可以跳转相册
                openGallery(activity);
            } else {
                // 请求打开相册的权限
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FUNCTION_GET_PICTURE);
            }
        } else {
            openGallery(activity);
        }
    }

    /**
     * 拍照权限检查
     */
    public void checkPermissionAndTakePhoto(ResultListener listener) {
        mCameraListener = listener;
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 需要动态申请权限
            String[] PERMISSIONS_TAKE_PHOTO = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            // All three must already be granted; if any one is missing, all three are requested
            // together under CODE_FUNCTION_TAKE_PHOTO.
            if (activity.checkSelfPermission(PERMISSIONS_TAKE_PHOTO[0]) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(PERMISSIONS_TAKE_PHOTO[1]) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(PERMISSIONS_TAKE_PHOTO[2]) == PackageManager.PERMISSION_GRANTED) {
                // 有权限进行拍照
                takePhoto(activity);
            } else {
                // 请求拍照权限
                activity.requestPermissions(PERMISSIONS_TAKE_PHOTO, CODE_FUNCTION_TAKE_PHOTO);
            }
        } else {
            takePhoto(activity);
        }
    }

    public void openGallery(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // resolveActivity returns null when no installed app handles the pick intent; that case
        // becomes a failure callback instead of an exception from startActivityForResult.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, CODE_FUNCTION_GET_PICTURE);
        } else {
            handleGalleryResult(CODE_RESULT_FAIL, "没有找到可以处理该 Intent 的应用程序");
        }
    }

    public void takePhoto(Activity context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Uri destPath;
            // Q and later get a MediaStore content Uri; older versions get a private file, with
            // the path saved for reporting later.
            if (isAndroidQ) {
                destPath = createImageUri(context);
            } else {
                File cacheImagePath = createImageFile(context);
                if (cacheImagePath != null) {
                    mCameraImagePath = cacheImagePath.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        destPath = FileProvider.getUriForFile(context, context.getPackageName() + ".sdk.fileprovider", cacheImagePath);
                    } else {
                        destPath = Uri.fromFile(cacheImagePath);
                    }
                } else {
                    destPath = null;
                }
            }
            mCameraUri = destPath;
            // With no destination the camera is not started and neither listener callback runs.
            if (destPath != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, destPath);
                // Lets the camera app write into the Uri passed as EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivityForResult(intent, CODE_FUNCTION_TAKE_PHOTO);
            }
        } else {
            handleCameraResult(CODE_RESULT_FAIL, "No camera");
        }
    }

    /**
     * 在 onActivityResult 中处理结果，获取选中的图片的地址
     */
    public String getSelectedImagePath(Context context, Intent data) {
        // Returns null for a missing intent, a missing Uri or a failed query, and onActivityResult
        // reports null as a user cancel.
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        String imgPath;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked; with an empty cursor, getString throws and
            // the caller's catch reports a data error.
            cursor.moveToFirst();
            imgPath = cursor.getString(columnIndex);
        } finally {
            // In finally so the cursor is closed even when the column lookup throws.
            cursor.close();
        }
        return imgPath;
    }

    private Uri createImageUri(Activity context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Inserts an empty image row and returns its content Uri, on external storage when it
            // is mounted and on internal storage otherwise; insert can return null, and then the
            // camera is not started.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile(Activity context) {
        try {
            // 图片文件名 格式
            String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            File tempFile = new File(storageDir, imageFileName);
            // Returns null unless the storage holding the file is mounted, which makes takePhoto
            // skip the camera.
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
                return null;
            }
            return tempFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void handleGalleryResult(int code, String galleryUri) {
        if (mGalleryListener == null) {
            return;
        }
        // Only code 0 (CODE_RESULT_SUCCESS) reaches onSuccessResult, and the string is then the
        // image path; every other code reaches onFailResult with a message.
        if (code == CODE_RESULT_SUCCESS) {
            mGalleryListener.onSuccessResult(code, galleryUri);
        } else {
            mGalleryListener.onFailResult(code, galleryUri);
        }
    }

    public void handleCameraResult(int code, String cameraUri) {
        if (mCameraListener == null) {
            return;
        }
        // Same dispatch as the gallery: code 0 carries the photo path, any other code a failure
        // message.
        if (code == CODE_RESULT_SUCCESS) {
            mCameraListener.onSuccessResult(code, cameraUri);
        } else {
            mCameraListener.onFailResult(code, cameraUri);
        }
    }

    /**
     * 需要在调用的 Activity onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TaldaLiaLog.d("GalleryUtils onActivityResult: " + requestCode);
        switch (requestCode) {
            case CODE_FUNCTION_GET_PICTURE:
                try {
                    // resultCode is not read for the gallery: a cancelled pick returns no data, so
                    // the null path becomes the cancel report.
                    String path = getSelectedImagePath(TaldaLiaSDK.getInstance().getContext(), data);
                    if (path != null) {
                        Log.d(TAG, "onActivityResult gallery imagePath: " + path);
                        handleGalleryResult(CODE_RESULT_SUCCESS, path);
                    } else {
                        handleGalleryResult(CODE_RESULT_FAIL, "Cancel by user");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleGalleryResult(CODE_RESULT_FAIL, "onActivityResult data error");
                }
                break;
            case CODE_FUNCTION_TAKE_PHOTO:
                try {
                    // Any code other than RESULT_OK, including RESULT_CANCELED, is
                    // reported as a user cancel.
                    if (resultCode == Activity.RESULT_OK) {
                        // 准备拿图片
                        if (isAndroidQ) {
                            // On Q and later the reported string is the path part of the content
                            // Uri, for example /external/images/media/42, not a file-system path.
                            handleCameraResult(CODE_RESULT_SUCCESS, mCameraUri.getPath());
                        } else {
                            // 这个地址是私有目录下的地址 Android/data/包名
                            handleCameraResult(CODE_RESULT_SUCCESS, mCameraImagePath);
                        }
                    } else {
                        // 取消拍照
                        if (isAndroidQ && mCameraUri != null) {
                            // The empty media entry made before the camera opened is removed.
                            TaldaLiaSDK.getInstance().getContext().getContentResolver().delete(mCameraUri, null, null);
                        }
                        // Reached on any non-OK result, including when no destination existed, so
                        // the user sees a cancel.
                        handleCameraResult(CODE_RESULT_FAIL, "Cancel by user");
                    }
                } catch (Exception e) {
                    // Catches, among others, a null mCameraUri on Q and later and a failed delete,
                    // and turns them into a failure callback.
                    e.printStackTrace();
                    handleCameraResult(CODE_RESULT_FAIL, "onActivityResult data error");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 需要在调用的 Activity onRequestPermissionsResult 中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts true, so an empty grantResults array, which Android delivers when the request is
        // interrupted, counts as granted.
        boolean isGrantedPermission = true;
        for (int permissionResult : grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                isGrantedPermission = false;
                break;
            }
        }
        switch (requestCode) {
            case CODE_FUNCTION_GET_PICTURE:
                if (isGrantedPermission) {
                    // Once permission is granted, the flow restarts without a second check and
                    // reuses the listener stored when it first began.
                    openGallery(TaldaLiaSDK.getInstance().getContext());
                } else {
                    handleGalleryResult(CODE_RESULT_FAIL, "Permissions not grand by user");
                }
                break;
            case CODE_FUNCTION_TAKE_PHOTO:
                if (isGrantedPermission) {
                    takePhoto(TaldaLiaSDK.getInstance().getContext());
                } else {
                    handleCameraResult(CODE_RESULT_FAIL, "Permissions not grand by user");
                }
                break;
            default:
                break;
        }
    }

}
