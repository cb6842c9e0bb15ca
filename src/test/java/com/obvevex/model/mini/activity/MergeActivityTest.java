/*
 * Robolectric tests of MergeActivity against a real template folder, written before each test:
 * config.json holds the shared test config, settings.json names bg.mp4 with a 3000 ms duration and
 * order -1, and bg.mp4 holds a short byte string. VideoComposer copies the background into the
 * video folder on its own thread, so the tests wait with await for results posted back to the main
 * looper. render() also reports MergeActivity as the front activity, and the tests expect the
 * result screen only then; start() alone leaves it counted as behind.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.becomepopular.m445.t0vestudio.R;
import com.obvevex.model.mini.base.AppGlobals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import lib.media.anim.TemplateDrawable;
import lib.media.anim.TemplateDrawableTest;
import lib.media.video.compose.VideoComposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File files = context.getExternalFilesDir(null);
    private final File template = new File(files, "template");
    /**
     * The rendered video is expected to equal these bytes exactly once the copy ends.
     */
    private final byte[] background = "a background video".getBytes();
    private ActivityController<MergeActivity> controller;
    private MergeActivity activity;

    @Before
    public void writeTemplate() throws Exception {
        template.mkdirs();
        Files.write(new File(template, "config.json").toPath(), TemplateDrawableTest.CONFIG.getBytes());
        Files.write(new File(template, "settings.json").toPath(),
                "{\"backgroundVideo\":\"bg.mp4\",\"duration\":3000,\"order\":-1}".getBytes());
        Files.write(new File(template, "bg.mp4").toPath(), background);
        // MergeActivity reads the template from this static field, as it would after
        // MainActivity's button.
        AppGlobals.lastPath = template.getPath();
    }

    private void start() {
        controller = Robolectric.buildActivity(MergeActivity.class).setup();
        activity = controller.get();
    }

    // Lets the composer finish while MergeActivity is in front, as a device would report it.
    private void render() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MergeActivity.class);
        // CommonUtils.isActivityRunning reads this shadowed task list, so it now finds
        // MergeActivity on top.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        start();
        // shape_group becoming visible marks the result screen.
        await(() -> view(R.id.shape_group).getVisibility() == View.VISIBLE);
    }

    // Waits for the composer's or the cover's thread, running what it posts to the main thread.
    private void await(BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds of 10 ms, about 5 s. On timeout it returns without failing, and
        // the assertions that follow fail instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs what the background thread posted to the main looper; without it those
            // callbacks would stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private File[] videos() {
        return new File(files, "video").listFiles();
    }

    private void touch(int id) {
        // Sends ACTION_DOWN and then ACTION_UP at (0,0) through dispatchTouchEvent, so touch
        // listeners see a whole tap, which performClick does not give.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void renderCopiesTheBackgroundAndFollowsProgress() throws Exception {
        start();
        // videoSource must be the very drawable that fromConfig registered, which shows the
        // activity built it from config.json.
        assertSame(TemplateDrawable.getInstance(), getField(activity, "videoSource"));
        RelativeLayout group = view(R.id.render_group);
        // The width is height / 16 * 9 in integer steps: a height of 1920 gives 1920 / 16 = 120,
        // times 9 = 1080.
        assertEquals(group.getLayoutParams().height / 16 * 9, group.getLayoutParams().width);

        // Takes the listener the activity gave the encoder and calls it directly, bypassing the
        // copy thread.
        VideoComposer.Listener listener = getField(getField(activity, "encoder"), "listener");
        listener.onProgress(0.4567);
        // 0.4567 shows as 45.6%, so the percentage is cut to one decimal rather than rounded to
        // 45.7.
        assertEquals("45.6%", ((TextView) view(R.id.render_progress)).getText().toString());
        // The border's left margin and the mask's width split the group's measured width at the
        // cut fraction 0.456: a width of 1000 gives 456 and 544.
        int border = (int) (group.getMeasuredWidth() * 0.456f);
        assertEquals(border, ((RelativeLayout.LayoutParams) view(R.id.render_border).getLayoutParams()).leftMargin);
        assertEquals(group.getMeasuredWidth() - border, view(R.id.render_mask).getLayoutParams().width);

        // Waits until the copy holds every byte of the background, not just until the file exists.
        await(() -> videos().length > 0 && videos()[0].length() == background.length);
        // The rendered file is expected to be named with six digits followed by .mp4.
        assertTrue(videos()[0].getName().matches("\\d{6}\\.mp4"));
        assertArrayEquals(background, Files.readAllBytes(videos()[0].toPath()));

        // An activity started again without bg.mp4 is expected to finish itself.
        new File(template, "bg.mp4").delete();
        start();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultLoadsOnReturnAfterTheRenderEndedBehind() throws Exception {
        start();
        // No running task is reported here, so the render ends while the activity counts as
        // behind, and renderDone records that.
        controller.pause().stop();
        await(() -> getField(activity, "renderDone"));
        // restart is expected to show the held-back result at once, with no further wait.
        controller.restart();
        assertEquals(View.VISIBLE, view(R.id.shape_group).getVisibility());
    }

    @Test
    public void coverIsWrittenIntoTheTemplate() throws Exception {
        start();
        // The cover is expected in the template folder under this name, written on its own thread.
        File cover = new File(template, "HeadPicture.jpg");
        await(() -> cover.length() > 0);
        assertTrue(cover.length() > 0);
    }

    @Test
    public void withoutConfigOnlyTheCoverShows() {
        // Without config.json the test expects a cover image but no encoder, and no video folder
        // at all, so videos() returns null.
        new File(template, "config.json").delete();
        start();
        assertNotNull(((ImageView) view(R.id.render_img)).getDrawable());
        assertNull(getField(activity, "encoder"));
        assertNull(videos());
    }

    @Test
    public void resultShowsThePausedVideoAndCleansUp() throws Exception {
        // Leftover folders in pending and cache show what the result step removes: pending is
        // expected to be gone, and cache emptied but kept.
        new File(files, "pending/a").mkdirs();
        new File(files, "cache/b").mkdirs();
        render();
        // The progress is expected to read exactly 100.0% once the copy completes.
        assertEquals("100.0%", ((TextView) view(R.id.render_progress)).getText().toString());
        VideoView video = view(R.id.merge_video);
        assertEquals(videos()[0].getPath(), shadowOf(video).getVideoPath());
        // The result is expected to be paused at 100 ms, not at 0.
        assertEquals(100, video.getCurrentPosition());
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.merge_status).getVisibility());
        assertEquals(activity.getString(R.string.video_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.merge_group).getVisibility());
        assertFalse(new File(files, "pending").exists());
        assertEquals(0, new File(files, "cache").list().length);
    }

    @Test
    public void tapPlaysAndPausesAndRestartLeavesItPaused() throws Exception {
        render();
        VideoView video = view(R.id.merge_video);
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, view(R.id.merge_status).getVisibility());
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.merge_status).getVisibility());

        // The completion listener gets a MediaPlayer whose start only sets a flag, which shows
        // that the video loops by restarting when it completes.
        final boolean[] looped = {false};
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer() {
            @Override
            public void start() {
                looped[0] = true;
            }
        });
        assertTrue(looped[0]);

        // Playing again and seeking to 2000 ms shows that a stop and a restart bring back the
        // paused state at 100 ms.
        video.performClick();
        video.seekTo(2000);
        controller.pause().stop().restart();
        assertFalse(video.isPlaying());
        assertEquals(100, video.getCurrentPosition());
        assertEquals(View.VISIBLE, view(R.id.merge_status).getVisibility());
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        render();
        VideoView video = view(R.id.merge_video);
        video.performClick();
        touch(R.id.merge_shape);

        assertFalse(video.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("Event").get(0).msg.startsWith(AppGlobals.keyTempShare));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(activity.getString(R.string.share_video_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI is expected to be the app's FileProvider authority, then video/, then the
        // rendered file's name.
        assertEquals("content://com.becomepopular.m445.t0vestudio.fileprovider/video/" + videos()[0].getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void moreOpensTheDynamicLink() throws Exception {
        render();
        touch(R.id.merge_more);

        assertTrue(ShadowLog.getLogsForTag("Event").get(0).msg.startsWith(AppGlobals.keyTempDownload));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The host and the package come from the values the link is built with, and the link
        // parameter carries the template's order as its id.
        assertEquals("links.example", intent.getData().getHost());
        assertEquals("https://www.google.com?id=-1", intent.getData().getQueryParameter("link"));
        assertEquals("com.example.app", intent.getData().getQueryParameter("apn"));
    }

    @Test
    public void backClosesDuringRenderAndReturnsHomeAfter() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        start();
        // During rendering back is consumed and starts nothing, while merge_back finishes the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(shadowOf(activity).getNextStartedActivity());
        view(R.id.merge_back).performClick();
        assertTrue(activity.isFinishing());

        render();
        // Once the result shows, back and merge_back each start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, hence two intents, and the activity itself does not finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        view(R.id.merge_back).performClick();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        }
        assertFalse(activity.isFinishing());
    }
}
