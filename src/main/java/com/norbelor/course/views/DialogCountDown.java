/*
 * Builds a transparent, non-cancelable dialog from the countdown layout and drives the count with
 * a Runnable on a main-looper Handler. onStart queues the first tick one second out. Each tick
 * either shows the new number and queues itself again, or dismisses the dialog and calls the
 * listener. onStop removes any pending tick, so the count advances only between onStart and
 * onStop.
 */
package com.norbelor.course.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

/**
 * Shows a title and counts the seconds down once per second from the moment it is shown. At zero
 * it closes and calls countdown_finish(). Closing it earlier (its window going away) stops the
 * count without the callback.
 */
public class DialogCountDown extends Dialog {
	public static abstract class ProcessDialogCountDown {
		public abstract void countdown_finish();
	}

	ProcessDialogCountDown listener;
	private int seconds;
	private TextView txtNumber = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Starting at 3, the number reads 3, then 2 and 1 after the first two ticks, and the third
	 * tick dismisses. A start of 1, 0 or below dismisses on the first tick.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds--;
			if (seconds > 0) {
				txtNumber.setText(String.valueOf(seconds));
				handler.postDelayed(this, 1000);
			} else {
				dismiss();
				listener.countdown_finish();
			}
		}
	};

	public DialogCountDown(Context context, String title, int seconds, ProcessDialogCountDown listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_countdown);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Not cancelable, so back or an outside touch cannot close it; the count runs until the
		// tick dismisses it.
		this.setCancelable(false);
		this.listener = listener;
		this.seconds = seconds;

		TextView txtTitle = (TextView) findViewById(R.id.dialog_countdown_title);
		txtTitle.setTypeface(BaseActivity.fontBold);
		txtTitle.setText(title);
		txtNumber = (TextView) findViewById(R.id.dialog_countdown_number);
		txtNumber.setTypeface(BaseActivity.fontBold);
		txtNumber.setText(String.valueOf(seconds));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing first keeps a repeated onStart from queuing a second tick, which would make the
		// count run twice as fast.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(tick);
		super.onStop();
	}
}
