/*
 * Lets the user pinch-zoom and drag an image by driving one Matrix that the scale listener, the
 * fit step and the touch handler share. Whenever the bitmap or the view size changes, fitImage
 * resets the matrix to centre the whole image and sets the running zoom back to 1. Each pinch then
 * multiplies both the matrix and the running zoom by a clamped factor about the pinch focus. Each
 * drag step translates by the finger's move since the previous event. The MATRIX scale type makes
 * the view draw through that matrix.
 */
package com.belberen.yogachallengeapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view at first, zooms with a pinch (from 1x to 4x) and moves
 * with a drag.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Running zoom relative to the fitted size, kept in step with every postScale; fitImage sets
     * it back to 1.
     */
    private float scale = 1f;
    private boolean pointersChanged;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the total zoom between MIN_SCALE and MAX_SCALE.
                float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // Example: at scale 3, a raw factor of 2 is cut to 4/3, so scale ends at exactly
                // 4.
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    /**
     * Centres the whole image in the view at zoom 1x.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();

        // Skipped until both a drawable and a laid-out size exist; a bitmap set before layout is
        // fitted later by onSizeChanged.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            scale = 1f;
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move below is
        // handled.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                pointersChanged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The first pointer may change, so the next move only takes its place.
                pointersChanged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan while pinching, and none on the first move after a pointer change,
                // because last may then hold another finger's position and the image would jump.
                if (!pointersChanged && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                pointersChanged = false;
                break;
        }

        return true;
    }
}
