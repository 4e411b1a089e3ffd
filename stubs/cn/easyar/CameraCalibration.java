/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class CameraCalibration {
    private final int rotation;
    private final Vec2I size;
    private final Vec2F focalLength;

    CameraCalibration(int rotation, Vec2I size, Vec2F focalLength) {
        this.rotation = rotation;
        this.size = size;
        this.focalLength = focalLength;
    }

    /** Degrees the camera image is turned against the screen. */
    public int rotation() {
        return rotation;
    }

    public Vec2I size() {
        return size;
    }

    /** Focal length in pixels, x and y. */
    public Vec2F focalLength() {
        return focalLength;
    }
}
