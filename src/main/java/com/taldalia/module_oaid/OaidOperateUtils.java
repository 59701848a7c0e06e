/*
 * Keeps process-wide OAID state, the last delivered OAID and a list of error notes, behind a
 * lazily created singleton. initOaid starts a background thread that stops when
 * ConfigUtils.isHwProject reports true. Otherwise the thread picks a helper version by probing
 * asset files, then creates that helper class by reflection and calls its device-ID method. The
 * helpers report back through setOaid and addEsErrors on this same singleton.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fendavel.tools.ApplicationInformationUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 存储OAID校验结果
 */
public class OaidOperateUtils {
    /**
     * Static and replaced on every getInstance call, so the context last passed in is the one the
     * background work and the helpers use.
     */
    private static Context mcontext;
    private String TAG = "TaldaLiaSDK--";
    /**
     * Static, so every reader sees the value from the latest setOaid: null before the first
     * delivery, empty after a failed lookup.
     */
    private static String oaid;
     //上报次数
    private int upLoadNum = 0;
    // 存储错误信息
    private static ArrayList<String> esErrors;

    //开启线程调用
    public void initOaid(){
        // checkOaidSignFile runs off the calling thread; callers see the result only once a helper
        // later calls setOaid.
        Thread thread=new Thread(new Runnable(){
            @Override
            public void run() {
                checkOaidSignFile();
            }
        });
        thread.start();
    }
    //单例
    private static volatile OaidOperateUtils oaidOperateUtils = null;

    private OaidOperateUtils(){}

    /**
     * Double-checked locking on the class with the volatile field creates a single instance; the
     * error list is created here too, so addEsErrors relies on getInstance having run, which the
     * private constructor ensures.
     */
    public static OaidOperateUtils getInstance(Context context){
        //实例化static 的外部上下文
        mcontext = context;
        if (oaidOperateUtils==null){
                synchronized (OaidOperateUtils.class){
                    if (oaidOperateUtils==null){
                        Log.d("TaldaLiaSDK--","执行实例化");
                        oaidOperateUtils = new OaidOperateUtils();
                    }
                }
            }
        if (esErrors==null){
            //创建集合
            esErrors = new ArrayList<>();
        }
        return  oaidOperateUtils;
    }

