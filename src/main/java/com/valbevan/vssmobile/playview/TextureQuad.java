/*
 * Keeps a full-screen quad's vertex and texture-coordinate data in native buffers and owns one GL
 * texture. loadTexture replaces the texture with a bitmap and recycles that bitmap. drawQuad binds
 * the texture and draws a four-vertex triangle strip, so loadTexture must run first on the same GL
 * context.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureQuad {
	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	/**
	 * The vertices run bottom-left, top-left, bottom-right, top-right, so the strip forms two
	 * triangles covering -1..1 in x and y.
	 */
	private float vertices[] = { -1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f,
			-1.0f, 0.0f, 1.0f, 1.0f, 0.0f };

	/**
	 * t goes from 1 at the bottom vertices to 0 at the top, because bitmap rows upload top row
	 * first; this keeps the image upright.
	 */
	private float texCoords[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,
			0.0f };

	private int[] textureIds = new int[1];

	public TextureQuad() {
		// A direct, native-order buffer of 4 bytes per float that GL can read; position is reset
		// after put so reading starts at the first vertex.
		ByteBuffer V = ByteBuffer.allocateDirect(vertices.length * 4);
		V.order(ByteOrder.nativeOrder());
		vertexBuffer = V.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		ByteBuffer T = ByteBuffer.allocateDirect(texCoords.length * 4);
		T.order(ByteOrder.nativeOrder());
		texCoordBuffer = T.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

	}

	public void loadTexture(GL10 gl, Bitmap bmp, int frameIndex) {
		// A nonzero id means an earlier texture exists, and it is deleted before a new one is
		// generated. frameIndex is not used.
		if (textureIds[0] != 0) {
			gl.glDeleteTextures(1, textureIds, 0);
		}
		// Generate one texture pointer...
		gl.glGenTextures(1, textureIds, 0);
		// ...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		// Nearest filter for minification, linear for magnification
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// Once recycled, the caller's bitmap can no longer be used.
		bmp.recycle();
	}

	public void drawQuad(GL10 gl) {
		// Bind the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		// Enable vertex and texture coordinate arrays
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
