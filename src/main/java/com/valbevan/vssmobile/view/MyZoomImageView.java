/*
 * Lets the user drag, pinch-scale and two-finger-rotate the drawable by editing one Matrix and
 * pushing it to the view through applyMatrix. Each layout pass resets that matrix in fitToView so
 * the image is centered at its fit scale. onTouchEvent sets gesture flags on pointer down and
 * sends ACTION_MOVE to dragGesture, scaleGesture and rotateGesture. On lift, the enabled limits
 * (snapRotation, limitScale, limitTranslation) correct the matrix, and MatrixAnimator either eases
 * from the values before the limits to the values after them, or the result is applied at once.
 * The bounds rect, kept current by updateBounds, is the pivot and clamp reference for every step.
 */
package com.valbevan.vssmobile.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.valbevan.vssmobile.R;

public class MyZoomImageView extends AppCompatImageView {
    private static final String TAG = "MyZoomImageView";
    private int animDuration = 300;
    private float maxScaleFactor = 2f;
    /**
     * -1 means unset; any other value overwrites both fit scales at the end of fitToView.
     */
    private float fixedRotation = -1;
    /**
     * Scale that fits the drawable turned a quarter turn, with width and height swapped;
     * limitScale uses it as the lower bound when getRotationQuadrant is 1.
     */
    private float rotatedFitScale = 1;
    private float fitScale = 1;
    protected Matrix imageMatrix = new Matrix();
    protected RectF bounds = new RectF();
    private boolean limitScale = false;
    private boolean limitRotate = false;
    private boolean limitTranslate = false;
    private boolean animateBack = false;
    private boolean zoomEnabled = true;          // Is zooming enabled for this view?

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private PointF lastPoint0 = new PointF();
    private PointF lastPoint1 = new PointF();
    private PointF currentPoint0 = new PointF();
    private PointF currentPoint1 = new PointF();
    /**
     * Running product of every scale factor applied since fitToView, which starts it at fitScale;
     * limitScale compares it with the bounds instead of reading the scale back from a possibly
     * rotated matrix.
     */
    private float currentScale = 1;
    private boolean isZooming = false;
    protected PointF lastTouch = new PointF();
    private PointF touchCenter = new PointF();
    protected boolean isDragging = false;
    private PointF lastVector = new PointF();
    private PointF currentVector = new PointF();
    private boolean isRotating = false;
    private MatrixAnimator animator = new MatrixAnimator();
    /**
     * Matrix values taken before and after the limits on lift; animateTo keeps references to these
     * arrays, so each lift reuses them.
     */
    private float[] startMatrixValues = new float[9];
    private float[] endMatrixValues = new float[9];
    protected boolean isMoved = false;
    /**
     * 0 pivots scaling on the image center, 1 on the last touch centroid; any other value leaves
     * scaleCenter at whatever it last held.
     */
    private int scaleCenterMode = 0;
    private PointF scaleCenter = new PointF();
    /**
     * Scratch vector reused by getCurrentRotateDegree so it does not allocate on each call.
     */
    private float[] unitVector = new float[]{1,0};

