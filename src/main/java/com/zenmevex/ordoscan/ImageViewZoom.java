/*
 * Draws the image through one matrix. fitCenter resets that matrix whenever the image or the view
 * size changes and records the fitted scale as the lower zoom bound. Every touch event goes first
 * to a ScaleGestureDetector, whose callback scales the matrix around the pinch focus. A one-finger
 * move then translates the matrix by the distance since the last event, and each change is pushed
 * with setImageMatrix.
 */
package com.zenmevex.ordoscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView fitted to its size, which the user zooms by pinching (from the fitted size up to
 * maxZoom times it) and pans with one finger.
 */
public class ImageViewZoom extends ImageView {

    private Matrix matrix = new Matrix();
    private float maxZoom = 3f;
    /**
     * This is the lowest scale a pinch can reach. It is 1 until both an image and a laid-out size
     * exist.
     */
    private float fitScale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public ImageViewZoom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the factor so the new scale stays between fitScale and fitScale ×
                // maxZoom. Example: with fitScale 0.5, maxZoom 3 and a current scale of 1.4, a
                // factor of 1.2 becomes min(1.2, 1.5/1.4 ≈ 1.07), so the scale stops at 1.5.
                float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), fitScale * maxZoom / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With two fingers down only the pinch moves the image.
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // Returning here skips the update below, which reads pointer 0, the finger that
                // may be lifting.
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
            // CENTER scales the image evenly to fit inside the view and centres it. A 2000×1000
            // image in a 1000×1000 view gets scale 0.5 and is shifted down by 250.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        fitScale = getScale();
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the horizontal scale is read. This matrix is only ever scaled evenly, so it equals
        // the vertical scale.
        return values[Matrix.MSCALE_X];
    }
}
