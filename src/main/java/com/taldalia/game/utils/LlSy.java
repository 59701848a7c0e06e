/*
 * Exposes five string getters implemented in the native library "llsy", which is loaded when the
 * class is first initialized.
 */
package com.taldalia.game.utils;

public final class LlSy {

    static {
        System.loadLibrary("llsy"); // 关键：加载so库
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private LlSy() {}

    public static native String getTaldaLiaPublicKey();
    public static native String getTaldaLiaAppKey();
    public static native String getLeLanSecret();
    public static native String getLeLanPublicKey();
    public static native String getEncryptedConfig(String cfgKey);
}
