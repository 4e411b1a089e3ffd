/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

/** A light in a world; the stand-in draws nothing, so it keeps nothing. */
public class Light {
    public Light(World world) {
    }

    public void setIntensity(float red, float green, float blue) {
    }

    public void setPosition(SimpleVector position) {
    }

    public void dispose() {
    }
}
