/*
 * Draws one frame of a TemplateDrawable into a new ARGB bitmap of the drawable's intrinsic size.
 * For a 1080x1920 composition at scale 0.5, the bitmap and the bounds are 540x960, so the frame
 * fills the bitmap exactly.
 */
package lib.media.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws the template's current frame into a bitmap, the cover of the template.
 */
public class CoverRenderer {

    public static Bitmap render(TemplateDrawable drawable) {
        // The intrinsic size already holds the drawable's scale.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
