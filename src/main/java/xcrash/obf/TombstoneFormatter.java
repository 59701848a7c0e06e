/*
 * Static helpers that turn the raw fields of a crash record into display values. The fields
 * include the crash type, the Java stack, the cause text, logcat, signal and code, the native
 * backtrace, thread dumps and timestamps. The outputs are a fault type code, a function name, a
 * reason string, a list of stacks and parsed log lines. No state is shared, because each method
 * builds its own formatters and lists. parseStacks chooses the order of its stack sources from the
 * crash type, uses filterJavaStack to keep only call-frame lines, and hands short native
 * backtraces to StackEnhancer. The time helpers go through parseIsoTime, which turns
 * "yyyy-MM-dd'T'HH:mm:ss" text into epoch seconds.
 */
package xcrash.obf;

import android.os.Build;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and keeps no fields, so no call depends on an earlier one.
 */
public class TombstoneFormatter {

    /**
     * 检测OOM类型
     * 1. Java 崩溃：根据异常信息中的关键字判断
     * 2. Native 崩溃：根据 logcat 关键字或虚拟内存阈值判断
     * 3. ANR：根据 logcat 关键字判断
     *
     * @param crashType native/java/anr
     * @param javaStack Java 堆栈
     * @param causeBy 异常原因
     * @param logCat logcat 日志
     * @param mem 虚拟内存大小（字节）
     * @return 故障类型代码：1=Java 普通崩溃, 2=Native 普通崩溃, 3=ANR, 5=OOM, 6=未知
     */
    public static int detectOom(String crashType, String javaStack, String causeBy, String logCat, long mem){
        // A null or empty crashType skips the switch and falls to the final return of 6. A switch
        // on a null String would throw, so this check is what keeps it out.
        if(!TextUtils.isEmpty(crashType)) {
            // Matching is exact and case-sensitive, so "Java" or "NATIVE" reaches the default
            // branch and gives 6.
            switch (crashType) {
                case "java": {
                    // Java OOM 检测逻辑
                    boolean isOom = false;
                    // The two texts are searched as one string, so a keyword in either counts. For
                    // example, an empty javaStack with causeBy "java.lang.OutOfMemoryError: ..."
                    // gives 5.
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(javaStack)) {
                        sb.append(javaStack);
                    }
                    if (!TextUtils.isEmpty(causeBy)) {
                        sb.append(causeBy);
                    }
                    String jstack = sb.toString();
                    
                    // 检测 Java 层的各种 OOM
                    if (jstack.contains("OutOfMemoryError") ||
                        jstack.contains("OutOfDirectMemoryError") ||
                        jstack.contains("CursorWindowAllocationException")) {
                        isOom = true;
                        LogUtil.d("TombstoneFormat", "检测到 Java OOM");
                    }
                    
                    // 非 OOM 时检测 StackOverflowError（栈溢出，仅作记录，不归为 OOM）
                    if (!isOom && jstack.contains("StackOverflowError")) {
                        // StackOverflowError is only logged here; the return value stays 1.
                        LogUtil.d("TombstoneFormat", "检测到 StackOverflowError（栈溢出，非 OOM）");
                    }
                    
                    return isOom ? 5 : 1;
                }
                
                case "native": {
                    // Native OOM 检测逻辑（支持 32/64 位虚拟内存）
                    boolean isOom = false;
                    
                    // 方式1：检测 logcat 中的关键字
                    if (!TextUtils.isEmpty(logCat)) {
                        // 检测 lowmemorykiller
                        if (logCat.contains("lowmemorykiller")) {
                            // The two logcat tests set the same flag, so their order only changes
                            // which log message is written.
                            isOom = true;
                            LogUtil.d("TombstoneFormat", "检测到 Native OOM (lowmemorykiller)");
                        }
                        // 检测内存不足错误信息
                        else if (logCat.contains("Out of memory") ||
                                logCat.contains("Failed to allocate")) {
                            isOom = true;
                            LogUtil.d("TombstoneFormat", "检测到 Native OOM (logcat 关键字)");
                        }
                    }
                    
                    // 方式2：虚拟内存阈值（区分 32 位和 64 位）
                    // 32 位安卓：虚拟内存阈值 2.5 GB
                    // 64 位安卓：虚拟内存阈值 3.5 GB
                    if (!isOom && mem > 0) {
                        // 判断系统位数（通过 ABI 判断）
                        String[] supported64 = Build.SUPPORTED_64_BIT_ABIS;
                        // From API 23 this is how this process runs; before it, whether the device
                        // supports any 64-bit ABI.
                        boolean is64Bit = Build.VERSION.SDK_INT >= 23 ? android.os.Process.is64Bit() : supported64.length > 0;
                        
                        // 根据位数设置阈值
                        long minVirtualMemory = is64Bit ? 3758096384L : 2684354560L; // 3.5GB : 2.5GB
                        
                        // The comparison is strict. For example, mem = 3,000,000,000 bytes is
                        // below the 64-bit threshold and returns 2, but it exceeds the 32-bit one
                        // and returns 5. A mem of zero or less never reaches this test.
                        if (mem > minVirtualMemory) {
                            isOom = true;
                            String bitInfo = is64Bit ? "64位" : "32位";
                            // The logged size is in units of 1024^3; for example, 4294967296 bytes
                            // prints "4.00 GB". String.format uses the default locale, so the
                            // decimal mark can vary.
                            LogUtil.d("TombstoneFormat", new StringBuilder()
                                .append("检测到 Native OOM (")
                                .append(bitInfo)
                                .append("，虚拟内存阈值)：")
                                .append(String.format("%.2f", mem / 1024.0 / 1024.0 / 1024.0))
                                .append(" GB")
                                .toString());
                        }
                    }
                    
                    return isOom ? 5 : 2;
                }
                
                // For ANR, mem is ignored and "Failed to allocate" is not checked; only the two
                // logcat keywords below lead to 5.
                case "anr": {
                    // 只有真正因为内存不足（OOM或lowmemorykiller）导致的 ANR 才归为 OOM
                    if (!TextUtils.isEmpty(logCat)) {
                        // 检测真正的内存不足导致的 ANR
                        if (logCat.contains("lowmemorykiller")) {
                            LogUtil.d("TombstoneFormat", "检测到内存不足导致的 ANR (lowmemorykiller)");
                            return 5;
                        }
                        if (logCat.contains("Out of memory")) {
                            LogUtil.d("TombstoneFormat", "检测到内存不足导致的 ANR (Out of memory)");
                            return 5;
                        }
                    }
                    // 默认为 ANR 类型
                    return 3;
                }
                
                // Any other non-empty type, including differently cased spellings, is unknown.
                default:
                    // 未知类型
                    return 6;
            }
        }
        
