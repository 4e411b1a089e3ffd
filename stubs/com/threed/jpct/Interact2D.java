/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

public class Interact2D {
    /** The direction in world space from the camera through the pixel (x, y) of the buffer. */
    public static SimpleVector reproject2D3DWS(Camera camera, FrameBuffer buffer, int x, int y) {
        SimpleVector down = new SimpleVector(-camera.up.x, -camera.up.y, -camera.up.z);
        SimpleVector right = down.cross(camera.direction);
        float sx = (x - buffer.width / 2f) / (buffer.width / 2f) * camera.fov / 2;
        float sy = (y - buffer.height / 2f) / (buffer.height / 2f) * camera.yfov / 2;
        SimpleVector d = camera.direction;
        return new SimpleVector(d.x + right.x * sx + down.x * sy, d.y + right.y * sx + down.y * sy, d.z + right.z * sx + down.z * sy);
    }
}
