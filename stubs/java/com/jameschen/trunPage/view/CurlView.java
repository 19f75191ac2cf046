// Stand-in for the page-curl view com.jameschen.trunPage.view.CurlView (an OpenGL book renderer),
// which Maven Central does not serve. A plain View instead: it shows two pages side by side,
// index 2*i on the left and 2*i+1 on the right, and a horizontal swipe turns to the next or the
// previous pair without a curl animation.
package com.jameschen.trunPage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class CurlView extends View {

	public static final int SHOW_TWO_PAGES = 2;

	/** Minimum horizontal swipe, in dp, that turns a page. */
	private static final int SWIPE_DISTANCE_DP = 50;

	/** Supplies the pages. Index 2*i is the left page of pair i, 2*i+1 the right one. */
	public interface BitmapProvider {
		Bitmap getBitmap(int width, int height, int index);

		int getBitmapCount();

		int[] setBitmapSize();
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int w, int h);
	}

	/** Called after a swipe has turned to another pair of pages. */
	public interface Move_UP {
		void changePage();
	}

	private BitmapProvider mBitmapProvider;
	private Move_UP mMoveUp;
	private int mViewMode = SHOW_TWO_PAGES;
	private boolean mEnableTouchPressure;

	/** Page index set by setCurrentIndex, or the right page after a turn; pair shown = index / 2. */
	private int mCurrentIndex = 1;
	private Bitmap mLeftPage;
	private Bitmap mRightPage;

	private float mDownX;
	private final int mSwipeDistance;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public CurlView(Context context) {
		super(context);
		mSwipeDistance = (int) (SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setBitmapProvider(BitmapProvider bitmapProvider) {
		mBitmapProvider = bitmapProvider;
		loadPages();
	}

	public void setMove_pu(Move_UP moveUp) {
		mMoveUp = moveUp;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	public void setEnableTouchPressure(boolean enableTouchPressure) {
		mEnableTouchPressure = enableTouchPressure;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/** Shows the pair that holds this page index. */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		loadPages();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The pages are fetched at the new size after the layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				loadPages();
			}
		});
	}

	/** Fetches both pages of the current pair once the size is known. */
	private void loadPages() {
		mLeftPage = null;
		mRightPage = null;
		if (mBitmapProvider == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int count = mBitmapProvider.getBitmapCount();
		int left = mCurrentIndex / 2 * 2;
		if (left < count) {
			mLeftPage = mBitmapProvider.getBitmap(getWidth() / 2, getHeight(), left);
		}
		if (left + 1 < count) {
			mRightPage = mBitmapProvider.getBitmap(getWidth() / 2, getHeight(), left + 1);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (mBitmapProvider == null) {
				return true;
			}
			float dx = event.getX() - mDownX;
			int pair = mCurrentIndex / 2;
			int pairs = (mBitmapProvider.getBitmapCount() + 1) / 2;
			if (dx <= -mSwipeDistance && pair + 1 < pairs) {
				turnTo(pair + 1);
			} else if (dx >= mSwipeDistance && pair > 0) {
				turnTo(pair - 1);
			}
			return true;
		default:
			return true;
		}
	}

	private void turnTo(int pair) {
		mCurrentIndex = pair * 2 + 1;
		loadPages();
		if (mMoveUp != null) {
			mMoveUp.changePage();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int half = getWidth() / 2;
		if (mLeftPage != null) {
			mDst.set(0, 0, half, getHeight());
			canvas.drawBitmap(mLeftPage, null, mDst, mPaint);
		}
		if (mRightPage != null) {
			mDst.set(half, 0, half * 2, getHeight());
			canvas.drawBitmap(mRightPage, null, mDst, mPaint);
		}
	}
}
