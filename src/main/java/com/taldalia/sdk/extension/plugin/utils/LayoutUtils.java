/*
 * Detects the test environment from getEnvTaldaLiaServerURL and, in it, maps taldalia_ layout names to
 * their taldalia_test_ counterparts, for example taldalia_login to taldalia_test_login.
 */
package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

public class LayoutUtils {

    private static LayoutUtils layoutUtils;

    private LayoutUtils(){ }

    /**
     * Double-checked locking around the lazy creation of the single instance.
     */
    public static LayoutUtils getInstance() {
        if (layoutUtils == null) {
            synchronized (LayoutUtils.class) {
                if (layoutUtils == null) {
                    layoutUtils = new LayoutUtils();
                }
            }
        }
        return layoutUtils;
    }

    /**
     * 是否是测试项目
     */
    public boolean isTestProject(Context context) {
        try{
            // An environment value of 2 marks the test project. The context argument is unused,
            // and any exception counts as not a test project.
            return TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() == 2;
        }catch(Exception e){
            e.printStackTrace();
            TaldaLiaLog.d("isTestProject "+e);
        }

        return false;
    }

    public static String getTaldaLiaServerUrl(Context context){
        try{
            // Returns "" instead of propagating when the SDK call throws.
            return TaldaLiaSDK.getInstance().getTaldaLiaServerURL();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 测试环境下将 taldalia_*** 替换为 taldalia_test_***
     * @return 转换后的名称
     */
    public String transLayoutName(Context context, String layoutName){
        try{
            if(TextUtils.isEmpty(layoutName)){
                return "";
            }

            if(isTestProject(context)){
                //是测试环境 并且是我们自己定义的文件才进行替换
                if(layoutName.contains("taldalia_")){
                    // replace rewrites every occurrence of taldalia_, not only the prefix. Outside
                    // test mode the name is returned unchanged.
                    return layoutName.replace("taldalia_","taldalia_test_");
                }
            }
        }catch(Exception e){
            TaldaLiaLog.d("transLayoutName error "+e);
            e.printStackTrace();
        }
        TaldaLiaLog.d("transLayoutName is "+ layoutName);
        return layoutName;

    }
}
