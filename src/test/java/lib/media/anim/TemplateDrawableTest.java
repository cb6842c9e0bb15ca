/*
 * Renders the cover of the shared test template under Robolectric's native graphics, so bitmaps
 * hold real pixels. A 100x100 blue PNG is written as images/a.png, then the config is parsed and
 * prepared, and the cover is drawn at scale 0.5. MergeActivityTest reuses CONFIG for its template
 * folder.
 */
package lib.media.anim;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateDrawableTest {

    // A 1080x1920 template with one image, images/a.png in the template folder.
    public static final String CONFIG = "{\"v\":\"5.7.4\",\"fr\":25,\"ip\":0,\"op\":75,\"w\":1080,\"h\":1920,"
            + "\"assets\":[{\"id\":\"a\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"a.png\"}],"
            + "\"layers\":[{\"ty\":2,\"ind\":1,\"refId\":\"a\",\"ip\":0,\"op\":75,\"st\":0,\"ks\":{}}]}";

    @Test
    public void coverIsTheScaledTemplateWithItsImages() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "template");
        new File(dir, "images").mkdirs();
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(dir, "images/a.png").toPath(), png.toByteArray());

        TemplateDrawable drawable = TemplateDrawable.fromConfig(dir.getPath(), CONFIG);
        drawable.prepare();
        // The scale is set after prepare, and the cover's size follows it: 1080x1920 times 0.5
        // gives 540x960.
        drawable.setScale(0.5f);
        Bitmap cover = CoverRenderer.render(drawable);

        assertEquals(540, cover.getWidth());
        assertEquals(960, cover.getHeight());
        // At scale 0.5 the 100x100 image covers only pixels 0 to 49 on each axis, so (10,10) is
        // blue and (100,100), outside it, is transparent.
        assertEquals(Color.BLUE, cover.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, cover.getPixel(100, 100));
    }
}
