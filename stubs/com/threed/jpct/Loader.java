/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    /** Reads a serialized model; the stand-in keeps no geometry and fails only on an empty stream. */
    public static Object3D loadSerializedObject(InputStream in) {
        try {
            if (in.read() < 0) throw new RuntimeException("No serialized object in the stream");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new Object3D();
    }
}
