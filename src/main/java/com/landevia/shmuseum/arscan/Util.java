package com.landevia.shmuseum.arscan;

import com.garvonor.arservice.tool.ARUtil;

import java.util.ArrayList;

import cn.easyar.Matrix44F;

/**
 * The tracker's matrix helpers: those of the AR module's ARUtil, and a ring of the last poses whose
 * mean smooths a model's pose.
 */
public class Util extends ARUtil {

    /**
     * Adds a copy of the pose m at the end of the ring and drops its oldest pose, so the ring keeps
     * its length.
     */
    public static void addMatrix(float[] m, ArrayList<Matrix44F> ring) {
        Matrix44F copy = newMatrix();
        System.arraycopy(m, 0, copy.data, 0, 16);
        ring.remove(0);
        ring.add(copy);
    }

    /**
     * Writes the element-wise mean of the ring's poses into out.
     */
    public static void avgMatrix(ArrayList<Matrix44F> ring, float[] out) {
        for (int i = 0; i < 16; i++) {
            float sum = 0;
            for (Matrix44F m : ring) sum += m.data[i];
            out[i] = sum / ring.size();
        }
    }
}
