/*
 * Reports memory figures in megabytes through a lazily created singleton: total device RAM from
 * ActivityManager, and this process's virtual size parsed from /proc/self/status.
 */
package device.cpu;

import android.app.ActivityManager;
import android.content.Context;

import com.sy.perfermence.PerformanceDataManager;

import java.io.BufferedReader;
import java.io.FileReader;

/** Device and process memory, in MB. */
public final class MemoryMonitor {
    private static MemoryMonitor instance;

    /**
     * Synchronized so two threads calling first cannot create two instances.
     */
    public static synchronized MemoryMonitor getInstance() {
        if (instance == null) {
            instance = new MemoryMonitor();
        }
        return instance;
    }

    /** The device's total RAM. */
    public float getTotalMemory() {
        Context context = PerformanceDataManager.getInstance().getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is in bytes, so dividing twice by 1024 gives MB; 4294967296 bytes gives 4096.0.
        return mi.totalMem / 1024F / 1024F;
    }

    /** This process's virtual memory size (VmSize of /proc/self/status); 0 when unreadable. */
    public float getVirtualMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmSize:")) {
                    // A line such as "VmSize:  123456 kB" loses every non-digit, leaving 123456
                    // kB, which /1024 turns into about 120.6 MB.
                    return Long.parseLong(line.replaceAll("\\D+", "")) / 1024F;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no VmSize line exists; read or parse errors also land here through the
        // empty catch.
        return 0F;
    }
}
