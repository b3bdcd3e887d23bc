/*
 * Shows one tab of a three-tab pager: page 0 is a tappable list of sessions, and pages 1 and 2
 * show vocabulary or grammar HTML in a web view. newInstance stores the page index in the
 * fragment's arguments, onCreate reads it back, and onCreateView inflates the layout, requests a
 * banner ad and chooses the list or the web layout by that index. setListview and setWebview read
 * static data held by BaseActivity, so a caller can run them again to refresh a page whose view
 * already exists.
 */
package com.norbelor.course.activity.bbc_page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.activity.ActivitiesActivity;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.models.Session;
import com.norbelor.course.models.SessonAdapter;
import com.norbelor.course.views.MyWebView;

public class SessionPage extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Page index from the arguments: 0 is the list, 1 vocabulary, 2 grammar; any other value gives
     * a web page with an empty body.
     */
    private int mPage;
    /**
     * Built on the first setListview call and kept, so later calls reuse it instead of creating a
     * second adapter.
     */
    private SessonAdapter mAdapter = null;
    private ListView mListview = null;
    private RelativeLayout weblayout = null;
    private MyWebView webView = null;
    private ProgressBar loading = null;


    /**
     * The index goes into the arguments bundle rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static SessionPage newInstance(int page)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        SessionPage fragment = new SessionPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance; with the bare constructor there is no arguments
        // bundle and this line throws a NullPointerException.
        mPage = getArguments().getInt(ARG_PAGE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.session_page, container, false);

        AdView adView = (AdView)layout.findViewById(R.id.banner_ads);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(adListener);

        // These views are kept in fields because setListview and setWebview use them, so both
        // methods only work after this method has run.
        mListview = (ListView) layout.findViewById(R.id.session_listview);
        weblayout = (RelativeLayout)layout.findViewById(R.id.session_weblayout);
        loading = (ProgressBar)layout.findViewById(R.id.loading);
        webView = (MyWebView)layout.findViewById(R.id.webview);


        // Page 0 shows the session list, the other pages show web content
        if(mPage==0)
        {
            mListview.setVisibility(View.VISIBLE);
            weblayout.setVisibility(View.GONE);
            setListview();
        }
        else
        {
            mListview.setVisibility(View.GONE);
            weblayout.setVisibility(View.VISIBLE);
            setWebview();
        }

        return layout;
    }

    /**
     * The first call attaches the adapter to the list; later calls only notify it, so the list
     * re-reads BaseActivity.arrSession after that list has changed.
     */
    public void setListview()
    {
        if(mAdapter==null) {
            mAdapter = new SessonAdapter(getContext(), R.layout.item_sesson, BaseActivity.arrSession, new SessonAdapter.SessonListener() {

                @Override
                public void click_item(Session session, int position) {
                    // The tapped session's id goes to the next screen under the "session_id"
                    // extra; the slide animation is set right after startActivity so it replaces
                    // the default transition.
                    Intent intent = new Intent(getContext(), ActivitiesActivity.class);
                    intent.putExtra("session_id", session.session_id);
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);
                }

            });
        }

        if(mListview.getAdapter()==null) {
            mListview.setAdapter(mAdapter);
        }
        else
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Can run more than once; each call sets the client again and reloads the page from the
     * current shared content.
     */
    public void setWebview()
    {
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The spinner shown before loading is hidden only when the page finishes.
                loading.setVisibility(View.GONE);
            }
        });

        // Page 1 uses the shared vocabulary content and page 2 the grammar content; any other
        // index keeps the source empty.
        String source = "";
        if(mPage==1)
        {
            source = BaseActivity.vocabulary.content;
        }
        else if(mPage==2)
        {
            source = BaseActivity.grammar.content;
        }

        loading.setVisibility(View.VISIBLE);
        // The relative style.css link resolves against the base URL below, so the stylesheet is
        // read from the app's assets folder.
        String data = "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>"+source+"</body></HTML>";
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
    }
}
