package com.taldalia.module_oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 针对Oaid1.0.22 (also used for 1.0.25): asks the MSA SDK for the OAID and stores the result,
 * "" when there is none, in OaidOperateUtils.
 */
public class MiitHelper22 implements IIdentifierListener, IMiitHelper {
    private static final String TAG = "TaldaLiaSDK--";
    private final Context context;
    private String oaid;

    public MiitHelper22(Context context) {
        this.context = context;
    }

    public void getDeviceIds(Context cxt) {
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, true, true, false, false, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d(TAG, getClass().getSimpleName() + " InitSdk code: " + errCode);
        // 1008610 and 1008614 mean the SDK calls onSupport itself; on any other code it does not.
        if (errCode != 1008610 && errCode != 1008614) {
            OaidOperateUtils.getInstance(context).addEsErrors("# 错误码为：" + errCode);
            store("");
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        String value = idSupplier == null ? null : idSupplier.getOAID();
        store(value == null ? "" : value);
    }

    private void store(String value) {
        oaid = value;
        OaidOperateUtils.getInstance(context).setOaid(value);
    }

    @Override
    public String getOaid() {
        return oaid;
    }
}
