/*
 * Test screen hosting a GLSurfaceView drawn by BackgroundRenderer. Rendering is on demand: apart
 * from redraws GLSurfaceView schedules itself, a frame is drawn only when the back button calls
 * requestRender. Landscape hides the detail panel and goes fullscreen, while portrait shows the
 * panel again. Pause and resume are forwarded so the GL render thread stops and restarts with the
 * activity.
 */
package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valbevan.vssmobile.R;

public class OpenGLTestActivity extends Activity implements View.OnClickListener {
	  private GLSurfaceView glView; 					 // Use GLSurfaceView
	  private Button backButton;
	  private BackgroundRenderer renderer;
	  LinearLayout multiDetailView;

	  @SuppressLint("NewApi")
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_opengltest);
	    backButton = (Button) findViewById(R.id.btn_back_video);
	    backButton.setOnClickListener(this);
	    multiDetailView = (LinearLayout) findViewById(R.id.realplayer_multi_detail_view02);
	    glView = (GLSurfaceView)findViewById(R.id.gl_surfaceviewplay);             // Allocate GLSurfaceView
	    renderer = new BackgroundRenderer(this);
		glView.setRenderer(renderer);
		// Set after setRenderer, because the render mode applies to the render thread that
		// setRenderer starts.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	  }
	  @Override  
	  public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	    // Runs only for configuration changes the activity handles itself instead of being
	    // recreated.
	    int orientation = this.getResources().getConfiguration().orientation;  
	    if (orientation ==   Configuration.ORIENTATION_LANDSCAPE){//主动横屏  
	    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	multiDetailView.setVisibility(View.GONE);
	    } else if (orientation == Configuration.ORIENTATION_PORTRAIT){//主动竖屏   
	    	multiDetailView.setVisibility(View.VISIBLE);
	    }  
	  } 
	  @Override
	  protected void onPause() {
	    super.onPause();
	    glView.onPause();
	  }
	 
	  @Override
	  protected void onResume() {
	    super.onResume();    // Always call the superclass method first
	    glView.onResume();
	  }

	  @Override
	  public void onClick(View v) {
		  if (v.getId() == R.id.btn_back_video) {
			  // This button triggers a single redraw; it does not close the activity.
			  glView.requestRender();
		  }
	  }
	}
