/*
 * Builds the settings screen: it styles the title and three text rows with fonts inherited from
 * BaseActivity and wires four click handlers. Back finishes this screen. Help, rules and about
 * each start another activity, and the about one passes along a title and an HTML body. Every
 * screen change here uses the same slide_up/slide_down animation pair.
 */
package com.norbelor.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelor.course.R;

/**
 * Settings and information: opens the help page, the speaking rules and the about page.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.setting_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so that the closing slide replaces the default
				// transition.
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		TextView help = (TextView) findViewById(R.id.setting_help);
		help.setTypeface(font);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// intent is an inherited field, so each handler overwrites the same reference just
				// before starting it.
				intent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		TextView rules = (TextView) findViewById(R.id.setting_rules);
		rules.setTypeface(font);
		rules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(SettingActivity.this, RulesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		TextView about = (TextView) findViewById(R.id.setting_about);
		about.setTypeface(font);
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DetailActivity shows whatever title and content extras it is handed; here the
				// HTML is built at click time from the app_name string and the inherited version
				// value.
				intent = new Intent(SettingActivity.this, DetailActivity.class);
				intent.putExtra("title", "About");
				intent.putExtra("content", "<h3>" + getString(R.string.app_name) + "</h3><p>Version " + version + "</p>");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
	}
}
