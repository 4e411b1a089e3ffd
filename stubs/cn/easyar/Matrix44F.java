/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

/** A 4x4 matrix; data holds its 16 values in the order given. */
public class Matrix44F {
    public float[] data;

    public Matrix44F(float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7,
                     float m8, float m9, float m10, float m11, float m12, float m13, float m14, float m15) {
        data = new float[]{m0, m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15};
    }
}
