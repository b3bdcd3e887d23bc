/*
 * Shows the app's user messages, either as a styled short toast or as one of several custom
 * dialogs. Most dialog helpers build a new dialog on each call, but the dictionary dialog is
 * cached in the instance after its first use. initCustomDialogProgress returns its dialog without
 * showing it, so the caller shows and dismisses it.
 */
package com.norbelor.course.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.views.DialogCountDown;
import com.norbelor.course.views.DialogDictionary;
import com.norbelor.course.views.DialogMessage;
import com.norbelor.course.views.DialogUpgrade;

public class MessageUtil {

	/**
	 * Show a Toast with customize color, text size, type filface..
	 * 
	 * @param context
	 *            : A context of a class
	 * @param message
	 *            : Message wanna show
	 * */
	public void showToast(Context context, String message) {
		// The toast uses this custom TextView in place of the default layout, with white text on a
		// semi-transparent black background.
		TextView textView = new TextView(context);
		textView.setBackgroundColor(0xCC000000); 
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(20, 20, 20, 20);
		textView.setText(message);
		textView.setTextSize(15);
		textView.setTypeface(BaseActivity.font);
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Placed 50 px above the bottom edge of the screen.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.show();
	}
	
	/**
	 * Created on the first showDialogDictionary call and reused afterwards; nothing here resets it
	 * to null.
	 */
	private DialogDictionary dgDictionary = null;

	public MessageUtil() {
		super();
	}

	public void showDialogCountDown(Context context, int sleepTime,
			DialogCountDown.ProcessDialogCountDown processDialog) {
		new DialogCountDown(context, "Ads Will Show", sleepTime, processDialog).show();
	}

	public void showDialogDictionary(Context context,
			DialogDictionary.ProcessDialogDictionary processDialog) {
		// A later call with another context or callback still shows the dialog built with the
		// first ones.
		if (dgDictionary == null) {
			dgDictionary = new DialogDictionary(context, processDialog);
		}
		dgDictionary.show();
	}

	public void showDialogUpgrade(Context context,
			DialogUpgrade.ProcessDialogUpgrade processDialog) {
		new DialogUpgrade(context, processDialog).show();
	}

	/**
	 * Initiate Custom Dialog for Progress Bar
	 * 
	 * @param ctx
	 *            A context of a class
	 * @param dialogTitle
	 *            Dialog Title
	 * @param canelListener
	 *            Cancel Listener for Dialog
	 * */
	public Dialog initCustomDialogProgress(Context ctx, String dialogTitle,
			DialogInterface.OnCancelListener canelListener) {
		Dialog dialog = new Dialog(ctx);
		// The no-title feature must be requested before setContentView, or Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the custom layout to this new dialog
		dialog.setContentView(R.layout.dialog_progress);

		// R.layout.dialog_progress must contain a TextView with this id, or findViewById returns
		// null and setText fails.
		TextView tvDialogTitle = (TextView) dialog
				.findViewById(R.id.dialogProgressBar_title);
		tvDialogTitle.setText(dialogTitle);

		dialog.setCancelable(true);
		// A null listener keeps the default handling, and back still cancels because the dialog is
		// cancelable.
		if (canelListener != null) {
			dialog.setOnCancelListener(canelListener);
		}
		// Transparent Custom Dialog
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	
	public void showDialogMessage(Context context, String title, String content, boolean hasSubButton, boolean infor) {
		// This variant keeps the default button labels and has no confirm callback.
		new DialogMessage(context, title, content, hasSubButton, infor).show();
	}
	
	
	public void showDialogMessage(Context context, String title, String content, boolean hasSubButton, boolean infor,
			String nameWhiteBtnActive, String nameGreenBtnActive,
			DialogMessage.ProcessDialogMessage processConfirm) {

		DialogMessage dialogMessage = new DialogMessage(context, title, content, hasSubButton, infor,
				processConfirm);
		// The labels are changed before show, so the dialog first appears with them.
		dialogMessage.changeButtonName(nameWhiteBtnActive,
				nameGreenBtnActive);
		dialogMessage.show();
	}

}
