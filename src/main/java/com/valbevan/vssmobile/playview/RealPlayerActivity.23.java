package com.valbevan.vssmobile.playview;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.HashMap;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements 
	LogicRealPlayListener, LogicTalkListener 
{
	private int windowCount;
	private int selectedWindow = 0;
	
	boolean isRecording;
	private boolean alarmOutputActive;
	private boolean spreadActive;
	private boolean dragging;
	private boolean talking;
	
	HashMap<String, String> viewIdValues;

	private IndexViewPager viewPager;
	
	private int height;
	private int width;  
	
    static boolean autoSplit = true;
    
    private int frameCount;
    
    int ptzDragState;      
    private int pagerWidth;    		                                    
    private float currentZoom;
    float currentScale;
    float gestureStartY;
	PointF downPoint;
	PointF movePoint;
	
	int mode;//0 空闲 1 1个手指的拖运操作   2两个手指拖运操作  4选中操作   5切换分割状态  
	
	private float lastScale;
	boolean firstPlayerPending;
	
	int currentWindow;
	private float maxScale;
	float maxScaleFactor;
	
	boolean isScrolling;
	public float scaleStep;
	int currentWindowId;
	int i;
	
    private class PinchTouchListener implements View.OnTouchListener {
		boolean allowPageFlip = true;
		float lastSpan = 0.0f;
		float downY = 0.0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the pager is scrolling, touches are left entirely to it.
			if(isScrolling){
				LogHelper.info("dbg_20170811", "onTouch 跳过");
				return false;
			}else{
				LogHelper.info("dbg_20170811", "onTouch 不 跳过");
			}
			final VideoRenderState videoRenderState = getCurrentPlayer();
			final SurfaceView currentSurface = videoRenderState.getSurfaceView();
			// The pager size is read on every event. frameCount receives the pager height here and
			// is compared against surface heights below.
			pagerWidth = viewPager.getWidth();
			frameCount = viewPager.getHeight();
			setFrameSize(pagerWidth, frameCount);
			if (windowCount == 1) {
				if (videoRenderState != null && videoRenderState.getCallback() != null && videoRenderState.getCallback().getPlayer() != null
						&& videoRenderState.getYuvRenderer() != null) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							// Outside curved view, any scale other than the base scale marks the
							// view as zoomed before allowPageFlip is computed.
							if(videoRenderState.getYuvRenderer().getViewMode() != 1 && 
									videoRenderState.getYuvRenderer().scaleX != videoRenderState.getYuvRenderer().baseScaleX){
								firstPlayerPending = true;
							}
							updateScaling(false);
							// Pinching in at base scale may switch the window layout only when
							// nothing holds the view. Being zoomed, talking, recording, PTZ
							// dragging, spreadActive or alarmOutputActive all block it.
							allowPageFlip = !firstPlayerPending && !talking && !isRecording && !dragging && !spreadActive && !alarmOutputActive;

							lastTouchY  = event.getY();
							lastTouchX = event.getX();
							touchStartX = event.getX();
							touchStartY = event.getY();
							
							downPoint.set(event.getX(), event.getY());
							movePoint.set(event.getX(), event.getY());
							
							mode = 4;
							
							// PTZ drag: the down event starts movement toward the finger's
							// direction, each move resends the direction, and a second finger or
							// lifting stops it.
							if(dragging){
								ptzDragState = 1;
								
								int direction = computePointerDirection(movePoint); 
								ptzControl(direction, true);
							}
							
							if (currentSurface != null) {
								FrameLayout.LayoutParams sParams = (FrameLayout.LayoutParams) currentSurface.getLayoutParams();
								// The finger's offset from the surface's top-left margin is kept
								// so panSurfaceView can keep that point under the finger.
								lastSpan = touchStartX - sParams.leftMargin;
								downY = touchStartY - sParams.topMargin;
								// A surface laid out larger than the pager counts as zoomed, even
								// if the renderer scale says otherwise.
								if(sParams.width > pagerWidth || sParams.height > frameCount){
									firstPlayerPending = true;
								}
							}

							break;
						case MotionEvent.ACTION_MOVE:
							float deltaX = event.getX() - touchStartX;
							float deltaY = event.getY() - touchStartY;

							double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
							if (mode == 4) {
								// Moving more than 10 px from the down point turns a tap (mode 4)
								// into a one-finger drag. An ACTION_UP still in mode 4 is treated
								// as a tap.
								if (Math.abs(sqrt) > 10) {
									mode = 1;
								}
							}
							if(dragging){
								if(mode == 1){
									if(ptzDragState == 1){
										movePoint.set(event.getX(), event.getY());
										int direction = computePointerDirection(movePoint);
										ptzControl(direction, true);
										LogHelper.info("dbg_20170705", "x = " +  movePoint.x + "  y = " + movePoint.y);
									}
								}
								// While dragging, moves never reach the pan or zoom handling
								// below.
								break;
							}

							if (mode == 1) {
								if(videoRenderState.getYuvRenderer().getViewMode() == 1){
									if (videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX) {
										// Deltas here are since the last move event, not since the
										// down point, so rotation is applied incrementally.
										deltaY = event.getY() - lastTouchY;
										deltaX = event.getX() - lastTouchX;
								
										videoRenderState.getYuvRenderer().applyDragRotation(videoRenderState.getYuvRenderer(), deltaX, deltaY);
									}else{
										LogHelper.info("dbg_20170726", "不是放大状态 没有平移操作操作");
									}
								}else{
									// A visible, zoomed SurfaceView is moved by its layout.
									// Otherwise the renderer pans, and only while zoomed past base
									// scale.
									if(videoRenderState.getSurfaceView().getVisibility() == View.VISIBLE && firstPlayerPending){
										panSurfaceView(event.getX(), event.getY(), lastSpan, downY, currentSurface);
									}else{
										if (videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX) {
											deltaY = event.getY() - lastTouchY;
											deltaX = event.getX() - lastTouchX;
											// Pan is also given as a fraction of the pager size:
											// 54 px on a 1080 px wide pager gives dx 0.05.
											float dx = deltaX / viewPager.getWidth();
											float dy = deltaY / viewPager.getHeight();
											videoRenderState.getYuvRenderer().applyPanDelta(videoRenderState.getYuvRenderer(), deltaX, deltaY, dx, dy);
										}
									}
								}
								
								videoRenderState.getYuvRenderer().requestRender();
								lastTouchY = event.getY();
								lastTouchX = event.getX();
							} else if (mode == 2) {
								if(videoRenderState.getYuvRenderer().getViewMode() == 1){
									float newDist = getDistance(event);
									float range = newDist - gestureStartY;
									if (Math.abs(range) > 5f) {
										if (range > 0) {
											if (videoRenderState.getYuvRenderer().scaleX < maxScale) {
												// Zooming in on the curved view first forces
												// displayMode 0 and updates the projection, then
												// raises both scale axes by scaleStep.
												if(videoRenderState.getYuvRenderer().getDisplayMode() != 0){
													videoRenderState.getYuvRenderer().setDisplayMode(0);
													videoRenderState.getYuvRenderer().updateProjection();
												}
												videoRenderState.getYuvRenderer().scaleX += scaleStep;
												videoRenderState.getYuvRenderer().scaleY += scaleStep;
												videoRenderState.getYuvRenderer().applyZoom(range);
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}
										} else {
											if(videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX){
												videoRenderState.getYuvRenderer().applyZoomDelta(videoRenderState.getYuvRenderer(), range, scaleStep);
												videoRenderState.getYuvRenderer().applyZoom(range);
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}else if(videoRenderState.getYuvRenderer().scaleX <= videoRenderState.getYuvRenderer().baseScaleX && allowPageFlip == false){
												//曲面模式 直接还原
												videoRenderState.getYuvRenderer().xAngle = 0;
												videoRenderState.getYuvRenderer().yAngle = 0;
												videoRenderState.getYuvRenderer().scaleX =  videoRenderState.getYuvRenderer().baseScaleX;
												videoRenderState.getYuvRenderer().scaleY =  videoRenderState.getYuvRenderer().baseScaleY;

												if(videoRenderState.getYuvRenderer().getViewMode() == 1 && videoRenderState.getYuvRenderer().getDisplayMode() != 1){
													videoRenderState.getYuvRenderer().setDisplayMode(1);
													videoRenderState.getYuvRenderer().updateProjection();
													currentWindow = 0;
												}
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}else if(videoRenderState.getYuvRenderer().scaleX <= videoRenderState.getYuvRenderer().baseScaleX && allowPageFlip ){
												try{
													// Pinch threshold: about a quarter of the pager
													// diagonal. Java evaluates w / 4 * w / 4 left to
													// right, so a 1080x720 pager gives 72900 + 32400, a
													// root of about 324.5, and a change over about 162
													// px switches to mode 5.
													float maxPinch = (float) Math.sqrt(
															viewPager.getWidth() / 4 * viewPager.getWidth() / 4
																	+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
													if(Math.abs(range) > (maxPinch / 2)){
														mode = 5;
														autoSplit = true;
													}else{
														LogHelper.info("dbg_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(range));
													}
												}catch (Exception e) {
													e.printStackTrace();
												}
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}
										}
									}
									videoRenderState.getYuvRenderer().requestRender();
								}else{
									
									float newScale = getDistance(event);
									
									float scaleRange = newScale - currentScale;
									if(Math.abs(scaleRange) > 5f){
										if (currentSurface.getVisibility() == View.VISIBLE) {
											zoomSurfaceView3(scaleRange, currentSurface, event);
											if (!firstPlayerPending && Math.abs(scaleRange) > 10f && allowPageFlip) {
												try {
													float maxPinch = (float) Math.sqrt(
															viewPager.getWidth() / 4 * viewPager.getWidth() / 4
																	+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
													// This compares against the distance taken when the
													// second finger landed, so it measures the whole
													// pinch. scaleRange above measures only the step
													// since the last applied change.
													if (Math.abs(newScale - gestureStartY) > maxPinch / 2) {
														mode = 5;
														autoSplit = true;
													} else {
														LogHelper.info("dbg_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(scaleRange));
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											YuvFrameRenderer player = videoRenderState.getYuvRenderer();
											applyPinchZoom(scaleRange, player, newScale, allowPageFlip);
											player.requestRender();
										}

										// The baseline moves only after a change of more than 5
										// px. Slow pinches therefore still add up instead of being
										// lost as jitter.
										currentScale = getDistance(event);
									}
								}

							}

							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							gestureStartY = getDistance(event);
							currentScale = getDistance(event);
							mode = 2;
							viewPager.setScaling(false);
							viewPager.setTouchBlocked(true, true, true);
							
							if(dragging){
								int direction = computePointerDirection(movePoint); 
								ptzControl(direction, false);
								hidePointers(false);
								LogHelper.info("dbg_20171115", "还原状态 ");
							}
							break;
						case MotionEvent.ACTION_POINTER_UP:
							if (dragging) {
								// With PTZ active, two fingers lifted farther apart than at start
								// send pulse 4, otherwise pulse 5.
								if (pointerDistance(event) > gestureStartY) {
									ptzControlPulse(4);
									LogHelper.info("dbg_20170726", "云台状态下   双指抬起 聚焦  画面放大");
								} else {
									ptzControlPulse(5);
									LogHelper.info("dbg_20170726", "云台状态下   双指抬起 聚焦  画面缩小");
								}
							} else {
								LogHelper.info("dbg_20170726", "ACTION_POINTER_UP ----------------------------------非云台状态 mode = " + mode);
								if (mode == 5) {
									if (firstPlayerPending || alarmOutputActive || spreadActive || dragging || isRecording || talking) {
										if(isRecording){
											ToastUtils.showToastResource(R.string.alertMsg39);
										}
										if (talking) {
											ToastUtils.showToastResource(R.string.stop_talk);
										}
									} else {
										switchWindowLayout(null);
									}
								}
							}
							mode = 0;
							break;
							
						case MotionEvent.ACTION_UP:
							if (dragging) {
								ptzDragState = 1;
								int direction = computePointerDirection(movePoint);
								ptzControl(direction, false);
								hidePointers(true);
								LogHelper.info("dbg_20171115", "还原状态 ");
							} else {
								if (mode == 4) {
									try {
										// A tap while zoomed restores the view and clears the
										// zoomed flag instead of selecting a window.
										if(firstPlayerPending){
											if(videoRenderState.getGlSurfaceView() != null && videoRenderState.getGlSurfaceView().getVisibility() == View.VISIBLE){
												videoRenderState.getYuvRenderer().resetView();
											}
											if(videoRenderState.getYuvRenderer().getViewMode() == 1){
												if(videoRenderState.getYuvRenderer().getDisplayMode() != 1){
													currentWindow = 0;
													lastScale = videoRenderState.getYuvRenderer().scaleX;
												}
											}
										
											videoRenderState.getYuvRenderer().requestRender();
											currentZoom = videoRenderState.getYuvRenderer().scaleY;
											firstPlayerPending = false;
											// Switching can be re-enabled right away when the
											// vertical scale is back at base. The full
											// recomputation below decides the final value.
											if(currentZoom <= videoRenderState.getYuvRenderer().baseScaleY){
												allowPageFlip = true;
											}
											resetSurfaceLayout(currentSurface);
										}else{
											if(viewIdValues.containsKey("" + currentWindowId)){
												int windowIndex = MiscUtils.parseIntOrDefault(viewIdValues.get("" + currentWindowId), -1);
												if (windowIndex != selectedWindow) {
													selectWindow2(windowIndex);
												}else{
													LogHelper.info("dbg_20170719", "同一个窗口被重复点击 " + windowIndex);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (mode == 1) {
									if(videoRenderState.getYuvRenderer().getViewMode() == 1 && videoRenderState.getYuvRenderer().getDisplayMode() == 0 && videoRenderState.getYuvRenderer().scaleX != videoRenderState.getYuvRenderer().baseScaleX){
										// After a drag in curved view with displayMode 0, the
										// rotation limit grows with zoom. scaleX above 4 allows
										// 85, above 3 allows 80, above 2 allows 70, above 1.5
										// allows 60, otherwise 40. The value is recomputed here on
										// every such release.
										if(videoRenderState.getYuvRenderer().scaleX > 4){
											maxScaleFactor = 85;
										}else if(videoRenderState.getYuvRenderer().scaleX > 3){
											maxScaleFactor = 80;
										}else if(videoRenderState.getYuvRenderer().scaleX > 2){
											maxScaleFactor = 70;
										}else if(videoRenderState.getYuvRenderer().scaleX > 1.5){
											maxScaleFactor = 60;
										}else{
											maxScaleFactor = 40;
										}
										
										// yRotation is held within plus or minus the limit. When
										// it had to be held and xRotation also overflows, limits
										// of 70 or more are cut to 40 for xRotation. So at scaleX
										// 2.5, an xRotation of 90 becomes 40, not 70.
										if(videoRenderState.getYuvRenderer().yRotation > maxScaleFactor){
										
											videoRenderState.getYuvRenderer().yRotation = maxScaleFactor;
											if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}
										}else if(videoRenderState.getYuvRenderer().yRotation < -maxScaleFactor){
											
											videoRenderState.getYuvRenderer().yRotation = -maxScaleFactor;
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}
											if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
										}else{
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}else if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
										}
									}
									
									// Outside curved view, the zoomed flag clears after a drag
									// only when back to base scale. While recording, it clears
									// when the surface fits within the pager instead.
									if(videoRenderState.getYuvRenderer().getViewMode() != 1){
										if(!videoRenderState.isRecording()){
											if(videoRenderState.getYuvRenderer().scaleX == videoRenderState.getYuvRenderer().baseScaleX){
												firstPlayerPending = false;
											}
										}else{
											int mWidth = currentSurface.getWidth();
											int height = currentSurface.getHeight();
											if(mWidth <= pagerWidth && height <= frameCount){
												firstPlayerPending = false;
											}
										}
									}
								}
							}

							updateScaling(false);
							allowPageFlip = !firstPlayerPending && !isRecording && !talking && !dragging && !spreadActive && !alarmOutputActive;

							// Positions are zeroed so the next gesture starts without stale
							// coordinates.
							lastTouchY = 0;
							lastTouchX = 0;
							touchStartX = 0;
							touchStartY = 0;
							 
							downPoint.set(0, 0);
							movePoint.set(0, 0);
							mode = 0;
							break;
						default:
							break;
					}
				} else {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								mode = 4;
								lastTouchY = event.getY();
								lastTouchX = event.getX();
								
								touchStartX = event.getX();
								touchStartY = event.getY();
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								gestureStartY = getDistance(event);
								mode = 2;
								viewPager.setScaling(false);
								viewPager.setTouchBlocked(true, true, true);
								
								LogHelper.info("dbg_20170729", "ACTION_POINTER_DOWN 都设置为true");
								break;
							case MotionEvent.ACTION_MOVE:
								float deltaX = event.getX() - touchStartX;
								float deltaY = event.getY() - touchStartY;

								double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
								if (mode == 4) {
									if (Math.abs(sqrt) > 10) {
										mode = 1;
									}
								}
								if (mode == 2) {
										try{
											float maxPinch;
											float newDist = getDistance(event);
											float range = newDist - gestureStartY;
											maxPinch = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4
													+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
											if(Math.abs(range) > (maxPinch / 2)){
												mode = 5;
												// In split view the pinch direction picks the
												// target: spreading sets autoSplit false, pinching
												// in sets it true.
												if (range > 0) {
													autoSplit = false;
												} else {
													autoSplit = true;
												}
											}
										}catch (Exception e) {
											e.printStackTrace();
										}
								} 
								break;
							case MotionEvent.ACTION_POINTER_UP:
								// Here a blocked layout switch is dropped without any toast,
								// unlike the other two branches.
								if (mode == 5 && !alarmOutputActive && !spreadActive && !dragging && !isRecording && !talking) {
									switchWindowLayout(null);
								}
								mode = 0;
								break;
						case MotionEvent.ACTION_UP:
							updateScaling(false);
							mode = 0;
							break;
						default:
							break;
					}
				}
			} else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mode = 4;
						
						touchStartX = event.getX();
						touchStartY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float deltaX = event.getX() - touchStartX;
						float deltaY = event.getY() - touchStartY;

						double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						LogHelper.info("dbg_20170732", "sqrt1 = " + sqrt);
						if (mode == 4) {
							if (Math.abs(sqrt) > 10) {
								mode = 1;
							}
						}
						if (mode == 2) {

							try{

								float maxPinch;
								float newDist = getDistance(event);
								float range = newDist - gestureStartY;
								maxPinch = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4
										+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
								if(Math.abs(range) > (maxPinch / 2)){
									mode = 5;
									if (range > 0) {
										autoSplit = false;
									} else {
										autoSplit = true;
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						gestureStartY = getDistance(event);
						mode = 2;
						viewPager.setScaling(false);
						viewPager.setTouchBlocked(true, true, true);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						if (mode == 5) {
							if (alarmOutputActive || spreadActive || dragging || isRecording || talking) {
								if(isRecording){
									ToastUtils.showToastResource(R.string.alertMsg39);
								}
								if (talking) {
									ToastUtils.showToastResource(R.string.stop_talk);
								}
							} else {
								switchWindowLayout(null);
							}
						}
						mode = 0;
						break;
					
					case MotionEvent.ACTION_UP:
						// Only a plain tap selects a window. The view id is looked up as a string
						// key, and a value that does not parse gives -1.
						if(mode == 4 && viewIdValues.containsKey("" + currentWindowId)){
							int windowIndex = MiscUtils.parseIntOrDefault(viewIdValues.get("" + currentWindowId), -1);
							if (windowIndex != selectedWindow) {
								selectWindow2(windowIndex);
							}else{
								LogHelper.info("dbg_20170719", "同一个窗口被重复点击 " + windowIndex);
							}
						}
						updateScaling(false);
						LogHelper.info("dbg_20170729", "ACTION_UP 都设置为true");
						mode = 0;
						break;
					default:
						break;
					}
				}

			// Returning false leaves every event unconsumed, so the view's own touch handling
			// still runs.
			return false;
		}
    }

    /**
     * Pages are a fixed list of views, each added and removed by position.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // The page view itself is the key object, which is why isViewFromObject compares
            // identity.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Captures microphone audio and sends it for device did for as long as talking stays true.
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Only full 640-unit reads are sent; shorter reads are dropped. talking is
                    // checked only between reads.
                    int number = audioRecord.read(audioBuffer, 0, 640);
                    if (number == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Buttons map from their view id, as a string, to a window index; a value that does
            // not parse starts window 0.
            if (refreshButtonIndexes.containsKey("" + vid)) {
            	int index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + vid), 0);
            	startPlayWindow(index);
            }
        }
    }
}
