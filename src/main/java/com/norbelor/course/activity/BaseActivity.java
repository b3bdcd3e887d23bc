/*
 * Provides shared setup for the app's activities. onCreate copies the screen size into static
 * fields, creates the interstitial and native ad objects if the static ones are still null, and
 * loads three fonts. It also restores the selected country, radio, course type, unit and the
 * liked/completed video ID lists from the "BCourse" preferences. onStart binds and starts the
 * audio, MP3 and radio services while their static intents are null, and stores each bound service
 * in a static field that later activities read. Subclasses receive audio events and native-ad
 * results by overriding empty hook methods.
 */
package com.norbelor.course.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelor.course.models.AppObj;
import com.norbelor.course.models.AudioService;
import com.norbelor.course.models.Grammar;
import com.norbelor.course.models.Mp3Service;
import com.norbelor.course.models.RadioService;
import com.norbelor.course.models.Session;
import com.norbelor.course.models.VideoObj;
import com.norbelor.course.models.Vocabulary;
import com.norbelor.course.server.ServerConfigs;
import com.norbelor.course.utils.MessageUtil;
import com.norbelor.course.utils.StringUtil;
import com.norbelor.course.utils.animation.AnimationControl;
import com.norbelor.course.views.DialogCountDown;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * Every static field here is shared by all subclass instances, so a value set by one activity's
 * onCreate is seen by every other activity.
 */
public class BaseActivity extends AppCompatActivity {
    public static ArrayList<AppObj> arrAppShare = new ArrayList<>();

    protected DisplayMetrics dm;
    public static float DENSITY;// dm.density
    /**
     * 480 and 800 hold only until the first onCreate replaces them with the display's pixel size.
     */
    public static int SCREEN_WIDTH = 480;// dm.widthPixels
    public static int SCREEN_HEIGHT = 800;// dm.heightPixels
    protected ServerConfigs urlUtil;
    protected MessageUtil msgUtil = null;
    protected String version;
    public static Typeface font;
    public static Typeface fontThink;
    public static Typeface fontBold;
    protected Intent intent;
    protected AnimationControl animationManager;
    public static boolean isMute;

    public static int countryID_selected;
    public static String countryName_selected;
    /**
     * onCreate also falls back to -1 when "radio_id" has never been saved.
     */
    public static int radio_id_selected = -1;
    public static String coure_type = "coure1";
    public static int unit_id = 1;

    public static Grammar grammar;
    public static Vocabulary vocabulary;

    /**
     * Stays null until the first onCreate loads it, so checkVideoLiked or addVideoLiked must not
     * run before any activity has been created.
     */
    public static ArrayList<Integer> arrVideoIDLiked;
    public static ArrayList<Session> arrSession;
    public static boolean IS_SHOW_RATING = true;
    public static boolean IS_NEW = false;

    public static ArrayList<Integer> arrVideoIDCompleted;

    /**
     * DetailActivity makes its banner visible only when this is greater than 1.
     */
    public static int numOpen = 1;
    public static int numOpenDetail = 0;
    public static int numOpenGame = 0;

    /**
     * Runs from the AdMob listener's onAdClosed and reloads the interstitial, so the next showAds
     * can find a loaded ad; an override that skips this call stops AdMob reloading after a close.
     */
    protected void closeAds() {

        requestNewInterstitial();
    }

    //audio
    public static Intent playIntent;
    public static AudioService auService;

