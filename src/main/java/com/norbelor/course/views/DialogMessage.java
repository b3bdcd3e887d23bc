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
 * A message box with a title and a text. The white button confirms (click_Ok); the green one is
 * shown only when hasSubButton is set and calls click_Cancel. Each button closes the dialog first.
 * The five-argument form is an information box without a callback.
 */
public class DialogMessage extends Dialog {
	public static abstract class ProcessDialogMessage {
		public abstract void click_Ok();

		public abstract void click_Cancel();
	}

	ProcessDialogMessage listener;
	private Button btnWhite = null;
	private Button btnGreen = null;

	public DialogMessage(Context context, String title, String content, boolean hasSubButton, boolean infor) {
		this(context, title, content, hasSubButton, infor, null);
	}

	/**
	 * infor is accepted for the callers' sake and has no effect.
	 */
	public DialogMessage(Context context, String title, String content, boolean hasSubButton, boolean infor,
			ProcessDialogMessage listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_message);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.listener = listener;

		TextView txtTitle = (TextView) findViewById(R.id.dialog_message_title);
		txtTitle.setTypeface(BaseActivity.fontBold);
		txtTitle.setText(title);
		TextView txtContent = (TextView) findViewById(R.id.dialog_message_content);
		txtContent.setTypeface(BaseActivity.font);
		txtContent.setText(content);

		btnWhite = (Button) findViewById(R.id.dialog_message_btn_ok);
		btnWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (DialogMessage.this.listener != null) {
					DialogMessage.this.listener.click_Ok();
				}
			}
		});
		btnGreen = (Button) findViewById(R.id.dialog_message_btn_cancel);
		btnGreen.setVisibility(hasSubButton ? View.VISIBLE : View.GONE);
		btnGreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (DialogMessage.this.listener != null) {
					DialogMessage.this.listener.click_Cancel();
				}
			}
		});
	}

	public void changeButtonName(String nameWhiteBtnActive, String nameGreenBtnActive) {
		btnWhite.setText(nameWhiteBtnActive);
		btnGreen.setText(nameGreenBtnActive);
	}
}
