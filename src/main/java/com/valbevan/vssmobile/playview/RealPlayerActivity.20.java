package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 实时视频Activity
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    static boolean autoSplit = true;
    private float currentZoom;
    private int height;
    private int width;
    private String channelName;
    private String channelLock;
    private List<View> pageViews; // 视图列表
    boolean firstPlayerPending;

    List<VideoRenderState> playWindows;// 所有通道信息

    private Logic logic;

    ImageView pointerLeftUp;                                    //左上

    ImageView pointerUp;                                        //上
    ImageView pointerRightUp;                                   //右上

    ImageView pointerLeft;
    ImageView pointerRight;
    ImageView pointerLeftDown;
    ImageView pointerDown;
    ImageView pointerRightDown;
    int mode;
    RelativeLayout pointerLayout;
    private int frameWidth;
    private int frameHeight;
    private int pagerWidth;
    private int frameCount;
    private float maxZoomStep;
    int i;
    int pointerDirection;
    float gestureStartY;

    private IndexViewPager viewPager;

    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        /**
         * The adapter keeps the caller's list, not a copy, so changes to that list change the
         * pages.
         */
        public ViewPagerAdapter(List<View> views) {
            pageViews = views;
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
            // The page view itself is the key object, so isViewFromObject is an identity check.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The loop ends when talking turns false. Any exception also ends the thread after
                // printing.
                while (talking) {
                    // Only full 640-byte reads are sent. Short or negative reads are dropped and
                    // the loop reads again.
                    int length = audioRecord.read(audioBuffer, 0, 640);
                    if (length == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 触摸屏幕时候根据触摸区域设置对应ptz并显示箭头
     *
     * @param start 触摸点
     * @return 当前的ptz方向
     */
    private int computePointerDirection(PointF start) {

        // The codes match showPointer: 0 up, 1 down, 2 left, 3 right, 32 left-up, 33 right-up, 34
        // left-down, 35 right-down. If no branch matches, the code stays 0.
        int ptzCode = 0;
        // Each boundary is a line in y that depends on x. pagerWidth is the view width and
        // frameCount the view height here. With pagerWidth 800, frameCount 400 and x = 100, this
        // boundary is 100*400/1600 + 100 = 125. frameCount / 4 is integer division.
        float point_left_up_visibel_left_up = start.x * frameCount / (pagerWidth * 2) + frameCount / 4;//左上箭头与左箭头的分界y值
        // Same example: 400/4*3 - 25 = 275. So at x = 100, y below 125 is left-up, 125 to 275 is
        // left, and 275 or more is left-down.
        float point_left_up_visibel_left_down = frameCount / 4 * 3 - start.x * frameCount / (pagerWidth * 2);//左箭头与左下箭头的分界y值

        // This line is steeper. At x = 300 it gives 300*800/800 - 200 = 100, so only y below 100
        // in this quarter counts as up.
        float point_up_point_left_up = start.x * (frameCount * 2) / pagerWidth - frameCount / 2;//上箭头与左上箭头的分界y值
        float point_down_point_left_down = frameCount / 2 * 3 - start.x * (frameCount * 2) / pagerWidth; //左下箭头与下箭头的分界y值

        // This mirrors the up/left-up line for the right half. At x = 500 it gives 600 - 500 =
        // 100.
        float point_right_up_visibel_right_up = 1.5F * frameCount - start.x * (frameCount * 2) / pagerWidth; //上箭头与右上箭头的分界y值
        float point_right_up_visibel_right_down = 0.75F * frameCount - start.x * frameCount / (pagerWidth * 2); //右上箭头与右箭头的分界y值
        float point_right_up_visibel_right = frameCount / 4 + start.x * frameCount / (pagerWidth * 2); //右箭头与右下箭头的分界y值
        float point_down_point_right_down = start.x * (frameCount * 2) / pagerWidth - frameCount / 2; //右下箭头与下箭头的分界y值

        if (start.x < pagerWidth / 4) {                           //左侧1/4屏幕  区分左上、左、左下3个区域
            if (start.y < point_left_up_visibel_left_up) {
                ptzCode = 32;
                LogHelper.i("jhk_20171114", "1 区域 左上");
            } else if (start.y >= point_left_up_visibel_left_up && start.y < point_left_up_visibel_left_down) {
                ptzCode = 2;
                LogHelper.i("jhk_20171114", "1 区域 左");
            } else if (start.y >= point_left_up_visibel_left_down) {
                ptzCode = 34;
                LogHelper.i("jhk_20171114", "1 区域 左下");
            }
        } else if (start.x >= pagerWidth / 4 && start.x < pagerWidth / 2) {//左侧第二个1/4屏幕  区分上、左上、左、左下、下5个区域

            if (start.y < point_up_point_left_up) {
                ptzCode = 0;
                LogHelper.i("jhk_20171114", "2 区域 上");
            } else if (start.y >= point_up_point_left_up && start.y < point_left_up_visibel_left_up) {
                ptzCode = 32;
                LogHelper.i("jhk_20171114", "2 区域 左上");
            } else if (start.y >= point_left_up_visibel_left_up && start.y < point_left_up_visibel_left_down) {
                ptzCode = 2;
                LogHelper.i("jhk_20171114", "2 区域 左");
            } else if (start.y >= point_left_up_visibel_left_down && start.y < point_down_point_left_down) {
                ptzCode = 34;
                LogHelper.i("jhk_20171114", "2 区域 左下");
            } else if (start.y >= point_down_point_left_down) {
                ptzCode = 1;
                LogHelper.i("jhk_20171114", "2 区域 下");
            }
        } else if (start.x >= pagerWidth / 2 && start.x < pagerWidth / 4 * 3) { //右侧第二个1/4屏幕  区分上、右上、右、右下、下5个区域

            if (start.y < point_right_up_visibel_right_up) {
                ptzCode = 0;
                LogHelper.i("jhk_20171114", "3 区域 上");
            } else if (start.y >= point_right_up_visibel_right_up && start.y < point_right_up_visibel_right_down) {
                ptzCode = 33;
                LogHelper.i("jhk_20171114", "3 区域 右上");
            } else if (start.y >= point_right_up_visibel_right_down && start.y < point_right_up_visibel_right) {
                ptzCode = 3;
                LogHelper.i("jhk_20171114", "3 区域 右");
            } else if (start.y >= point_right_up_visibel_right && start.y < point_down_point_right_down) {
                ptzCode = 35;
                LogHelper.i("jhk_20171114", "3 区域 右下");
            } else if (start.y >= point_down_point_right_down) {
                ptzCode = 1;
                LogHelper.i("jhk_20171114", "3 区域 下");
            }
        } else if (start.x >= pagerWidth / 4 * 3) { //右侧1/4屏幕  区分右上、右、右下3个区域
            if (start.y < point_right_up_visibel_right_down) {
                ptzCode = 33;
                LogHelper.i("jhk_20171114", "4 区域 右上");
            } else if (start.y >= point_right_up_visibel_right_down && start.y < point_right_up_visibel_right) {
                ptzCode = 3;
                LogHelper.i("jhk_20171114", "4 区域 右");
            } else if (start.y >= point_right_up_visibel_right) {
                ptzCode = 35;
                LogHelper.i("jhk_20171114", "4 区域 右下");
            }
        }
        LogHelper.i("jhk_20170705", "x = " + start.x + "  y = " + start.y);
        LogHelper.i("jhk_20170705", "视频中点坐标  x = " + pagerWidth / 2 + "  y = " + frameCount / 2);
        showPointer(ptzCode);
        // On a change, the old direction goes to ptzControl with false before the new one is
        // stored. The returned value is always the current direction.
        if (pointerDirection != ptzCode) {  //点的位置发生变化
            ptzControl(pointerDirection, false);
            pointerDirection = ptzCode;
        }

        return pointerDirection;
    }

    /**
     * 显示方向箭头
     */
    private void showPointer(int ptzCode) {
        // Arrows are touched only when pages exist. All arrows are hidden first so at most one
        // shows. An unknown code leaves the layout visible with no arrow.
        if (pageViews != null && pageViews.size() > 0) {
            hidePointers(false);
            pointerLayout.setVisibility(View.VISIBLE);
            if (ptzCode == 0) {
                pointerUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_up  pointing = " + pointerLayout.getVisibility() + "  pointing_up = " + pointerUp.getVisibility());
            } else if (ptzCode == 1) {
                pointerDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_down  pointing = " + pointerLayout.getVisibility() + "  pointing_down = " + pointerDown.getVisibility());
            } else if (ptzCode == 2) {
                pointerLeft.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left  pointing = " + pointerLayout.getVisibility() + "  pointing_lift = " + pointerLeft.getVisibility());
            } else if (ptzCode == 3) {
                pointerRight.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right  pointing = " + pointerLayout.getVisibility() + "  pointing_right = " + pointerRight.getVisibility());
            } else if (ptzCode == 32) {
                pointerLeftUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left_up  pointing = " + pointerLayout.getVisibility() + "  pointing_left_up = " + pointerLeftUp.getVisibility());
            } else if (ptzCode == 33) {
                pointerRightUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right_up  pointing = " + pointerLayout.getVisibility() + "  pointing_right_up = " + pointerRightUp.getVisibility());
            } else if (ptzCode == 34) {
                pointerLeftDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left_down  pointing = " + pointerLayout.getVisibility() + "  pointing_left_down = " + pointerLeftDown.getVisibility());
            } else if (ptzCode == 35) {
                pointerRightDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right_down  pointing = " + pointerLayout.getVisibility() + "  pointing_right_down = " + pointerRightDown.getVisibility());
            }
        }
    }

    /**
     * 隐藏箭头
     */
    private void hidePointers(boolean isHideLayout) {
        // Passing true also hides the container, not just the arrows.
        if (isHideLayout) {
            pointerLayout.setVisibility(View.GONE);
        }
        pointerLeftUp.setVisibility(View.GONE);

        pointerUp.setVisibility(View.GONE);
        pointerRightUp.setVisibility(View.GONE);

        pointerLeft.setVisibility(View.GONE);
        pointerRight.setVisibility(View.GONE);
        pointerLeftDown.setVisibility(View.GONE);

        pointerDown.setVisibility(View.GONE);
        pointerRightDown.setVisibility(View.GONE);
    }

    /**
     * 以两指中点为锚点缩放SurfaceView
     */
    private void zoomSurfaceView3(float zoomGap, SurfaceView surfaceView, MotionEvent event) {

        if (surfaceView == null) {
            return;
        }
        int addWidth = 0;
        int addHeight = 0;

        if (zoomGap < 0) {//缩小

            // Each call changes the size by 1/30 of the current size. For example, 900 px wide
            // gives a 30 px step.
            addWidth = -surfaceView.getWidth() / 30;
            addHeight = -surfaceView.getHeight() / 30;
        } else if (zoomGap > 0) {//放大
            addWidth = surfaceView.getWidth() / 30;
            addHeight = surfaceView.getHeight() / 30;

        }

        int moveX = 0;
        int moveY = 0;
        boolean widthFit = false;// width是否以适应的形式进行拉伸
        boolean heightFit = false;

        FrameLayout.LayoutParams rLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // 设置大小
        int newWidth = surfaceView.getWidth() + addWidth;
        int newHeight = surfaceView.getHeight() + addHeight;

        // 放大过大
        if (zoomGap > 0) {
            if (pagerWidth != 0) {
                // Growth stops at frameWidth and frameHeight, and the fit flags skip the
                // anchor-based margin update.
                if (newWidth > frameWidth) {
                    newWidth = frameWidth;
                    widthFit = true;
                }
            }

            if (frameCount != 0) {
                if (newHeight > frameHeight) {
                    newHeight = frameHeight;
                    heightFit = true;
                }
            }
        }

        // 缩小过小
        if (zoomGap < 0) {
            if (pagerWidth != 0) {
                // Shrinking below the pager size switches that side to MATCH_PARENT instead of a
                // pixel size.
                if (newWidth < pagerWidth) {
                    newWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }

            if (frameCount != 0) {
                if (newHeight < frameCount) {
                    newHeight = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }
        }

        rLp.width = newWidth;
        rLp.height = newHeight;

        // 边缘位置
        int maxMovement_X = rLp.width - pagerWidth;
        int maxMovement_Y = rLp.height - frameCount;

        moveX = rLp.leftMargin;
        moveY = rLp.topMargin;

        // Margins are left unchanged when the view is exactly twice the pager width or height.
        if (!(rLp.width == pagerWidth * 2 || rLp.height == frameCount * 2)) {

            // 判断移动位置
            int moveX_temp = 0;// 作为判断中心点的一个临时变量
            int moveY_temp = 0;// 作为判断中心点的一个临时变量

            // The cast applies to the sum, so the halving is integer division.
            int pointCenter_X = (int) (event.getX(0) + event.getX(1)) / 2;
            int pointCenter_Y = (int) (event.getY(0) + event.getY(1)) / 2;

            // 当前view的宽高
            int positionWidth = surfaceView.getWidth();
            int positionHeight = surfaceView.getHeight();

            // 根据当前偏移修正两指中点
            if (positionWidth - pagerWidth != 0) {
                // This maps the current left margin to a position inside the enlarged view. With
                // width 1200, pagerWidth 800 and leftMargin -200, it gives 200*1200/400 = 600, and
                // temp = 800*600/1200 = 400.
                moveX_temp = (-rLp.leftMargin * positionWidth) / (positionWidth - pagerWidth);
                if (moveX_temp > 0) {
                    if (positionWidth != 0) {
                        int temp = (pagerWidth * moveX_temp) / positionWidth;

                        if (temp > pointCenter_X) {
                            pointCenter_X += (temp - pointCenter_X) / 2;
                        } else {
                            pointCenter_X -= (pointCenter_X - temp);
                        }
                    }
                }
            }

            if (positionHeight - frameCount != 0) {
                moveY_temp = (-rLp.topMargin * positionHeight) / (positionHeight - frameCount);
                if (moveY_temp > 0) {
                    if (positionHeight != 0) {
                        int temp = (frameCount * moveY_temp) / positionHeight;

                        if (temp > pointCenter_Y) {
                            pointCenter_Y += (temp - pointCenter_Y) / 2;
                        } else {
                            pointCenter_Y -= (pointCenter_Y - temp);
                        }
                    }
                }
            }
            // 以两个手指的中点为移动的锚点
            moveX_temp = (pointCenter_X * newWidth) / pagerWidth;
            moveY_temp = (pointCenter_Y * newHeight) / frameCount;

            // 未达到最大尺寸时
            if (!widthFit && !heightFit) {
                // 分母不为0时
                if ((newWidth != 0) && (newHeight != 0)) {

                    if (pointCenter_X > pagerWidth / 2) {
                        // rLp.width equals newWidth at this point, so 615*430/1230 gives a margin
                        // of -215. That keeps the midpoint at the same relative spot.
                        moveX = -((moveX_temp * maxMovement_X) / newWidth);
                    } else {
                        moveX = -((moveX_temp * maxMovement_X) / newWidth);
                    }

                    if (pointCenter_Y > frameCount / 2) {
                        moveY = -((moveY_temp * maxMovement_Y) / newHeight);
                    } else {
                        moveY = -((moveY_temp * maxMovement_Y) / newHeight);
                    }
                }
            }

            // 缩小过程中
            if (zoomGap < 0) {
                if (rLp.leftMargin == 0) {
                    moveX = 0;
                }

                if (rLp.topMargin == 0) {
                    moveY = 0;
                }
                if (rLp.leftMargin == (pagerWidth - positionWidth)) {
                    moveX = (pagerWidth - newWidth);
                }

                if (rLp.topMargin == (frameCount - positionHeight)) {
                    moveY = (frameCount - newHeight);
                }
            }

            // Margins are kept within [-(size - pager size), 0], so the view never leaves a gap
            // inside the pager.
            if (moveX > 0) {
                moveX = 0;
            }

            if (moveY > 0) {
                moveY = 0;
            }

            if (Math.abs(moveX) > rLp.width - pagerWidth) {
                moveX = -(rLp.width - pagerWidth);
            }

            if (Math.abs(moveY) > rLp.height - frameCount) {
                moveY = -(rLp.height - frameCount);
            }
            // Once both sides fill the parent, the offset goes back to 0.
            if (rLp.width == FrameLayout.LayoutParams.MATCH_PARENT && rLp.height == FrameLayout.LayoutParams.MATCH_PARENT) {
                moveX = 0;
                moveY = 0;
            }
            Log.i("RealPlayerActivity", " zoomSurfaceView():  movex :" + moveX + " movey: " + moveY + " top:" + rLp.topMargin + " left: "
                    + rLp.leftMargin);
            rLp.setMargins(moveX, moveY, rLp.rightMargin, rLp.bottomMargin);
            surfaceView.setLayoutParams(rLp);
        }

        // 记录是否处于放大状态
        if (rLp.width > pagerWidth || rLp.height > frameCount) {
            firstPlayerPending = true;
        } else {
            firstPlayerPending = false;
        }

    }

    /**
     * 拖动图片
     *
     * @param moveX 当前x坐标
     * @param moveY 当前y坐标
     * @param zoomCount 起始x偏移
     * @param zoomCountcur 起始y偏移
     * @param surfaceView 被拖动的view
     */
    private void panSurfaceView(float moveX, float moveY, float zoomCount, float zoomCountcur, SurfaceView surfaceView) {
        FrameLayout.LayoutParams rLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // The offset is the current point minus the start offset. It is clamped like the zoom
        // margins: with width 1200 and pagerWidth 800, a gap of -500 becomes -400.
        int moveGapX = (int) (moveX - zoomCount);
        int moveGapY = (int) (moveY - zoomCountcur);
        if (moveGapX > 0) {
            moveGapX = 0;
        }
        if (moveGapY > 0) {
            moveGapY = 0;
        }

        if (Math.abs(moveGapX) > rLp.width - pagerWidth) {
            moveGapX = -(rLp.width - pagerWidth);
        }
        if (Math.abs(moveGapY) > rLp.height - frameCount) {
            moveGapY = -(rLp.height - frameCount);
        }
        rLp.setMargins(moveGapX, moveGapY, rLp.rightMargin, rLp.bottomMargin);
        surfaceView.setLayoutParams(rLp);
    }

    /**
     * 放大缩小图片
     */
    private void applyPinchZoom(float gapLength, YuvFrameRenderer renderer, float currentGap, boolean flag) {

        if (gapLength > 0) {  //放大
            if (renderer.scaleY < maxZoomStep) {
                // The finger travel is measured against half the pager diagonal. On 1080x1920 that
                // is about 1101, so a gapLength of 110 gives f ≈ 0.1 and adds 0.1*maxZoomStep to
                // scaleY.
                float gap = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight()) / 2;
                float f = gapLength / gap;
                float xf_scaleX = renderer.baseScaleX * f * 4;
                float xf_scaleY = f * maxZoomStep;
                // Past the limit, both axes are set to 4 times their base scale.
                if (renderer.scaleY + xf_scaleY > maxZoomStep) {//如果超过最大倍数
                    renderer.scaleX = renderer.baseScaleX * 4;
                    renderer.scaleY = renderer.baseScaleY * 4;
                    LogHelper.i("jhk_20170815", "最大倍数 " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= maxZoomStep && renderer.scaleY + xf_scaleY > renderer.baseScaleY) {
                    renderer.scaleY = renderer.scaleY + xf_scaleY;
                    renderer.scaleX = renderer.scaleX + xf_scaleX;
                    LogHelper.i("jhk_20170815", "倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= renderer.baseScaleY) {
                    renderer.scaleY = renderer.baseScaleY;
                    renderer.scaleX = renderer.baseScaleX;
                    LogHelper.i("jhk_20170815", "最小倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                }
                currentZoom = renderer.scaleY;
                if (currentZoom != renderer.baseScaleY) {
                    firstPlayerPending = true;
                }
            }
        } else {  //缩小
            if (renderer.scaleY > renderer.baseScaleY) {
                float gap = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight()) / 2;
                // gapLength is negative here, so f and both steps are negative and the scale
                // shrinks.
                float f = gapLength / gap;
                float xf_scaleX = renderer.baseScaleX * f * 4;
                float xf_scaleY = f * maxZoomStep;
                if (renderer.scaleY + xf_scaleY > renderer.baseScaleY) {
                    renderer.scaleY = renderer.scaleY + xf_scaleY;
                    renderer.scaleX = renderer.scaleX + xf_scaleX;
                    LogHelper.i("jhk_20170815", "缩小 倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= renderer.baseScaleY) {
                    renderer.scaleY = renderer.baseScaleY;
                    renderer.scaleX = renderer.baseScaleX;
                    LogHelper.i("jhk_20170815", "缩小 最小倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                }
                // applyZoom is called only in view mode 1. clampAngles is called on every zoom-out
                // step.
                if (renderer.getViewMode() == 1) {
                    renderer.applyZoom(gapLength);
                }

                renderer.clampAngles(renderer, gapLength, xf_scaleY);

                currentZoom = renderer.scaleY;
            } else {
                // When already at base scale, flag false resets the angles and scale. Flag true
                // can switch to mode 5 instead.
                if (renderer.scaleY <= renderer.baseScaleY && !flag) {
                    renderer.xAngle = 0;
                    renderer.yAngle = 0;
                    renderer.scaleX = renderer.baseScaleX;
                    renderer.scaleY = renderer.baseScaleY;
                    currentZoom = renderer.scaleY;
                    firstPlayerPending = false;
                } else if (renderer.scaleX <= renderer.baseScaleX && flag) {
                    try {
                        // This is half of a quarter-size diagonal. On 1080x1920, sqrt(270² + 480²)
                        // ≈ 551, so the fingers must travel more than about 275 px from
                        // gestureStartY.
                        float temp = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4 + viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
                        if (Math.abs(currentGap - gestureStartY) > temp / 2) {
                            mode = 5;
                            autoSplit = true;
                        } else {
                            LogHelper.i("jhk_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(gapLength));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentZoom = renderer.scaleY;
                    firstPlayerPending = false;
                }
            }
        }
    }

    private Bitmap decodeFrameToBitmap(byte[] videoData, int frameSerial, int width, int height) {
        // Decoding is serialized on the channelName string. It returns null if decoding fails or
        // any plane is missing.
        synchronized (channelName) {
            Bitmap bitmap = null;
            LOGIC_AVDECODE avDecode = logic.codestream2yuv(videoData, frameSerial, width, height);
            if (avDecode != null) {
                // 将yuv420 转成 rgb32
                byte[] yData = avDecode.y;
                byte[] uData = avDecode.u;
                byte[] vData = avDecode.v;
                if (yData != null && uData != null && vData != null) {
                    byte[] rgba = logic.yuv2rgb32(yData, uData, vData, width, height);
                    // ARGB_8888 uses 4 bytes per pixel, so rgba needs at least width*height*4
                    // bytes. 640x360 needs 921600 bytes, or the copy throws.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                }
            }
            return bitmap;
        }
    }

    private Bitmap loadSnapshot(String deviceId) {
        String path = MediaFileManager.getPtzPicturesDir() + "/" + deviceId + ".jpeg";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size. No pixels are allocated until the second decode.
        opts.inJustDecodeBounds = true;// 只解码宽高，调用解码接口之后宽高回存进了opts对象
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;// 解码内容
        int h = opts.outHeight;
        int w = opts.outWidth;

        // 优化分辨率
        int sampleSize;
        // The longer side is scaled toward 288 for landscape or 352 for portrait. A 1280x720 image
        // gives 1280/288 = 4.44, which becomes 4. Square images always use 1.
        if (w > h && w > 288.0F) {
            sampleSize = (int) (opts.outWidth / 288.0F);
        } else if (w < h && h > 352.0F) {
            sampleSize = (int) (opts.outHeight / 352.0F);
        } else {
            sampleSize = 1;
        }
        // A result of 0 or less falls back to 1, the smallest valid sample size.
        opts.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // This returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, opts);
    }

    private VideoRenderState findChannelItem(int did, int channelNo) {
        // The scan holds the channelLock string's monitor.
        synchronized (channelLock) {
            VideoRenderState channelItem = null;
            for (int i = 0; i < playWindows.size(); i++) {
                SearchParam callback = playWindows.get(i).getCallback();
                if (callback != null) {
                    // Stored channel numbers are one higher than channelNo: channelNo 0 matches
                    // getChannelNo() 1. Only the first match is returned, or null if there is
                    // none. Windows with no callback are skipped.
                    if (callback.getDevice().getDid() == did && callback.getChannelNo() == channelNo + 1) {
                        channelItem = playWindows.get(i);
                        break;
                    }
                }
            }
            return channelItem;
        }
    }

}
