/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

/**
 * The view into a world: a position, a direction, an up vector and the fields of view (2 * tan of
 * half the angle).
 */
public class Camera {
    private SimpleVector position = new SimpleVector();
    SimpleVector direction = new SimpleVector(0, 0, 1);
    SimpleVector up = new SimpleVector(0, -1, 0);
    float fov = 1.25f, yfov = 1.25f;

    public void setOrientation(SimpleVector dir, SimpleVector up) {
        direction = dir.normalize();
        this.up = up.normalize();
    }

    public void setPosition(SimpleVector position) {
        this.position = new SimpleVector(position.x, position.y, position.z);
    }

    public SimpleVector getPosition() {
        return new SimpleVector(position.x, position.y, position.z);
    }

    public void setFOV(float fov) {
        this.fov = fov;
    }

    public void setYFOV(float yfov) {
        this.yfov = yfov;
    }

    public void adjustFovToNearPlane() {
    }
}
