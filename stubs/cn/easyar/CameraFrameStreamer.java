/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import java.util.ArrayList;

/**
 * Hands out the camera's frames. Each peek while the camera and the streamer run is a new frame:
 * it holds the seen target if a started tracker on this streamer has loaded it, and the QR text
 * if a started scanner is attached.
 */
public class CameraFrameStreamer {
    private CameraDevice camera;
    private boolean started;
    private int index = 0;
    final ArrayList<ImageTracker> trackers = new ArrayList<ImageTracker>();
    final ArrayList<QRCodeScanner> scanners = new ArrayList<QRCodeScanner>();

    public boolean attachCamera(CameraDevice camera) {
        this.camera = camera;
        return true;
    }

    public boolean start() {
        started = camera != null;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public synchronized Frame peek() {
        ArrayList<TargetInstance> instances = new ArrayList<TargetInstance>();
        String text = null;
        if (started && camera != null && camera.isStarted()) {
            index++;
            for (ImageTracker tracker : new ArrayList<ImageTracker>(trackers)) {
                Target target = tracker.find(CameraDevice.seenTarget());
                if (target != null) {
                    instances.add(new TargetInstance(target, 3));
                    break;
                }
            }
            for (QRCodeScanner scanner : new ArrayList<QRCodeScanner>(scanners)) {
                if (scanner.started) text = CameraDevice.qrText();
            }
        }
        return new Frame(index, instances, text);
    }

    public void dispose() {
        stop();
        camera = null;
    }
}
