/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import java.io.File;

/**
 * Plays a video file into an OpenGL texture. The stand-in decodes nothing: it is ready when the
 * file exists, leaves the texture as it is and reports no size.
 */
public class VideoPlayer {
    private int texture;
    private boolean ready;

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
        if (callback != null) callback.invoke(ready ? 0 : -1);
    }

    public boolean play() {
        return ready;
    }

    public boolean pause() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void close() {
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
