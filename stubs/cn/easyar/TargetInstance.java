/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class TargetInstance {
    private final Target target;
    private final int status;

    TargetInstance(Target target, int status) {
        this.target = target;
        this.status = status;
    }

    public Target target() {
        return target;
    }

    /** 3: tracked. */
    public int status() {
        return status;
    }

    /**
     * A new matrix on each call (callers change it in place): the target facing the camera 2 units
     * in front of it, column-major as OpenGL takes it.
     */
    public Matrix44F poseGL() {
        return new Matrix44F(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -2, 1);
    }
}
