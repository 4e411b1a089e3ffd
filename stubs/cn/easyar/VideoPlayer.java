/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import java.io.File;

/**
 * Plays a video file into an OpenGL texture. The stand-in decodes nothing: it is ready when the
 * file exists, leaves the texture as it is and reports no size. A video plays until it is paused,
 * stopped or closed, or until endPlaying() is called from outside (a test): then it has come to its
 * end.
 */
public class VideoPlayer {
    private static volatile VideoPlayer playing;
    private int texture;
    private boolean ready;
    private FunctorOfVoidFromVideoStatus callback;

    /** The video playing now comes to its end: its callback is told 1 (completed). */
    public static void endPlaying() {
        VideoPlayer p = playing;
        playing = null;
        if (p != null && p.callback != null) p.callback.invoke(1);
    }

    public void setRenderTexture(int texture) {
        this.texture = texture;
    }

    /** 0: normal, 1: transparent side by side, 2: transparent top and bottom. */
    public void setVideoType(int videoType) {
    }

    /** Tells the callback 0 (ready) when the file exists, else -1 (error). */
    public void open(String path, int storageType, FunctorOfVoidFromVideoStatus callback) {
        File file = ImageTarget.file(path, storageType);
        ready = file.isFile();
        this.callback = callback;
        if (callback != null) callback.invoke(ready ? 0 : -1);
    }

    public boolean play() {
        if (ready) playing = this;
        return ready;
    }

    public boolean pause() {
        if (playing == this) playing = null;
        return true;
    }

    public boolean stop() {
        return pause();
    }

    public void close() {
        pause();
        ready = false;
    }

    public void updateFrame() {
    }

    public boolean isRenderTextureAvailable() {
        return ready && texture != 0;
    }

    public Vec2I size() {
        return new Vec2I(0, 0);
    }
}
