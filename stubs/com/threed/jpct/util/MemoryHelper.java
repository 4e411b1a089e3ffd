/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct.util;

public class MemoryHelper {
    /** Frees what the renderer no longer uses; the stand-in holds nothing to free. */
    public static void compact() {
    }
}
