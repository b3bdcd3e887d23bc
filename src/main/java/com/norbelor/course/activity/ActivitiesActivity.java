/*
 * Shows every activity of one course session as a swipeable, tabbed pager and downloads a file
 * that a page asks for, with a progress overlay. onCreate reads the session id from the launching
 * intent, wires the buttons, tabs and banners, then fills the pager through loadActivities. A
 * page's download click stores the file id, name and path in static fields and goes through
 * callDownload. callDownload may first route through the storage-permission request, whose result
 * comes back to onRequestPermissionsResult. The download delegate then drives the overlay, and
 * urlFile stays non-empty only while a download is pending or running.
 */
package com.norbelor.course.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.activity.bbc_page.ActivitiyPage;
import com.norbelor.course.activity.bbc_page.ActivityPageAdapter;
import com.norbelor.course.models.Activities;
import com.norbelor.course.server.asyntasks.DownloadTask;
import com.norbelor.course.server.asyntasks.DownloadTaskDelegate;
import com.norbelor.course.views.CircularSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesActivity extends BaseActivity {
    private TextView title = null;
    private ViewPager viewPager = null;
    private ArrayList<Activities> arrActivities;
    private ActivityPageAdapter pageAdapter = null;
    private PagerSlidingTabStrip tabsStrip = null;

    /**
     * Read from the intent extra "session_id" in onCreate; it is 0 when the extra is absent. Both
     * the title and the activity query use it.
     */
    private int session_id = 0;
    
    /**
     * ID, nameFile and urlFile are static, so every instance of this screen shares them. They hold
     * the last requested download so it can be retried after the permission prompt.
     */
    private static int ID = -1;
    private DownloadTask downloadTask = null;
    private RelativeLayout layoutDownload = null;
    private CircularSeekBar downloadSeekbar = null;
    private TextView lblPercel = null;
    private static String nameFile = "";
    private static String urlFile = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
    
        // numOpenDetail grows on each creation of this screen. Once numOpen is above 1, the
        // countdown ad shows whenever the counter lands on a multiple of five (5, 10, 15...).
        numOpenDetail++;
        //Show AD
        if(numOpen > 1 && (numOpenDetail % 5 == 0)) {
            showAdsCountDown(ActivitiesActivity.this);
        }
        
        session_id          = getIntent().getIntExtra("session_id",0);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(fontBold);
        title.setText("Session " + session_id);
        
        AdView banner_ads = (AdView) findViewById(R.id.activities_banner_ads);
        AdListener banner_listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        banner_ads.loadAd(adRequest);
        banner_ads.setAdListener(banner_listener);

        // Button action
        ImageButton btnMore = (ImageButton) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(ActivitiesActivity.this, MoreAppActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pageAdapter != null) {
                    pageAdapter.stopMedia();
                }
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });
    
        viewPager   = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to five pages on each side of the current one alive, so pages that hold media
        // are not torn down and rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(5);
        tabsStrip   = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setAllCaps(true);
        tabsStrip.setShouldExpand(true);
        tabsStrip.setDividerColorResource(R.color.color99);
        tabsStrip.setIndicatorColorResource(R.color.main_color);
        tabsStrip.setUnderlineColorResource(R.color.color99);

        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                //Xử lý thay đổi màu chữ tab
                LinearLayout pagerTabStrip = (LinearLayout) tabsStrip.getChildAt(0);
                // The strip's first child is the LinearLayout of tab TextViews. The selected tab
                // gets the main colour and every other tab gets black, the same scheme
                // loadActivities applies to tab 0 at startup.
                for (int i=0; i<pagerTabStrip.getChildCount(); i++) {
                    TextView tabView = (TextView) pagerTabStrip.getChildAt(i);
                    if(i == position) {
                        tabView.setTextColor(getResources().getColor(R.color.main_color));
                    }else {
                        tabView.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Stop Video nếu có
                pageAdapter.stopMedia();
            }
        });

        // The list is created before loadActivities, which clears and refills it and hands it to
        // the adapter.
        arrActivities = new ArrayList<Activities>();
        loadActivities();

        AdView down_banner_ads = (AdView) findViewById(R.id.down_banner_ads);
        down_banner_ads.loadAd(new AdRequest.Builder().build());
        down_banner_ads.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // This banner is revealed only after an ad actually loads, and only once numOpen
                // is above 1. Otherwise it keeps whatever visibility the layout gives it.
                if(numOpen > 1) {
                    down_banner_ads.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });

        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);
        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        downloadSeekbar.setMax(100);
        ImageButton download_cancel = (ImageButton) findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty urlFile means no download is pending or running, so there is nothing to
                // cancel and downloadTask may still be null.
                if(urlFile.length() == 0) {
                    return;
                }
                downloadTask.cancelDownload(nameFile);
                downloadSeekbar.setVisibility(View.GONE);
                layoutDownload.setVisibility(View.GONE);
                lblPercel.setText("");

                //Show AD
                if(numOpen > 1) {
                    showAdsCountDown(ActivitiesActivity.this);
                }
                // Clearing the path marks that no download is running, which disables this button
                // and the cancel in onDestroy.
                urlFile = "";
            }
        });

        lblPercel = (TextView) findViewById(R.id.dowload_percel);
    }

    @Override
    protected void onDestroy() {
        // A download still running goes with the screen that shows it (back is the only way out
        // while its overlay is up), so it updates no finished views and clears its marker.
        if(downloadTask != null && urlFile.length() > 0) {
            downloadTask.cancelDownload(nameFile);
            urlFile = "";
        }
        super.onDestroy();
    }
    
    /**
     * Passed to the page adapter, so each page reports its download click here. The values are
     * saved before calling callDownload because a permission prompt may interrupt the flow and
     * onRequestPermissionsResult must replay it.
     */
    ActivitiyPage.CallBackListener callbackListener = new ActivitiyPage.CallBackListener() {
        @Override
        public void click_download(int id_file, String name_file, String url_file) {
            ID          = id_file;
            nameFile    = name_file;
            urlFile     = url_file;
            callDownload(ID, nameFile, url_file);
        }
    };

    /**
     * Reloads the session's activities for unit_id, session_id and coure_type, and decodes each
     * one's content and thumbnail before the pages show them. The adapter, tab binding and initial
     * tab colours are set up only on the first call; later calls only refill the shared list.
     */
    private void loadActivities() {
        arrActivities.clear();
        List<Activities> listTmp = Activities.getActivityByUnitAndSession(unit_id, session_id, coure_type);
        arrActivities.addAll(listTmp);

        for(Activities tmp : arrActivities) {
            tmp.decodeContent(ActivitiesActivity.this);
            tmp.loadThumb(ActivitiesActivity.this, coure_type);
        }
        if(pageAdapter == null) {
            pageAdapter = new ActivityPageAdapter(getSupportFragmentManager(), arrActivities, callbackListener);
            viewPager.setAdapter(pageAdapter);
            tabsStrip.setViewPager(viewPager);

            LinearLayout pagerTabStrip = (LinearLayout) tabsStrip.getChildAt(0);
            for (int i=0; i<pagerTabStrip.getChildCount(); i++) {
                TextView tabView = (TextView) pagerTabStrip.getChildAt(i);
                if(i == 0) {
                    tabView.setTextColor(getResources().getColor(R.color.main_color));
                }else {
                    tabView.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Runtime permissions apply only above Lollipop MR1. Request code 99 is the one
        // callDownload uses for the storage permission, so only its result is handled here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && requestCode == 99) {
            // An interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries with the download stored by the page callback, since the click that
                // started the request has already returned.
                callDownload(ID, nameFile, urlFile);
            }else {
                msgUtil.showDialogMessage(this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
            }
            return;
        }
    }

    /**
     * On newer platforms, asks for write access to external storage before starting, and shows an
     * explanation dialog first when the system says a rationale is due. Either way the request
     * uses code 99 and the download resumes from onRequestPermissionsResult. Once access is
     * granted, or on older platforms, it shows the overlay and starts a new DownloadTask.
     */
    private void callDownload(int file_id, String filename, String url) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                            .setTitle("Permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(ActivitiesActivity.this, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , 99);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99 );
                }
            }else {
                layoutDownload.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(this, file_id, filename, downloadDelegate);
                // The address is a fixed base plus the stored urlFile path.
                String url_encoder = "http://files.example/" + urlFile;
                // Uri.encode percent-encodes every character that is not alphanumeric or listed in
                // the allowed set. Keeping ':' and '/' preserves the scheme and path separators,
                // and keeping '%' leaves already-encoded sequences intact. For example, a path
                // "unit 1/a b.mp3" becomes "unit%201/a%20b.mp3".
                url_encoder = Uri.encode(url_encoder, "@#&=*+-_.,:!?()/~'%");
                downloadTask.execute(url_encoder);
            }
        }else {
            layoutDownload.setVisibility(View.VISIBLE);
            downloadTask = new DownloadTask(this, file_id, filename, downloadDelegate);
            String url_encoder = "http://files.example/" + urlFile;
            url_encoder = Uri.encode(url_encoder, "@#&=*+-_.,:!?()/~'%");
            downloadTask.execute(url_encoder);
        }
    }
    
    /**
     * Receives the task's lifecycle events. Success and failure both hide the overlay, reset the
     * percentage label and clear urlFile so a new download can start.
     */
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onStart(int file_id, int file_size) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdate(int file_id, int file_size, int percel) {
            // percel is used directly as both the seekbar progress and the label, which assumes
            // the 0 to 100 range set by setMax(100). For example, 42 shows "42%".
            downloadSeekbar.setProgress(percel);
            lblPercel.setText(String.valueOf(percel) + "%");
        }

        @Override
        public void onSuccess(int file_id, int file_size, File file_path) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");

            if(pageAdapter != null) {
                // Passes the downloaded file to the page currently on screen, so that page can
                // switch to the local copy.
                pageAdapter.refreshPage(file_path, viewPager.getCurrentItem());
            }

            //Show AD
            if(numOpen > 1) {
                showAdsCountDown(ActivitiesActivity.this);
            }

            msgUtil.showToast(ActivitiesActivity.this, "Congratulations! You have download success file.");
            urlFile = "";
        }

        @Override
        public void onFailure(int file_id, int file_size, String message) {
            // Unlike onSuccess, a failure shows no ad and no message; it only resets the overlay
            // and the marker.
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
            urlFile = "";
        }
    };
}
