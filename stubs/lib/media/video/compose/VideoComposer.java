/*
 * Stand-in for the GL video renderer, which can't run here (no GL): start() copies the source
 * video to the output path on its own thread, reporting the share copied so far as progress.
 */
package lib.media.video.compose;

import lib.filter.gl.FilterTimeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoComposer {

    public interface Listener {
        void onProgress(double progress);
        void onCompleted();
        void onCanceled();
        void onFailed(Exception e);
    }

    private final String srcPath;
    private final String destPath;
    private Listener listener;
    private volatile boolean canceled;

    public VideoComposer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    // A copy keeps the source's frame rate and size, and draws no filter.
    public void setFrameRate(int frameRate) {
    }

    public void setSize(int width, int height) {
    }

    public void setFilter(FilterTimeline filter) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                File src = new File(srcPath);
                try (InputStream in = new FileInputStream(src);
                     OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[8192];
                    long copied = 0;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        if (canceled) {
                            listener.onCanceled();
                            return;
                        }
                        out.write(buffer, 0, read);
                        copied += read;
                        listener.onProgress((double) copied / src.length());
                    }
                } catch (IOException e) {
                    listener.onFailed(e);
                    return;
                }
                listener.onCompleted();
            }
        }).start();
    }

    public void cancel() {
        canceled = true;
    }
}
