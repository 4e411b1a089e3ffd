/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

import java.util.ArrayList;

/** The objects and the camera; the stand-in draws nothing, but picks objects along a ray. */
public class World {
    private final Camera camera = new Camera();
    private final ArrayList<Object3D> objects = new ArrayList<Object3D>();
    public void setAmbientLight(int red, int green, int blue) {
    }

    public Camera getCamera() {
        return camera;
    }

    public synchronized void addObjects(Object3D... objs) {
        for (Object3D o : objs) objects.add(o);
    }

    public synchronized void removeAllObjects() {
        objects.clear();
    }

    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
    }

    /**
     * The nearest pickable object that the ray from org along dir (length 1) meets within
     * ignoreIfLarger: {Float distance, Object3D}, or {RAY_MISSES_BOX, null}.
     */
    public synchronized Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dir, float ignoreIfLarger) {
        float best = Object3D.RAY_MISSES_BOX;
        Object3D picked = null;
        for (Object3D o : objects) {
            if (o.collisionMode == 0) continue;
            SimpleVector c = o.getTransformedCenter();
            SimpleVector toCenter = new SimpleVector(c.x - org.x, c.y - org.y, c.z - org.z);
            float along = toCenter.dot(dir);
            float radius = 5 * o.scale;
            float miss2 = toCenter.dot(toCenter) - along * along;
            if (miss2 > radius * radius) continue;
            float distance = Math.max(0, along - (float) Math.sqrt(radius * radius - miss2));
            if (along + radius >= 0 && distance < best && distance <= ignoreIfLarger) {
                best = distance;
                picked = o;
            }
        }
        return new Object[]{best, picked};
    }
}
