/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

/** Draws the camera image behind the scene; the stand-in camera has no image, so it draws nothing. */
public class Renderer {
    public boolean render(Frame frame, Vec4I viewport) {
        return true;
    }

    /** True when an error message was drawn instead of the camera image: never here. */
    public boolean renderErrorMessage(Vec4I viewport) {
        return false;
    }

    public void dispose() {
    }
}
