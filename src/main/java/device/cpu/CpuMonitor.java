/*
 * Reports this app's CPU load, the system's memory use and a CPU temperature read from the
 * kernel's thermal zones. getAppCpuUsage picks a method by API level. From Oreo on, getCpuUsage
 * runs top once and uses findCpuColumnIndex to read this process's row. Below Oreo,
 * getCpuUsageLegacy compares cumulative tick counts from /proc/stat and /proc/<pid>/stat with
 * those kept in the instance fields at the previous call. getCpuTemperature averages zones that
 * look like CPU cores and falls back to getAverageTemperature when none yield a reading.
 */
package device.cpu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * CPU 监控工具类
 * 用于获取应用的CPU使用率、系统内存使用率和设备温度。
 */
public final class CpuMonitor {

    // --- 全局单例 ---
    public static CpuMonitor instance;

    // --- 状态缓存 (旧版本 CPU 计算所需) ---
    public Long prevTotalTime;
    /**
     * Both baselines stay null until the first legacy call stores them, and that null pair is how
     * the first call is recognised.
     */
    public Long prevProcessTime;
    /**
     * Both stat files stay open between legacy calls and are rewound with seek(0) rather than
     * reopened.
     */
    public RandomAccessFile cpuStatFile;
    public RandomAccessFile procStatFile;

    public CpuMonitor() {
    }

    /**
     * 获取单例实例
     */
    public static CpuMonitor getInstance() {
        // Creates the instance lazily on the first call; later calls return the same object.
        if (instance == null) {
            synchronized (CpuMonitor.class) {
                if (instance == null) {
                    instance = new CpuMonitor();
                }
            }
        }
        return instance;
    }

    // --- Public API: 外部接口 ---

