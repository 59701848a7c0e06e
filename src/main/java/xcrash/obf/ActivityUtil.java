/*
 * Follows the app's activities through lifecycle callbacks registered on the Application. Created
 * activities are appended to activityStack and destroyed ones are removed. currentActivity follows
 * the latest activity to be created, started or resumed, and foreground is recomputed on each
 * stop. Other threads may read this state, hence the volatile fields and the copy-on-write list.
 * State only changes once registerActivityCallbacks has run; before that the stack is empty and
 * foreground is true.
 */
package xcrash.obf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 跟踪工具类
 * 通过监听系统的 Activity 生命周期回调，
 * 实时记录当前前台最上层的 Activity 实例。
 * 
 * 使用：在 Application 中调用 ActivityUtil.getInstance().registerActivityCallbacks(application);
 */
public class ActivityUtil {

    private static final String TAG = "ActivityUtil";

    // --- Public API: 单例获取 ---

    public static volatile ActivityUtil instance;

    public static ActivityUtil getInstance() {
        if (instance == null) {
            synchronized (ActivityUtil.class) {
                if (instance == null) {
                    instance = new ActivityUtil();
                }
            }
        }
        return instance;
    }

    // --- 状态缓存 ---

    // 使用线程安全的集合，因为 Activity 生命周期回调（增删改）与主线程/后台线程获取可能并发
    public final List<Activity> activityStack = new CopyOnWriteArrayList<>();
    /**
     * Can point at a finishing or destroyed activity until a later callback or getCurrentActivity
     * replaces it.
     */
    public volatile Activity currentActivity;
    /**
     * Starts true, so it reads as foreground before any activity has stopped.
     */
    public volatile boolean foreground = true;

    /**
     * 获取当前最前台 Activity。
     */
    public Activity getCurrentActivity() {
        // 确保当前 Activity 引用的有效性
        if (currentActivity != null && (currentActivity.isFinishing() || currentActivity.isDestroyed())) {
            // Falls back to the most recently created activity still in the list, or null if the
            // list is empty.
            currentActivity = activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
        }
        return currentActivity;
    }

    /**
     * 辅助方法：将 Context 转换为 Application 对象。
     */
    public final Application getApplication(Context context) {
        if (context instanceof Application) return (Application) context;
        if (context instanceof Activity) return ((Activity) context).getApplication();

        // Any other Context is resolved through its application context.
        return (Application) context.getApplicationContext();
    }

    public boolean isTopActivity(Class<? extends Activity> activityClass) {
        if (!activityStack.isEmpty()) {
            // The last entry is the most recently created activity that has not been destroyed,
            // not necessarily the one that is resumed.
            Activity topActivity = activityStack.get(activityStack.size() - 1);
            return activityClass != null && topActivity.getClass().equals(activityClass);
        }
        return false;
    }

    /**
     * 注册 Activity 生命周期回调
     *
     * @param context Application 或任意 Context
     */
    public void registerActivityCallbacks(Context context) {
        try {
            Application application = getApplication(context);

            if (application == null) {
                Log.e(TAG, "registerAct: 无效的 Context，无法获取 Application");
                return;
            }

            // Call this once, because each call adds another listener that appends to the same
            // list.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = activity;
                    // Activities are added in creation order, which is what makes the last element
                    // the top.
                    activityStack.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity;
                    // Any resume puts the app back in the foreground.
                    foreground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Another started activity becomes current before this one stops, so the app
                    // stays in the foreground only when the stopped one is not the current one.
                    foreground = activity != currentActivity && hasAliveActivity();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removed before currentActivity is recomputed, so the fallback cannot pick
                    // the destroyed activity.
                    activityStack.remove(activity);

                    if (activity == currentActivity) {
                        // 如果销毁的是当前 Activity，则找栈中的上一个
                        currentActivity = activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "registerAct 异常", e);
        }
    }

    public final boolean hasAliveActivity() {
        for (Activity activity : activityStack) {
            // An activity that is still alive and not finishing counts; stopped activities still
            // count.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
