/*
 * Activity lifecycle, result and permission callbacks that a plug-in receives, named after the
 * Activity methods, plus a no-argument onCreate; ActivityCallbackAdapter gives each an empty body.
 */
package com.taldalia.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityCallback {
    /**
     * This is separate from onCreate(Bundle); implementers receive both.
     */
    void onCreate();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void attachBaseContext(Context newBase);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
