/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

public class SimpleVector {
    public static final SimpleVector ORIGIN = new SimpleVector();
    public float x, y, z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    /** A new vector of length 1 in the same direction. */
    public SimpleVector normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? new SimpleVector() : new SimpleVector(x / length, y / length, z / length);
    }

    float dot(SimpleVector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    SimpleVector cross(SimpleVector v) {
        return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }
}
