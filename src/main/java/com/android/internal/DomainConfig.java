package com.android.internal;

import android.text.TextUtils;

import com.sy.check.plugin.utils.SYControlNativeMethod;

/**
 * 风控服务端域名与由其派生的接口地址。
 */
public final class DomainConfig {

    private static DomainConfig instance;

    /** 以 / 结尾的域名，默认取 native 安全域名（不可用时为 null） */
    public String domain = SYControlNativeMethod.getSecureDomain();
    public String initUrl;
    public String reportUrl;

    public static synchronized DomainConfig getInstance() {
        if (instance == null) {
            instance = new DomainConfig();
        }
        return instance;
    }

    /**
     * Rebuilds the URLs from the domain and the native paths. Without the native library the
     * paths are null and both requests go to the domain itself.
     */
    public void updateUrls() {
        if (TextUtils.isEmpty(domain)) {
            initUrl = null;
            reportUrl = null;
            return;
        }
        String initPath = SYControlNativeMethod.getSecureInitPath();
        String reportPath = SYControlNativeMethod.getSecureReportPath();
        initUrl = TextUtils.isEmpty(initPath) ? domain : domain + initPath;
        reportUrl = TextUtils.isEmpty(reportPath) ? domain : domain + reportPath;
    }
}
