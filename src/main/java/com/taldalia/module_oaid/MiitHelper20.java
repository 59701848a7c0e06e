/*
 * Obtains the device's OAID through the MdidSdkHelper native SDK and stores it in the
 * OaidOperateUtils singleton. The constructor loads the native library unless the CPU ABI reports
 * x86. getDeviceIds then initialises the certificate, from the cache or an asynchronous fetch,
 * unless that is already done, before initSdk calls InitSdk with this object as listener. Results
 * reach onSupport either from the SDK or, for return codes after which the SDK does not call back,
 * directly from initSdk with an empty supplier. onSupport then forwards an OAID or an empty string
 * to the updater, and the static certificate flag and refetch counter are shared by every
 * instance.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.lang.reflect.Method;

/**
 * 针对Oaid2.0
 */
public class MiitHelper20 implements IIdentifierListener,IMiitHelper {

    public static final String TAG = "TaldaLiaSDK--20";
    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor; a mismatch only logs a
     * warning and the lookup goes on.
     */
    public static final int HELPER_VERSION_CODE = 20230516;
    public boolean isSDKLogOn = true;
    private final AppIdsUpdater idsUpdater;
    private Context context;

    //外部接口回调
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    public MiitHelper20(Context applicationContext){
        context = applicationContext;
        try {
            Log.d(TAG, "checkOaidSignFile，"+"MiitHelper20: 初始化SDK包");
            loadLibrary("msaoaidsec");
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"初始化Oaid2.0版本异常或不存在");
        }
        if (isArchSupport && MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }

