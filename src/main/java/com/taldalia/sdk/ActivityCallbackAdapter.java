/*
 * Each IActivityCallback method returns at once and ignores its arguments, so a forwarded call has
 * no effect unless a subclass overrides that method.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taldalia.sdk.base.IActivityCallback;

/**
 * IActivityCallback with every method empty, so a plugin overrides only what it needs.
 */
public class ActivityCallbackAdapter implements IActivityCallback {
    /**
     * The no-argument onCreate is a separate callback from onCreate(Bundle); a subclass that needs
     * both must override both.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The context passed here is dropped; a subclass that needs it must store it itself.
     */
    @Override
    public void attachBaseContext(Context newBase) {
    }

    /**
     * Permission results are ignored unless a subclass overrides this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
