/*
 * Decides whether the app runs on an emulator by combining many probes: CPU text from
 * /proc/cpuinfo, system properties read by reflection, Build fields, sensor and feature flags,
 * shell command output and the installed package list. isEmulator drives the flow. A probe that
 * finds a definite marker returns true at once, while weaker signals such as a missing property or
 * feature each add to a score that must exceed 3. Property probes return an EmulatorCheckResult
 * whose result is 0 when the value could not be read, 1 for a match and 2 for a readable
 * non-match. Package-based probes share the string cached in PackageInfoUtils.packageInfos when it
 * is set.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.taldalia.game.bean.EmulatorCheckResult;
import com.taldalia.sdk.TaldaLiaSDK;
import com.fendavel.tools.utils.InterrogationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class EmulatorUtils {

    /**
     * Returns false for a null context. Order matters: the CPU check and every probe that can
     * yield 1 short-circuit to true, so later probes never run once an earlier one matched.
     * Example: a device lacking a flash, Bluetooth and a light sensor, with fewer than 14 sensors,
     * scores 5 (the flash feature is tested twice) and is reported as an emulator.
     */
    public static boolean isEmulator(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        if (checkCPUInfo(context)) {
            return true;
        }
        int score = 0;
        // While the SDK reports permission closed, the sensor probes and the installed package
        // list are not read, so they add no point then.
        boolean permissionClosed = TaldaLiaSDK.getInstance().isPermissionClosed(context);
        // Step sensors are consulted only on API 24 and above; a missing step counter or detector
        // adds one point.
        if (Build.VERSION.SDK_INT > 23) {
            if (!permissionClosed && !checkDetectorSensor(context)) {
                score++;
            }
        }
        EmulatorCheckResult featuresByHardware = checkFeaturesByHardware();
        // A result of 2 (property read, no match) adds nothing and moves on.
        if (featuresByHardware.result == 0) {
            //零表示判断失败    其它是判断成功
            score++;
        } else if (featuresByHardware.result == 1) {
            //为1的时候判断为模拟器
            return true;
        }
        EmulatorCheckResult featuresByModel = checkFeaturesByModel();
        if (featuresByModel.result == 0) {
            score++;
        } else if (featuresByModel.result == 1) {
            return true;
        }
        EmulatorCheckResult featuresByManufacturer = checkFeaturesByManufacturer();
        if (featuresByManufacturer.result == 0) {
            score++;
        } else if (featuresByManufacturer.result == 1) {
            return true;
        }
        EmulatorCheckResult featuresByBoard = checkFeaturesByBoard();
        if (featuresByBoard.result == 0) {
            score++;
        } else if (featuresByBoard.result == 1) {
            return true;
        }
        // ro.hardware was already read by checkFeaturesByHardware, so an absent value adds a
        // second point here.
        String hardware = getProperty("ro.hardware");
        if (hardware == null) {
            score++;
        }
        String genymotionVersion = getProperty("ro.genymotion.version");
        // Either the property or the manufacturer text adds only one point, not an immediate true.
        if (genymotionVersion != null || Build.MANUFACTURER.contains("Genymotion")) {
            score++;
        }
        String fakeCamera = getProperty("qemu.sf.fake_camera");
        if (fakeCamera != null) {
            score++;
        }
        if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")) {
            score++;
        }
        if (Build.DEVICE.startsWith("generic") || Build.DEVICE.contains("x86")) {
            score++;
        }
        if (Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("x86")) {
            score++;
        }
        // The flash feature is tested again through supportCameraFlash below, so a device without
        // a flash adds two points in total.
        if (!context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            score++;
        }

        EmulatorCheckResult featuresByPlatform = checkFeaturesByPlatform();
        if (featuresByPlatform.result == 0) {
            score++;
        } else if (featuresByPlatform.result == 1) {
            return true;
        }
        EmulatorCheckResult featuresByBaseBand = checkFeaturesByBaseBand();
        if (featuresByBaseBand.result == 0) {
            score = score + 2;
        } else if (featuresByBaseBand.result == 1) {
            return true;
        }


        if (!permissionClosed && getSensorNumber(context) <= 13) {
            score++;
        }
        // If the shell fails the count is 0 and this point is added.
        if (getUserAppNumber() <= 5) {
            score++;
        }
        if (!supportCameraFlash(context)) {
            score++;
        }
        if (!supportCamera(context)) {
            score++;
        }
        if (!supportBluetooth(context)) {
            score++;
        }
        if (!permissionClosed && !hasLightSensor(context)) {
            score++;
        }
        // checkFeaturesByCgroup never returns 1, so this probe can only add a point, and only when
        // the shell command fails.
        if (checkFeaturesByCgroup().result == 0) {
            score++;
        }

        // checkCommonApp also returns 0 on the Oppo channel, so that channel adds a point here and
        // another from checkEmulatorApp.
        EmulatorCheckResult commonApp=checkCommonApp(context);
        if (commonApp.result == 0) {
            score++;
        }else if(commonApp.result==1){
            return true;
        }
        EmulatorCheckResult emulatorApp=checkEmulatorApp(context);
        if (emulatorApp.result == 0) {
            score++;
        }else if(emulatorApp.result==1){
            return true;
        }

        // At least four accumulated points are needed.
        if (score > 3) {
            result = true;
        }
        return result;
    }

    /**
     * True only when both the step counter and step detector sensors exist. Returns false without
     * touching the sensor service when the SDK reports permission closed; isEmulator does not
     * call it then.
     */
    public static boolean checkDetectorSensor(Context context) {
        boolean result = false;
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounterSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER); // 计步传感器
        Sensor stepDetectorSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_DETECTOR); // 步行检测传感器
        if (stepCounterSensor != null && stepDetectorSensor != null) {
            result = true;
        }
        return result;
    }

    /**
     * 检查设备的CPU信息
     */
    public static boolean checkCPUInfo(Context cxt) {
        // The context is not used. The decision rests only on the lowercased /proc/cpuinfo text,
        // where any occurrence of intel or amd counts, and an empty string from a failed read
        // yields false.
        boolean isEmulator = false;
        // 步骤1：获取设备CPU名字
        String cpuName = readCpuInfo();
        if ((cpuName.contains("intel") || cpuName.contains("amd"))) {
            isEmulator = true;
        }
        return isEmulator;
    }

    /**
     * 获取CPU名字
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            // Runs cat as a child process; lines are joined with no separator, so words at line
            // ends run together.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            // Lowercasing lets checkCPUInfo match with lowercase needles.
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        // Stays the empty string if the process cannot start or reading fails.
        return result;
    }



    /**
     * Folds an empty value into null so callers treat an empty and an unreadable property the same
     * way with one null check.
     */
    private static String getProperty(String name) {
        String property = getPropertyVal(name);
        return TextUtils.isEmpty(property) ? null : property;
    }

    public static String getPropertyVal(String name) {
        String value = null;
        try {
            // SystemProperties is reached by reflection; any failure, including a missing class or
            // method, is swallowed and yields null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Object obj = clazz.getMethod("get", String.class).invoke(null, name);
            if (obj != null) {
                value = (String) obj;
            }
        } catch (Throwable ignore) {
        }
        return value;
    }


    /**
     * Starts sh, writes the command plus a newline to its stdin and closes stdin so the shell
     * exits after running it, then waits and reads its stdout. Returns null on any exception,
     * which callers treat as a failed probe; the finally block closes both streams and destroys
     * the process either way.
     */
    public static String exec(String command) {
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(command.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            process.waitFor();
            return getStrFromBufferInputStream(bufferedInputStream);
        } catch (Exception ignore) {
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Reads in 512-byte chunks and stops at the first read returning fewer than 512 bytes,
     * including -1 at end of stream; bytes are decoded with the platform default charset.
     */
    private static String getStrFromBufferInputStream(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        try {
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read > 0) {
                    result.append(new String(buffer, 0, read));
                }
                if (read < BUFFER_SIZE) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Counts the pieces after splitting on the package: prefix, less the empty first piece. For
     * output package:a, newline, package:b the result is 2.
     */
    private static int getUserAppNum(String userApps) {
        if (TextUtils.isEmpty(userApps)) {
            return 0;
        }
        String[] arr = userApps.split("package:");
        return arr.length - 1;
    }

    /**
     * Compares the whole lowercased ro.hardware value against a fixed set of names. A match sets i
     * to 1, which maps to result 1; any other value maps to 2, and an unset property gives 0.
     */
    private static EmulatorCheckResult checkFeaturesByHardware() {
        String hardware = getProperty("ro.hardware");
        if (hardware == null) {
            return new EmulatorCheckResult(0, null);
        }
        int result;
        int i = 0;
        switch (hardware.toLowerCase()) {
            case "vbox86":
            case "android_x86":
            case "nox":
            case "cancro":
            case "vbox":
            case "ttvm":
            case "intel":
                i=1;
                break;

        }
        switch (i){
            case 1:
                result = 1;
                break;
            default:
                result=2;
        }
        return new EmulatorCheckResult(result, hardware);
    }

    private static EmulatorCheckResult checkFeaturesByFlavor() {
        int result;
        String buildFlavor = getProperty("ro.build.flavor");
        if (buildFlavor == null) {
            return new EmulatorCheckResult(0, null);
        }
        String lowerFlavor = buildFlavor.toLowerCase();
        if (lowerFlavor.contains("vbox") || lowerFlavor.contains("sdk_gphone")) {// 模拟器 驱动程序
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, buildFlavor);
    }

    /**
     * Substring match on the lowercased model: 1 for a match, 2 otherwise, 0 when the property is
     * unset.
     */
    private static EmulatorCheckResult checkFeaturesByModel() {
        int result;
        String message = getProperty("ro.product.model");
        if (message == null) {
            return new EmulatorCheckResult(0, null);
        }
        String lowerMessage = message.toLowerCase();
        if (lowerMessage.contains("google_sdk")// 谷歌模拟器
                || lowerMessage.contains("emulator") // emulator
                || lowerMessage.contains("android sdk built for x86") // emulator-x86
        ) {
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, message);
    }

    /**
     * Same 0/1/2 scheme as the other property probes, applied to ro.product.manufacturer with
     * substring matching.
     */
    private static EmulatorCheckResult checkFeaturesByManufacturer() {
        String manufacturer = getProperty("ro.product.manufacturer");
        if (manufacturer == null) {
            return new EmulatorCheckResult(0, null);
        }
        String lowerManufacturer = manufacturer.toLowerCase();
        int result;
        if (lowerManufacturer.contains("genymotion")// 基因模拟器
                || lowerManufacturer.contains("netease") // 网易MuMu模拟器
        ) {
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, manufacturer);
    }

    /**
     * Any board name containing android or goldfish counts as a definite match.
     */
    private static EmulatorCheckResult checkFeaturesByBoard() {
        int result;
        String boardName = getProperty("ro.product.board");
        if (boardName == null) {
            return new EmulatorCheckResult(0, null);
        }
        String lowerBoardName = boardName.toLowerCase();
        if (lowerBoardName.contains("android") || lowerBoardName.contains("goldfish")) {
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, boardName);
    }

    /**
     * Matches ro.board.platform against android without regard to case.
     */
    private static EmulatorCheckResult checkFeaturesByPlatform() {
        String platformName = getProperty("ro.board.platform");
        if (platformName == null) {
            return new EmulatorCheckResult(0, null);
        }
        int result;
        if (platformName.toLowerCase().contains("android")) {
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, platformName);
    }

    private static EmulatorCheckResult checkFeaturesByBaseBand() {
        int result;
        String baseBandVersion = getProperty("gsm.version.baseband");
        if (baseBandVersion == null) {
            return new EmulatorCheckResult(0, null);
        }
        if (baseBandVersion.contains("1.0.0.0")) {
            result = 1;
        } else {
            result = 2;
        }
        return new EmulatorCheckResult(result, baseBandVersion);
    }


    /**
     * Counts all sensors listed for Sensor.TYPE_ALL; returns 0 when the SDK reports permission
     * closed.
     */
    private static int getSensorNumber(Context context) {
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            return 0;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        return sensors.size();
    }

    /**
     * Lists third-party packages with pm through exec; a null output counts as 0.
     */
    private static int getUserAppNumber() {
        String userApps = exec("pm list package -3");
        return getUserAppNum(userApps);
    }

    /**
     * These checks read declared feature flags only and open no hardware.
     */
    private static boolean supportCamera(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.any");
    }

    private static boolean supportCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    private static boolean supportBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth");
    }

    /**
     * Returns false when permission is closed; isEmulator does not call it then.
     */
    private static boolean hasLightSensor(Context context) {
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (mSensor != null) {
            return true;
        } else {
            return false;
        }
    }

    //初级手段，检测手机状态，各模拟器的独有特征
    public static boolean checkEmulator() {
        // Any reflection failure, or a null property value, lands in the empty catch and yields
        // false. ro.kernel.qemu counts when it has any non-empty value, and the model must equal
        // sdk exactly.
        try {
            boolean goldfish = getSystemProperty("ro.hardware").contains("goldfish");
            boolean emu = getSystemProperty("ro.kernel.qemu").length() > 0;
            boolean sdk = getSystemProperty("ro.product.model").equals("sdk");
            if (emu || goldfish || sdk) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Unlike getPropertyVal, this lets reflection exceptions reach the caller and does not turn
     * empty values into null.
     */
    private static String getSystemProperty(String propName) throws Exception {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        Method getMethod = systemProperties.getMethod("get", new Class<?>[]{String.class});
        return (String) getMethod.invoke(systemProperties, new Object[]{propName});
    }

    /**
     * Reads this process's cgroup file through a shell. The content is not examined, so the result
     * is 2 whenever exec returns output and 0 only when it returns null.
     */
    private static EmulatorCheckResult checkFeaturesByCgroup() {
        String result = exec("cat /proc/self/cgroup");
        if (result == null) {
            return new EmulatorCheckResult(0, null);
        }
        return new EmulatorCheckResult(2, result);
    }

    /**
     * Looks for well-known messaging, payment and app-store package names in the installed list.
     * Finding none gives 0 (a weak emulator sign), finding any gives 2, and it never returns 1. On
     * the Oppo channel it returns 0 without looking; with permission closed and no cached list it
     * returns 2, since nothing could be read.
     */
    public static EmulatorCheckResult checkCommonApp(Context context){
        if (InterrogationUtils.isOppoChannel()) {
            return new EmulatorCheckResult(0, null);
        }
        String apps="";
        // The cached string in PackageInfoUtils.packageInfos is preferred. Otherwise the installed
        // package list is queried unless permission is closed.
        if(!TextUtils.isEmpty(PackageInfoUtils.packageInfos)){
            apps= PackageInfoUtils.packageInfos;
        }else{
            if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
                return new EmulatorCheckResult(2, null);
            }else{
                List<PackageInfo> packages =
                        context.getPackageManager().getInstalledPackages(0);
                // Matching works on the list's string form, which relies on each PackageInfo's
                // string including its package name.
                apps=packages.toString();
            }
        }
        if(!apps.contains("com.tencent.mobileqq")&&
                !apps.contains("com.tencent.mm")&&
                !apps.contains("com.eg.android.AlipayGphone")&&
                !apps.contains("com.tencent.android.qqdownloader")&&

                !apps.contains("com.xiaomi.market")&&
                !apps.contains("com.huawei.appmarket")&&
                !apps.contains("com.meizu.mstore")&&
                !apps.contains("com.oppo.market")&&
                !apps.contains("com.bbk.appstore")&&
                !apps.contains("com.sec.android.app.samsungapps")&&
                !apps.contains("com.lenovo.leos.appstore")&&
                !apps.contains("zte.com.market")&&
                !apps.contains("com.gionee.aora.market")&&
                !apps.contains("com.yulong.android.coolmart")&&
                !apps.contains("com.android.vending")){
            return new EmulatorCheckResult(0, null);
        }

        return new EmulatorCheckResult(2, apps);
    }

    /**
     * Any of the three package names below gives 1, which makes isEmulator return true at once;
     * otherwise 2, including when the package string is empty. Returns 0 only on the Oppo channel.
     */
    public static EmulatorCheckResult checkEmulatorApp(Context context){
        if (InterrogationUtils.isOppoChannel()) {
            return new EmulatorCheckResult(0, null);
        }
        String apps="";
        if(!TextUtils.isEmpty(PackageInfoUtils.packageInfos)){
            apps= PackageInfoUtils.packageInfos;
        }else{
            if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
                apps="";
            }else{
                List<PackageInfo> packages =
                        context.getPackageManager().getInstalledPackages(0);
                apps=packages.toString();
            }
        }
        if(apps.contains("com.mumu.store")||
                apps.contains("com.android.Calendar")||
                apps.contains("com.microvirt.market")){
            return new EmulatorCheckResult(1, null);
        }
        return new EmulatorCheckResult(2, apps);
    }

    /**
     * Builds the package string the same way as checkCommonApp. Returns a fixed display name for
     * the first matching package in the order tested, or the empty string when none matches or on
     * the Oppo channel.
     */
    public static String getSimulatorName(Context context){
        if (InterrogationUtils.isOppoChannel()) {
            return "";
        }
        String apps="";
        if(!TextUtils.isEmpty(PackageInfoUtils.packageInfos)){
            apps= PackageInfoUtils.packageInfos;
        }else{
            if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
                apps="";
            }else{
                List<PackageInfo> packages =
                        context.getPackageManager().getInstalledPackages(0);
                apps=packages.toString();
            }
        }
        if(apps.contains("com.mumu.store")){
            return "木木";
        }else if(apps.contains("com.microvirt.guide")){
            return "逍遥";
        }else if(apps.contains("com.android.Calendar")){
            return "夜神";
        }else if(apps.contains("com.android.flysilkworm")){
            return "雷电";
        }else if(apps.contains("com.speedsoftware.rootexplorer")){
            return "蓝叠";
        }else{
            return "";
        }
    }

    /**
     * Maps the display name from getSimulatorName to a subdirectory of external storage and reads
     * multiples.sv there. With no match the subdirectory is empty and the file is looked up at the
     * storage root. Returns the file text, or a diagnostic string carrying the chosen directory
     * when the file is absent or reading fails.
     */
    public static String fetchShareDirectoryIdentity(Context context){
        String simulatorDir ="";
        String simulatorName = getSimulatorName(context);
        if (simulatorName.equals("木木")) {
            simulatorDir ="//$MuMu共享文件夹";
        }else if(simulatorName.equals("逍遥") || simulatorName.equals("夜神") || simulatorName.equals("雷电")){
            simulatorDir ="/Pictures";
        }else if(simulatorName.equals("蓝叠")){
            simulatorDir ="/windows/BstshareFolder";
        }
        File mEmulatorMultipleFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                simulatorDir+"/multiples.sv");
        if(mEmulatorMultipleFile.exists()){
            try (InputStream in = new FileInputStream(mEmulatorMultipleFile)) {
                // available() is taken as the file length and a single read fills the buffer; the
                // bytes are decoded as UTF-8.
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                return new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                return "simulatroDir:"+simulatorDir+"e:"+e.toString();
            }
        }else{
            return "simulatroDir:"+simulatorDir+"file is not exits";
        }
    }

}
