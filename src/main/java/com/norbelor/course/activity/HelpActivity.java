/*
 * Shows the help screen: a banner ad that appears on load when numOpen is above 1, a back button
 * that closes the screen with a slide animation, and a WebView that displays the bundled help.html
 * page with JavaScript enabled.
 */
package com.norbelor.course.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				if (numOpen > 1) {
					bannerAds.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}
		};
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);
		bannerAds.setAdListener(adListener);

		ImageButton btnBack = (ImageButton) findViewById(R.id.help_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/help.html");
		webView.getSettings().setJavaScriptEnabled(true);
	}

}
