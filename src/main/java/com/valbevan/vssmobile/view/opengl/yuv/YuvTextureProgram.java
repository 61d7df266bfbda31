/*
 * Owns one shader program and three luminance textures for a frame's Y, U and V planes. create
 * must run first, with a current GL context, to build the program, look up its handles and build
 * the hemisphere mesh. buildTextures then uploads each frame, and drawRect or drawHemisphere binds
 * the textures to this program's units and draws. The fragment shader centres U and V by
 * subtracting 0.5 before mixing them with Y.
 */
package com.valbevan.vssmobile.view.opengl.yuv;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL program of YuvFrameRenderer: it uploads a frame's Y, U and V planes as three luminance
 * textures, converts them to RGB in the fragment shader and draws them either on a flat rectangle
 * or, for fisheye pictures, on a hemisphere. The position picks the texture units, three per
 * program.
 */
public class YuvTextureProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * vPosition;\n"
            + "  tc = a_texCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  float y = texture2D(tex_y, tc).r;\n"
            + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
            + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);\n"
            + "}\n";

    /**
     * Four corners of the full clip-space square in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] RECT_VERTICES = {-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f};
    /**
     * V is flipped so the first row of each uploaded plane, at texture v = 0, lands at the top of
     * the rectangle.
     */
    private static final float[] RECT_TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * 36 slices of 10 degrees around the axis, and 18 stacks of 5 degrees from the pole to the
     * rim.
     */
    private static final int SPHERE_SLICES = 36;
    private static final int SPHERE_STACKS = 18;

    /**
     * Selects texture units position*3 to position*3+2, so programs at different positions use
     * separate units.
     */
    private final int position;
    private int program = 0;
    private int positionHandle;
    private int texCoordHandle;
    /**
     * Nothing in this class sets the matrix uniform, so code outside it must load uMVPMatrix
     * through this handle before drawing.
     */
    public int mvpMatrixHandle;
    private int yHandle;
    private int uHandle;
    private int vHandle;
    private final int[] textures = new int[3];
    /**
     * -1 makes the first buildTextures call count as a resize, so storage is allocated before any
     * sub-image update.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;

    private final FloatBuffer rectVertexBuffer = toBuffer(RECT_VERTICES);
    private final FloatBuffer rectTexBuffer = toBuffer(RECT_TEX_COORDS);
    private FloatBuffer sphereVertexBuffer;
    private FloatBuffer sphereTexBuffer;
    private int sphereVertexCount;

    public YuvTextureProgram(int position) {
        this.position = position;
    }

    public boolean isCreated() {
        return program != 0;
    }

    public void create() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        yHandle = GLES20.glGetUniformLocation(program, "tex_y");
        uHandle = GLES20.glGetUniformLocation(program, "tex_u");
        vHandle = GLES20.glGetUniformLocation(program, "tex_v");
        GLES20.glUseProgram(program);
        buildHemisphere();
    }

    /**
     * Uploads the planes; the textures are made again when the frame size changes. U and V are
     * half the width and height of Y.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // A size change reallocates storage with glTexImage2D; otherwise the cheaper
        // glTexSubImage2D overwrites the existing storage.
        boolean resized = width != frameWidth || height != frameHeight;
        if (resized) {
            frameWidth = width;
            frameHeight = height;
            // textures[0] is zero only before the first generation, so old names are deleted
            // before new ones replace them.
            if (textures[0] != 0) {
                GLES20.glDeleteTextures(3, textures, 0);
            }
            GLES20.glGenTextures(3, textures, 0);
        }
        upload(textures[0], y, width, height, resized);
        // Chroma planes are half size in both directions; integer division rounds odd sizes down,
        // so 1281×721 gives 640×360.
        upload(textures[1], u, width / 2, height / 2, resized);
        upload(textures[2], v, width / 2, height / 2, resized);
    }

    public void drawRect() {
        draw(rectVertexBuffer, rectTexBuffer, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    public void drawHemisphere() {
        draw(sphereVertexBuffer, sphereTexBuffer, GLES20.GL_TRIANGLES, sphereVertexCount);
    }

    private void draw(FloatBuffer vertices, FloatBuffer texCoords, int mode, int count) {
        GLES20.glUseProgram(program);
        // Stride 12 is three 4-byte floats per vertex; the texture coordinates below use 8 for two
        // floats.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // For example, position 2 binds Y, U and V to units 6, 7 and 8, and sets each sampler
        // uniform to the same unit index.
        int unit = position * 3;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(yHandle, unit);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(uHandle, unit + 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit + 2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[2]);
        GLES20.glUniform1i(vHandle, unit + 2);

        GLES20.glDrawArrays(mode, 0, count);
        // Both arrays are disabled again after the draw, so later GL code does not find them left
        // enabled.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private void upload(int texture, ByteBuffer data, int width, int height, boolean allocate) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (allocate) {
            // One byte per pixel, so data must hold width*height bytes. Filtering and clamping are
            // set only on allocation, since these settings stay with the texture object.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        }
    }

    /**
     * Unit hemisphere facing the viewer (z <= 0). The round fisheye picture maps onto it: the
     * pole takes the picture centre and the rim the picture's circle edge.
     */
    private void buildHemisphere() {
        // Each stack-by-slice cell is two triangles of three vertices: 36*18*6 = 3888 vertices.
        sphereVertexCount = SPHERE_SLICES * SPHERE_STACKS * 6;
        float[] vertices = new float[sphereVertexCount * 3];
        float[] texCoords = new float[sphereVertexCount * 2];
        int vi = 0;
        int ti = 0;
        for (int stack = 0; stack < SPHERE_STACKS; stack++) {
            for (int slice = 0; slice < SPHERE_SLICES; slice++) {
                // The six corners form two triangles, (a, b, c) and (c, b, d), of the quad between
                // stack rows stack and stack+1 and slice columns slice and slice+1.
                int[][] corners = {{stack, slice}, {stack + 1, slice}, {stack, slice + 1},
                        {stack, slice + 1}, {stack + 1, slice}, {stack + 1, slice + 1}};
                for (int[] c : corners) {
                    // Polar angle is 0 at the pole (stack 0) and 90 degrees at the rim; z =
                    // -cos(polar) puts the pole at z = -1 and the rim on z = 0.
                    double polar = Math.PI / 2 * c[0] / SPHERE_STACKS;
                    double azimuth = 2 * Math.PI * c[1] / SPHERE_SLICES;
                    vertices[vi++] = (float) (Math.sin(polar) * Math.cos(azimuth));
                    vertices[vi++] = (float) (Math.sin(polar) * Math.sin(azimuth));
                    vertices[vi++] = (float) -Math.cos(polar);
                    // Texture radius grows linearly with the stack from 0 to 0.5. For example,
                    // stack 9 at azimuth 0 maps to texture point (0.75, 0.5); the minus on the
                    // sine turns up on the sphere into up in the picture.
                    float r = 0.5f * c[0] / SPHERE_STACKS;
                    texCoords[ti++] = (float) (0.5 + r * Math.cos(azimuth));
                    texCoords[ti++] = (float) (0.5 - r * Math.sin(azimuth));
                }
            }
        }
        sphereVertexBuffer = toBuffer(vertices);
        sphereTexBuffer = toBuffer(texCoords);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // The GLES20 pointer calls read from direct buffers in native byte order; 4 bytes per
        // float sizes the buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewinding to 0 makes GL read from the first value rather than from the end left by put.
        buffer.position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
