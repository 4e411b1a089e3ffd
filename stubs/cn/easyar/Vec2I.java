/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class Vec2I {
    public int[] data;

    public Vec2I(int x, int y) {
        data = new int[]{x, y};
    }
}
