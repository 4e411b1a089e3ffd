package com.garvonor.arservice.tool;

import android.opengl.Matrix;

import cn.easyar.Matrix44F;

/**
 * Matrix helpers of the tracker. A pose holds its 16 values column-major, as OpenGL takes them.
 */
public class ARUtil {

    protected static Matrix44F newMatrix() {
        return new Matrix44F(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public static void copyMatrix(Matrix44F src, Matrix44F dst) {
        System.arraycopy(src.data, 0, dst.data, 0, 16);
    }

    /**
     * The inverse of a pose, written row by row. Matrix44FTranspose turns it back to column-major,
     * where updateCamera reads the camera's axes (columns 0 and 2) and position (column 3).
     */
    public static Matrix44F Matrix44FInverse(Matrix44F m) {
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, m.data, 0);
        Matrix44F result = newMatrix();
        Matrix.transposeM(result.data, 0, inverse, 0);
        return result;
    }

    public static Matrix44F Matrix44FTranspose(Matrix44F m) {
        Matrix44F result = newMatrix();
        Matrix.transposeM(result.data, 0, m.data, 0);
        return result;
    }

    /**
     * Rotates the pose m in place by angle degrees about the axis (x, y, z).
     */
    public static void rotatePoseMatrix(float angle, float x, float y, float z, float[] m) {
        Matrix.rotateM(m, 0, angle, x, y, z);
    }

    public static void scalePoseMatrix(float x, float y, float z, float[] m) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    /**
     * Texture sizes must be powers of two: the smallest one not below size, at most 1024.
     */
    public static int adjustSize(int size) {
        int result = 1;
        while (result < size && result < 1024) result *= 2;
        return result;
    }
}