        // crashType 为空，返回未知
        return 6;
    }

    /**
     * begin and end are epoch seconds. Each is formatted to second-resolution text in the default
     * time zone and parsed back, and the result is end minus begin in whole seconds, negative when
     * end is earlier.
     */
    public static long diffSeconds(long begin, long end){
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Multiplying by 1000 gives milliseconds. DateFormat.format(Object) accepts the boxed Long
        // as a Number.
        String str1 = fmt.format(end * 1000);
        String str2 = fmt.format(begin * 1000);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(str1);
            Date d2 = df.parse(str2);
            long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            // Worked case: begin=100 and end=3761 give diff=3661000 ms, which splits into day=0,
            // hour=1, min=1, sec=1.
            Long day = diff / (1000 * 60 * 60 * 24);
            Long hour = (diff / (1000 * 60 * 60) - day * 24);
            Long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            Long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            // The parts add back to diff/1000, so the 3661000 ms example returns 0+3600+60+1 =
            // 3661. Negative diffs truncate toward zero in the same way.
            return day * 24 * 60 * 60 + hour * 60 * 60 + min * 60 + sec;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so a failed parse looks the same as a zero
        // difference.
        return 0;
    }

    public static long diffSeconds(String begin, String end){
        long b = parseIsoTime(begin);
        // An unparseable side becomes 0; the result is then 0, as on a parse failure below.
        long e = parseIsoTime(end);
        // A side that parses to epoch second 0 cannot be told apart from a parse failure and also
        // yields 0.
        if (b == 0 || e == 0) {
            return 0;
        }
        // Both values are already epoch seconds, so the long overload only takes their difference.
        return diffSeconds(b, e);
    }

    /**
     * Returns epoch seconds as decimal text rather than a formatted date, and "0" when the input
     * cannot be parsed.
     */
    public static String isoTimeToString(String cTime){
        long d = parseIsoTime(cTime);
        return d+"";
    }
    
    /**
     * 提取故障函数名（用于概览页显示"故障函数名"）
     * 对于非 Java 崩溃：优先从 signal 提取，否则从 backtrace 提取函数名
     * 对于 Java 崩溃：取 javaStack 第一行，为空时取 causeBy 第一行
     */
    public static String extractFunctionName(String signal, String backtrace, String javaStack,
                                             String crashType, String causeBy) {
        // Starts as empty text, and every later assignment is a String, so the result is never
        // null and the final contains check is safe to call.
        String functionName = "";
        
        // Java 崩溃：从 javaStack 提取异常描述
        if ("java".equals(crashType)) {
            if (!TextUtils.isEmpty(javaStack)) {
                // If javaStack starts with a newline, the first element is empty. Then causeBy is
                // tried next, as if the stack were missing.
                String[] lines = javaStack.split("\n");
                // 取第一行，通常是异常类名，如 "java.lang.OutOfMemoryError"
                functionName = lines[0];
            }
            // 如果 javaStack 为空，尝试从 causeBy 提取
            if (TextUtils.isEmpty(functionName) && !TextUtils.isEmpty(causeBy)) {
                String[] lines = causeBy.split("\n");
                functionName = lines[0];
            }
        }
        // Native 崩溃：从 signal 或 backtrace 提取函数名
        else {
            // 首先尝试从 signal 中提取
            if (!TextUtils.isEmpty(signal)) {
                // Any exception falls back to the same "signal " text used when there are no
                // usable brackets.
                try {
                    // These are the first ")" and the first "(". A "(" at index 0 is treated as
                    // having no brackets. For example, "abc(def)" gives "def".
                    int rightBracket = signal.indexOf(")");
                    int leftBracket = signal.indexOf("(");
                    // A ")" before the first "(" fails this test; for example, "a)b(c)" gives
                    // "signal a)b(c)". A signal such as "a()" yields empty bracket content, which
                    // sends the search on to the backtrace.
                    if (leftBracket > 0 && rightBracket > leftBracket) {
                        functionName = signal.substring(leftBracket + 1, rightBracket);
                    } else {
                        // 没有括号时，在 signal 内容前加上 "signal "
                        functionName = "signal " + signal;
                    }
                } catch (Exception e) {
                    functionName = "signal " + signal;
                }
            }
            // 如果 signal 为空，尝试从 backtrace 提取
            if (TextUtils.isEmpty(functionName) && !TextUtils.isEmpty(backtrace)) {
                // The backtrace is reached when signal is empty or when its brackets held nothing.
                try {
                    String[] lines = backtrace.split("\n");
                    if (lines.length > 0) {
                        // backtrace 第一行通常是崩溃位置，如：
                        // "#00 pc 000000000007310c  /system/lib64/libc.so (abort+148)"
                        // "#00 pc 000000000007310c  /system/lib64/libc.so" (无括号)
                        String firstLine = lines[0].trim();
                        
                        // 先尝试提取括号内的函数名
                        int rightBracket = firstLine.indexOf(")");
                        int leftBracket = firstLine.indexOf("(");
                        // For "#00 pc 000000000007310c  /system/lib64/libc.so (abort+148)", the
                        // bracket content is "abort+148".
                        if (leftBracket > 0 && rightBracket > leftBracket) {
                            String temp = firstLine.substring(leftBracket + 1, rightBracket);
                            // 去掉 + offset，如 "abort+148" → "abort"
                            int plusPos = temp.indexOf("+");
                            // Only a "+" after the first character cuts the text, so "abort+148"
                            // gives "abort", while content that starts with "+" is kept whole.
                            if (plusPos > 0) {
                                functionName = temp.substring(0, plusPos);
                            } else {
                                functionName = temp;
                            }
                        }
                        
                        // 如果括号内没有，尝试提取 / 与其后空格之间的库名
                        if (TextUtils.isEmpty(functionName)) {
                            // A space must follow the last slash. In the trimmed no-bracket
                            // example above, the line ends with "libc.so" and has no later space,
                            // so the name stays empty.
                            int lastSlash = firstLine.lastIndexOf("/");
                            int spaceAfter = firstLine.indexOf(" ", lastSlash);
                            if (lastSlash > 0 && spaceAfter > lastSlash) {
                                functionName = firstLine.substring(lastSlash + 1, spaceAfter);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure only logs a warning; functionName keeps whatever was set before.
                    LogUtil.w("TombstoneFormat", "提取 native 函数名失败: " + e.getMessage());
                }
            }
        }
        
        // signal 为空且提取的函数名包含 ":" 时，截取冒号之前的部分
        if (TextUtils.isEmpty(signal) && functionName.contains(":")) {
            // This applies only when signal is empty, which covers every Java crash. For example,
            // "java.lang.IllegalStateException: bad" becomes "java.lang.IllegalStateException".
            return functionName.substring(0, functionName.indexOf(":"));
        }
        return functionName;
    }

    /**
     * 提取崩溃位置和原因（用于概览页显示"崩溃位置与原因"）
     * - Java 崩溃且 javaStack 不为空：只提取 javaStack（异常描述）
     * - 其他情况：提取 signal、code（原因）+ backtrace 第一行中的库名（位置）
     */
    public static String extractCrashReason(String signal, String code, String pc, String backtrace,
                                           String crashType, String javaStack) {
        // For Java crashes with a stack, the result is the first stack line alone. For all other
        // cases it is built as "signalPart (codePart) at libName", with each missing part left
        // out.
        String crashReason = "";
        
        // Java 崩溃：只提取 javaStack 的异常描述
        if ("java".equals(crashType) && !TextUtils.isEmpty(javaStack)) {
            // A stack made only of newlines splits into an empty array, because trailing empty
            // strings are dropped, so the reason stays empty.
            String[] lines = javaStack.split("\n");
            // For Java crashes with a stack, signal and code are never used.
            if (lines.length > 0) {
                // 包含 java.lang.Error 时去掉该前缀，否则使用第一行
                if (javaStack.contains("java.lang.Error")) {
                    // The first line is returned with its first "java.lang.Error: " removed.
                    // replaceFirst takes a regex.
                    crashReason = lines[0].replaceFirst("java.lang.Error: ", "");
                } else {
                    // The contains test above looks at the whole stack, but only the first line is
                    // ever returned.
                    crashReason = lines[0].trim();
                }
            }
            // The trim also removes spaces left at either end after the prefix was removed in the
            // Error branch.
            return crashReason.trim();
        }
        
        // 组合 signal、code 和 backtrace，格式：signal (code) at 库名
        StringBuilder reasonBuilder = new StringBuilder();
        
        // 第一部分：signal + code（崩溃原因）
        if (!TextUtils.isEmpty(signal) || !TextUtils.isEmpty(code)) {
            // Signal and code use the same bracket rule as extractFunctionName. For example, "11
            // (SIGSEGV)" and "1 (SEGV_MAPERR)" give "SIGSEGV (SEGV_MAPERR)".
            String signalPart = "";
            String codePart = "";
            
            // 提取 signal 内容
            if (!TextUtils.isEmpty(signal)) {
                int rightBracket = signal.indexOf(")");
                int leftBracket = signal.indexOf("(");
                if (leftBracket > 0 && rightBracket > leftBracket) {
                    signalPart = signal.substring(leftBracket + 1, rightBracket);
                } else {
                    signalPart = "signal " + signal;
                }
            }
            
            // 提取 code 内容
            if (!TextUtils.isEmpty(code)) {
                int rightBracket = code.indexOf(")");
                int leftBracket = code.indexOf("(");
                if (leftBracket > 0 && rightBracket > leftBracket) {
                    codePart = code.substring(leftBracket + 1, rightBracket);
                } else {
                    codePart = "code " + code;
                }
            }
            
            // 组合 signal (code)
            if (!TextUtils.isEmpty(signalPart) && !TextUtils.isEmpty(codePart)) {
                // When only one part exists, it is appended bare, with no brackets.
                reasonBuilder.append(signalPart).append(" (").append(codePart).append(")");
            } else if (!TextUtils.isEmpty(signalPart)) {
                reasonBuilder.append(signalPart);
            } else if (!TextUtils.isEmpty(codePart)) {
                reasonBuilder.append(codePart);
            }
        }
        
        // 第二部分：backtrace 第一行（崩溃位置）
        // 格式：at 库名
        if (!TextUtils.isEmpty(backtrace)) {
            try {
                String[] lines = backtrace.split("\n");
                if (lines.length > 0) {
                    String firstLine = lines[0].trim();
                    // 例如："#00 pc 000000000007310c  /system/lib64/libc.so (abort+148)"
                    // 提取出："libc.so"
                    String libName = "";
                    
                    // 查找 / 后面的部分
                    int lastSlash = firstLine.lastIndexOf("/");
                    // The slash must be after the first character; a path starting at index 0
                    // gives no library name.
                    if (lastSlash > 0) {
                        // 从 / 之后提取，直到空格或左括号
                        int spaceAfter = firstLine.indexOf(" ", lastSlash);
                        int bracketAfter = firstLine.indexOf("(", lastSlash);
                        
                        // The name ends at whichever comes first after the slash, a space or a
                        // "(", or at the end of the line when neither follows.
                        int endPos = firstLine.length();
                        if (spaceAfter > lastSlash && bracketAfter > lastSlash) {
                            endPos = Math.min(spaceAfter, bracketAfter);
                        } else if (spaceAfter > lastSlash) {
                            endPos = spaceAfter;
                        } else if (bracketAfter > lastSlash) {
                            endPos = bracketAfter;
                        }
                        
                        // For "#00 pc 000000000007310c  /system/lib64/libc.so (abort+148)", the
                        // space before "(" comes first, so libName is "libc.so".
                        libName = firstLine.substring(lastSlash + 1, endPos).trim();
                    }
                    
                    if (!TextUtils.isEmpty(libName)) {
                        // " at " is added only when a reason comes before it; otherwise the
                        // library name stands alone, as in "libc.so".
                        if (reasonBuilder.length() > 0) {
                            reasonBuilder.append(" at ");
                        }
                        reasonBuilder.append(libName);
                    }
                }
            } catch (Exception e) {
                // A failure here keeps the signal and code text built so far.
                LogUtil.w("TombstoneFormat", "提取崩溃位置失败: " + e.getMessage());
            }
        }
        
        crashReason = reasonBuilder.toString();
        return crashReason.trim();
    }

    /**
     * The first entry of the result is always the main stack, and one entry follows for each
     * section of threadStacks. Any exception discards everything and returns an empty list.
     */
    public static List<StackInfo> parseStacks(String javaStack, String crashType, String backtrace, String threadStacks, String causeBy, String managedBacktrace, String stack, String stackBytes){
        List<StackInfo> stacks = new ArrayList<>();
        try {
            // Debug：记录所有关键信息
            if(LogUtil.isDebug()){
                LogUtil.d("TombstoneFormat", "========= 开始解析堆栈信息 =========");
                LogUtil.d("TombstoneFormat", "crashType: " + crashType);
                LogUtil.d("TombstoneFormat", "javaStack为空: " + TextUtils.isEmpty(javaStack) + ", 长度: " + (javaStack != null ? javaStack.length() : 0));
                LogUtil.d("TombstoneFormat", "backtrace为空: " + TextUtils.isEmpty(backtrace) + ", 长度: " + (backtrace != null ? backtrace.length() : 0));
                LogUtil.d("TombstoneFormat", "causeBy为空: " + TextUtils.isEmpty(causeBy) + ", 长度: " + (causeBy != null ? causeBy.length() : 0));
                LogUtil.d("TombstoneFormat", "managedBacktrace为空: " + TextUtils.isEmpty(managedBacktrace) + ", 长度: " + (managedBacktrace != null ? managedBacktrace.length() : 0));
                LogUtil.d("TombstoneFormat", "threadStacks为空: " + TextUtils.isEmpty(threadStacks) + ", 长度: " + (threadStacks != null ? threadStacks.length() : 0));
                
                if(!TextUtils.isEmpty(javaStack)){
                    LogUtil.d("TombstoneFormat", "javaStack前100字符: " + javaStack.substring(0, Math.min(100, javaStack.length())));
                }
            }
            
            StackInfo stackinfo = new StackInfo();
            stackinfo.setName("主堆栈");
            String[] lines = null;
            
            // 根据崩溃类型区分处理
            boolean isNativeCrash = "native".equals(crashType);
            
            // Only the exact "native" type takes the native-first order. Java, ANR, null and any
            // other value take the Java-first order below.
            if(isNativeCrash){
                // Native 崩溃：以 native 层内容为主，Java 堆栈拼接在后面
                
                // 1. 使用 backtrace，帧数过少时尝试增强
                if(!TextUtils.isEmpty(backtrace)){
                    lines = backtrace.split("\n");
                    
                    // 检查 backtrace 的帧数，如果不超过 5 帧，说明可能缺少信息
                    // 尝试从 stack 内存中增强
                    int frameCount = lines.length;
                    // Enhancement is tried only when there are five frames or fewer and both stack
                    // and stackBytes are non-empty.
                    if(frameCount <= 5 && !TextUtils.isEmpty(stack) && !TextUtils.isEmpty(stackBytes)){
                        LogUtil.d("TombstoneFormat", "检测到 native backtrace 帧数过少 (" + frameCount + " 帧)，尝试从 stack 内存中增强...");
                        try {
                            String enhancedBacktrace = StackEnhancer.enhance(
                                stack,          // stack 指针
                                stackBytes,     // stack 内存
                                backtrace,      // 原始 backtrace
                                30
                            );
                            // The enhanced text is used only when it is non-empty and differs from
                            // the input; otherwise the original split lines stay.
                            if(!TextUtils.isEmpty(enhancedBacktrace) && !enhancedBacktrace.equals(backtrace)){
                                // 增强成功，使用增强后的 backtrace
                                lines = enhancedBacktrace.split("\n");
                                LogUtil.d("TombstoneFormat", "✅ 成功增强 native backtrace，新帧数: " + lines.length);
                            } else {
                                LogUtil.d("TombstoneFormat", "⚠️ stack 内存增强未生效");
                            }
                        } catch (Exception e) {
                            // On failure, lines still holds the original backtrace.
                            LogUtil.d("TombstoneFormat", "从 stack 内存增强 backtrace 失败: " + e.getMessage(), e);
                        }
                    }
                }
                
                // 2. 添加 Java 层的函数调用栈（managedBacktrace）
                if(!TextUtils.isEmpty(managedBacktrace)){
                    String[] managedLines = managedBacktrace.split("\n");
                    if(lines != null) {
                        // Native lines are passed first and managed lines second, so the native
                        // frames lead.
                        lines = ArrayUtils.merge(lines, managedLines);
                    } else {
                        lines = managedLines;
                    }
                }
                
                // 3. 将 Java 堆栈拼接到 Native 堆栈后面
                if(!TextUtils.isEmpty(javaStack)){
                    String[] javaLines = javaStack.split("\n");
                    // 过滤 Java 堆栈：只保留函数调用行（以 "at " 或 "... " 开头）
                    javaLines = filterJavaStack(javaLines);
                    
                    // If filtering left nothing, the Java stack adds no lines and no separator.
                    if(javaLines.length > 0) {
                        if(lines != null) {
                            // 拼接到 Native 堆栈后面，中间用分隔符 "java:" 标记
                            String[] separator = new String[]{"java:"};
                            // The "java:" marker is inserted only when native or managed lines
                            // come before it. A Java-only result carries no marker.
                            lines = ArrayUtils.merge(lines, separator);
                            lines = ArrayUtils.merge(lines, javaLines);
                            LogUtil.d("TombstoneFormat", "✅ 已将 Java 堆栈拼接到 Native 堆栈后面，形成完整调用链");
                        } else {
                            // 如果没有 Native 堆栈，只用 Java 堆栈
                            lines = javaLines;
                        }
                    }
                }
            } else {
                // 非 Native 崩溃：以 java 层内容为主
                
                // 1. 添加原始 Java 堆栈（已过滤，只保留 at 开头和 ... 开头的行）
                if(!TextUtils.isEmpty(javaStack)){
                    String[] javaLines = javaStack.split("\n");
                    // A stack with no "at " or "... " lines becomes an empty array, not null, so
                    // the error placeholder below is not used.
                    lines = filterJavaStack(javaLines);
                }
                
                // 2. 添加 causeBy（根因）堆栈
                if(!TextUtils.isEmpty(causeBy)){
                    String[] causeLines = causeBy.split("\n");
                    // 对 causeBy 堆栈也进行过滤
                    causeLines = filterJavaStack(causeLines);
                    if(causeLines.length > 0) {
                        if(lines != null) {
                            lines = ArrayUtils.merge(lines, causeLines);
                        } else {
                            lines = causeLines;
                        }
                    }
                }
                
                // 3. 添加 native backtrace
                if(!TextUtils.isEmpty(backtrace)){
                    // Unlike the Java and cause stacks, the backtrace and managed lines are added
                    // unfiltered.
                    String[] backtraceLines = backtrace.split("\n");
                    if(lines != null) {
                        lines = ArrayUtils.merge(lines, backtraceLines);
                    } else {
                        lines = backtraceLines;
                    }
                }
                
                // 4. 添加 Java 层的函数调用栈（managedBacktrace）
                if(!TextUtils.isEmpty(managedBacktrace)){
                    String[] managedLines = managedBacktrace.split("\n");
                    if(lines != null) {
                        lines = ArrayUtils.merge(lines, managedLines);
                    } else {
                        lines = managedLines;
                    }
                }
            }
            
            // 设置堆栈信息
            if(lines != null){
                stackinfo.setLines(lines);
            } else {
                // 错误情况：所有堆栈都为空
                String[] errorLines = new String[]{
                    "[错误：未能解析到堆栈信息]",
                    "javaStack为空: " + TextUtils.isEmpty(javaStack),
                    "backtrace为空: " + TextUtils.isEmpty(backtrace),
                    "causeBy为空: " + TextUtils.isEmpty(causeBy),
                    "managedBacktrace为空: " + TextUtils.isEmpty(managedBacktrace)
                };
                stackinfo.setLines(errorLines);
                LogUtil.w("TombstoneFormatManager", "堆栈信息全部为空！javaStack=" + javaStack + ", backtrace=" + backtrace + ", causeBy=" + causeBy);
            }
            stacks.add(stackinfo);

            if(!TextUtils.isEmpty(threadStacks)) {
                // This removes the first separator, which for text starting with a separator
                // prevents an empty leading section.
                String stacksInfo = threadStacks.replaceFirst("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---","");
                String[] stackLines = stacksInfo.split("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
                for (int i = 0; i < stackLines.length; i++) {
                    String info = stackLines[i];
                    StackInfo stackInfo = new StackInfo();
                    try {
                        // The header runs up to and including "<<<". If any marker is missing, the
                        // index math throws and the catch below takes over.
                        String temp = info.substring(0, info.indexOf("<<<") + 3);
                        int pidStart = temp.indexOf("pid: ") + 5;
                        int pidEnd = temp.indexOf(", tid: ");
                        // For a header "pid: 12, tid: 34, name: main >>> app <<<", the pid is
                        // "12".
                        stackInfo.setPid(temp.substring(pidStart, pidEnd));
                        int nameStart = temp.indexOf("name: ") + 6;
                        int nameEnd = temp.length();
                        // The name runs from "name: " to the end of the header, so the example
                        // gives "main >>> app <<<".
                        stackInfo.setName(temp.substring(nameStart, nameEnd));
                        int tidStart = temp.indexOf("tid: ") + 5;
                        int tidEnd = temp.indexOf(", name:");
                        stackInfo.setTid(temp.substring(tidStart, tidEnd));
                        // This drops the first newline, which for a section that starts right
                        // after a separator is the blank at its start. The header line stays as
                        // the first line.
                        stackInfo.setLines(info.replaceFirst("\n", "").split("\n"));
                    } catch (Exception e) {
                        // A section without a parseable header still keeps its lines, under
                        // placeholder identifiers.
                        stackInfo.setPid("未知");
                        stackInfo.setName("未知");
                        stackInfo.setTid("-");
                        stackInfo.setLines(info.replaceFirst("\n", "").split("\n"));
                    }
                    stacks.add(stackInfo);
                }
            }
            
            LogUtil.d("TombstoneFormat", "解析完成，堆栈数量: " + stacks.size());
            
        } catch (Exception e) {
            LogUtil.d("TombstoneFormat", "解析堆栈信息异常: " + e.getMessage(), e);
            e.printStackTrace();
            return new ArrayList<>();
        }

        return stacks;
    }
    
    /**
     * 过滤 Java 堆栈，只保留函数调用栈（以 "at " 或 "... " 开头的行）
     */
    public static String[] filterJavaStack(String[] lines) {
        // Null or empty input is returned as is, so a null can come back.
        if(lines == null || lines.length == 0){
            return lines;
        }
        
        ArrayList<String> filteredLines = new ArrayList<>();
        
        for(String line : lines){
            // 去除首尾空格
            String trimmed = line.trim();
            
            // 保留以 "at " 开头的堆栈行，或者以 "... " 开头的剩余堆栈行
            if(trimmed.startsWith("at ") || trimmed.startsWith("... ")){
                // The original line is kept with its indentation. For example, "\tat
                // a.B.c(B.java:10)" and "... 3 more" are kept, while "java.lang.RuntimeException:
                // x" and "Caused by: ..." are dropped.
                filteredLines.add(line);
            }
        }
        
        LogUtil.d("TombstoneFormat", "过滤 Java 堆栈：原始 " + lines.length + " 行 → 保留 " + filteredLines.size() + " 行调用链");
        
        return filteredLines.toArray(new String[0]);
    }

    /**
     * The text is read in the default time zone, and parse(String) ignores text after the seconds,
     * so fractional seconds or a zone suffix are not applied. isotime must be non-null, because
     * only ParseException is caught.
     */
    public static long parseIsoTime(String isotime){
        Date date = null;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");//这里的日期格式必须和字符串中的日期格式相同
            date = parser.parse(isotime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // Milliseconds are truncated to whole epoch seconds; a failure returns 0.
            return date.getTime() / 1000;
        } else {
            return 0;
        }
    }

    public static List<LogLine> parseLogcat(String logcat) {
        // Null or empty logcat gives an empty list.
        if(TextUtils.isEmpty(logcat)){
            return new ArrayList<>();
        }
        List<String> lines = new ArrayList<>();
        String[] rawLines = logcat.split("\n");
        for (int i = 0; i < rawLines.length; i++) {
            // Lines starting with dashes or "logcat:" are headers and are skipped, so they never
            // receive an index.
            if(rawLines[i].startsWith("---------") || rawLines[i].startsWith("logcat:")){

            } else {
                lines.add(rawLines[i]);
            }
        }

        List<LogLine> logLines = new ArrayList<>();
        int i = 0;
        while (i< lines.size()) {
            String line = lines.get(i);
            // Each pair of spaces is replaced once, so a run of three spaces becomes two. That
            // leaves an empty item after the split and shifts the fields.
            line = line.replace("  "," ");
            String[] items = line.split(" ");
            LogLine logLine = new LogLine();
            // The index is 1-based and counts kept lines only, not raw ones.
            logLine.setIndex(++i);
            // A line without the five leading fields (blank or wrapped) is kept as content only.
            if (items.length < 5) {
                logLine.setContent(line);
                logLines.add(logLine);
                continue;
            }
            // Fields are read by position: date, time, pid, tid, level. For example, "D1 T1 123
            // 456 E Tag: msg" gives time "D1 T1", pidTid "123:456" and content "Tag: msg".
            logLine.setLevel(ArrayUtils.normalizeLevel(items[4]));
            logLine.setPidTid(items[2] + ":" + items[3]);
            logLine.setTime(items[0] + " " + items[1]);
            // String.replace removes every literal occurrence of the five-field prefix. If the
            // spacing does not match exactly, nothing is removed and the content keeps the whole
            // line.
            logLine.setContent(line.replace(items[0]+" "+items[1]+" "+items[2]+" "+items[3]+" "+items[4]+" ", ""));
            logLines.add(logLine);
        }
        return logLines;
    }

}
