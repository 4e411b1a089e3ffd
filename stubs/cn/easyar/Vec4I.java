/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class Vec4I {
    public int[] data;

    public Vec4I(int x, int y, int z, int w) {
        data = new int[]{x, y, z, w};
    }
}
