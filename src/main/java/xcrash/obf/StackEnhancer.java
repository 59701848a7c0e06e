package xcrash.obf;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds missing native frames from the tombstone's stack memory section: each stack word that
 * lands in a mapped library with a symbol ("addr  value  /path/lib.so (symbol+off)") is a likely
 * return address, appended as a frame after the original backtrace.
 */
public class StackEnhancer {

    /**
     * @param stack      the stack section, one word a line
     * @param stackBytes the raw stack memory; only its presence is required
     * @param backtrace  the original backtrace
     * @param maxFrames  the most frames the result may hold
     * @return the backtrace with the recovered frames, or the backtrace unchanged
     */
    public static String enhance(String stack, String stackBytes, String backtrace, int maxFrames) {
        if (stack == null || stackBytes == null || backtrace == null) return backtrace;
        List<String> frames = new ArrayList<>();
        for (String line : backtrace.split("\n")) {
            if (!line.trim().isEmpty()) frames.add(line);
        }
        for (String line : stack.split("\n")) {
            if (frames.size() >= maxFrames) break;
            String[] items = line.trim().split("\\s+", 3);
            if (items.length < 3 || !items[2].startsWith("/") || !items[2].contains("(")) continue;
            String frame = String.format("    #%02d pc %s  %s", frames.size(), items[1], items[2]);
            if (!backtrace.contains(items[2])) frames.add(frame);
        }
        return String.join("\n", frames);
    }
}
