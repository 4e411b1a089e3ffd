/*
 * Loads the native gpuimage-library when the class is first used and exposes two native
 * conversions from a YUV byte array of the given width and height into an int array.
 */
package com.garvonor.arservice.view.gpuimage;

public class GPUImageNativeLibrary {
	static {
		System.loadLibrary("gpuimage-library");
	}

	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

	public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