    /**
     * 获取当前应用的CPU使用率
     * 动态适配Android 8.0+使用top命令和8.0以下旧版算法
     *
     * @return CPU 使用率 (0.0 - 100.0)
     */
    public final float getAppCpuUsage() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getCpuUsage() : getCpuUsageLegacy();
    }

    /**
     * 获取当前系统内存使用百分比
     *
     * @param context 最好传入ApplicationContext
     * @return 系统内存使用百分比 (0-100)
     */
    public static float getMemoryUsage(final Context context) {
        // /proc/meminfo 读取系统总内存
        long totalMemorySize = 0L;   // 系统总内存 KB
        try (FileReader fr = new FileReader("/proc/meminfo");
             BufferedReader br = new BufferedReader(fr, 2048)) {
            // Only the first line is read, so the total comes from there.
            String firstLine = br.readLine();
            // MemTotal: 1234567 kB
            String totalMemorySizeStr = firstLine.substring(firstLine.indexOf("MemTotal:"));
            // Every run of non-digits is stripped, so "MemTotal: 1234567 kB" becomes 1234567, a
            // count of kB; a line with no digits throws NumberFormatException, which is not caught
            // here.
            totalMemorySize = Integer.parseInt(totalMemorySizeStr.replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ActivityManager 获取可用的系统内存
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes and is divided down to kB to match the total; with 4000000 kB total
        // and 1000000 kB available the result is (3000000 / 4000000) * 100 = 75.
        long availableMemorySize = mi.availMem / 1024;  // 系统可用内存 KB
        return ((float) (totalMemorySize - availableMemorySize) / totalMemorySize) * 100f;
    }

    /**
     * 读取文件的第一行
     *
     * @param file 要读取的文件
     * @return 第一行内容，读取失败时返回 null
     */
    public static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            // Any IOException, including a missing file, gives null, and the reader is closed in
            // finally whether or not reading succeeded.
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 获取CPU温度
     *
     * @return CPU 温度（摄氏度）
     */
    public static float getCpuTemperature() {
        try {
            final File dir = new File("/sys/class/thermal/");
            final List<Float> cpuCoreTemps = new ArrayList<>();

            // 定位温度传感器目录
            File[] files = dir.listFiles(pathname -> pathname.getName().matches("thermal_zone[0-9]+"));

            // listFiles gives null when the directory is missing or cannot be listed.
            if (files == null) return 0F;

            for (File file : files) {
                // 读取传感器类型名称并转小写
                String typePath = new File(file, "type").getPath();
                // A zone with no readable type file yields null and is skipped.
                String zoneName = readFirstLine(new File(typePath));

                if (zoneName != null) {
                    // Lower-casing lets "CPU", "Cpu" and "cpu" all match; any name containing
                    // "cpu" passes the first test.
                    String zoneNameLower = zoneName.toLowerCase();

                    // 1. 匹配 CPU 核心相关的名称
                    boolean isCpuZone = zoneNameLower.contains("cpu")
                            || zoneNameLower.contains("scpu")
                            || zoneNameLower.contains("cpu0")
                            || zoneNameLower.contains("cpu_cluster");

                    // 2. 排除 SOC、电池、therm、PMIC、GPU 相关传感器
                    boolean isAmbientOrBoard = zoneNameLower.contains("soc")
                            || zoneNameLower.contains("battery")
                            || zoneNameLower.contains("therm")
                            || zoneNameLower.contains("pmic")
                            || zoneNameLower.contains("gpu");

                    // 只要是 CPU 核心相关且不是被排除的传感器，就统计
                    if (isCpuZone && !isAmbientOrBoard) {
                        // The exclusions win over a CPU match, so a zone named "cpu-therm" is
                        // dropped because it contains "therm".
                        String tempPath = new File(file, "temp").getPath();
                        String tempValue = readFirstLine(new File(tempPath));

                        if (tempValue != null) {
                            try {
                                // The temp file holds millidegrees, so "45000" becomes 45.0; a
                                // value outside -20000 to 100000 (both ends excluded) or a value
                                // that is not an integer is ignored.
                                long tempData = Long.parseLong(tempValue);
                                // 合法性校验：过滤 -20℃ 以下或 100℃ 以上的异常读数
                                if (tempData > -20000L && tempData < 100000L) {
                                    cpuCoreTemps.add((float) (tempData / 1000.0));
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }

            // 计算所有 CPU 核心温度的平均值
            if (!cpuCoreTemps.isEmpty()) {
                float sum = 0;
                for (Float t : cpuCoreTemps) {
                    sum += t;
                }
                // 保留一位小数返回
                return Math.round((sum / cpuCoreTemps.size()) * 10f) / 10f;
            }

            // 兜底：没有找到 CPU 专属传感器时，取其余传感器的平均温度
            return getAverageTemperature();
        } catch (Exception ignored) {
        }

        // Reached only when an exception escapes the scan above.
        return 0F;
    }

    /**
     * 获取除 SOC、电池、GPU 外所有温度传感器的平均温度
     *
     * @return 平均温度（摄氏度），没有有效数据时返回 0
     */
    public static float getAverageTemperature() {
        float averageTemperature = 0F;
        try {
            final File dir = new File("/sys/class/thermal/");
            final List<Float> temperatures = new ArrayList<>();

            // 定位系统中所有的温度传感器
            File[] files = dir.listFiles(pathname -> pathname.getName().matches("thermal_zone[0-9]+"));
            // Without a readable thermal directory the result is 0.
            if (files == null) return 0F;

            for (File file : files) {
                // 获取传感器类型名称
                File typeFile = new File(file, "type");
                String zoneName = readFirstLine(typeFile);

                if (zoneName != null) {
                    String zoneNameLower = zoneName.toLowerCase();

                    // 排除 SOC、电池和 GPU 传感器
                    if (!zoneNameLower.contains("soc")
                            && !zoneNameLower.contains("battery")
                            && !zoneNameLower.contains("gpu")) {
                        String tempValue = readFirstLine(new File(file, "temp"));
                        if (tempValue != null) {
                            try {
                                long tempData = Long.parseLong(tempValue);
                                // 有效范围校验：-20°C ~ 100°C
                                if (tempData > -20000 && tempData < 100000) {
                                    temperatures.add((float) (tempData / 1000.0));
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }

            // 计算所有有效采集到的温度节点的平均值
            if (!temperatures.isEmpty()) {
                // The mean is not rounded here, unlike the CPU-only path.
                averageTemperature = (float) temperatures.stream().mapToDouble(Float::doubleValue).average().getAsDouble();
            }
        } catch (Exception ignored) {
        }
        return averageTemperature;
    }

    // --- CPU 计算核心方法 ---

    /**
     * Android 8.0 (Oreo) 及更高版本使用 `top` 命令获取 CPU 使用率。
     * 有一定损耗
     */
    private float getCpuUsage() {
        float cpuPercent = 0.00f;
        Process topProcess = null;

        // CPU 列索引
        int cpuColumnIndex = -1;

        try {
            // -n 1: 执行一次 top 命令并退出，尽量减少损耗
            topProcess = Runtime.getRuntime().exec("top -n 1");

            BufferedReader reader = new BufferedReader(new InputStreamReader(topProcess.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // 1. 寻找标题行并确定 CPU 列索引 (例如: "PID USER ... %CPU")
                int index = findCpuColumnIndex(line);
                if (index != -1) {
                    cpuColumnIndex = index;
                    continue;
                }

                // 2. 查找并解析本应用的数据行
                if (line.startsWith(android.os.Process.myPid() + " ") && cpuColumnIndex != -1) {

                    // 分割当前行数据
                    String[] cols = line.split("\\s+");

                    // 检查数据行是否有足够的列
                    if (cols.length <= cpuColumnIndex) {
                        continue;
                    }

                    String cpuUsageStr = cols[cpuColumnIndex];

                    // 提取数值部分
                    if (cpuUsageStr.endsWith("%")) {
                        // "12.5%" becomes "12.5"; a bare "12.5" is parsed as it is.
                        cpuUsageStr = cpuUsageStr.substring(0, cpuUsageStr.lastIndexOf("%"));
                    }
                    cpuPercent = Float.parseFloat(cpuUsageStr);

                    // 找到数据后立即跳出循环，避免不必要的 I/O
                    break;
                }
            }

            // 计算核心数并返回平均值
            return cpuPercent / Runtime.getRuntime().availableProcessors();

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // 确保进程总是被销毁
            if (topProcess != null) {
                // Runs on the normal return path as well as after an exception, so the top process
                // is always destroyed.
                topProcess.destroy();
            }
        }

        // Reached only after an IOException or a CPU field that is not a number.
        return 0.00f;
    }

    /**
     * 在 top 命令返回的标题行中查找 CPU 占用率列的索引。
     * @param line 包含 "%CPU" 字样的标题行
     * @return %CPU 列的列索引 (从 0 开始)，未找到返回 -1。
     */
    public static int findCpuColumnIndex(String line) {
        // 标题行通常包含 "%CPU"，动态查找其列索引
        if (line.contains("CPU")) {
            // The first token containing "CPU" wins, so "%CPU" and "CPU%" both match. In "PID USER
            // PR NI VIRT RES SHR S %CPU" the result is 8. A sort mark can glue the state label to
            // it ("S[%CPU]"), and the CPU column is then the next one in the rows, so 8 as well.
            String[] headerCols = line.split("\\s+");
            for (int i = 0; i < headerCols.length; i++) {
                if (headerCols[i].contains("CPU")) {
                    return headerCols[i].indexOf("[") > 0 ? i + 1 : i;
                }
            }
        }
        return -1;
    }

    /**
     * Android 8.0 (Oreo) 以前版本使用 `/proc/stat` 和 `/proc/[pid]/stat` 文件计算。
     */
    private float getCpuUsageLegacy() {
        try {
            // 复用已打开的 RandomAccessFile
            if (cpuStatFile != null && procStatFile != null) {
                // 文件已打开，重置指针（从头读）
                cpuStatFile.seek(0);
                // Rewinding makes each call read the current counters from the start of each file.
                procStatFile.seek(0);
            } else {
                // 首次调用，打开文件
                cpuStatFile = new RandomAccessFile("/proc/stat", "r");
                procStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            }

            // 读取文件内容
            String cpuLine = cpuStatFile.readLine();
            String procLine = procStatFile.readLine();

            // 解析总时间 (包含所有CPU核心)
            String[] cpuInfo = cpuLine.split(" ");
            // 总时间 = user + nice + system + idle + iowait + irq + softirq
            long totalCpuTime = Long.parseLong(cpuInfo[2]) + Long.parseLong(cpuInfo[3])
                    + Long.parseLong(cpuInfo[4]) + Long.parseLong(cpuInfo[5])
                    + Long.parseLong(cpuInfo[6]) + Long.parseLong(cpuInfo[7])
                    + Long.parseLong(cpuInfo[8]);

            // 解析进程时间
            String[] procInfo = procLine.split(" ");
            // 进程时间 = utime + stime (用户态时间 + 内核态时间)
            long processCpuTime = Long.parseLong(procInfo[13]) + Long.parseLong(procInfo[14]);

            // 初始化上次时间
            if (prevTotalTime == null && prevProcessTime == null) {
                // The first call only stores a baseline, so a rate appears from the second call
                // on.
                prevTotalTime = totalCpuTime;
                prevProcessTime = processCpuTime;
                return 0f; // 初始状态返回0（无有效差值）
            }

            // 计算CPU使用率（本次进程时间差 / 本次总时间差）
            if (totalCpuTime == prevTotalTime) {
                return 0f; // No tick has passed since the previous call.
            }
            // Both deltas are in ticks and the total covers all cores, so 30 process ticks against
            // 600 total ticks gives 5.0, a share of the whole machine.
            float cpuAppUsage = ((float) (processCpuTime - prevProcessTime) / (float) (totalCpuTime - prevTotalTime)) * 100;

            // 更新上次时间
            prevTotalTime = totalCpuTime;
            prevProcessTime = processCpuTime;

            return cpuAppUsage;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing field or an unparsable number, yields 0 and leaves
            // the baselines unchanged.
            return 0f;
        }
    }
}
