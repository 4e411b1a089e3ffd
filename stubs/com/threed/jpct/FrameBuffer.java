/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

/** The target the world is drawn into; the stand-in draws nothing. */
public class FrameBuffer {
    final int width, height;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void display() {
    }

    public void dispose() {
    }
}
