/*
 * Extends LottieDrawable so the template animation is built from a JSON string, gets its images
 * from files, and is driven by a VideoView's position instead of its own clock. fromConfig parses
 * synchronously and stores the drawable as the one getInstance returns. The caller then sets the
 * view, the duration and the active flag, and calls prepare before drawing. Each draw turns the
 * video position into animation progress.
 */
package lib.media.anim;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.VideoView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

/**
 * The template drawn over the video: a Lottie animation from the template's config.json, whose
 * images lie in the template folder. While active it shows the frame at the video's position.
 */
public class TemplateDrawable extends LottieDrawable {

    /**
     * Replaced on every fromConfig call, and null until the first one.
     */
    private static TemplateDrawable instance;

    private final String dir;
    private VideoView videoView;
    private long duration;
    private int order;
    private boolean active;

    private TemplateDrawable(String dir) {
        this.dir = dir;
    }

    // Parses config.json and makes the new template the current one.
    public static TemplateDrawable fromConfig(String dir, String json) {
        TemplateDrawable drawable = new TemplateDrawable(dir);
        drawable.setComposition(LottieCompositionFactory.fromJsonStringSync(json, null).getValue());
        instance = drawable;
        return drawable;
    }

    public static TemplateDrawable getInstance() {
        return instance;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    // The template's length in ms, from settings.json.
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // Loads the images from the template folder (on the assets: no view gives Lottie a context)
    // and goes to the first frame.
    public void prepare() {
        for (LottieImageAsset asset : getComposition().getImages().values()) {
            if (!asset.hasBitmap()) {
                // The path joins the folder, the asset's dirName and its fileName, so dirName must
                // end with a slash, as "images/" does in the test config, giving dir/images/a.png.
                // Assets that already hold a bitmap are kept.
                asset.setBitmap(BitmapFactory.decodeFile(dir + "/" + asset.getDirName() + asset.getFileName()));
            }
        }
        setProgress(0f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (active && videoView != null && duration > 0) {
            // Progress wraps around: with a duration of 3000 and a position of 4500, 4500 % 3000 =
            // 1500, which gives 0.5. When the drawable is inactive, has no view, or has a duration
            // of 0, the last progress is drawn unchanged, and the check also avoids dividing by
            // zero.
            setProgress(videoView.getCurrentPosition() % duration / (float) duration);
        }
        super.draw(canvas);
    }
}
