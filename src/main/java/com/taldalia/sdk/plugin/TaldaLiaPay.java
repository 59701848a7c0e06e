package com.taldalia.sdk.plugin;

import com.taldalia.sdk.IPay;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.TaldaLiaProxy;
import com.taldalia.sdk.verify.UOrder;

/**
 * Entry point for the game's pay call: the server order is made first (TaldaLiaProxy.getOrder),
 * then the pay plugin (type 2) is called with the order id on the main thread.
 */
public class TaldaLiaPay {
    /** Result code reported to the game when no server order could be made. */
    public static final int CODE_ORDER_FAIL = 11;

    private static TaldaLiaPay instance;
    private IPay payPlugin;

    private TaldaLiaPay() {
    }

    public static TaldaLiaPay getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
    }

    public void pay(final PayParams params) {
        if (payPlugin == null) {
            TaldaLiaLog.e("pay: no pay plugin");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UOrder order = TaldaLiaProxy.getOrder(params);
                TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!order.isSuc()) {
                            TaldaLiaSDK.getInstance().onResult(CODE_ORDER_FAIL, order.getExtension());
                            return;
                        }
                        params.setOrderID(order.getOrderID());
                        params.setExtension(order.getExtension());
                        TaldaLiaSDK.getInstance().payStartReport(order.getOrderID());
                        payPlugin.pay(params);
                    }
                });
            }
        }, "TaldaLiaPay").start();
    }
}
