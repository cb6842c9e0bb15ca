/*
 * Renders a template animation over a background video into an MP4 file, shows a progress bar
 * while the render runs, then plays the finished video with share and explore actions. onCreate
 * binds the views and calls loadConfig. loadConfig reads the template folder's settings, then
 * calls prepareVideoSource, initPaths and startRender in that order. The composer's listener
 * reports progress back to the UI thread, and on completion onRenderFinished calls showResult. The
 * visibility of the progress label also serves as a cancel flag between the back button and the
 * encoder callbacks. videoReady and renderDone record how far the screen has got, for playback
 * control and for onRestart.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import lib.media.anim.TemplateDrawable;
import lib.media.anim.CoverRenderer;
import lib.media.video.compose.VideoComposer;
import lib.common.base.core.util.FileUtils;
import lib.common.base.core.util.CommonUtils;
import lib.common.base.core.thread.ThreadUtils;
import lib.filter.gl.FilterTimeline;
import lib.filter.gl.TimedFilter;

import com.becomepopular.m445.t0vestudio.R;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlLogoFliter;
import com.daasuu.epf.filter.Lottie2Fliter;
import com.daasuu.epf.filter.LottieFliter;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.obvevex.model.mini.base.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeActivity extends Activity {

    /**
     * Assigned only after composer.start() returns; onProgress cancels through it only when it is
     * not null.
     */
    private VideoComposer encoder;
    /**
     * Built in initPaths, then used as the render target, the playback source in showResult and
     * the shared file.
     */
    private String outputPath;
    private String backgroundPath;
    private long duration;
    /**
     * Read from settings.json; the value -1 makes startRender use Lottie2Fliter instead of
     * LottieFliter.
     */
    private int order;
    private String backgroundVideoName;
    private String configContent;
    /**
     * Set only by showResult; until then controlPlayback ignores every request and onRestart does
     * not touch the player.
     */
    private boolean videoReady = false;
    /**
     * Set even when the screen is not in front, so onRestart can still load the result later.
     */
    private boolean renderDone;
    /**
     * Stays null when config.json is empty, because prepareVideoSource only builds it from
     * non-empty content.
     */
    private TemplateDrawable videoSource;

    private ImageButton backButton;
    private VideoView videoView;
    private ImageView renderImage;
    private RelativeLayout renderGroup;
    private View renderBorder;
    private ImageView renderMask;
    private TextView renderProgress;
    private ImageView mergeStatus;
    private LinearLayout mergeGroup;
    private LinearLayout shareGroup;
    private TextView mergeShare;
    private TextView mergeMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);

        bindViews();
        loadConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns true in both branches, so the default finish never runs.
        // While mergeGroup is visible (a render is under way) the key does nothing. After the
        // result is shown it returns to MainActivity with CLEAR_TOP.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mergeGroup.getVisibility() != View.VISIBLE) {
                Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once the result is loaded, coming back rewinds to 100 ms and pauses, so a still frame
        // and the paused icon are shown.
        if (videoReady) {
            videoView.pause();
            videoView.seekTo(100);
            mergeStatus.setVisibility(View.VISIBLE);
        } else if (renderDone) {
            // The render ended while the screen was away, so its result is shown now.
            showResult(outputPath);
        }
    }

    private void initPaths() {
        backgroundPath = AppGlobals.lastPath + "/" + backgroundVideoName;
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Keeps the digits after the first seven of the millisecond timestamp; a value of
        // 1234567890123 gives the name "890123".
        String filename = timestamp.substring(7);
        String videoDir = FileUtils.getDirectoryPath(this, 7);
        // No separator is added here, so the returned directory string must already end with one.
        outputPath = videoDir + filename + ".mp4";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        backButton = findViewById(R.id.merge_back);
        videoView = findViewById(R.id.merge_video);
        renderImage = findViewById(R.id.render_img);
        renderGroup = findViewById(R.id.render_group);
        renderBorder = findViewById(R.id.render_border);
        renderMask = findViewById(R.id.render_mask);
        renderProgress = findViewById(R.id.render_progress);
        mergeStatus = findViewById(R.id.merge_status);
        mergeGroup = findViewById(R.id.merge_group);
        shareGroup = findViewById(R.id.shape_group);
        mergeShare = findViewById(R.id.merge_shape);
        mergeMore = findViewById(R.id.merge_more);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // mergeGroup is visible only before showResult, so during a render this button
                // abandons it; afterwards it navigates to MainActivity.
                if (mergeGroup.getVisibility() == View.VISIBLE) {
                    // A hidden progress label cancels the encoder at its next callback.
                    renderProgress.setVisibility(View.GONE);
                    finish();
                } else {
                    Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles play and pause; this has no effect until the result is loaded.
                controlPlayback(0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // 重新播放
                mp.start();
            }
        });

        // Posted so the group's measured height is known after layout. The width is height/16*9 in
        // integer math, so a height of 1605 gives 100*9 = 900, matching the 9:16 output size.
        renderGroup.post(new Runnable() {
            public void run() {
                ViewGroup.LayoutParams layoutParams = renderGroup.getLayoutParams();
                int groupHeight = renderGroup.getMeasuredHeight();
                layoutParams.height = groupHeight;
                layoutParams.width = groupHeight / 16 * 9;
                renderGroup.setLayoutParams(layoutParams);
            }
        });

        // Returning true consumes every touch event. Press shrinks the label to 80%; release
        // restores it, pauses playback and opens the share chooser.
        mergeShare.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mergeShare.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        mergeShare.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        controlPlayback(2);
                        shareVideo(1);
                        break;
                }

                return true;
            }
        });

        // Same press feedback as the share label; release pauses playback and opens the explore
        // link.
        mergeMore.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mergeMore.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        mergeMore.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        controlPlayback(2);
                        openDynamicLink();
                        break;
                }

                return true;
            }
        });



    }

    private void onRenderFinished() {
        // A hidden label means the render was abandoned through the back button, so completion is
        // ignored. Otherwise the bar is forced to full width.
        if (renderProgress.getVisibility() == View.VISIBLE) {
            updateProgress(1000);
            renderProgress.setText("100.0%");
            renderDone = true;
            // If the activity is not running when the render ends, onRestart loads the result.
            if (CommonUtils.isActivityRunning("MergeActivity", getApplicationContext())) {
                showResult(outputPath);
            }
        }
    }

    private void startRender() {
        try {
            FilterTimeline filterTimeline = new FilterTimeline(this);
            // The shared TemplateDrawable instance is deactivated before the filters wrap it for
            // rendering.
            TemplateDrawable.getInstance().setActive(false);
            GlFilterGroup filter;
            // order -1 selects the Lottie2Fliter variant; any other value uses LottieFliter. Both
            // are grouped with the logo filter.
            if (order == -1) {
                Lottie2Fliter lottieFilter2 = new Lottie2Fliter(this, TemplateDrawable.getInstance());
                filter = new GlFilterGroup(lottieFilter2, new GlLogoFliter(this));
            } else {
                LottieFliter lottieFilter = new LottieFliter(this, TemplateDrawable.getInstance());
                filter = new GlFilterGroup(lottieFilter, new GlLogoFliter(this));
            }
            // A single timed entry applies the filter group over the range 0 to 6000000 on the
            // timeline.
            TimedFilter glMediaFilter = new TimedFilter(0L, 6000000L, filter);
            filterTimeline.addFilter(glMediaFilter);
            VideoComposer composer = new VideoComposer(backgroundPath, outputPath);
            // Output is 25 frames per second at 720x1280.
            composer.setFrameRate(25);
            composer.setSize(720, 1280);
            composer.setFilter(filterTimeline);
            composer.setListener(new VideoComposer.Listener() {

                public void onCanceled() {

                }

                public void onProgress(final double progress) {
                    // The composer reports progress as a fraction. Multiplying by 1000 gives
                    // tenths of a percent, so 0.4567 becomes 456 and shows "45.6%". A zero value
                    // is skipped. Views are only touched inside runOnUiThread.
                    if (renderProgress.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {

                            public final void run() {
                                try {
                                    int percent = (int) (progress * 1000);
                                    if (percent > 0) {
                                        updateProgress(percent);
                                        renderProgress.setText(percent / 10.0 + "%");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The hidden label is the cancel signal set by the back button.
                        if (encoder != null) {
                            encoder.cancel();
                        }
                    }
                }

                public void onCompleted() {
                    // Moved to the main thread because onRenderFinished changes views.
                    ThreadUtils.runOnMainThread(() -> onRenderFinished());
                }

                public void onFailed(Exception e) {
                    // A failed render closes the screen, as a failed setup does.
                    e.printStackTrace();
                    ThreadUtils.runOnMainThread(() -> finish());
                }
            });
            composer.start();
            encoder = composer;
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    private void loadConfig() {
        // The cover image stays on screen behind the progress bar until showResult hides it.
        renderImage.setImageResource(R.mipmap.cover);
        try {
            File configFile = new File(AppGlobals.lastPath + "/config.json");
            // Without config.json the method returns before any render starts, and the screen
            // stays on the cover.
            if (!configFile.exists()) {
                return;
            }
            configContent = FileUtils.readFile(configFile);

            String jsonString = FileUtils.readFileFromDir(AppGlobals.lastPath, "settings.json");
            JSONObject json = new JSONObject(jsonString);
            // Any missing key or malformed settings.json throws JSONException, which closes the
            // screen before any render starts.
            backgroundVideoName = json.getString("backgroundVideo");
            duration = json.getLong("duration");
            order = json.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // initPaths needs backgroundVideoName read above, and startRender needs both paths from
        // initPaths.
        prepareVideoSource();
        initPaths();
        startRender();
    }

    private void prepareVideoSource() {
        if (!CommonUtils.isEmpty(configContent)) {
            videoSource = TemplateDrawable.fromConfig(AppGlobals.lastPath, configContent);
            videoSource.setVideoView(videoView);
            videoSource.setDuration(duration);
            videoSource.setOrder(order);
            videoSource.prepare();
            videoSource.setActive(true);
            // Scales the drawable to a 540-pixel width; an intrinsic width of 1080 gives 0.5.
            float scale = 540.0f / videoSource.getIntrinsicWidth();
            videoSource.setScale(scale);
        }
        // The cover is rendered and written on a separate thread so the UI thread is not blocked.
        // An IOException is only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bitmap cover = CoverRenderer.render(videoSource);
                    saveHeadPicture(cover);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void updateProgress(int percent) {
        int groupWidth = renderGroup.getMeasuredWidth();
        // percent runs from 0 to 1000. With a width of 900 and percent 456, the border sits at
        // margin 410 and the mask covers the remaining 490 pixels to its right.
        int borderMargin = (int) (groupWidth * (percent / 1000f));

        RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) renderBorder.getLayoutParams();
        borderParams.leftMargin = borderMargin;
        renderBorder.setLayoutParams(borderParams);

        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) renderMask.getLayoutParams();
        maskParams.width = groupWidth - borderMargin;
        maskParams.leftMargin = borderMargin;
        renderMask.setLayoutParams(maskParams);
    }

    private void showResult(String path) {
        backButton.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.setVisibility(View.VISIBLE);
        renderImage.setVisibility(View.GONE);
        renderGroup.setVisibility(View.GONE);
        videoReady = true;
        // Seeking to 100 ms and pausing shows a frame instead of a blank view until the user taps
        // play.
        videoView.seekTo(100);
        videoView.pause();
        mergeStatus.setVisibility(View.VISIBLE);
        String finishText = getResources().getString(R.string.video_finish);
        Toast.makeText(this, finishText, Toast.LENGTH_SHORT).show();

        // Hiding mergeGroup also switches the back key and back button to their navigation branch.
        mergeGroup.setVisibility(View.GONE);
        shareGroup.setVisibility(View.VISIBLE);

        // One working directory from FileUtils.getDirectoryPath is deleted entirely and another is
        // emptied once the output exists.
        File pendingDir = new File(FileUtils.getDirectoryPath(this, 5));
        FileUtils.deleteRecursively(pendingDir);
        File cacheDir = new File(FileUtils.getDirectoryPath(this, 4));
        FileUtils.clearDirectory(cacheDir);
    }

    //0暂停播放切换, 1开始播放, 2暂停播放
    private void controlPlayback(int type) {
        // In every mode the paused icon is shown exactly when playback is paused.
        if (videoReady) {
            switch (type) {
                case 0:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        mergeStatus.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        mergeStatus.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        mergeStatus.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        mergeStatus.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void shareVideo(int requestCode) {
        //记录点击分享按钮事件
        HashMap<String, String> map = new HashMap<>();
        // Logs a share event before the chooser opens.
        map.put(AppGlobals.keyType, AppGlobals.keyVideo);
        CommonUtils.logEvent(map, AppGlobals.keyTempShare);

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("video/*");
            File file = new File(outputPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = getPackageName() + ".fileprovider";
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            String shareTitle = getResources().getString(R.string.share_title);
            startActivityForResult(Intent.createChooser(sendIntent, shareTitle), requestCode);

        } catch (Exception ex) {
            // Any failure while building or starting the chooser is only logged.
            ex.printStackTrace();
        }
    }

    private void saveHeadPicture(Bitmap resource) throws IOException {
        File headPicture = new File(AppGlobals.lastPath + "/HeadPicture.jpg");
        // Any earlier cover in the template folder is removed before writing.
        if (headPicture.exists()) {
            headPicture.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(headPicture);
            // PNG is lossless, so the quality value 90 is ignored. The stream is flushed and
            // closed only when compress reports success.
            if (resource.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openDynamicLink() {
        HashMap<String, String> map = new HashMap<>();
        // Logs the explore event before the link is built.
        map.put(AppGlobals.keyType, AppGlobals.keySharePageExplore);
        CommonUtils.logEvent(map, AppGlobals.keyTempDownload);

        DynamicLink.Builder builder =
                FirebaseDynamicLinks.getInstance().createDynamicLink();

        String path = "https://www.google.com?id=-1";
        builder.setLink(Uri.parse(path));
        String link = "https://links.example";
        builder.setDomainUriPrefix(link);
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.app").build());
        // buildDynamicLink assembles the long link locally from the deep link, domain prefix and
        // Android package parameters. No network call or callback is needed before the view intent
        // opens it.
        Uri dynamicLinkUri = builder.buildDynamicLink().getUri();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(dynamicLinkUri);
        startActivity(intent);
    }
}
