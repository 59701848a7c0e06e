package com.taldalia.sdk.extension.plugin.listener;

/**
 * Answer of an asynchronous plug-in call: the code and the text of the result.
 */
public interface ResultListener {

    void onSuccessResult(int code, String msg);

    void onFailResult(int code, String msg);
}
