/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

/**
 * A model. The stand-in draws nothing and knows no geometry: for picking it is a sphere of radius 5
 * (times its scale) around its transformed centre; rotation and transparency only change the drawing.
 */
public class Object3D {
    public static final float RAY_MISSES_BOX = 1.0E12f;
    int collisionMode = 0;
    private SimpleVector center = new SimpleVector();
    private SimpleVector translation = new SimpleVector();
    float scale = 1;

    public void setName(String name) {
    }

    /** 0: no collisions; otherwise the object can be picked. */
    public void setCollisionMode(int mode) {
        collisionMode = mode;
    }

    public void strip() {
    }

    public void setCenter(SimpleVector center) {
        this.center = new SimpleVector(center.x, center.y, center.z);
    }

    public SimpleVector getTransformedCenter() {
        return new SimpleVector(center.x + translation.x, center.y + translation.y, center.z + translation.z);
    }

    public void setTransparency(int transparency) {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void rotateX(float angle) {
    }

    public void rotateY(float angle) {
    }

    public void rotateZ(float angle) {
    }

    public void translate(float x, float y, float z) {
        translation = new SimpleVector(translation.x + x, translation.y + y, translation.z + z);
    }

    public void clearRotation() {
    }

    public void clearTranslation() {
        translation = new SimpleVector();
    }
}
