/* Stand-in for androidx.multidex's MultiDex (see README) */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

/**
 * The runtime here loads every class from one class path, so there are no secondary dex files to
 * install.
 */
public class MultiDex {

    public static void install(Context context) {
        Log.i("MultiDex", "install: " + context.getPackageName() + " (single class path)");
    }
}
