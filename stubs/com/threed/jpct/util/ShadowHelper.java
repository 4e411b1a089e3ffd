/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct.util;

/** Shadows for a world; the project only declares a field of this type. */
public class ShadowHelper {
}
