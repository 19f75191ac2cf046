// Stand-in for the Android-PickerView class com.bigkoo.pickerview.TimePickerView (with the
// project's own additions visiableCancle and setClickOutMiss), which Maven Central does not serve.
// A year-month picker dialog built on Android's DatePicker in spinner mode with the day field
// hidden.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Context mContext;
	private final DatePicker mDatePicker;
	private final AlertDialog mDialog;
	private OnTimeSelectListener mTimeSelectListener;
	private boolean mCancelable = true;
	private boolean mCyclic;
	private int mCancelVisibility = View.VISIBLE;

	public TimePickerView(Context context, Type type) {
		mContext = context;
		mDatePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.setSpinnersShown(true);
		View day = mDatePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
		mDialog = new AlertDialog.Builder(context)
				.setView(mDatePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mTimeSelectListener != null) {
							Calendar c = Calendar.getInstance();
							c.clear();
							c.set(mDatePicker.getYear(), mDatePicker.getMonth(), 1);
							mTimeSelectListener.onTimeSelect(c.getTime());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// While the picker cannot be cancelled, Back goes to the activity, as it would if the
		// picker lay in the activity's own window.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && !mCancelable && mContext instanceof Activity) {
					return ((Activity) mContext).dispatchKeyEvent(event);
				}
				return false;
			}
		});
	}

	/** Limits the choice to January of startYear up to December of endYear. */
	public void setRange(int startYear, int endYear) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear, Calendar.JANUARY, 1);
		mDatePicker.setMinDate(c.getTimeInMillis());
		c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
		mDatePicker.setMaxDate(c.getTimeInMillis());
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Stored only: the DatePicker spinners always wrap. */
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		mDialog.setCancelable(cancelable);
	}

	/** Whether a tap outside the picker closes it. */
	public void setClickOutMiss(boolean clickOutMiss) {
		mDialog.setCanceledOnTouchOutside(clickOutMiss);
	}

	/** Shows or hides the cancel button (View.VISIBLE, View.GONE...). */
	public void visiableCancle(int visibility) {
		mCancelVisibility = visibility;
		applyCancelVisibility();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mTimeSelectListener = listener;
	}

	public void show() {
		mDialog.show();
		applyCancelVisibility();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	private void applyCancelVisibility() {
		Button cancel = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (cancel != null) {
			cancel.setVisibility(mCancelVisibility);
		}
	}
}
