/*
 * Builds a full-width dialog with a transparent background from the upgrade layout and applies
 * BaseActivity's shared fonts to its title and text. This code sets only the fonts of those two
 * views, not their wording. Each of the two buttons dismisses the dialog and then calls the
 * matching listener method, so the caller reacts with the dialog already closed.
 */
package com.norbelor.course.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

/**
 * The offer of the PRO version: Upgrade calls click_upgrade(), close calls click_close(). Each
 * button closes the dialog first.
 */
public class DialogUpgrade extends Dialog {
	/**
	 * Callers subclass this to receive the choice; exactly one method runs per button tap.
	 */
	public static abstract class ProcessDialogUpgrade {
		public abstract void click_upgrade();

		public abstract void click_close();
	}

	ProcessDialogUpgrade listener;

	public DialogUpgrade(Context context, ProcessDialogUpgrade listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_upgrade);
		// Applied after setContentView: the width fills the parent and the height wraps the
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.listener = listener;

		TextView txtTitle = (TextView) findViewById(R.id.dialog_upgrade_title);
		txtTitle.setTypeface(BaseActivity.fontBold);
		TextView txtContent = (TextView) findViewById(R.id.dialog_upgrade_content);
		txtContent.setTypeface(BaseActivity.font);

		Button btnUpgrade = (Button) findViewById(R.id.dialog_upgrade_btn_upgrade);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is used as given, so the dialog needs one passed at construction.
				DialogUpgrade.this.listener.click_upgrade();
			}
		});
		Button btnClose = (Button) findViewById(R.id.dialog_upgrade_btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				DialogUpgrade.this.listener.click_close();
			}
		});
	}
}