    /**
     * Keeps only the first AudioService instance and points its listener at this activity's
     * musicListener; a later connection changes neither.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (auService == null) {
                AudioService.MusicBinder binder = (AudioService.MusicBinder) service;
                // get service
                auService = binder.getService();
                auService.listener = musicListener;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    @Override
    protected void onStart() {
        super.onStart();

        // Each static intent acts as a bind-once flag: only the first started activity binds and
        // starts each service, and later activities reach them through the static service fields.
        if (playIntent == null) {
            playIntent = new Intent(this, AudioService.class);
            bindService(playIntent, musicConnection,
                    Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding it keeps it running on its own, apart from
            // the binding activity's lifetime, until it is stopped.
            startService(playIntent);
        }

        if (mp3Intent == null) {
            mp3Intent = new Intent(this, Mp3Service.class);
            bindService(mp3Intent, mp3Connection,
                    Context.BIND_AUTO_CREATE);
            startService(mp3Intent);
        }

        if (radioIntent == null) {
            radioIntent = new Intent(this, RadioService.class);
            bindService(radioIntent, radioConnection,
                    Context.BIND_AUTO_CREATE);
            startService(radioIntent);
        }
    }

    public static StartAppAd mFullStartapp = null;
    public static InterstitialAd mFullAdmob = null;
    public static StartAppNativeAd startAppNativeAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        dm = new DisplayMetrics();
        // The static screen fields are filled from these metrics after the ad setup below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // StartApp is initialised on every activity creation, before any StartApp ad object below
        // is built.
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        // Built once; the listener ignores both outcomes, so showAds checks isReady instead of
        // relying on a callback.
        if (mFullStartapp == null) {
            mFullStartapp = new StartAppAd(this);

            AdEventListener listener = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad arg0) {

                }

                @Override
                public void onFailedToReceiveAd(Ad arg0) {
                }
            };
            mFullStartapp.loadAd(StartAppAd.AdMode.AUTOMATIC, listener);
        }

        if (startAppNativeAd == null) {
            startAppNativeAd = new StartAppNativeAd(this);
        }
        // Runs on every onCreate while the native ad holds no ads, so a load that failed or hasn't
        // finished is requested again by the next activity created.
        if (startAppNativeAd.getNativeAds().size() == 0) {
            loadStartAppNative();
        }

        // The interstitial is created once and its first request is sent here; because the
        // listener is anonymous, onAdClosed calls closeAds on the activity that created it, even
        // after other activities come to the front.
        if (mFullAdmob == null) {
            mFullAdmob = new InterstitialAd(this);
            mFullAdmob.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            mFullAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    closeAds();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            requestNewInterstitial();
        }


        // Overwritten on every activity creation, so a recreated activity with a new window size
        // updates the shared values.
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_WIDTH = dm.widthPixels;
        DENSITY = dm.density;
        super.onCreate(savedInstanceState);
        urlUtil = new ServerConfigs();
        msgUtil = new MessageUtil();
        animationManager = new AnimationControl();
        version = "1.07";
        // Fonts are reloaded from assets on each onCreate and replace the shared static typefaces.
        font = Typeface.createFromAsset(getAssets(),
                "fonts/helvetica-neue-regular.ttf");
        fontThink = Typeface.createFromAsset(getAssets(),
                "fonts/helvetica-neue-light.ttf");
        fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/helvetica-neue-bold.ttf");

        // These values are re-read on every onCreate, so a change saved by one activity reaches
        // activities created afterwards.
        SharedPreferences preferences = getSharedPreferences("BCourse", MODE_PRIVATE);
        countryName_selected = preferences.getString("country_name", "United Kingdom");
        countryID_selected = preferences.getInt("country_id", 12);
        radio_id_selected = preferences.getInt("radio_id", -1);
        coure_type = preferences.getString("coure_type", "coure1");
        unit_id = preferences.getInt("unit_id", 1);
        // The lists are read only while the static list is null, after which the in-memory list is
        // what addVideoLiked and addVideoCompleted write back. Each piece from StringUtil.split
        // with "," is passed to Integer.parseInt, which throws NumberFormatException on a
        // non-numeric piece.
        if (arrVideoIDLiked == null) {
            arrVideoIDLiked = new ArrayList<>();
            String video_id_liked = preferences.getString("video_liked", "");
            if (video_id_liked != null && video_id_liked.length() > 0) {

                Vector<String> ids = StringUtil.split(video_id_liked, ",");
                for (String s : ids) {
                    arrVideoIDLiked.add(Integer.parseInt(s));
                }
            }
        }
        if (arrVideoIDCompleted == null) {
            arrVideoIDCompleted = new ArrayList<>();
            String video_id_completed = preferences.getString("video_completed", "");
            if (video_id_completed != null && video_id_completed.length() > 0) {

                Vector<String> ids = StringUtil.split(video_id_completed, ",");
                for (String s : ids) {
                    arrVideoIDCompleted.add(Integer.parseInt(s));
                }
            }
        }


    }

    /**
     * Needs mFullAdmob to be built already; onCreate builds it before its first call here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mFullAdmob.loadAd(adRequest);
    }

    /**
     * Opens a countdown dialog through MessageUtil, starting from 3, and tries to show a
     * full-screen ad when countdown_finish fires.
     */
    public void showAdsCountDown(Context ctx) {
        msgUtil.showDialogCountDown(ctx, 3, new DialogCountDown.ProcessDialogCountDown() {
            @Override
            public void countdown_finish() {
                showAds();
            }
        });
    }

