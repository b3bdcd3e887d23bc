/*
 * Robolectric tests that drive the course screens as a user would: each test launches
 * MainActivity, taps menu rows, list rows and tabs, then reads back titles, tab labels, list rows
 * and the HTML last loaded into a page's web view. openSession follows a session tap by building
 * ActivitiesActivity from the intent MainActivity started, so checks on the activity screen begin
 * from a real launch. Course and unit choices are checked twice: in the "BCourse" shared
 * preferences, and by a second launch that must show the same choice. Each launch is followed by
 * host.settle() and a short main-looper idle, and each tab tap by an idle, so posted work has run
 * before anything is asserted.
 */
package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.norbelor.course.activity.ActivitiesActivity;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.models.Activities;
import com.norbelor.course.models.Unit;
import com.norbelor.course.models.UnitAdapter;
import com.norbelor.course.utils.animation.ResizeAnimation;
import com.norbelor.course.views.MyWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The course screens (home, course and unit menus, a session's activities, their content). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CourseTest {
    /**
     * The per-test rule shared with DictionaryTest; launch and openSession call its settle after
     * building an activity, and openMenu is its static helper.
     */
    @Rule public HostRule host = new HostRule();

    @Test
    public void homeAtLaunchShowsUnitOneSessionsVocabularyAndGrammar() {
        MainActivity a = launch();
        assertEquals("Unit 1", text(a, R.id.title));
        // texts walks the tab strip in view order, skipping hidden and empty views, so the three
        // labels come out as one list string.
        assertEquals("[SESSIONS, VOCABULARY, GRAMMAR]", texts(a.findViewById(R.id.tabs)).toString());
        ListView list = sessionList(a);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // The whole first row in view order: the session label, its title, the course/unit/session
        // line, the description and the activity count.
        assertEquals("[SESSION 1, Greetings, Course 1, Unit 1, Session 1 - Saying hello and goodbye, 2 Activities]",
                texts(row).toString());
        assertEquals("Introductions", text(list.getChildAt(1), R.id.session_title));
        // The session thumbnail must already have a drawable set by the time launch returns.
        assertNotNull(((ImageView) row.findViewById(R.id.session_thumb)).getDrawable());
        // Tab 1 is VOCABULARY and tab 2 GRAMMAR; each page's web view must have loaded unit 1's
        // HTML.
        tab(a, 1);
        assertTrue(html(page(a, 1)).contains("Unit 1 vocabulary"));
        tab(a, 2);
        assertTrue(html(page(a, 2)).contains("Unit 1 grammar"));
    }

    @Test
    public void switchCourseShowsItsSessionsHighlightsItAndIsRestored() {
        MainActivity a = launch();
        ListView menu = openMenu(a, R.id.btnMenu);
        // The current course row is drawn in the accent colour #FF4081, and the other course rows
        // in white.
        assertEquals(Color.parseColor("#FF4081"), menuRow(menu, "British Course 1").getCurrentTextColor());
        menuRow(menu, "British Course 2").performClick();
        idle();
        assertEquals("Unit 1", text(a, R.id.title));
        assertEquals("First day at work", text(sessionList(a).getChildAt(0), R.id.session_title));
        // The chosen course is saved under "coure_type"; the later launch reads it back.
        assertEquals("coure2", prefs(a).getString("coure_type", null));
        menu = openMenu(a, R.id.btnMenu);
        assertEquals(Color.parseColor("#FF4081"), menuRow(menu, "British Course 2").getCurrentTextColor());
        assertEquals(Color.WHITE, menuRow(menu, "British Course 1").getCurrentTextColor());
        View divider = menu.getAdapter().getView(3, null, menu); // a divider row, recycled for an item
        // Passing the divider's view as convertView checks that an item row built from it shows
        // its name again.
        View row = menu.getAdapter().getView(0, divider, menu);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_menu_name).getVisibility());
        // A fresh MainActivity reads the saved course, so its second session is course 2's "Phone
        // calls" and not course 1's "Introductions".
        MainActivity next = launch();
        assertEquals("Phone calls", text(sessionList(next).getChildAt(1), R.id.session_title));
    }

    @Test
    public void pickUnitShowsItsContentMarksItAndIsRestored() {
        MainActivity a = launch();
        ListView units = openMenu(a, R.id.btnUnit);
        // At start unit 1 is current, which is shown by its selected number view.
        assertTrue(units.getChildAt(0).findViewById(R.id.item_unit_number).isSelected());
        units.getChildAt(1).performClick();
        idle();
        assertEquals("Unit 2", text(a, R.id.title));
        ListView list = sessionList(a);
        assertEquals("My day", text(list.getChildAt(0), R.id.session_title));
        assertEquals("Free time", text(list.getChildAt(1), R.id.session_title));
        assertTrue(html(page(a, 1)).contains("Unit 2 vocabulary"));
        assertTrue(html(page(a, 2)).contains("Unit 2 grammar"));
        // The chosen unit id is saved under "unit_id"; the default 0 would mean that nothing was
        // saved.
        assertEquals(2, prefs(a).getInt("unit_id", 0));
        units = openMenu(a, R.id.btnUnit);
        // After the pick, the selection moves from the first row's title to the second row's
        // title.
        assertFalse(units.getChildAt(0).findViewById(R.id.item_unit_title).isSelected());
        assertTrue(units.getChildAt(1).findViewById(R.id.item_unit_title).isSelected());
        MainActivity next = launch();
        assertEquals("Unit 2", text(next, R.id.title));
        assertEquals("My day", text(sessionList(next).getChildAt(0), R.id.session_title));
    }

    @Test
    public void unitRowRecycledForAnUnnumberedRowReportsNoUnit() {
        MainActivity a = launch();
        ListView units = openMenu(a, R.id.btnUnit);
        List<Integer> taps = new ArrayList<>();
        // An adapter is built directly with a real unit (Id 2) and a row with Id -1, and the
        // listener records each tapped Id.
        UnitAdapter adapter = new UnitAdapter(a, R.layout.item_unit,
                Arrays.asList(new Unit(2, "Daily life", "", "coure1"), new Unit(-1, "", "", "coure1")),
                new UnitAdapter.UnitListener() {
                    @Override public void click_item(Unit item, int position) { taps.add(item.Id); }
                });
        // getView(1, …) is handed the view made for unit 2 as convertView, so the -1 row reuses a
        // view that already had unit 2's click handlers.
        View row = adapter.getView(1, adapter.getView(0, null, units), units);
        row.performClick();
        row.findViewById(R.id.item_unit_title).performClick();
        // Neither the row click nor the title click may reach the listener for the -1 row, so taps
        // stays empty.
        assertEquals(new ArrayList<Integer>(), taps);
    }

    @Test
    public void bothMenusKeepTheirListsAndSessionsFollowCourseAndUnit() {
        MainActivity a = launch();
        openMenu(a, R.id.btnUnit).getChildAt(0).performClick(); // unit menu built first, stays on unit 1
        idle();
        // Switching course after the unit menu has already been built checks that the unit list is
        // rebuilt for the new course.
        menuRow(openMenu(a, R.id.btnMenu), "British Course 3").performClick();
        idle();
        ListView units = openMenu(a, R.id.btnUnit);
        // The reopened unit menu lists course 3's units: number, title and description.
        assertEquals("[1, Travel, Get to your hotel without stress]", texts(units.getChildAt(0)).toString());
        units.getChildAt(1).performClick();
        idle();
        assertEquals("Asking the way", text(sessionList(a).getChildAt(0), R.id.session_title));
        ActivitiesActivity s = openSession(a, 0);
        // The content HTML names course 3, unit 2 and session 1, so the opened session followed
        // both choices.
        assertTrue(html(page(s, 0)).contains("Course 3, Unit 2, Session 1, Activity 1."));
    }

    @Test
    public void openSessionShowsItsActivities() {
        MainActivity a = launch();
        // Row 1 of the list opens "Session 2", with one tab for each of its two activities.
        ActivitiesActivity s = openSession(a, 1);
        assertEquals("Session 2", text(s, R.id.title));
        assertEquals("[activity 1, activity 2]", texts(s.findViewById(R.id.tabs)).toString());
        View page = pageView(s, 0);
        assertNotNull(((ImageView) page.findViewById(R.id.thumb)).getDrawable());
        String info = html(page(s, 0));
        // info is passed as the assertion message so that a failure prints the whole HTML.
        assertTrue(info, info.contains("<h3><p>Introductions - Listening</p></h3>"));
        assertTrue(info.contains("Course 1, Unit 1, Session 2, Activity 1."));
    }

    @Test
    public void tabOfADistantActivityShowsThatActivity() {
        // session 1 gets activities 3 to 8, more pages than the pager builds at first
        for (int n = 3; n <= 8; n++) {
            // Each pass copies the row with Id 2 and binds three values in order: the Id offset,
            // the activity number, and the text of the column after title. For n = 3 this gives Id
            // 2 + 300 = 302, activity 3, "Activity 3.".
            ActiveAndroid.getDatabase().execSQL("INSERT INTO Activity SELECT Id + 100 * ?, unit_id, session_id, ?, title, ?,"
                    + " transcript, mp3, mp4, vocabulary, grammar, question_type, question_title, question_number,"
                    + " question_content, coure_type FROM Activity WHERE Id = 2", new Object[] {n, n, "Activity " + n + "."});
        }
        ActivitiesActivity s = openSession(launch(), 0);
        // Tab index 7 is activity 8; the pager must move there and build that page with its own
        // content.
        tab(s, 7);
        assertEquals(7, ((ViewPager) s.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(html(page(s, 7)).contains("Activity 8."));
        // The neighbouring page 6 must hold activity 7's content, not a copy of page 7's.
        assertTrue(html(page(s, 6)).contains("Activity 7."));
    }

    @Test
    public void buttonsSwitchContentAndThumbnailFollowsScroll() {
        // Clearing both texts on the activity with Id 4 is what makes the vocabulary/grammar
        // button hidden on the second session's second page, checked at the end.
        new Update(Activities.class).set("vocabulary = ?, grammar = ?", "", "").where("Id = ?", 4).execute();
        MainActivity a = launch();
        ActivitiesActivity s = openSession(a, 0);
        View p = pageView(s, 0);
        MyWebView web = page(s, 0);
        // The info button is selected by default; tapping another button moves the selection.
        assertTrue(p.findViewById(R.id.activities_button_info).isSelected());
        p.findViewById(R.id.activities_button_transcript).performClick();
        assertTrue(html(web).contains("Anna:</span> Hello. Today our topic is greetings."));
        assertTrue(p.findViewById(R.id.activities_button_transcript).isSelected());
        assertFalse(p.findViewById(R.id.activities_button_info).isSelected());
        // The one vob button is labelled "Vocabulary" on this activity and "Grammar" on the next,
        // and it loads that activity's matching text.
        assertEquals("Vocabulary", text(p, R.id.activities_button_vob));
        p.findViewById(R.id.activities_button_vob).performClick();
        assertTrue(html(web).contains("Words from Greetings"));
        p.findViewById(R.id.activities_button_info).performClick();
        assertTrue(html(web).contains("Greetings - Listening"));

        View thumb = p.findViewById(R.id.activities_thumb);
        // Full thumbnail height is 16:9 of the screen width; for a width of 360 that is 360 * 9 /
        // 16 = 202 after integer division.
        int full = BaseActivity.SCREEN_WIDTH * 9 / 16;
        assertEquals(full, thumb.getLayoutParams().height);
        // Scrolling the web view starts a ResizeAnimation, and after one second of looper time the
        // thumbnail has shrunk to 50 dp in pixels.
        web.scrollTo(0, 200);
        assertTrue(thumb.getAnimation() instanceof ResizeAnimation);
        idleFor(1000);
        assertEquals((int) (50 * BaseActivity.DENSITY), thumb.getLayoutParams().height);
        // Scrolling back to the top grows the thumbnail back to its full height.
        web.scrollTo(0, 0);
        idleFor(1000);
        assertEquals(full, thumb.getLayoutParams().height);

        tab(s, 1);
        View v = pageView(s, 1);
        v.findViewById(R.id.activities_button_transcript).performClick();
        // An activity without a transcript shows a placeholder heading instead.
        assertTrue(html(page(s, 1)).contains("<h3>No transcript in this activity</h3>"));
        assertEquals("Grammar", text(v, R.id.activities_button_vob));
        v.findViewById(R.id.activities_button_vob).performClick();
        assertTrue(html(page(s, 1)).contains("Grammar for Greetings"));

        // Back closes this session; the second session then opens from the same MainActivity.
        s.findViewById(R.id.btnBack).performClick();
        ActivitiesActivity s2 = openSession(a, 1);
        assertEquals(View.GONE, pageView(s2, 1).findViewById(R.id.activities_button_vob).getVisibility());
        assertEquals(View.VISIBLE, pageView(s2, 0).findViewById(R.id.activities_button_vob).getVisibility());
    }

    // ---- helpers: launch and tap as a user does, read what the screen shows ----

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume before the rule settles and
        // the looper idles.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        idle();
        return a;
    }

    private ActivitiesActivity openSession(MainActivity a, int row) {
        sessionList(a).getChildAt(row).performClick();
        // Tapping the row only records the started intent, so the test builds ActivitiesActivity
        // from it itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        ActivitiesActivity s = Robolectric.buildActivity(ActivitiesActivity.class, next).setup().get();
        host.settle();
        idle();
        return s;
    }

    /**
     * menuRow scans only the list's attached children, so the wanted row must be laid out; a
     * missing row fails the test with its name.
     */
    private static TextView menuRow(ListView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = menu.getChildAt(i).findViewById(R.id.item_menu_name);
            if (name.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /**
     * The first child of the tabs view holds one view per tab; tab i is clicked and the looper
     * idled.
     */
    private static void tab(Activity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
        idle();
    }

    private static View pageView(Activity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Reads the view of the fragment that the pager's adapter returns for position i.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView sessionList(Activity a) {
        return pageView(a, 0).findViewById(R.id.session_listview);
    }

    private static MyWebView page(Activity a, int i) {
        return pageView(a, i).findViewById(R.id.webview);
    }

    private static String html(MyWebView web) {
        // The shadow keeps only the last loadDataWithBaseURL call, so html shows the page's
        // current content.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static SharedPreferences prefs(Activity a) {
        // Mode 0 is MODE_PRIVATE; "BCourse" is the prefs file in which the app saves course and
        // unit.
        return a.getSharedPreferences("BCourse", 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown texts under a view, in view order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so texts of hidden children never appear.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty TextViews are skipped, so blank labels leave no "" entries in the list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void idle() {
        // Advances the main looper clock by 50 ms, enough for short posted work but not for
        // animations.
        idleFor(50);
    }

    private static void idleFor(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that comes due;
        // 1000 ms lets the resize animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