    /**
     * Runs a fraction from 0 to 1 and blends each of the nine matrix values linearly; on end it
     * writes the exact end values, so the final frame matches what the limits computed.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues;
        private float[] endValues;
        private float[] tempValues = new float[9];

        MatrixAnimator() {
            setFloatValues(0f,1f);
            addUpdateListener(this);
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageMatrix.setValues(endValues);
                    applyMatrix();
                }
            });
        }

        /**
         * Only stores the arrays; the caller must start the animation afterwards.
         */
        void animateTo(float[] startValues, float[] endValues) {

            this.startValues = startValues;
            this.endValues = endValues;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Guards update callbacks that arrive before animateTo has supplied both arrays.
            if( startValues != null && endValues != null && tempValues != null){
                for(int i = 0; i < 9; i++){
                    float p = (Float) animation.getAnimatedValue();
                    tempValues[i] = startValues[i] + (endValues[i] - startValues[i])*p;
                }
                imageMatrix.setValues(tempValues);
                applyMatrix();
            }
        }
    }

    public MyZoomImageView(Context context) {
        this(context,null);
    }

    public MyZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Attributes are read before init because init hands animDuration to the animator.
        readAttributes(attrs);
        init();
    }

    private void readAttributes(AttributeSet attrs) {
        if( attrs == null)
            return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyZoomImageView);

        // Each attribute is read by its position in the styleable array, with the field defaults
        // as fallbacks; animateBack falls back to true here although the field starts false, so a
        // view built without attrs never animates back.
        maxScaleFactor = a.getFloat(0, 2f);
        fixedRotation = a.getFloat(1, -1);
        animDuration = a.getInteger(6, 300);
        limitScale = a.getBoolean(4, false);
        limitRotate = a.getBoolean(3, false);
        limitTranslate = a.getBoolean(5, false);
        animateBack = a.getBoolean(2, true);
        scaleCenterMode = a.getInt(7,0);

        a.recycle();
    }

    private void init() {

        // The MATRIX scale type is required, or setImageMatrix has no visible effect.
        setScaleType(ScaleType.MATRIX);
        animator.setDuration(animDuration);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass runs this, so any zoom, pan or rotation the user made is dropped when
        // the view is laid out again.
        fitToView();    // resets any previous transformations on new layout
    }

    /**
     * Resets the matrix to fit the drawable on the image view.
     */
    private void fitToView() {
        // After reset, updateBounds yields the drawable's own bounds; with no drawable, bounds
        // keeps its previous value.
        imageMatrix.reset();
        updateBounds();

        // Example: a 1080x1920 view and a 2000x1000 drawable give fitScale min(0.54, 1.92) = 0.54
        // and rotatedFitScale min(0.96, 1.08) = 0.96.
        fitScale = Math.min( (float)getWidth()/(float)bounds.width(), (float)getHeight()/(float)bounds.height());
        rotatedFitScale = Math.min((float)getHeight()/(float)bounds.width(), (float)getWidth()/(float)bounds.height());
        currentScale = 1f*fitScale;

        imageMatrix.postScale(currentScale,currentScale,bounds.centerX(),bounds.centerY());

        // Bounds are recomputed after scaling so the translation moves the scaled image's center
        // onto the view center; the halving is integer division.
        updateBounds();
        imageMatrix.postTranslate( (getRight()-getLeft())/2 - bounds.centerX(), (getBottom()-getTop())/2 - bounds.centerY());
        applyMatrix();

        if( fixedRotation != -1){
            fitScale = fixedRotation;
            rotatedFitScale = fixedRotation;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( !zoomEnabled){
            // Events are still consumed while zoom is disabled, so they do not pass to views
            // underneath.
            return true;
        }

        setScaleType(ScaleType.MATRIX);
        PointF tempCenter = getCenter(event);
        switch( event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger restarts the gesture from the new centroid so the drag does not
                // jump; cancelling the animator leaves the matrix wherever the snap-back had
                // reached. Three or more pointers start no gesture.
                lastTouch.set(tempCenter);
                isMoved = false;
                animator.cancel();
                isRotating = false;
                isZooming = false;
                isDragging = false;
                if( event.getPointerCount() == 2) {
                    isZooming = true;
                    lastPoint0.set(event.getX(0), event.getY(0));
                    lastPoint1.set(event.getX(1), event.getY(1));
                    isRotating = true;
                    lastVector.set( event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }else if( event.getPointerCount() == 1){
                    isDragging = true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if( limitRotate || limitScale || limitTranslate) {
                    // The limits edit imageMatrix directly, so the values are captured on both
                    // sides of them.
                    imageMatrix.getValues(startMatrixValues);
                    if( limitRotate)
                        snapRotation();
                    if( limitScale)
                        limitScale();
                    if( limitTranslate)
                        limitTranslation();
                    imageMatrix.getValues(endMatrixValues);
                    if( animateBack) {
                        animator.animateTo(startMatrixValues, endMatrixValues);
                        // The matrix already holds the end values, but the first animation frame
                        // writes the start values back and then eases forward.
                        animator.cancel();
                        animator.start();
                    }else{
                        applyMatrix();
                    }
                    isZooming = false;
                    isDragging = false;
                    isRotating = false;
                }else{
                    isZooming = false;
                    isDragging = false;
                    isRotating = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if( isDragging){
                    dragGesture(tempCenter);
                }
                if( isZooming){
                    scaleGesture(event);
                }
                if( isRotating){
                    rotateGesture(event);
                }
                // getImageMatrix returns what the view currently shows, so a difference means this
                // move changed the image; subclasses read isMoved.
                if( !getImageMatrix().equals(imageMatrix)){
                    isMoved = true;
                }
                if( isDragging || isZooming || isRotating) {
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers stops all gestures until the next down, and no limits
                // are applied here, only on ACTION_UP.
                isZooming = false;
                isDragging = false;
                isRotating = false;
                break;
        }
        // The base class still sees the event so click and long-click handling keep working;
        // returning true keeps the gesture stream coming.
        super.onTouchEvent(event);
        return true;
    }

    private void rotateGesture(MotionEvent event){
        currentVector.set( event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        float angle = angleBetween(lastVector, currentVector);
        // The pivot is the image center as refreshed by the last applyMatrix.
        imageMatrix.postRotate(angle,bounds.centerX(),bounds.centerY());
        lastVector.set(currentVector);
    }

    /**
     * The result can jump by 360 when a vector crosses the negative x axis, for example 179 to
     * -179 gives -358, which rotates the same as +2.
     */
    private float angleBetween(PointF vec1, PointF vec2){
        double a1 = Math.atan2((double)vec1.y,(double)vec1.x);
        double a2 = Math.atan2((double)vec2.y,(double)vec2.x);
        return (float)Math.toDegrees( a2 - a1);
    }

    protected void dragGesture(PointF currentTouch){
        float dx = currentTouch.x - lastTouch.x;
        float dy = currentTouch.y - lastTouch.y;
        imageMatrix.postTranslate(dx,dy);
        lastTouch.set(currentTouch);
        // Clamping runs on every drag step whether or not limitTranslate is set.
        limitTranslation();
    }

    private PointF getCenter(MotionEvent e){
        touchCenter.set(0,0);
        int n = e.getPointerCount();
        for( int i = 0; i < n; i++){
            touchCenter.x += e.getX(i);
            touchCenter.y += e.getY(i);
        }
        // Every MotionEvent has at least one pointer, so n is never zero.
        touchCenter.x = touchCenter.x/n;
        touchCenter.y = touchCenter.y/n;
        return touchCenter;
    }

    private PointF getScaleCenter(){
        switch(scaleCenterMode){
            case 0:
                scaleCenter.set( bounds.centerX(), bounds.centerY());
                break;
            case 1:
                scaleCenter.set( lastTouch.x,lastTouch.y);
                break;
        }
        return scaleCenter;
    }

    /**
     * Handles scaling
     *
     * @param event
     */
    private void scaleGesture(MotionEvent event) {
        PointF c = getScaleCenter();
        currentPoint0.set(event.getX(0), event.getY(0));
        currentPoint1.set(event.getX(1), event.getY(1));
        // Ratio of the current finger spread to the previous one, for example 250 px after 200 px
        // gives 1.25.
        float ds = distance(currentPoint0, currentPoint1) / distance(lastPoint0, lastPoint1);
        currentScale *= ds;
        imageMatrix.postScale(ds, ds, c.x, c.y);
        lastPoint0.set(currentPoint0);
        lastPoint1.set(currentPoint1);
    }

    private float distance(PointF p0, PointF p1) {
        float dx = p1.x - p0.x, dy = p1.y - p0.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Snaps to nearest 90 degree.
     */
    private void snapRotation(){

        // Angle lies in (-180, 180]. Example: -100 has magnitude 100, snaps to 90, then to -90, so
        // the post-rotation is -90 - (-100) = 10.
        float angle = getCurrentRotateDegree();
        float absAngle = Math.abs(angle);
        float snappedAngle = 0;
        if( absAngle > 45 && absAngle <= 135) snappedAngle = 90;
        else if( absAngle > 135 && absAngle <= 225) snappedAngle = 180;
        else if( absAngle > 225 && absAngle <= 315) snappedAngle = 270;

        if( angle < 0 ) snappedAngle = -snappedAngle;

        imageMatrix.postRotate(snappedAngle-angle,bounds.centerX(),bounds.centerY());
    }

    private float getCurrentRotateDegree(){
        unitVector[0] = 1; unitVector[1] = 0;
        // mapVectors ignores translation, so only the rotation and scale of the matrix affect the
        // angle.
        imageMatrix.mapVectors(unitVector);
        return (float)Math.toDegrees( Math.atan2( (double) unitVector[1], (double) unitVector[0]) );
    }

    private void limitScale(){
        float scaleToApply = 1;
        PointF c = getScaleCenter();

        // At most one correction is made per lift. Example: currentScale 0.3 with fitScale 0.54 in
        // quadrant 0 gives a factor of 1.8. maxScaleFactor is compared with the absolute scale,
        // not a multiple of the fit scale.
        if( getRotationQuadrant() == 0 && currentScale < fitScale){
            scaleToApply = fitScale/currentScale;
        }else if( getRotationQuadrant() == 1 && currentScale < rotatedFitScale){
            scaleToApply = rotatedFitScale/currentScale;
        }else if( currentScale > maxScaleFactor){
            scaleToApply = maxScaleFactor/currentScale;
        }

        imageMatrix.postScale(scaleToApply,scaleToApply,c.x,c.y);
        currentScale = currentScale*scaleToApply;
    }

    private int getRotationQuadrant(){

        // Returns 1 near a quarter turn either way; near 0 or 180 degrees it returns 0, where the
        // unrotated fit applies.
        float absAngle = Math.abs(getCurrentRotateDegree());
        if( absAngle > 45 && absAngle <= 135){
            return 1;
        }else{
            return 0;
        }
    }

    private void limitTranslation(){

        updateBounds();
        float dy = 0;
        float dx = 0;

        // An image wider than the view has any gap at its left or right edge closed; a narrower
        // one is centered. Example: width 1500, view 1080, left 50 gives dx -50. The same rule
        // applies vertically.
        if( bounds.width() > (float)getWidth()) {

            if (bounds.left > 0) {
                dx = -bounds.left;

            } else if (bounds.right < getWidth()) {
                dx = getWidth() - bounds.right;
            }
        }else{
            // centerX align
            dx = (getWidth()/2) - bounds.centerX();
        }

        if( bounds.height() > (float)getHeight()){
            if( bounds.top > 0){
                dy = -bounds.top;
            }else if( bounds.bottom < getHeight()){
                dy = getHeight()-bounds.bottom;
            }
        }else{
            // centerY align
            dy = (getHeight()/2)-bounds.centerY();
        }

        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Applies the current matrix.
     */
    protected void applyMatrix(){
        // Bounds are refreshed first so the next gesture pivots on what is actually shown.
        updateBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * Sets the rect 'bounds' to the bounds of the scaled image.
     */
    private void updateBounds(){
        if( getDrawable() != null) {
            bounds.set(getDrawable().getBounds());
            imageMatrix.mapRect(bounds, bounds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops update callbacks once the view leaves the window.
        animator.cancel();
    }

    public void setm_maxScaleFactor( float s){
        maxScaleFactor = s;
    }

    public void setZoom( boolean enable){ zoomEnabled = enable; }
    public boolean getZoom(){ return zoomEnabled; }
}
