/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class Vec2F {
    public float[] data;

    public Vec2F(float x, float y) {
        data = new float[]{x, y};
    }
}
