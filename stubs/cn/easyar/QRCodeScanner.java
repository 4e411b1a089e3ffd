/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

/** Reads QR codes from the frames of the streamer it is attached to, while started. */
public class QRCodeScanner {
    private CameraFrameStreamer streamer;
    boolean started;

    public boolean attachStreamer(CameraFrameStreamer streamer) {
        if (this.streamer != null) this.streamer.scanners.remove(this);
        this.streamer = streamer;
        if (streamer != null) streamer.scanners.add(this);
        return true;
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
    }
}
