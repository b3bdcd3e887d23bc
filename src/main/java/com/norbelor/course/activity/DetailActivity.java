/*
 * Shows a title and an HTML body taken from the "title" and "content" intent extras. The body is
 * rendered in a web view, inside a page that links style.css from the app's assets. A banner ad is
 * requested on creation and made visible only after it loads and numOpen exceeds 1.
 */
package com.norbelor.course.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.views.MyWebView;

public class DetailActivity extends BaseActivity {

    private TextView title = null;
    private MyWebView webView = null;
    private ProgressBar loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // A missing extra becomes an empty string, so setText and loadData never receive null.
        String _title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "";
        String _content = getIntent().getStringExtra("content") != null ? getIntent().getStringExtra("content") : "";
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(fontBold);
        title.setText(_title);

        final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Otherwise the banner keeps the visibility the layout gives it.
                if (numOpen > 1) {
                    bannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAds.loadAd(adRequest);
        bannerAds.setAdListener(listener);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });


        loading = (ProgressBar)findViewById(R.id.loading);
        webView = (MyWebView) findViewById(R.id.detail_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // Hides the progress bar that loadData made visible.
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        loadData(_content);
    }

    private void loadData(String html) {
        loading.setVisibility(View.VISIBLE);
        // The base URL lets the relative style.css link resolve inside the app's assets folder;
        // html is inserted without escaping.
        webView.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + html + "</body></HTML>", "text/html", "utf-8", null);
    }
}
