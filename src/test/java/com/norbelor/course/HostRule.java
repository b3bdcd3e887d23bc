package com.norbelor.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.models.AudioService;
import com.norbelor.course.models.MenuObj;
import com.norbelor.course.models.Mp3Service;
import com.norbelor.course.models.RadioService;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryManager;

import coursestub.CourseServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part that Android does and Robolectric does not: runs the course server
 * stand-in, hands the app's services' real binders to bindService, gives MediaPlayer data sources,
 * runs the app's AsyncTasks, and clears the app's static state between tests (one JVM runs them
 * all, as one process would run one launch).
 */
public class HostRule extends ExternalResource {
    public static CourseServer server;
    public final PausedExecutorService executor = new PausedExecutorService();

    @Override
    protected void before() throws Throwable {
        if (server == null) {
            startServer();
        }
        resetAppStatics();
        network(true);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        bind(app, AudioService.class);
        bind(app, Mp3Service.class);
        bind(app, RadioService.class);
    }

    /** Starts the course server stand-in on the port the app's proxy setting names. */
    public static void startServer() throws Exception {
        server = CourseServer.start(Integer.getInteger("http.proxyPort", CourseServer.PORT));
    }

    @Override
    protected void after() {
        executor.shutdown();
    }

    private static void bind(Application app, Class<? extends Service> service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
    }

    /** A device's WIFI and MOBILE networks, named by type (Robolectric's carry no name), on or off. */
    public static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Runs queued background work and the main looper until both are quiet. */
    public void settle() {
        for (int i = 0; i < 50; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !executor.hasQueuedTasks()) {
                return;
            }
        }
    }

    /** Opens a side menu of the home screen with its button; returns the shown menu's list. */
    public static ListView openMenu(Activity main, int button) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shownMenu(main.getWindow().getDecorView());
    }

    private static ListView shownMenu(View v) {
        if (v.getId() == R.id.menu_list && v.isShown()) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = shownMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the left menu's item with that name. */
    public static void tapMenu(ListView menu, String name) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObj) menu.getAdapter().getItem(i)).name)) {
                menu.getAdapter().getView(i, null, menu).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** Filters with an empty query, gives the adapter the data, filters so again: the rows shown. */
    public static <T> int rowsAfterEmptyFilterAndNewData(ArrayAdapter<T> adapter, Consumer<List<T>> setListData,
            List<T> data) throws InterruptedException {
        filter(adapter, "");
        setListData.accept(data);
        filter(adapter, "");
        return adapter.getCount();
    }

    private static void filter(ArrayAdapter<?> adapter, String query) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(query, count -> done.countDown());
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void resetAppStatics() throws Exception {
        BaseActivity.playIntent = null;
        BaseActivity.auService = null;
        BaseActivity.mp3Intent = null;
        BaseActivity.mp3Service = null;
        BaseActivity.radioIntent = null;
        BaseActivity.radioService = null;
        BaseActivity.arrVideoIDLiked = null;
        BaseActivity.arrVideoIDCompleted = null;
        BaseActivity.arrAppShare.clear();
        BaseActivity.coure_type = "coure1";
        BaseActivity.unit_id = 1;
        BaseActivity.radio_id_selected = -1;
        BaseActivity.isMute = false;
        BaseActivity.numOpen = 1;
        BaseActivity.mFullStartapp = null;
        BaseActivity.mFullAdmob = null;
        BaseActivity.startAppNativeAd = null;
        Field instance = AsyncTaskEntryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
