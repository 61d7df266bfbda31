/*
 * Draws YUV video frames through OpenGL ES 2.0 as a GLSurfaceView renderer, either as a flat
 * rectangle or, in fullscreen perspective mode, as a hemisphere. Frames flow from update, which
 * sizes the three plane buffers, to uploadFrame, which fills them and requests a render, to
 * onDrawFrame, which rewinds them, hands them to YuvTextureProgram as textures and draws; all
 * three, and stop, take the same frameLock. update must run with the frame size before
 * uploadFrame, because uploadFrame copies exactly ySize and uvSize bytes. The public scale, offset
 * and rotation fields are set by the projection and gesture methods and read by onDrawFrame when
 * it builds the model matrix on the next frame.
 */
package com.valbevan.vssmobile.view.opengl.yuv;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.valbevan.vssmobile.utils.LogHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL frame renderer class
 */
public class YuvFrameRenderer implements GLSurfaceView.Renderer {

	/**
	 * Builds textures from the three planes, exposes the MVP uniform handle and draws either the
	 * rectangle or the hemisphere; its GL objects are made on the first onSurfaceCreated.
	 */
	public YuvTextureProgram program;
	public float scaleX = 0.6f;
	public float scaleY = 0.6f;
	public float initialScaleX = 0.6f;
	public float dragSensitivity = 0.1f;
	/**
	 * Reference scales: at scaleX == baseScaleX and scaleY == baseScaleY the pan limits in the
	 * gesture methods become zero, so xAngle and yAngle snap back to centre.
	 */
	public float baseScaleX = 0.6f;
	public float baseScaleY = 1.0f;
	private GLSurfaceView surfaceView;

	/**
	 * Only consulted when viewMode is 1: 0 selects the perspective hemisphere, 1 the flat
	 * rectangle.
	 */
	public int displayMode = 1;

	/**
	 * Background colour, set in onSurfaceCreated and again before each clear in onDrawFrame.
	 */
	private final float clearRed = 0.2509f;
	private final float clearGreen = 0.2705f;
	private final float clearBlue = 0.3059f;
	private final float clearAlpha = 1.0f;

	/**
	 * Collects the per-frame translate, rotate and scale calls; computeMvpMatrix resets it to
	 * identity after every use.
	 */
	final float[] modelMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	final float[] mvpMatrix   = new float[16];
	private boolean fitToScreen = false;
	/**
	 * 1 is the fullscreen path; every other value takes the branch marked 360 in updateProjection.
	 */
	private int viewMode = 0;
	int viewWidth = 0;
	int viewHeight = 0;
	int perspectiveInitialized = 0;
	/**
	 * Kept as an int, so the float steps in applyZoom are truncated: 80 zoomed in becomes 80 - 4.0
	 * = 76, zoomed out 80 + 5.33 = 85.
	 */
	int fieldOfView = 0;
	float zoomOffset = 0;
	public float yRotation;
	public float xRotation;

	/**
	 * Width divided by height from the last onSurfaceChanged; stays 0 until then, which
	 * updateProjection checks before building a frustum.
	 */
	private float ratio;
	public float xAngle;
	public float yAngle;
	public float zShift;

