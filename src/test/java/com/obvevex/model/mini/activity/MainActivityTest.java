/*
 * Clicks MainActivity's only button under Robolectric and checks both effects: AppGlobals.lastPath
 * points at the template folder under external files, and the next activity started is
 * MergeActivity.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.obvevex.model.mini.base.AppGlobals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonOpensMergeOnTheTemplateFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The button is the content view itself, so it is child 0 of android.R.id.content.
        content.getChildAt(0).performClick();

        assertEquals(new File(activity.getExternalFilesDir(null), "template").getPath(), AppGlobals.lastPath);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), next.getComponent().getClassName());
    }
}
