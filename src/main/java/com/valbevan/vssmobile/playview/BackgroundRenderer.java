/*
 * Draws one background drawable stretched over a GL surface using TextureQuad. Texturing and depth
 * state are set once in onSurfaceCreated, and onSurfaceChanged sets the viewport. Each frame then
 * decodes the drawable again, uploads it as a fresh texture, clears the buffers and draws the
 * quad.
 */
package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.valbevan.vssmobile.R;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BackgroundRenderer implements GLSurfaceView.Renderer{
    
	private float ratio;
	Random random = new Random();
	private TextureQuad quad;
	private int width = 0;
	private int height = 0;
	private long lastTime = 0;
	private int frameCount = 0;
	private int spinStep = 400;
	int frameIndex = 0;
	Bitmap bitmap = null;
	Context context;
	
	public BackgroundRenderer(Context context){
		this.context = context;
		quad = new TextureQuad();
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Clamps height to 1 so the width/height ratio below never divides by zero.
		if (height == 0) { // Prevent a divide by zero
			height = 1;
		}
		this.width = width;
		this.height = height;
		ratio = new Float(width) / new Float(height);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The ortho matrix lands on the modelview stack. onDrawFrame reloads identity, so the
		// quad's -1..1 vertices cover the whole viewport.
		gl.glOrthof(0,width,0,height,1,-1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		loadBackground(gl,frameIndex);
		frameIndex++;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		quad.drawQuad(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
		gl.glClearColor(0.2509f, 0.2705f, 0.3059f, 1.0f); // Background
		gl.glClearDepthf(1.0f); // Depth Buffer Setup
		gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
		gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_NICEST);
	}
	
	/**
	 * loadTexture recycles the bitmap after upload, so a new one has to be decoded on every call.
	 */
	public void loadBackground(GL10 gl,int frameIndex){
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_app_background);
		quad.loadTexture(gl, bitmap, frameIndex);
	}

}
