package com.fendavel.tools.utils.util;

import com.taldalia.game.utils.NativeUtils;

/** Device-id endpoints; the addresses come from the native layer (develop = sandbox). */
public class DevStrServerApi {
    public static final String ACTION_GET_DEVICEID_DEVELOP = NativeUtils.getDeviceIdUrl(true);
    public static final String ACTION_GET_DEVICEID_FORMAL = NativeUtils.getDeviceIdUrl(false);
}
