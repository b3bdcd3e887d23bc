/*
 * Robolectric tests on a 360×640 dp screen. They launch MainActivity after seeding the numOpen
 * counter in the BCourse preferences, then follow each screen change by building the class named
 * in the next started intent from that intent. They cover the settings row and its three pages,
 * the PRO offer on the ninth and eighteenth launches, back on the home screen, hiding the keyboard
 * on an outside tap, and the countdown on the fourth unit pick. Dialogs are found by type in
 * ShadowDialog's list of shown dialogs.
 */
package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.course.activity.DetailActivity;
import com.norbelor.course.activity.HelpActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.activity.RulesActivity;
import com.norbelor.course.activity.SettingActivity;
import com.norbelor.course.activity.VideoListActivity;
import com.norbelor.course.models.MenuObj;
import com.norbelor.course.views.DialogCountDown;
import com.norbelor.course.views.DialogUpgrade;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The PRO offer, the settings pages, back and the keyboard, and ads, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppWideTest {
    @Rule public HostRule host = new HostRule();

    private MainActivity launch(int savedNumOpen) {
        // commit() writes synchronously, so the activity reads the seeded count on create; the
        // launch then stores the count plus one.
        RuntimeEnvironment.getApplication().getSharedPreferences("BCourse", 0).edit()
                .putInt("numOpen", savedNumOpen).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        return main;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next intent targets the expected class; building from that intent
        // passes its extras on.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingOpensHelpRulesAndAboutAndBackClosesEach() {
        MainActivity main = launch(0);
        ListView menu = openMenu(main, R.id.btnMenu);
        int pos = 0;
        // Finds the settings row by its menu ID rather than by position, so the row order of the
        // menu does not matter.
        while (((MenuObj) menu.getAdapter().getItem(pos)).ID != 100) {
            pos++;
        }
        // Builds the row view through the adapter, as the list would, and clicks it directly.
        View row = menu.getAdapter().getView(pos, null, menu);
        assertEquals("Setting", ((TextView) row.findViewById(R.id.item_menu_name)).getText().toString());
        row.performClick();
        SettingActivity setting = next(main, SettingActivity.class);

        setting.findViewById(R.id.setting_help).performClick();
        HelpActivity help = next(setting, HelpActivity.class);
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        help.findViewById(R.id.help_btn_back).performClick();
        assertTrue(help.isFinishing());

        setting.findViewById(R.id.setting_rules).performClick();
        RulesActivity rules = next(setting, RulesActivity.class);
        WebView rulesPage = rules.findViewById(R.id.rules_webview);
        assertEquals("file:///android_asset/5 Speaking Rules you need to know.html",
                shadowOf(rulesPage).getLastLoadedUrl());
        // The spinner stays until the WebView client hears onPageFinished, which the test delivers
        // itself through finishLoad.
        View spinner = rules.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        finishLoad(rulesPage);
        assertEquals(View.GONE, spinner.getVisibility());
        rules.findViewById(R.id.rules_btn_back).performClick();
        assertTrue(rules.isFinishing());

        setting.findViewById(R.id.setting_about).performClick();
        DetailActivity about = next(setting, DetailActivity.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.title)).getText().toString());
        String html = shadowOf((WebView) about.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
        String label = about.getApplicationInfo().loadLabel(about.getPackageManager()).toString();
        // The label comes from the application info, so the check follows whatever app_name
        // resolves to; an empty label would make contains trivially true, so it is rejected.
        assertTrue(html, !label.isEmpty() && html.contains(label) && html.contains("Version "));
        View aboutSpinner = about.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, aboutSpinner.getVisibility());
        finishLoad(about.findViewById(R.id.detail_webview));
        assertEquals(View.GONE, aboutSpinner.getVisibility());
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());

        // Each child page finishing leaves the settings screen open until its own back button is
        // tapped.
        assertFalse(setting.isFinishing());
        setting.findViewById(R.id.setting_btn_back).performClick();
        assertTrue(setting.isFinishing());
    }

    /** What a WebView does when its page has loaded: tells its client. */
    private static void finishLoad(WebView page) {
        // Passing the last loaded URL lets the client see the page it was actually asked to load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void proOfferOnEveryNinthLaunch() {
        MainActivity main = launch(8);
        // The seeded 8 becomes 9 on this launch, and launch 9 shows the offer.
        assertEquals(9, main.getSharedPreferences("BCourse", 0).getInt("numOpen", 0));
        List<Dialog> offers = shown(DialogUpgrade.class);
        assertEquals(1, offers.size());
        Dialog offer = offers.get(0);
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.dialog_upgrade_btn_upgrade).performClick();
        assertFalse(offer.isShowing());
        // Upgrade opens the pro package's store listing through an ACTION_VIEW intent.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norbelor.coursepro",
                store.getDataString());

        // The 10th launch offers nothing; the 18th does, and Close only dismisses it.
        launch(9);
        // The shown list spans the whole test, so the count of 1 means launch 10 added no offer.
        assertEquals(1, shown(DialogUpgrade.class).size());
        main = launch(17);
        // Index 0 is still the offer from launch 9, so the offer from launch 18 is second.
        offer = shown(DialogUpgrade.class).get(1);
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.dialog_upgrade_btn_close).performClick();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static List<Dialog> shown(Class<? extends Dialog> type) {
        List<Dialog> found = new ArrayList<>();
        // getShownDialogs keeps every dialog shown during the test, including dismissed ones,
        // which is why counts accumulate across launches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void backOnHomeMovesTaskToBack() {
        MainActivity main = launch(0);
        main.onBackPressed();
        // Back on the home screen moves the task to the background instead of finishing the
        // activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void touchOutsideFocusedSearchFieldHidesKeyboard() {
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        host.settle();
        videos.findViewById(R.id.btnSearch).performClick();
        // One second of looper time lets work posted by the search tap run before the field is
        // focused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText field = videos.findViewById(R.id.edtSearch);
        assertTrue(field.requestFocus());
        // Robolectric's Activity.getCurrentFocus reads a value the test sets, not the window's focus.
        shadowOf(videos).setCurrentFocus(videos.getWindow().getCurrentFocus());
        InputMethodManager imm = (InputMethodManager) videos.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        // The centre of the field, and a point at the same x that lies 100 px below the field's
        // bottom edge.
        float inX = at[0] + field.getWidth() / 2f, inY = at[1] + field.getHeight() / 2f;
        float outY = at[1] + field.getHeight() + 100;

        // A tap inside the field keeps the keyboard up.
        tap(videos, inX, inY, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A down event alone outside the field leaves the keyboard; it hides only on the matching
        // up.
        tap(videos, inX, outY, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        tap(videos, inX, outY, MotionEvent.ACTION_UP);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    private static void tap(Activity activity, float x, float y, int... actions) {
        // Every event shares one time as its down time and event time; each is dispatched through
        // the activity and then recycled.
        long now = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void countdownBeforeInterstitialOnFourthUnitPickThenAppCarriesOn() {
        // The first launch (numOpen 1) shows no countdown however many units are picked.
        MainActivity first = launch(0);
        // i % 2 alternates between the first two units.
        for (int i = 0; i < 4; i++) {
            pickUnit(first, i % 2);
        }
        assertTrue(shown(DialogCountDown.class).isEmpty());

        // A seeded 1 makes this launch 2, where the fourth pick is the one that shows the
        // countdown.
        MainActivity main = launch(1);
        for (int i = 0; i < 3; i++) {
            pickUnit(main, i % 2);
        }
        assertTrue(shown(DialogCountDown.class).isEmpty());
        pickUnit(main, 1);
        assertEquals(1, shown(DialogCountDown.class).size());
        Dialog countdown = shown(DialogCountDown.class).get(0);
        assertTrue(countdown.isShowing());
        TextView number = countdown.findViewById(R.id.dialog_countdown_number);
        assertEquals("Ads Will Show",
                ((TextView) countdown.findViewById(R.id.dialog_countdown_title)).getText().toString());
        // The count starts at 3 and drops by one per second of looper time; the third second
        // closes the dialog.
        for (String shown : new String[] {"3", "2", "1"}) {
            assertEquals(shown, number.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(countdown.isShowing());
        assertEquals(1, shown(DialogCountDown.class).size());
        // No activity starts after the countdown, and the fourth pick has still switched the title
        // to Unit 2.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Unit 2", ((TextView) main.findViewById(R.id.title)).getText().toString());
        pickUnit(main, 0);
        assertEquals("Unit 1", ((TextView) main.findViewById(R.id.title)).getText().toString());

        // Banners: the session page's takes no room; the help page's stays GONE.
        View sessionBanner = main.findViewById(R.id.banner_ads);
        assertNotNull(sessionBanner);
        assertEquals(0, sessionBanner.getHeight());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        host.settle();
        assertEquals(View.GONE, help.findViewById(R.id.banner_ads).getVisibility());
    }

    private void pickUnit(MainActivity main, int pos) {
        ListView units = openMenu(main, R.id.btnUnit);
        // Each pick opens the unit menu, clicks the row view the adapter builds for pos, and lets
        // the rule settle.
        units.getAdapter().getView(pos, null, units).performClick();
        host.settle();
    }
}