    private void showAds() {
        // Posts to the UI thread, so the show calls run there whichever thread finished the
        // countdown. Order of choice: a loaded AdMob interstitial, then a ready StartApp ad,
        // otherwise StartApp's static showAd with the application context.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mFullAdmob.isLoaded()) {
                    mFullAdmob.show();
                } else if (mFullStartapp.isReady()) {
                    mFullStartapp.showAd();
                } else {
                    StartAppAd.showAd(getApplicationContext());
                }
            }
        });
    }

    /**
     * Requests up to 10 native ads with images fetched automatically. On success it calls this
     * activity's loadStartAdsNativeDone, which subclasses override to display them. Failures are
     * ignored and the list stays empty, so the next onCreate asks again.
     */
    protected void loadStartAppNative() {

        AdEventListener nativeAdListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                loadStartAdsNativeDone();


            }

            @Override
            public void onFailedToReceiveAd(Ad arg0) {

            }
        };

        NativeAdPreferences nativeAdPreferences = new NativeAdPreferences().setAdsNumber(10)
                .setAutoBitmapDownload(true).setPrimaryImageSize(1);

        startAppNativeAd.loadAd(nativeAdPreferences, nativeAdListener);

    }

    protected void loadStartAdsNativeDone() {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is captured before dispatch because the touch being handled can move focus
        // elsewhere.
        final View v = this.getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(ev);

        // hide the soft keyboard when a touch ends outside the focused EditText; the touch may
        // have cleared focus, leaving nothing to check
        if (v instanceof EditText && getCurrentFocus() != null) {
            // w is the focus after dispatch, which may be a different view from v.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the same coordinates as getLeft and getTop.
            // Example: a view at screen x 100 with getLeft 20, touched at raw x 90, gives x = 90 +
            // 20 - 100 = 10, which is below 20 and so counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }

        // The dispatch result is returned unchanged; hiding the keyboard never consumes the event.
        return ret;
    }

    /**
     * Returns a path under ec1 on external storage, or under the app's files dir if that root is
     * missing. The file itself is not created. The name carries the current time in milliseconds,
     * e.g. "you_1484000000437" + extend.
     */
    public String getRecordFile(Context ctx, String extend) {
        File f;
        String fileName = "you_" + Calendar.getInstance().getTimeInMillis() + extend;
        String fileFullPath = null;

        // Checks only that the external storage root exists, not that it is mounted or writable.
        if (Environment.getExternalStorageDirectory().exists()) {
            File file_folder_ec;
            file_folder_ec = new File(Environment.getExternalStorageDirectory() + "/ec1");

            if (!file_folder_ec.exists()) {
                // The result of mkdir is ignored, and only the ec1 level is created.
                file_folder_ec.mkdir();
            }

            f = new File(Environment.getExternalStorageDirectory() + "/ec1/" + fileName);

            fileFullPath = f.getPath();
        } else {
            File folder;
            folder = new File(ctx.getFilesDir().getAbsolutePath() + "/ec1");

            if (!folder.exists()) {
                folder.mkdir();
            }

            f = new File(ctx.getFilesDir().getAbsolutePath() + "/ec1/" + fileName);

            fileFullPath = f.getPath();
        }


        return fileFullPath;
    }

    /**
     * With a package name, it launches that app if installed, otherwise its store page through a
     * market URI, and falls back to url when no activity handles the intent. With an empty name it
     * opens url directly, and a null packgeName throws before either branch.
     */
    public void openApp(String packgeName, String url) {
        if (packgeName.length() > 0) {
            PackageManager manager = getApplicationContext().getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(packgeName);
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packgeName));

            }
            try {
                // NEW_TASK makes the launched app open in its own task instead of this activity's.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else {
            // Here no ActivityNotFoundException is caught, so a url that no activity handles makes
            // startActivity throw to the caller.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Moves oldfile into the same ec1 folder as getRecordFile, renamed to name + "_" + the current
     * time in milliseconds + extend.
     */
    public void replaceFileName(Context ctx, File oldfile, String name, String extend) {
        File f;
        String fileName = name + "_" + Calendar.getInstance().getTimeInMillis() + extend;


        if (Environment.getExternalStorageDirectory().exists()) {
            File file_folder_ec;
            file_folder_ec = new File(Environment.getExternalStorageDirectory() + "/ec1");

            if (!file_folder_ec.exists()) {
                file_folder_ec.mkdir();
            }

            f = new File(Environment.getExternalStorageDirectory() + "/ec1/" + fileName);

        } else {
            File folder;
            folder = new File(ctx.getFilesDir().getAbsolutePath() + "/ec1");

            if (!folder.exists()) {
                folder.mkdir();
            }

            f = new File(ctx.getFilesDir().getAbsolutePath() + "/ec1/" + fileName);

        }
        // The boolean result of renameTo is dropped; if the move fails, for example across storage
        // volumes, oldfile stays where it was and the caller isn't told.
        oldfile.renameTo(f);
    }

    /**
     * Returns null when the asset cannot be opened or reading throws; decodeStream itself returns
     * null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAssets(AssetManager asset, String link) {
        InputStream istr;
        try {
            istr = asset.open(link);

            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when any network whose type name is WIFI or MOBILE, compared without regard to case,
     * reports connected; other types are not counted.
     */
    public boolean isNetworkAvailable() {

        boolean isWifi = false;
        boolean isMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        for (NetworkInfo ni : info) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    isWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    isMobile = true;
        }

        return isWifi || isMobile;
    }

    /**
     * Linear scan; i == id unboxes each Integer, so values compare numerically rather than by
     * reference.
     */
    public static boolean checkVideoLiked(int id) {
        for (Integer i : arrVideoIDLiked) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the list in line with vdo.isLiked (1 adds the ID if absent, any other value removes
     * it), then saves the whole list as a comma-joined string through a synchronous commit.
     */
    public static void addVideoLiked(Context ctx, VideoObj vdo) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("BCourse", Context.MODE_PRIVATE).edit();
        StringBuffer stringBuffer = new StringBuffer();

        if (vdo.isLiked == 1) {
            if (!checkVideoLiked(vdo.Id)) {
                arrVideoIDLiked.add(vdo.Id);
            }

        } else {
            if (checkVideoLiked(vdo.Id)) {
                arrVideoIDLiked.remove(vdo.Id);
            }
        }

        for (Integer i : arrVideoIDLiked) {
            stringBuffer.append(i);
            stringBuffer.append(",");
        }
        String value = stringBuffer.toString();
        // Drops the trailing comma, so [3, 17] is saved as "3,17"; an empty list saves "", which
        // onCreate reads back as an empty list.
        if (value.length() > 0 && value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        editor.putString("video_liked", value);
        editor.commit();
    }

    public static boolean checkVideoCompleted(int id) {
        for (Integer i : arrVideoIDCompleted) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only adds: it returns without writing when isCompleted is not 1 or the ID is already
     * present, so this method never removes a completion and preferences are rewritten only for a
     * new ID.
     */
    public static void addVideoCompleted(Context ctx, VideoObj vdo) {

        if (vdo.isCompleted == 1) {
            if (!checkVideoCompleted(vdo.Id)) {
                arrVideoIDCompleted.add(vdo.Id);
            } else {
                return;
            }

        } else {
            return;
        }

        SharedPreferences.Editor editor = ctx.getSharedPreferences("BCourse", Context.MODE_PRIVATE).edit();
        StringBuffer stringBuffer = new StringBuffer();

        for (Integer i : arrVideoIDCompleted) {
            stringBuffer.append(i);
            stringBuffer.append(",");
        }
        String value = stringBuffer.toString();
        if (value.length() > 0 && value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        editor.putString("video_completed", value);
        editor.commit();
    }

    //MP3
    public static Intent mp3Intent;
    public static Mp3Service mp3Service;


    /**
     * Keeps only the first Mp3Service reference and attaches no listener, unlike musicConnection.
     */
    private ServiceConnection mp3Connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Mp3Service.MusicBinder binder = (Mp3Service.MusicBinder) service;
            if (mp3Service == null) {
                mp3Service = binder.getService();
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };


    //Radio

    public static Intent radioIntent;
    public static RadioService radioService;

    /**
     * Same pattern as mp3Connection, for RadioService.
     */
    private ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioService.MusicBinder binder = (RadioService.MusicBinder) service;
            if (radioService == null) {
                radioService = binder.getService();
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    /**
     * Forwards AudioService events to the overridable hooks below; musicConnection attaches it
     * only when auService is first set.
     */
    AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {

        @Override
        public void showloading() {
            callShowLoading();
        }

        @Override
        public void hideloading() {
            callHideLoading();
        }

        @Override
        public void updateInfo() {
            callUpdateInfo();
        }

        @Override
        public void playFinish() {
            callFinishAudio();
        }
    };

    /**
     * Empty hooks for musicListener's events; subclasses override the ones they need.
     */
    protected void callUpdateInfo() {

    }

    protected void callHideLoading() {

    }

    protected void callShowLoading() {

    }

    protected void callFinishAudio() {

    }


}
