/*
 * Shows a bundled HTML page of speaking rules in a WebView, with a spinner until the page finishes
 * loading, above a banner ad that is only made visible when numOpen exceeds 1.
 */
package com.norbelor.course.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;

public class RulesActivity extends BaseActivity
{
	ProgressBar loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		
		//----ads
		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		AdListener adListener = new AdListener()
        {
            @Override
            public void onAdLoaded() {
            	
            	// The banner becomes visible only after an ad has loaded and only when numOpen is
            	// above 1; otherwise it keeps the visibility set in the layout.
            	if(numOpen > 1 ){
            		bannerAds.setVisibility(View.VISIBLE);
            	}
                super.onAdLoaded();
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);
		bannerAds.setAdListener(adListener);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.rules_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				//---animation
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		loading = (ProgressBar) findViewById(R.id.loading);
		// The spinner stays visible from here until onPageFinished hides it.
		loading.setVisibility(View.VISIBLE);
		
		WebView rules = (WebView) findViewById(R.id.rules_webview);
		// The asset file name contains spaces and is loaded as written.
		rules.loadUrl("file:///android_asset/5 Speaking Rules you need to know.html");
		
		rules.getSettings().setJavaScriptEnabled(true);
		// This client hides the spinner once the page has finished loading.
		rules.setWebViewClient (new WebViewClient() {
			
			@Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        loading.setVisibility(View.GONE);
		    }
		});
	}

	
}
