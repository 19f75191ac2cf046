/*
 * Detects a long press on the layout without consuming any touch. A down event stores its position
 * and arms a delayed callback; moving beyond the touch slop, a second finger, lifting or a cancel
 * disarms it. If nothing disarms it before the long-press timeout, the callback hands the stored
 * down position to the listener.
 */
package com.talvatec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports a long press with layout-local coordinates. The press is detected
 * in dispatchTouchEvent, so every event still reaches the OnTouchListener and the children.
 */
public class TouchRelativeLayout extends RelativeLayout {

	public interface LongClickLisener {
		void onLongClick(int x, int y);
	}

	private LongClickLisener longLisener;
	private final int touchSlop;
	private float downX;
	private float downY;

	/**
	 * Runs on the UI thread after the timeout unless removed first. It reads downX and downY as
	 * they are then, and does nothing while no listener is set.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (longLisener != null) {
				longLisener.onLongClick((int) downX, (int) downY);
			}
		}
	};

	public TouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLongLisener(LongClickLisener longLisener) {
		this.longLisener = longLisener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Removing before posting keeps at most one pending callback when a new down arrives
			// before the old one ran or was cleared.
			removeCallbacks(longPressRunnable);
			postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Drift is measured from the down point on each axis. With a slop of 16 px, a move 20
			// px to the side cancels, while a 10 px wobble keeps the press alive.
			if (Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop) {
				removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
