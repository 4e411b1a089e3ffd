/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import java.util.ArrayList;

/** Tracks the image targets loaded into it, in the frames of the streamer it is attached to, while started. */
public class ImageTracker {
    private CameraFrameStreamer streamer;
    private final ArrayList<ImageTarget> targets = new ArrayList<ImageTarget>();
    private boolean started;

    public boolean attachStreamer(CameraFrameStreamer streamer) {
        if (this.streamer != null) this.streamer.trackers.remove(this);
        this.streamer = streamer;
        if (streamer != null) streamer.trackers.add(this);
        return true;
    }

    /** A target loads when its image file exists; the callback is told either way. */
    public void loadTarget(Target target, FunctorOfVoidFromPointerOfTargetAndBool callback) {
        boolean status = target instanceof ImageTarget && ((ImageTarget) target).image.isFile();
        if (status) {
            synchronized (targets) {
                targets.add((ImageTarget) target);
            }
        }
        if (callback != null) callback.invoke(target, status);
    }

    ImageTarget find(String name) {
        if (!started || name == null) return null;
        synchronized (targets) {
            for (ImageTarget target : targets) {
                if (name.equals(target.name())) return target;
            }
        }
        return null;
    }

    public boolean start() {
        started = streamer != null;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public void dispose() {
        stop();
        attachStreamer(null);
        synchronized (targets) {
            targets.clear();
        }
    }
}
