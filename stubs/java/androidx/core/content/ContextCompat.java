/* Stand-in for androidx.core's ContextCompat (see README) */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            // A null permission throws IllegalArgumentException in this stub, where androidx
            // throws NullPointerException.
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