	public YuvFrameRenderer(GLSurfaceView surfaceView){
		program = new YuvTextureProgram(0);
		this.surfaceView = surfaceView;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public int getDisplayMode() {
		return displayMode;
	}


	public void setFitToScreen(boolean fitToScreen) {
		this.fitToScreen = fitToScreen;
	}

	/**
	 * updateProjection runs first and may set new base scales; the current scale is then copied
	 * from them, and fitToScreen makes the next onSurfaceChanged recentre the image as well.
	 */
	public void resetView(){
		setDisplayMode(1);
		updateProjection();
		scaleX = baseScaleX;
		scaleY = baseScaleY;
		xAngle = 0;
		yAngle = 0;
		zShift = 0;
		setFitToScreen(true);
	}

	/**
	 * Set view mode
	 * @param viewMode
	 */
	public void setViewMode(int viewMode){
		this.viewMode = viewMode;
	}
      
	public int getViewMode(){
		return viewMode;
	}
	
	/**
	 * Multiplies projection by model, then clears the model matrix; without that reset the
	 * transforms applied in each onDrawFrame would compound from frame to frame.
	 */
	public float[] computeMvpMatrix() {
		
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
		Matrix.setIdentityM(modelMatrix, 0);
		return mvpMatrix;
	}

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Creates the program and texture only once, so a surface recreated later reuses the
        // program without rebuilding it.
        if(!program.isCreated()) {
            // program create at the first time
            program.create();
            createTexture();
        }

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

        // LEQUAL lets geometry at equal depth pass, so hemisphere fragments at the same depth are
        // not dropped.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    }

    @Override
    @SuppressLint("NewApi")
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        this.viewWidth = width;
        this.viewHeight = height;

        // For example, 1920 x 1080 gives 1.777…, and in the non-fullscreen path scaleX = 1.777 *
        // 0.5 ≈ 0.889.
        ratio =  (float) width / height;

        if(viewMode != 1){
        	this.scaleY = 0.5f;
        	this.scaleX = ratio*scaleY;
		}else{
			if(this.displayMode == 1){
				this.scaleX = 1;
				this.scaleY = 1;
				this.baseScaleX = scaleX;
				this.baseScaleY = scaleY;
				this.xAngle = 0;
				this.yAngle = 0;
				this.zShift = 0;
				Matrix.setLookAtM(projectionMatrix, 0,
						0.0f, 0.0f, 0.0f,		// eye x y z
						0.0f, 0.0f, -2.0f, 		// center x y z
						0.0f, 1.0f, 0.0f);		// up x y z
			}
        }
		// fitToScreen is never cleared here, so once set every later surface change recentres and
		// rescales.
		if(fitToScreen){
			this.scaleY = 0.5f;
        	this.scaleX = ratio * scaleY;
            this.xAngle = 0;
            this.yAngle = 0;
            this.zShift = 0;
		}
		// Runs on every path, so baseScaleX always ends at ratio / 2 even after the fullscreen
		// branch set it to 1.
		this.baseScaleX = ratio/2;
		this.baseScaleY = scaleY;

        // Rewrites the whole of projectionMatrix on every path, replacing any look-at matrix set
        // above.
        Matrix.frustumM(projectionMatrix, 0,
                -ratio, ratio,	// left, right
                -1, 1,			// bottom, top
                1.0f, 80f); 		// znear, zfar
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0); // for perspective
        fieldOfView = 80;
        // translateM and scaleM post-multiply, so vertices are scaled by 4 and then placed 2 units
        // ahead of the eye. At that depth the frustum spans ±2·ratio by ±2, and 4 × scaleY 0.5 = 2
        // with 4 × scaleX (ratio · 0.5) = 2·ratio, so vertices at ±1 land on the view edges.
        Matrix.translateM(projectionMatrix, 0, 0, 0, -2.0f);
        Matrix.scaleM(projectionMatrix, 0, 4, 4, 4);

