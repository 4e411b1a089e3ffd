/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import android.opengl.Matrix;

/**
 * A camera that delivers empty 1280x720 frames, held in portrait (turned 90 degrees), with a focal
 * length of 1000 px. What it "sees" is set from outside: setSeenTarget names the image target in
 * view and setQRText the text of a QR code in view (null for none). Both start from the system
 * properties easyar.target and easyar.qrtext.
 */
public class CameraDevice {
    private static volatile String seenTarget = System.getProperty("easyar.target");
    private static volatile String qrText = System.getProperty("easyar.qrtext");
    private boolean opened;
    private boolean started;

    public static void setSeenTarget(String name) {
        seenTarget = name;
    }

    public static void setQRText(String text) {
        qrText = text;
    }

    static String seenTarget() {
        return seenTarget;
    }

    static String qrText() {
        return qrText;
    }

    /** 0: default camera, 1: back, 2: front. */
    public boolean open(int deviceType) {
        opened = deviceType >= 0 && deviceType <= 2;
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    boolean isStarted() {
        return started;
    }

    public boolean start() {
        started = opened;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public void dispose() {
        stop();
        opened = false;
    }

    public boolean setFocusMode(int focusMode) {
        return opened;
    }

    public CameraCalibration cameraCalibration() {
        return new CameraCalibration(90, size(), new Vec2F(1000, 1000));
    }

    public Vec2I size() {
        return new Vec2I(1280, 720);
    }

    /** The OpenGL projection of this camera in portrait, column-major. */
    public Matrix44F projectionGL(float near, float far) {
        Matrix44F m = new Matrix44F(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        float x = near * 360 / 1000, y = near * 640 / 1000;
        Matrix.frustumM(m.data, 0, -x, x, -y, y, near, far);
        return m;
    }
}
