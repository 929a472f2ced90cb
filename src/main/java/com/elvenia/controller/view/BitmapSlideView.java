/*
 * Cover-flow style Gallery. Static transformations are enabled, so for each child
 * getChildStaticTransformation derives an angle from how far the child's centre lies from centerX.
 * The angle is clamped to maxRotationAngle, and applyTransformation turns it into a camera
 * translation along z, which scales the child. centerX is refreshed in onSizeChanged.
 * getChildDrawingOrder draws the selected child last so it sits on top of its neighbours. Children
 * are cast to ImageView.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class BitmapSlideView extends Gallery {
	public BitmapSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public BitmapSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	private static int getViewCenter(View v) {
		System.out.println("view left :" + v.getLeft());
		System.out.println("view width :" + v.getWidth());
		return v.getLeft() + v.getWidth() / 2;
	}

	private Camera camera = new Camera();
	private int maxRotationAngle = 60;
	private int maxZoom = -100;
	private int centerX;

	private void applyTransformation(ImageView imageView, Transformation t,
			int rotationAngle) {
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		final int imageHeight = lp.height;
		final int imageWidth = lp.width;
		final int rotation = Math.abs(rotationAngle);

		// The base push of 100 applies to every child; below the maximum angle, maxZoom + rotation
		// × 5 is added. Angle 0 nets 0, so the centre child is at full size. Angle 40 nets 200. At
		// 60 or beyond only the base 100 remains.
		camera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < maxRotationAngle) {
			float zoomAmount = (float) (maxZoom + (rotation * 5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		camera.getMatrix(imageMatrix);
		// The pre- and post-translation make the matrix act about the image centre. That centre
		// comes from lp.width and lp.height, so it is only right when those are pixel sizes.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		camera.restore();
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	int drawnCount;

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (i == 0) {
			drawnCount = 0;
		}

		int selected = getSelectedItemPosition() - getFirstVisiblePosition();

		if (i == childCount - 1) {
			return selected;
		} else if (i >= selected) {
			drawnCount++;
			return (childCount - drawnCount);
		} else {
			return i;
		}
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getViewCenter(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == centerX) {
			applyTransformation((ImageView) child, t, 0);
		} else {
			// Children left of centre get a positive angle. Example: centerX 300, child centre 150
			// and width 100 give 90, which is clamped to 60.
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxRotationAngle);
			System.out.println("rotationAngle:" + rotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -maxRotationAngle
						: maxRotationAngle;
			}

			applyTransformation((ImageView) child, t, rotationAngle);
		}

		return true;
	}

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// getWidth() already reflects the new size here, so centerX can be computed before calling
		// super.
		centerX = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