        // Every delivered value, including the empty string from a failed lookup, overwrites the
        // OAID stored in the singleton; getInstance(context) also replaces the singleton's stored
        // context with this helper's.
        idsUpdater = new AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                //通过单例存储，对外方法
                OaidOperateUtils.getInstance(context).setOaid(oaid);
                Log.d("TaldaLiaSDK--","回调获得OaidV2.0.0值为："+oaid);
            }
        };
    }

    /**
     * Static, so the certificate refetch after code 1008616 in initSdk happens at most once while
     * the class is loaded, across all instances.
     */
    public static int initCount = 0;
    public static int retryCount = 0;

    public void getDeviceId(Context context) {
        getDeviceIds(context,true,false,false);
    }

    public void getDeviceIds(final Context cxt, boolean isGetOAID, final boolean isGetVAID,final  boolean isGetAAID) {
        try {
            String packageName = ConfigUtils.getPackageName(cxt);
            Log.d(TAG, "getDeviceIds: current packgeName："+packageName);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getDeviceIds: 执行获取证书内容请求异常");
        }
        //注意：在InitCert 调用前，不要直接和间接调用到InitSdk接口，否则会导致InitCert接口失败。
        if (!isCertInit) {
            try{
                String cacheCertificate = ConfigUtils.getCacheCertificate(cxt);
                //如果缓存证书内容为空，则重新调取
                if (cacheCertificate.isEmpty()){
                    Log.d(TAG, "getDeviceIds: cacheCert为空");
                    // InitSdk runs inside the callback whether or not InitCert succeeded; with a
                    // rejected certificate initSdk handles the resulting 1008616 code with its own
                    // single refetch.
                    AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt, new IDataListerner() {
                        @Override
                        public void callBackData(String secondGetCert) {
                            isCertInit = MdidSdkHelper.InitCert(cxt, secondGetCert);
                            if (!isCertInit){
                                Log.d(TAG, "getDeviceIds: cert init failed1");
                            }
                            initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
                        }
                    });
                }else {
                    isCertInit = MdidSdkHelper.InitCert(cxt, ConfigUtils.getCacheCertificate(cxt));
                    if (!isCertInit){
                        Log.d(TAG, "getDeviceIds: cert init failed2");
                    }
                    initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);

                }
            }catch(Error error){
                error.printStackTrace();
            }
        } else {
            initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
        }
    }

    /**
     * 回调方法
     * @param idSupplier
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            Log.d(TAG,"onSupport: supplier is null");
            return;
        }
        if (idsUpdater == null) {
            Log.d(TAG,"onSupport: callbackListener is null");
            return;
        }
        String oaid = null, vaid = null, aaid = null;
        boolean isSupport = false, limit = false;
        // On an x86 ABI the native library was not loaded, so the supplier is not queried and
        // every value stays null or false, which ends in an empty OAID being delivered.
        if (isArchSupport) {
            Log.d(TAG,"onSupport: isArchSupport为true");
            isSupport = idSupplier.isSupported();
            limit = idSupplier.isLimited();
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
            if (!isSupport){
                //如果条件判断为不支持
                Log.d(TAG,"设备标识不支持："+android.os.Build.FINGERPRINT);
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为False，设备标识不支持：设备信息为="+android.os.Build.FINGERPRINT);
            }
            if (isSupport && limit){
                Log.d(TAG,"获取不到OAID，判断真机上的广告标识符对应开关是否开启;");
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为True 和 isLimited 为True，只有开启广告标识符对应开关才具备获取OAID能力");
            }
        } else {
            Log.d(TAG, "onSupport: isArchSupport为False");
        }
            StringBuilder rstStr = new StringBuilder();
            rstStr.append("support: ").append(isSupport ? "true" : "false").append("\n")
                    .append("limit: ").append(limit ? "true" : "false").append("\n")
                    .append("OAID: ").append(oaid).append("\n")
                    .append("VAID: ").append(vaid).append("\n")
                    .append("AAID: ").append(aaid).append("\n");
            Log.d(TAG, "onSupport: ids: \n" + rstStr.toString());
            //回调用户实现的回调通知消息
            if (null != oaid && !oaid.isEmpty()){
                idsUpdater.onIdsValid(oaid);
            } else {
                idsUpdater.onIdsValid("");
            }
    }
    //初始化SDK，并根据返回码处理结果
    public void initSdk(final Context cxt, boolean isGetOAID, boolean isGetVAID,final boolean isGetAAID) {
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        }catch (Error error){
            error.printStackTrace();
        }
        // If InitSdk throws an Error, it is handled as an SDK call error (1008615), so onSupport
        // is still called with the empty supplier.
        int errCode = 0;
        try{
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error error){
            error.printStackTrace();
            errCode = 1008615;
        }

        IdSupplier supplier = new IdSupplierImpl();
        // For codes 1008611, 1008612, 1008613, 1008615 and 1008616 onSupport is called here with
        // an empty supplier; for 1008610 and 1008614 the SDK calls onSupport itself; any other
        // code is only logged, so no value is delivered.
        if(errCode == 1008616){
            Log.d(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            //证书错误，SDK内部不走回调
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 证书未初始化或证书无效");
            // Example: the first 1008616 raises initCount to 1 and starts a certificate fetch
            // whose callback runs InitCert and initSdk again, while a second 1008616 skips the
            // fetch. The empty result is reported straight away, so the updater may get an empty
            // string first and a real OAID later.
            if (initCount<1){
                initCount += 1;
                AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt, new IDataListerner() {
                    @Override
                    public void callBackData(String secondGetCert) {
                        isCertInit = MdidSdkHelper.InitCert(cxt, secondGetCert);
                        if (!isCertInit){
                            Log.d(TAG, "getDeviceIds: cert init failed1");
                        }
                        initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
                    }
                });
            }
            onSupport(supplier);
    }else if (errCode == 1008612) {
            Log.d(TAG, "不支持的设备, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 不支持的设备, SDK内部不会回调onSupport");
            onSupport(supplier);
    }else if (errCode == 1008613) {
            Log.d(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            onSupport(supplier);
    } else if (errCode == 1008611) {
            Log.d(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 不支持的设备厂商, SDK内部不会回调onSupport");
            onSupport(supplier);
    } else if (errCode == 1008614) {
            Log.d(TAG, "获取接口是异步的，SDK内部会回调onSupport");
    }else if (errCode == 1008615) {
            Log.d(TAG, "sdk调用出错, SDK内部不会回调onSupport");
            onSupport(supplier);
    } else if (errCode == 1008610) {
            Log.d(TAG, "获取接口是同步的，SDK内部会回调onSupport");
    }else{
            Log.d(TAG, "getDeviceIds: unknown code: " + errCode);
    }
    }

    //判断cpu架构，非x86时加载动态链接库
    public String loadLibrary(String libName) {
        // Reads ro.product.cpu.abi through SystemProperties.get(key, default) by reflection; an
        // ABI containing x86, e.g. x86_64, sets isArchSupport false and skips the load, while any
        // other value, e.g. arm64-v8a, sets it true and loads the library.
        Log.d(TAG,"loadLibrary: OAID的msaoaidsec初始化....");
        String tip = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            Method method = clazz.getMethod("get", String.class, String.class);

            String abi = (String) method.invoke(clazz, "ro.product.cpu.abi", "");

            if (abi.contains("x86")) {
                isArchSupport = false;

            } else {
                isArchSupport = true;
                System.loadLibrary(libName);
            }
        } catch (Throwable exc) {
            // Every Throwable, a failed library load included, is only printed, so the method
            // never throws and isArchSupport keeps the value assigned before the failure.
            exc.printStackTrace();
        }

        if (!isArchSupport) {
            tip += "Arch: " + "x86" + "\n";
            Log.d(TAG,"loadLibrary: " + "Arch: x86");
            return tip;
        } else {
            Log.d(TAG,"loadLibrary: " + "Arch: Not x86");

            return tip + "Arch: " + "Not x86";

        }

    }

    @Override
    public String getOaid() {
        return null;
    }

    private boolean isArchSupport = false;
    private static boolean isCertInit;
}