    //华为项目不执行，其余项目根据资源文件判断执行版本
    private void checkOaidSignFile() {
        //判断是否是华为环境
        try{
            if (ConfigUtils.isHwProject(mcontext)) {
                Log.d(TAG,"current hw environment checkOaidSignFile out");
                return;
            }
            String oaidVersion = getOaidVersion();
            // An empty version means the context was null or the asset lookup failed, and no helper
            // is started.
            if(!oaidVersion.isEmpty()){
                //执行初始化方法
                initHelper(oaidVersion);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //返回判断执行版本
    private String getOaidVersion() {
        // Probes assets in a fixed order and stops at the first that opens: 39285EFA.dex gives
        // 1.0.13, niihhh.dat 1.0.22, zlsioh.dat 1.0.25, and none of them 2.0.0. Each stream is
        // closed at once because only its existence matters. Example: with only zlsioh.dat
        // present, the first two opens throw and the result is 1.0.25.
        String version = "";
        if (null!= mcontext){
            Log.d(TAG,"getOaidVersion: 当前getAssets不为 null......");
            try{
                AssetManager assetManager = mcontext.getAssets();
                //加载oaid对应版本
                try{
                    assetManager.open("39285EFA.dex").close();
                    version = "1.0.13";
                }catch (Exception e){
                    //抛错，说明该包不存在
                    Log.d(TAG,"Oaid13不存在");
                    try{
                        assetManager.open("niihhh.dat").close();
                        version = "1.0.22";
                    }catch (Exception e1){
                        Log.d(TAG,"Oaid22不存在");
                        try{
                            assetManager.open("zlsioh.dat").close();
                            version = "1.0.25";
                        }catch (Exception e2){
                            Log.d(TAG,"Oaid25不存在");
                            Log.d(TAG,"getOaidVersion: 返回" + "2.0.0");
                            version = "2.0.0";
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  version;
    }
    //设置oaid值
    public void setOaid(String oaid){
        // Writes the static field, so the value is shared by all callers.
        this.oaid = oaid;
    }
    //返回oaid值
    public String getOaid(){
        return oaid;
    }
    //添加非空的取值错误堆栈信息
    public void addEsErrors(String errorStr){
        // Null and empty strings are dropped; duplicates are kept and the list is never trimmed.
        if (null!=errorStr&&!errorStr.isEmpty()){
            esErrors.add(errorStr);
        }
    }

    //根据不同的版本去执行类的方法
    private void initHelper(String version){
            // 1.0.25 uses the same helper as 1.0.22, and an unrecognised version does nothing.
            switch (version){
                case "1.0.13":
                    Log.d("TaldaLiaSDK--","执行到Oaid1.0.13");
                    adaptOaid13();
                    break;
                case "1.0.22":
                    Log.d("TaldaLiaSDK--","执行到Oaid1.0.22");
                    adaptOaid22();
                    break;
                case "1.0.25":
                    Log.d("TaldaLiaSDK--","执行到Oaid1.0.25");
                    adaptOaid22();
                    break;
                case "2.0.0":
                    //执行oaid时检测oaid2.0版本
                    //判断当前设备是不是模拟器
                    String deviceName = ApplicationInformationUtils.getInstance().getDeviceName(mcontext);
                    Log.d("ShiyYueSDK--","执行到Oaid2.0.0，"+"当前设备为："+deviceName);
                    // When the reported device name equals 模拟器, no helper starts and no OAID is
                    // delivered.
                    if (!deviceName.equals("模拟器")){
                        adaptOaid20();
                    }
                    break;
                default:break;
            }
    }
    /**
     * 适配Oaid13的方法调用
     */
    private void adaptOaid13(){
        // The class is looked up by name and must offer a public constructor taking a Context and
        // a public getDeviceIds(Context) method; any reflection failure, including a class that
        // cannot be found, is only printed.
        try {
            //获取类
            Class<?> clazz = Class.forName("com.taldalia.module_oaid.MiitHelper13");
            //创建new对象
            IMiitHelper helper = (IMiitHelper) clazz.getConstructor(Context.class).newInstance(mcontext);

            Method helperMethod = clazz.getMethod("getDeviceIds",Context.class);
            helperMethod.setAccessible(true);
            //调用该类的方法
            helperMethod.invoke(helper,mcontext);
        }catch (Exception  e){
            e.printStackTrace();
        }
    }
    /**
     * 适配Oaid22的方法调用
     */
    private void adaptOaid22(){
        try {
            //获取类
            Class<?> clazz = Class.forName("com.taldalia.module_oaid.MiitHelper22");
            //创建new对象
            IMiitHelper helper = (IMiitHelper) clazz.getConstructor(Context.class).newInstance(mcontext);
            Method helperMethod = clazz.getMethod("getDeviceIds",Context.class);
            helperMethod.setAccessible(true);
            //调用该类的方法
            helperMethod.invoke(helper,mcontext);
        }catch (Exception  e){
            e.printStackTrace();
        }
    }
    /**
     * 适配Oaid20的方法调用
     */
    private void adaptOaid20(){
        // Loads through the application's class loader and calls getDeviceId, which in
        // MiitHelper20 asks for the OAID only; a class that cannot be found is logged separately,
        // and other failures are printed.
        try {
            //获取类
            Class<?> clazz = mcontext.getApplicationContext().getClassLoader().loadClass("com.taldalia.module_oaid.MiitHelper20");
            //创建new对象
            Object helper = clazz.getConstructor(Context.class).newInstance(mcontext);
            Method helperMethod = clazz.getMethod("getDeviceId",Context.class);
            helperMethod.setAccessible(true);
            //调用该类的方法
            helperMethod.invoke(helper,mcontext);
        }catch (ClassNotFoundException e){
            Log.d(TAG,"OAID 2.0.0 版本不存在");
        }catch (Exception  e){
            e.printStackTrace();
        }
    }
}
