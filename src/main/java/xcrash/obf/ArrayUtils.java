package xcrash.obf;

/** Array and logcat-field helpers for the tombstone formatter. */
public class ArrayUtils {

    /** The lines of a followed by those of b. */
    public static String[] merge(String[] a, String[] b) {
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A logcat priority letter (V, D, I, W, E, F/A) as its level name; anything else as it is. */
    public static String normalizeLevel(String level) {
        switch (level == null ? "" : level.trim().toUpperCase()) {
            case "V": return "VERBOSE";
            case "D": return "DEBUG";
            case "I": return "INFO";
            case "W": return "WARN";
            case "E": return "ERROR";
            case "F":
            case "A": return "FATAL";
            default: return level;
        }
    }
}
