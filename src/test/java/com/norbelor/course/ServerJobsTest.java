package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static com.norbelor.course.HostRule.rowsAfterEmptyFilterAndNewData;
import static com.norbelor.course.HostRule.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.course.activity.ActivitiesActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.activity.MoreAppActivity;
import com.norbelor.course.activity.VideoListActivity;
import com.norbelor.course.models.AppObj;
import com.norbelor.course.models.MoreAppAdapter;
import com.norbelor.course.views.DialogMessage;

import coursestub.CourseServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reference apps, the update check and shared apps, rate & feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ServerJobsTest {
    @Rule public HostRule host = new HostRule();

    /**
     * The store page targeted by the update offer and by Rate & Feedback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.norbelor.course";
    /**
     * The dictionary app's link, expected when it is opened neither as an installed app nor as a
     * market page.
     */
    private static final String DICT = "http://course-server.example/apps/dict";

    private MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        return a;
    }

    private static Intent next() {
        // Removes and returns the oldest recorded started activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertView(String url, Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void updateCheckOffersNewVersionAndListsSharedApps() {
        MainActivity a = home();
        // The startup update check left a DialogMessage offering a new version; Update closes it
        // and opens the store page.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogMessage && d.isShowing());
        assertEquals("New version", text(d, R.id.dialog_message_title));
        assertEquals("Update", text(d, R.id.dialog_message_btn_ok));
        assertEquals("Later", text(d, R.id.dialog_message_btn_cancel));
        d.findViewById(R.id.dialog_message_btn_ok).performClick();
        assertFalse(d.isShowing());
        assertView(STORE, next());

        ListView menu = openMenu(a, R.id.btnMenu);
        // Each tap pops one intent from next, so the checks follow the order of the taps.
        tapMenu(menu, "Demo Grammar"); // no package name: its link
        assertView("http://course-server.example/apps/grammar", next());
        tapMenu(menu, "Demo Dictionary"); // a package that is not installed: its market page
        assertView("market://details?id=com.example.dict", next());
    }

    @Test
    public void updateCheckSameVersionLaterAndServerDown() throws Exception {
        CourseServer server = HostRule.server;
        try {
            // With 1.07 the check shows no dialog; with 1.08 it offers the update, and Later
            // closes the dialog without starting anything.
            server.latestVersion = "1.07";
            home();
            assertNull(ShadowDialog.getLatestDialog());

            server.latestVersion = "1.08";
            home();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.dialog_message_btn_cancel).performClick();
            assertFalse(d.isShowing());
            assertNull(next());

            // Recorded dialogs are cleared so the null check below sees only this launch; with the
            // server stopped, the check shows a toast in place of a dialog.
            ShadowDialog.reset();
            server.stop();
            home();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("Can not connect to server, please check internet on your device.",
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            // The server is stopped here as well, covering a failure before the stop above, and a
            // new one is started, because HostRule.before starts a server only while the static
            // field is null.
            server.stop();
            HostRule.startServer();
        }
    }

    @Test
    public void sharedAppLaunchesInstalledAppElseMarketElseLink() {
        ListView menu = openMenu(home(), R.id.btnMenu);
        // no store app on the device: the market intent finds no activity, the link is opened
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(DICT)), browser);
        tapMenu(menu, "Demo Dictionary");
        assertView(DICT, next());

        // installed: its launcher activity is started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ComponentName launcher = new ComponentName("com.example.dict", "com.example.dict.Main");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        tapMenu(menu, "Demo Dictionary");
        Intent i = next();
        assertEquals(launcher, i.getComponent());
        // The launch intent targets the registered launcher component and carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rateAndFeedbackOpensStorePage() {
        MainActivity a = home();
        tapMenu(openMenu(a, R.id.btnMenu), "Rate & Feedback");
        assertView(STORE, next());
    }

    private static ListView moreApps(Intent intent, HostRule host) {
        assertEquals(MoreAppActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the given intent, then settling finishes its server request
        // and icon downloads; populateItems creates the rows so that getChildAt returns them.
        Activity more = Robolectric.buildActivity(MoreAppActivity.class, intent).setup().get();
        host.settle();
        ListView list = more.findViewById(R.id.more_listView);
        shadowOf(list).populateItems();
        return list;
    }

    private static Bitmap icon(ListView list, int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.item_app_icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    @Test
    public void referenceAppsListServerAppsWithIconsKeptOnStorage() {
        MainActivity a = home();
        tapMenu(openMenu(a, R.id.btnMenu), "Reference Apps");
        ListView list = moreApps(next(), host);
        assertEquals(2, list.getAdapter().getCount()); // the IOS row is left out
        assertEquals("Demo Dictionary", ((TextView) list.getChildAt(0).findViewById(R.id.item_app_name)).getText());
        assertEquals("Demo Grammar", ((TextView) list.getChildAt(1).findViewById(R.id.item_app_name)).getText());
        // Icons are saved in a bbcenglish folder on external storage under names built as appthumb
        // + n + _ + n + .png.jpg, so row 0 gives appthumb1_1.png.jpg; on this first opening each
        // is decoded from the download stream.
        File folder = new File(Environment.getExternalStorageDirectory(), "bbcenglish");
        for (int row = 0; row < 2; row++) {
            assertNotNull(shadowOf(icon(list, row)).getCreatedFromStream()); // downloaded
            assertTrue(new File(folder, "appthumb" + (row + 1) + "_" + (row + 1) + ".png.jpg").isFile());
        }
        assertEquals(0, openFilesIn(folder)); // each saved icon is closed
        // A click on the dictionary row opens its link.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertView(DICT, next());

        // The second opening decodes each icon from the saved file's path instead of from a
        // download.
        list = moreApps(new Intent(a, MoreAppActivity.class), host); // a second opening
        for (int row = 0; row < 2; row++) {
            assertEquals(new File(folder, "appthumb" + (row + 1) + "_" + (row + 1) + ".png.jpg").getPath(),
                    shadowOf(icon(list, row)).getCreatedFromPath());
        }
    }

    /** How many files under the folder this process holds open (Linux: /proc/self/fd). */
    private static long openFilesIn(File folder) {
        Path dir = folder.getAbsoluteFile().toPath();
        // Each entry under /proc/self/fd is a symlink to what that descriptor holds open; entries
        // inside the folder are counted, and a descriptor that closes during the listing counts as
        // not open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(dir);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void referenceAppsEmptyFilterThenNewDataListsEachAppOnce() throws Exception {
        ListView list = moreApps(new Intent(home(), MoreAppActivity.class), host);
        List<AppObj> apps = List.of((AppObj) list.getAdapter().getItem(0), (AppObj) list.getAdapter().getItem(1));
        // The two apps the screen loaded feed a new MoreAppAdapter; an empty-query filter, then
        // setListData with the same two apps, then another empty-query filter must still give 2
        // rows, each app once.
        MoreAppAdapter adapter = new MoreAppAdapter(list.getContext(), R.layout.item_app, new ArrayList<>(apps));
        assertEquals(2, rowsAfterEmptyFilterAndNewData(adapter, adapter::setListData, apps));
    }

    @Test
    public void moreButtonsOfActivityAndVideoScreensOpenReferenceApps() {
        // ActivitiesActivity and VideoListActivity each have a More button, and both buttons start
        // MoreAppActivity.
        Activity session = Robolectric.buildActivity(ActivitiesActivity.class,
                new Intent().putExtra("session_id", 1)).setup().get();
        host.settle();
        session.findViewById(R.id.btnMore).performClick();
        assertEquals(MoreAppActivity.class.getName(), next().getComponent().getClassName());

        Activity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        host.settle();
        videos.findViewById(R.id.btnMore).performClick();
        assertEquals(MoreAppActivity.class.getName(), next().getComponent().getClassName());
    }
}