        Log.i("GLFrameRenderer", "onSurfaceChanged()  ratio: "+ratio+" width: "+this.viewWidth+" height: "+this.viewHeight);
    }

    /**
     * viewMode와 displayMode에 따라 projectionMatrix에서의 viewPort matrix값을 바꿔주는 메소드
     * */
    @SuppressLint("NewApi")
    public void updateProjection(){

        if(this.viewMode == 1){ //fullscreen
            if(this.displayMode == 0){
                if(this.perspectiveInitialized == 0){
                    this.perspectiveInitialized = 1;
                    this.scaleX = 1.5f;
                }else{
                    this.scaleX = 1.5f;
                }
                this.scaleY = this.scaleX;
                this.baseScaleX = this.scaleX;
                this.xRotation = 0;
                this.yRotation = 0;
                this.fieldOfView = 80;
                this.zoomOffset = 0;
                // Perspective projection for the hemisphere, with the field of view that applyZoom
                // later narrows or widens.
                Matrix.perspectiveM(this.projectionMatrix,0,this.fieldOfView, ((float) this.viewWidth / this.viewHeight),  0.1f,  100f);
            }else if(this.displayMode == 1){
                this.scaleX = 1;
                this.scaleY = 1;
                this.baseScaleX = scaleX;
                this.baseScaleY = scaleY;
                this.xAngle = 0;
                this.yAngle = 0;
                this.zShift = 0;

                // An eye at the origin looking down −z with y up gives an identity matrix, so the
                // rectangle's scaled coordinates are clip coordinates directly.
                Matrix.setLookAtM(projectionMatrix, 0,
                        0.0f, 0.0f, 0.0f,		// eye x y z
                        0.0f, 0.0f, -2.0f, 		// center x y z
                        0.0f, 1.0f, 0.0f);		// up x y z
            }
        }else if(this.viewMode != 1) { //360

            this.scaleY = 0.5f;
            this.scaleX = this.ratio * this.scaleY;
            this.baseScaleX = this.scaleX;
            this.baseScaleY = this.scaleY;

            this.fieldOfView = 80;

            // Before the first onSurfaceChanged ratio is 0; the frustum is skipped, but the
            // translate and scale below still act on whatever projectionMatrix holds.
            if(ratio != 0){
                Matrix.frustumM(projectionMatrix, 0,
                        -ratio, ratio,  // left, right
                        -1, 1,          // bottom, top
                        1.0f, 80f); 	// near, far
            }

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);

            Matrix.translateM(projectionMatrix, 0,0.0f,0.0f,-2.0f);
            Matrix.scaleM(projectionMatrix, 0, 4, 4, 4.0f);
        }

    }

    @SuppressLint("NewApi")
    public void applyZoom(float ratio){
        //전제 조건을 zoom in 또는 zoom out 두 가지로 쓴다.
        if(ratio > 0 && this.fieldOfView > 3){
            // Only the sign of ratio picks the direction. The bounds are checked before the step,
            // so 169 zoomed out becomes 169 + 11.27 → 180.
            this.fieldOfView -= this.fieldOfView/20.0f;
        }else if(ratio < 0 && this.fieldOfView < 170){
            this.fieldOfView += this.fieldOfView/15.0f;
        }

        // −80 also passes the zoom-out branch above, but this then resets the rotation and fixes
        // the field of view at 110.
        if(ratio == -80){
            this.yRotation = 0;
            this.xRotation = 0;
            this.fieldOfView = 110;
        }
        // Pushes the model away when the view is wider than 80 degrees: 110 gives (80 − 110) / 50
        // = −0.6 along z in the hemisphere transform.
        if(fieldOfView < 80){
            zoomOffset = 0.0f;
        }else{
            zoomOffset = (80.0f- fieldOfView)/50;							// 변화비율
        }

        Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, ((float) this.viewWidth/this.viewHeight),  0.1f,  100f);
    }
	
	@Override
	public void onDrawFrame(GL10 unused) {
		// Held for the whole draw so update, uploadFrame and stop cannot swap or refill the
		// buffers while they are turned into textures.
		frameLock.lock();
		
		// Clear color and buffer
		GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Buffers are null before the first update and after stop; then only the background is
		// cleared and the thread sleeps 5 ms.
		if ((yBuffer != null) && (uBuffer != null) && (vBuffer != null)) {
			
			// Rewind the buffers
	        yBuffer.position(0);
	        // uploadFrame's put calls leave each position at its end, so all three are reset to 0
	        // before the data is read.
	        uBuffer.position(0);
	        vBuffer.position(0);
	        program.buildTextures(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);

			// fullscreen
			if(viewMode == 1){
				// Hemisphere: moves by the zoom offset, then rotates by the negated drag angles
				// about x and y, in degrees.
				if(displayMode == 0){
					Matrix.translateM(modelMatrix, 0, 0, 0, zoomOffset);
					Matrix.rotateM(modelMatrix, 0, -xRotation, 1.0f, 0f, 0f);
					Matrix.rotateM(modelMatrix, 0, -yRotation, 0f, 1.0f, 0f);
				}else{
					// A z scale of 0 flattens the rectangle onto z = 0.
					Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 0);
				}

			}else{
				// xAngle, yAngle and zShift act as a translation here, applied before the 4x scale
				// folded into the projection.
				Matrix.translateM(modelMatrix,0,xAngle,yAngle,zShift);
				Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 0);
			}

			// Must follow the model transforms, since computeMvpMatrix consumes and clears
			// modelMatrix.
			GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, computeMvpMatrix(), 0);


			if(viewMode == 1 && displayMode == 0){
				program.drawHemisphere();
			}else{
				program.drawRect();
			}

		} else {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		frameLock.unlock();
	}
	
	/**
	 * Update function
	 * @param width
	 * @param height
	 */
	//Luminance(휘도) chrominance(색도) 휘도신호는 Y 색도는 Cr과 Cb로 각각 표시한다.
	public void update(int width, int height) {
		
		frameLock.lock();
		
		// Do we need to reallocate buffers?
		if (width > 0 && height > 0) {
			try {
				// Buffers are reallocated only when the size changes; non-positive sizes leave
				// everything as it was.
				if ((width != frameWidth) || (height != frameHeight)) {
					this.frameWidth = width;
					this.frameHeight = height;
					
					// Allocate buffers for YUV planes to upload to GPU (as textures)
					int yFrameSize = frameWidth * frameHeight;
					// Each chroma plane holds a quarter of the luma samples, as in 4:2:0 sampling:
					// 1280 x 720 gives 921600 Y bytes and 230400 bytes each for U and V.
					int uvFrameSize = yFrameSize / 4;
					yBuffer = ByteBuffer.allocate(yFrameSize);
					
					uBuffer = ByteBuffer.allocate(uvFrameSize);
					vBuffer = ByteBuffer.allocate(uvFrameSize);
					ySize = yFrameSize;
					uvSize = uvFrameSize;
				}
			} catch (Exception e) {
			}
		}
		frameLock.unlock();
	}

	/**
	 * Byte counts uploadFrame copies from each array; the arrays passed there must be at least
	 * this long.
	 */
	private int ySize = 0;
	private int uvSize = 0;
	private Lock frameLock = new ReentrantLock();

	/**
	 * Upload frame function
	 * @param yData
	 * @param uData
	 * @param vData
	 */
	public void uploadFrame(byte[] yData, byte[] uData, byte[] vData) {
        frameLock.lock();

		try{
			// clear sets position to 0 and limit to capacity so each put writes from the start.
			yBuffer.clear();
			uBuffer.clear();
			vBuffer.clear();
			// in fullscreen mode, blank the top and bottom rows of each plane
			if(viewMode == 1){
				// These writes change the caller's arrays: the first and last luma rows become
				// black.
				for(int i=0; i<frameWidth; i++){
					yData[i] = 0;
					yData[frameWidth*(frameHeight-1)+i] = 0;
				}

				for(int i=0; i<frameWidth/2; i++){
					// Unsigned 128 is neutral chroma. For 1280 x 720 the last chroma row starts at
					// 640 × 359 = 229760.
					uData[i] = (byte)-128;
					uData[frameWidth/2*(frameHeight/2-1)+i] =  (byte)-128;
					vData[i] = (byte)-128;
					vData[frameWidth/2*(frameHeight/2-1)+i] =  (byte)-128;
				}
			}

			// Upload Y plane
			yBuffer.put(yData, 0, ySize);

			// Upload U plane
			uBuffer.put(uData, 0, uvSize);

			// Upload V plane
			vBuffer.put(vData, 0, uvSize);

			// Reached only when all three puts succeeded; any exception skips the render request.
			surfaceView.requestRender();
		}catch (Exception e){

		}
		frameLock.unlock();
	}
	
	/**
	 * Stop function
	 */
	public void stop() {
		frameLock.lock();
		if(yBuffer != null) yBuffer.clear();
		if(uBuffer != null) uBuffer.clear();
		if(vBuffer != null) vBuffer.clear();
		
		// Null buffers send onDrawFrame down its clear-only path, and a zero frame size forces the
		// next update to reallocate.
		yBuffer = null;
		uBuffer = null;
		vBuffer = null;
		
		frameWidth = 0;
		frameHeight = 0;
		// Draws one more frame so the last image is replaced by the background.
		surfaceView.requestRender();
		frameLock.unlock();
	}

	public void requestRender(){
		try{
			surfaceView.requestRender();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Y, U and V plane buffers of a w x h frame.
	 */
	private ByteBuffer yBuffer;
	private ByteBuffer uBuffer;
	private ByteBuffer vBuffer;
	private int frameWidth;
	private int frameHeight;
	
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	
	/**
	 * Generates one texture name and binds it to the external-OES target with linear filtering and
	 * edge clamping; returns the name.
	 */
	private int createTexture() {
		int[] texture = new int[1];

		GLES20.glGenTextures (1, texture, 0);
		GLES20.glBindTexture (GL_TEXTURE_EXTERNAL_OES, texture[0]);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);        
	    
		return texture[0];
	}

    public void applyZoomDelta(YuvFrameRenderer renderer, float v, float v2) {
        // The limit uses the scale after the step: scaleY 1.0, base 0.5 and v2 0.2 give (1.0 − 0.2
        // − 0.5) / 0.5 = 0.6, so both offsets are held within ±0.3 before both scales drop by 0.2.
        float minY = (renderer.scaleY - v2 - renderer.baseScaleY) / renderer.baseScaleY;
        if(renderer.xAngle > 0){
            float temp = renderer.xAngle;
            if(temp > minY/2){
                renderer.xAngle = minY/2;
            }
        }else if(renderer.xAngle < 0){
            float temp = renderer.xAngle;
            if(temp < -minY/2){
                renderer.xAngle = -minY/2;
            }
        }
        if(renderer.yAngle > 0){
            float temp = renderer.yAngle;
            if(temp > minY/2){
                renderer.yAngle = minY/2;
            }
        }else if(renderer.yAngle < 0){
            float temp = renderer.yAngle;
            if(temp < -minY/2){
                renderer.yAngle = -minY/2;
            }
        }


        renderer.scaleX = renderer.scaleX - v2;
        renderer.scaleY = renderer.scaleY - v2;
    }

    /**
     * 확대 상태에서 축소 하면 회면 안의 position 바로 정렬
     * */
    public void clampAngles(YuvFrameRenderer renderer, float v, float v2) {
        // Vertical limit is relative to the base scale and halved; the horizontal one is the plain
        // difference. For example, scaleX 1.2 and base 0.889 allow xAngle within ±0.311.
        float minY = (renderer.scaleY - renderer.baseScaleY) / renderer.baseScaleY;
        float minX = (float)(renderer.scaleX - renderer.baseScaleX);
        if(renderer.xAngle > 0){
            float temp = renderer.xAngle;
            if(temp > minX){
                renderer.xAngle = minX;
            }

        }else if(renderer.xAngle < 0){
            float temp = renderer.xAngle;
            if(temp < -minX){
                renderer.xAngle = -minX;
            }
        }
        if(renderer.yAngle > 0){
            float temp = renderer.yAngle;
            if(temp > minY/2){
                renderer.yAngle = minY/2;
            }
        }else if(renderer.yAngle < 0){
            float temp = renderer.yAngle;
            if(temp < -minY/2){
                renderer.yAngle = -minY/2;
            }
        }
    }

    /**
     * 화면 회전
     * */
    public void applyDragRotation(YuvFrameRenderer renderer, float v, float v2) {
        float minY = (renderer.scaleY - renderer.baseScaleY) / renderer.baseScaleY;
        float temp = renderer.xAngle;
        // Converts a drag delta to an offset: v = 50 moves xAngle by 0.1 and yRotation by 5.
        float div = 0.002f;

        temp += v*div;

        float temp2 = Math.abs(temp);

        // Tests the offset after the move; past ±minY/2 it snaps to the limit on the side of the
        // drag and the rotation is not changed.
        if(v > 0){
            if(temp2 > minY/2){
                renderer.xAngle = minY/2;
            }else{
                renderer.xAngle += v*div;
                renderer.yRotation += v*0.1f;
            }
        }else if(v < 0){
            if(temp2 > minY/2){
                renderer.xAngle = -minY/2;
            }else{
                renderer.xAngle += v*div;
                renderer.yRotation += v*0.1f;
            }
        }

        temp = renderer.yAngle;
        temp -= v2*div;
        temp2 = Math.abs(temp);

        // Vertical drags move yAngle opposite to v2, so the positive case snaps to −minY/2 and the
        // negative case to +minY/2.
        if(v2 > 0){
            if(temp2 > minY/2){
                renderer.yAngle = -minY/2;
            }else{
                renderer.yAngle -= v2*div;
                renderer.xRotation += v2*0.1f;
            }
        }
        if(v2 < 0){
            if(temp2 > minY/2){
                renderer.yAngle = minY/2;
            }else{
                renderer.yAngle -= v2*div;
                renderer.xRotation += v2*0.1f;
            }
        }
    }

    /**
     * 화면 이동
     * */
    public void applyPanDelta(YuvFrameRenderer renderer, float x, float y, float xShift, float yShift) {
        // The limit here is the absolute scale difference, unlike the relative one in
        // applyDragRotation.
        float minX = renderer.scaleX - renderer.baseScaleX;
        float temp = renderer.xAngle;
        temp += xShift;
        temp = Math.abs(temp);
        if(x > 0){
            if(temp > minX){
                renderer.xAngle = minX;
            }else{
                // The move is scaled by (baseX − baseY) / baseX + 1, for example (0.889 − 0.5) /
                // 0.889 + 1 ≈ 1.44, while the limit test above used the unscaled xShift.
                float standard = (renderer.baseScaleX-renderer.baseScaleY)/renderer.baseScaleX+1;
                renderer.xAngle += xShift*standard;

                renderer.yRotation += x*0.1f;
            }

        }else if(x < 0){
            if(temp > minX){
                renderer.xAngle = -minX;
            }else{
                LogHelper.i("dev_20170823","renderer.xAngle + vx = "+renderer.xAngle+"+"+xShift);
                float standard = (renderer.baseScaleX-renderer.baseScaleY)/renderer.baseScaleX+1;
                renderer.xAngle += xShift*standard;

                LogHelper.i("dev_20170823","renderer.xAngle = "+renderer.xAngle);
                renderer.yRotation += x*0.1f;
            }
        }
        LogHelper.i("dev_20170815","xAngle " + renderer.xAngle);

        float minY = renderer.scaleY - renderer.baseScaleY;
        LogHelper.i("dev_20170816","yAngle " + renderer.yAngle);
        // Tests yAngle after subtracting yShift; y only chooses the branch, and beyond ±minY the
        // offset is set to −minY for upward and +minY for downward moves.
        float upShift = Math.abs(renderer.yAngle - yShift);
        LogHelper.i("dev_20170816","upShift " + upShift + "|| " + minY);
        if(y > 0){
            if(upShift > minY){
                renderer.yAngle = -minY;
            }else{
                renderer.yAngle -= yShift;
                renderer.xRotation += y*0.1f;
            }
        }
        if(y < 0){
            if(upShift > minY){
                renderer.yAngle = minY;
            }else{
                renderer.yAngle -= yShift;
                renderer.xRotation += y*0.1f;
            }
        }
        LogHelper.i("dev_20170815","(x,y,z) ("+renderer.xAngle+","+renderer.yAngle+","+renderer.zShift+")");
    }

}
