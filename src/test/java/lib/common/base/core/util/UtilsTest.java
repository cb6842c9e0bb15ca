/*
 * Robolectric tests of FileUtils and CommonUtils against the app's real external files folder and
 * a shadowed ActivityManager.
 */
package lib.common.base.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.obvevex.model.mini.activity.MergeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clearKeepsTheFolderAndDeleteRemovesIt() {
        // Type 4 is the cache folder, and its path ends with the "/" that getDirectoryPath
        // appends.
        String path = FileUtils.getDirectoryPath(context, 4);
        assertTrue(path.endsWith("/"));
        File dir = new File(path);
        new File(dir, "a/b").mkdirs();
        FileUtils.clearDirectory(dir);
        // clearDirectory removes the nested a/b but keeps the folder itself.
        assertEquals(0, dir.list().length);

        new File(dir, "a").mkdirs();
        // deleteRecursively also removes the folder, even with a subfolder inside.
        FileUtils.deleteRecursively(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void readsTheFileInTheFolder() throws Exception {
        String dir = FileUtils.getDirectoryPath(context, 4);
        Files.write(new File(dir, "a.json").toPath(), "{}".getBytes());
        assertEquals("{}", FileUtils.readFileFromDir(dir, "a.json"));
        // A missing file reads as "", since readFile catches the IOException.
        assertEquals("", FileUtils.readFileFromDir(dir, "b.json"));
    }

    @Test
    public void activityRunningOnlyWhenInFront() {
        // With no tasks set the shadow reports none, so the check gives false.
        assertFalse(CommonUtils.isActivityRunning("MergeActivity", context));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MergeActivity.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        assertTrue(CommonUtils.isActivityRunning("MergeActivity", context));
        // Only the class-name suffix counts, so "MainActivity" doesn't match MergeActivity on top.
        assertFalse(CommonUtils.isActivityRunning("MainActivity", context));
    }
}
