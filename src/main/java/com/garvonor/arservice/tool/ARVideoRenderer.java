/*
 * init() links a program from two shaders, looks up its attribute and uniform locations, and
 * creates the texture the video frames go into. render() then reuses that state: it builds the
 * rectangle's corners from the size on each call and blends the textured rectangle over what was
 * drawn before. The vertex shader applies the target pose and then the projection.
 */
package com.garvonor.arservice.tool;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import cn.easyar.Matrix44F;
import cn.easyar.Vec2F;

/**
 * Draws the video texture on a rectangle of the target's size at the target's pose. init() must
 * run on the GL thread before texId() or render().
 */
public class ARVideoRenderer {
    /**
     * proj * trans * coord applies the pose first and the projection second; matrix products do
     * not commute, so this order matters.
     */
    private static final String VERTEX_SHADER = "uniform mat4 trans;\n"
            + "uniform mat4 proj;\n"
            + "attribute vec4 coord;\n"
            + "attribute vec2 texcoord;\n"
            + "varying vec2 vtexcoord;\n"
            + "void main(void) {\n"
            + "    vtexcoord = texcoord;\n"
            + "    gl_Position = proj * trans * coord;\n"
            + "}\n";
    /**
     * GLES2 fragment shaders have no default float precision, so the precision line is required.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vtexcoord;\n"
            + "uniform sampler2D texture;\n"
            + "void main(void) {\n"
            + "    gl_FragColor = texture2D(texture, vtexcoord);\n"
            + "}\n";

    private int program;
    private int pos_coord, pos_texcoord, pos_trans, pos_proj, pos_texture;
    private int texture_id = 0;
    private FloatBuffer texcoords;

    private static FloatBuffer buffer(float[] values) {
        // GL reads the data outside the Java heap, so the buffer is direct and in native byte
        // order; 12 floats take 48 bytes. position(0) makes GL read from the start.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private void compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // The program must already exist, which is why init() creates it before compiling.
        GLES20.glAttachShader(program, shader);
    }

    public void init() {
        program = GLES20.glCreateProgram();
        compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glLinkProgram(program);
        // Locations are only assigned at link time, so they are looked up after glLinkProgram.
        pos_coord = GLES20.glGetAttribLocation(program, "coord");
        pos_texcoord = GLES20.glGetAttribLocation(program, "texcoord");
        pos_trans = GLES20.glGetUniformLocation(program, "trans");
        pos_proj = GLES20.glGetUniformLocation(program, "proj");
        pos_texture = GLES20.glGetUniformLocation(program, "texture");
        // Texture coordinates for the corners in render's order (bottom-left, bottom-right,
        // top-right, top-left): t is 1 at the bottom and 0 at the top, so the frame's first row
        // lands at the top.
        texcoords = buffer(new float[]{0, 1, 1, 1, 1, 0, 0, 0});

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture_id = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);
        // Linear filtering without mipmaps and clamp-to-edge wrapping keep a texture without
        // mipmaps, or with a size that is not a power of two, complete in GLES2; otherwise it
        // would sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The texture the video is played into; 0 before init().
     */
    public int texId() {
        return texture_id;
    }

    /**
     * Draws a size[0] x size[1] rectangle centred on the target.
     */
    public void render(Matrix44F projectionMatrix, Matrix44F cameraview, Vec2F size) {
        // For example, a size of 2 x 1 gives w = 1 and h = 0.5, so the corners run from (-1, -0.5)
        // to (1, 0.5) around the pose's origin.
        float w = size.data[0] / 2, h = size.data[1] / 2;
        FloatBuffer coords = buffer(new float[]{-w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0});

        // Alpha blending lets transparent pixels of the frame show what was drawn earlier.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);
        // GLES2 requires transpose = false, so the pose must already be column-major.
        GLES20.glUniformMatrix4fv(pos_trans, 1, false, cameraview.data, 0);
        GLES20.glUniformMatrix4fv(pos_proj, 1, false, projectionMatrix.data, 0);
        GLES20.glVertexAttribPointer(pos_coord, 3, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(pos_coord);
        GLES20.glVertexAttribPointer(pos_texcoord, 2, GLES20.GL_FLOAT, false, 0, texcoords);
        GLES20.glEnableVertexAttribArray(pos_texcoord);
        // Texture unit 0 and the sampler value 0 must match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);
        GLES20.glUniform1i(pos_texture, 0);
        // A fan of four vertices draws the triangles (0,1,2) and (0,2,3).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }
}
