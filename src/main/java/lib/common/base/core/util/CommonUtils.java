/*
 * Small static helpers: a null-or-empty string test, a check of which activity is on top of the
 * app's current task, and event logging under the "Event" tag.
 */
package lib.common.base.core.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class CommonUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Whether the activity in front of the app's task has the given simple class name.
     */
    public static boolean isActivityRunning(String name, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task gives at most the front task, which is the only one checked.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // Only the suffix after a dot is compared, so "MergeActivity" matches a.b.MergeActivity
        // but not a.b.OtherMergeActivity, and the package is never checked.
        return top.getClassName().endsWith("." + name);
    }

    // The app has no analytics service, so events go to the log.
    public static void logEvent(HashMap<String, String> params, String event) {
        Log.i("Event", event + " " + params);
    }
}
