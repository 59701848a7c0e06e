package com.taldalia.sdk.platform;

/**
 * Listener the game may register for init; stored by TaldaLiaSDK.
 */
public interface TaldaLiaInitListener {
}
