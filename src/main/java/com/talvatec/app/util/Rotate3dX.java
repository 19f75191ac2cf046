/*
 * Animates two views through a full turn about the X axis, switching which one is visible by
 * alpha. Both views run the same animation instance, and each frame turns the Camera from the
 * start angle toward the end angle around the pivot (mCenterX, mCenterY). The direction fixes the
 * degree range, 0→360 or 360→0, and the alpha schedule is chosen from the start angle. The
 * no-argument constructor leaves the views and camera unset, so setView and setCenter must be
 * called before startAnimation.
 */
package com.talvatec.app.util;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D旋转动画
 */
public class Rotate3dX extends Animation {
    public static final int POSITIVE = 0;
    public static final int REVERSE = 1;

    private float mFromDegrees;
    private float mToDegrees;
    private View frontView;
    private View backView;
    /**
     * Pivot in view pixels; the three-argument constructor uses half the front view's width and
     * its top edge.
     */
    private float mCenterX = 0;
    private float mCenterY = 0;
    /**
     * Created only by setCenter, which every frame's transformation depends on.
     */
    private Camera mCamera;

    private boolean change = false;

    private int mDirection = POSITIVE;
    private int duration = 0;

    public Rotate3dX(View front, View back, int direction) {
        mDirection = direction;
        if (direction == POSITIVE) {
            mFromDegrees = 0;
            mToDegrees = 360;
        } else {
            mFromDegrees = 360;
            mToDegrees = 0;
        }
        this.frontView = front;
        this.backView = back;
        // An unmeasured view reports width 0, so it is measured without constraints to get a pivot
        // before layout.
        if (front.getMeasuredWidth() == 0) {
            front.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        setCenter(front.getMeasuredWidth() / 2, 0f);
    }

    public Rotate3dX() {
    }

    public void setDirection(int direction) {
        mDirection = direction;
        if (direction == POSITIVE) {
            mFromDegrees = 0;
            mToDegrees = 360;
        } else {
            mFromDegrees = 360;
            mToDegrees = 0;
        }
    }

    public void startAnimation() {
        frontView.startAnimation(this);
        backView.startAnimation(this);
    }

    public void setView(View front, View back) {
        this.frontView = front;
        this.backView = back;

    }

    public void setCenter(float centerX, float centerY) {
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        mCamera = new Camera();
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        float degrees = fromDegrees
                + ((mToDegrees - mFromDegrees) * interpolatedTime);
        // When reversing, both views are hidden in the first quarter, the back shows in the middle
        // half and the front in the last quarter. When going forward, the front shows first, the
        // back in the middle, and both are hidden at the end.
        if (mFromDegrees == 360) {
            if (interpolatedTime < 0.25) {
                backView.setAlpha(0);
                frontView.setAlpha(0);
            } else if (interpolatedTime > 0.75) {
                backView.setAlpha(0);
                frontView.setAlpha(1);
            } else {
                backView.setAlpha(1);
                frontView.setAlpha(0);
            }
        } else if (mFromDegrees == 0) {
            if (interpolatedTime < 0.25) {
                backView.setAlpha(0);
                frontView.setAlpha(1);
            } else if (interpolatedTime > 0.75) {
                backView.setAlpha(0);
                frontView.setAlpha(0);
            } else {
                backView.setAlpha(1);
                frontView.setAlpha(0);
            }
        }
        final Matrix matrix = t.getMatrix();
        final Camera camera = mCamera;
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to the origin before the rotation and back after it, so the turn happens
        // about the pivot rather than the view's top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }

    public int getDirection() {
        return this.mDirection;
    }
}
