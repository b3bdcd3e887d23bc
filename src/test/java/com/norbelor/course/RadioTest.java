package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static com.norbelor.course.HostRule.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.activity.RadioActivity;
import com.norbelor.course.models.RadioAdapter;
import com.norbelor.course.models.RadioObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** Radio: left menu "Radio Online" -> RadioActivity, RadioService, the country side menu. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Rule public HostRule host = new HostRule();

    @Before
    public void touchMode() {
        // A phone used by touch: the list does not mark a "selected" first row (it would pass its
        // selected state on to the row's buttons).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void radioOnline() {
        // With nothing saved yet, the screen opens on United Kingdom.
        RadioActivity radio = openRadio(launchMain());
        assertEquals("United Kingdom", text(radio.findViewById(R.id.title)));
        ListView list = radio.findViewById(R.id.listview);
        View one = list.getChildAt(0);
        View two = list.getChildAt(1);
        // odd ids in the left column, even ids in the right, each with a round icon
        assertEquals(View.GONE, one.findViewById(R.id.channel_right).getVisibility());
        assertEquals("Demo Radio One", text(one.findViewById(R.id.channel_left_name)));
        assertEquals(View.GONE, two.findViewById(R.id.channel_left).getVisibility());
        assertEquals("Demo Radio Two", text(two.findViewById(R.id.channel_right_name)));
        // Alpha 0 at the corner pixel shows the station icon is cut round, since the corner lies
        // outside the circle.
        assertEquals(0, Color.alpha(bitmap(one.findViewById(R.id.channel_left_thumb)).getPixel(0, 0)));

        // the countries: area headers without icon, countries with their (square) flags
        radio.findViewById(R.id.btnCountry).performClick();
        // The country menu appears only after posted work on the main looper runs, and it is then
        // found through the window's decor view.
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = radio.getWindow().getDecorView().findViewById(R.id.country_list);
        assertTrue(countries.isShown());
        String[] names = {"Europe", "United Kingdom", "Ireland", "Americas", "United States"};
        for (int i = 0; i < names.length; i++) {
            View row = countries.getChildAt(i);
            assertEquals(names[i], text(row.findViewById(R.id.item_country_name)));
            ImageView flag = row.findViewById(R.id.item_country_icon);
            // Rows 0 and 3 are the area headers Europe and Americas and hide the icon; the
            // countries' flags are square, so their corner pixel stays opaque at alpha 255.
            boolean header = i == 0 || i == 3;
            assertEquals(header ? View.GONE : View.VISIBLE, flag.getVisibility());
            if (!header) assertEquals(255, Color.alpha(bitmap(flag).getPixel(0, 0)));
        }
        radio.findViewById(R.id.btnCountry).performClick();
        assertFalse(countries.isShown());

        // tap: loading, then playing; tap again: paused; again: playing
        MediaPlayer player = BaseActivity.radioService.player;
        one.performClick();
        // Right after the tap the stream is still preparing: the spinner replaces the play button
        // until idling the looper lets preparation finish.
        assertEquals(View.VISIBLE, one.findViewById(R.id.channel_left_progress).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.channel_left_btn_play).getVisibility());
        assertEquals(DataSource.toDataSource("http://media-host.example/stream/one.mp3"), shadowOf(player).getDataSource());
        shadowOf(Looper.getMainLooper()).idle();
        View play = one.findViewById(R.id.channel_left_btn_play);
        assertEquals(View.GONE, one.findViewById(R.id.channel_left_progress).getVisibility());
        assertTrue(play.isSelected() && player.isPlaying());
        assertTrue(one.findViewById(R.id.channel_left_name).getWidth() > 0); // the name stays
        play.performClick();
        assertFalse(play.isSelected() || player.isPlaying());
        play.performClick();
        assertTrue(play.isSelected() && player.isPlaying());

        // mute and unmute
        View volume = one.findViewById(R.id.channel_left_btn_volume);
        volume.performClick();
        assertTrue(volume.isSelected());
        // Mute sets the player's left volume to 0 and unmute sets it back to 1; only the left
        // channel is checked.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        volume.performClick();
        assertFalse(volume.isSelected());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        // Back stops the radio
        radio.findViewById(R.id.btnBack).performClick();
        // Back both stops the player and finishes the activity.
        assertFalse(player.isPlaying());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void countryPickSavesAndTheSavedStationStartsAgain() {
        MainActivity main = launchMain();
        RadioActivity radio = openRadio(main);
        ListView list = radio.findViewById(R.id.listview);
        MediaPlayer player = BaseActivity.radioService.player;
        // another station takes over: the first one's row leaves its playing state
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.channel_left_view_play).getVisibility());
        assertTrue(list.getChildAt(1).findViewById(R.id.channel_right_btn_play).isSelected());
        assertEquals(2, prefs().getInt("radio_id", 0));

        // a country without stations: the player stops, an empty list, country saved, station cleared
        pickCountry(radio, "Ireland");
        assertEquals("Ireland", text(radio.findViewById(R.id.title)));
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(player.isPlaying());
        assertEquals(14, prefs().getInt("country_id", 0));
        assertEquals("Ireland", prefs().getString("country_name", ""));
        assertEquals(-1, prefs().getInt("radio_id", 0));

        pickCountry(radio, "United States");
        assertEquals("Demo US Radio", text(list.getChildAt(0).findViewById(R.id.channel_left_name)));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs().getInt("radio_id", 0));
        // the country already shown only closes the menu
        pickCountry(radio, "United States");
        assertFalse(radio.getWindow().getDecorView().findViewById(R.id.country_list).isShown());
        radio.findViewById(R.id.btnBack).performClick();
        assertFalse(player.isPlaying());

        // the next opening shows the saved country and starts the saved station again
        radio = openRadio(main);
        assertEquals("United States", text(radio.findViewById(R.id.title)));
        View row = ((ListView) radio.findViewById(R.id.listview)).getChildAt(0);
        assertTrue(row.findViewById(R.id.channel_left_btn_play).isSelected() && player.isPlaying());
        assertEquals(DataSource.toDataSource("http://media-host.example/stream/three.mp3"), shadowOf(player).getDataSource());
    }

    @Test
    public void recycledRowsReportTheTappedChannelOrNone() {
        RadioActivity radio = openRadio(launchMain());
        ListView list = radio.findViewById(R.id.listview);
        List<String> taps = new ArrayList<>();
        List<RadioObj> channels = new ArrayList<>();
        for (int id = 1; id <= 4; id++) channels.add(new RadioObj(id, "Radio " + id, "", ""));
        // A hand-built adapter with four stations, whose listener logs name@position, replaces the
        // screen's adapter so that the checks see only which station each touch reports.
        RadioAdapter adapter = new RadioAdapter(radio, R.layout.item_radio, channels, new RadioAdapter.RadioListener() {
            @Override public void click_item(RadioObj obj, int position) { taps.add(obj.name + "@" + position); }
            @Override public void click_mute(RadioObj obj, int position) {}
        });
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        View left = list.getChildAt(0), right = list.getChildAt(1);
        BaseActivity.radio_id_selected = 1; // each row once shows the selected channel of its side
        adapter.getView(0, left, list);
        BaseActivity.radio_id_selected = 2;
        adapter.getView(1, right, list);
        BaseActivity.radio_id_selected = -1; // the list recycles the rows for unselected channels
        adapter.getView(2, left, list);
        adapter.getView(3, right, list);
        shadowOf(Looper.getMainLooper()).idle();
        // Real touch events at the centre of each view, rather than performClick, let whatever
        // listeners the last getView left on a view decide what is reported; the expected list
        // shows each recycled row reporting the station it was last bound to, stations 3 and 4 at
        // positions 2 and 3.
        touch(left, R.id.channel_left_name);
        touch(left, R.id.channel_left_thumb);
        touch(right, R.id.channel_right_name);
        touch(right, R.id.channel_right_thumb);
        assertEquals(Arrays.asList("Radio 3@2", "Radio 3@2", "Radio 4@3", "Radio 4@3"), taps);

        // a country row recycled for an area header: tapping the header picks no country
        radio.findViewById(R.id.btnCountry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = radio.getWindow().getDecorView().findViewById(R.id.country_list);
        View row = countries.getAdapter().getView(0, countries.getChildAt(4), countries); // United States -> Europe
        // Tapping the header row and its name must change nothing: after settling, the title still
        // reads United Kingdom.
        row.performClick();
        row.findViewById(R.id.item_country_name).performClick();
        host.settle();
        assertEquals("United Kingdom", text(radio.findViewById(R.id.title)));
    }

    /** A finger's tap inside a row, on the middle of one of its views. */
    private static void touch(View row, int id) {
        View target = row.findViewById(id);
        int[] r = new int[2], t = new int[2];
        row.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // The row's dispatchTouchEvent takes coordinates in the row's own space, so the window
        // offsets are subtracted; for example, a target at window x 120, 40 wide, in a row at x 20
        // gives x = 100 + 20 = 120.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        // A DOWN and then an UP 10 ms later at the same point reads as a tap, and idling the
        // looper lets the posted click run.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineOrUnreachableServer() {
        MainActivity main = launchMain();
        // The network goes off only after MainActivity has loaded, so only RadioActivity sees the
        // device as offline.
        HostRule.network(false);
        Activity radio = Robolectric.buildActivity(RadioActivity.class, new Intent(main, RadioActivity.class)).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("You're offline", text(dialog.findViewById(R.id.dialog_message_title)));
        // While offline, no request is queued and the list never gets an adapter.
        assertFalse(host.executor.hasQueuedTasks());
        assertEquals(null, ((ListView) radio.findViewById(R.id.listview)).getAdapter());

        // online, but the server cannot be reached
        HostRule.network(true);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            Robolectric.buildActivity(RadioActivity.class, new Intent(main, RadioActivity.class)).setup();
            host.settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // the failed request reads as the "-1" error reply; the loading dialog closes
        View error = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("OOOppp!", text(error.findViewById(R.id.dialog_message_title)));
        // Each shown dialog without a message title is the loading dialog, and every one of them
        // must be closed by now.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.dialog_message_title) == null) assertFalse(d.isShowing());
        }
    }

    private MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling lets MainActivity's startup requests finish before any menu is opened.
        host.settle();
        return main;
    }

    /** Taps "Radio Online" in the home screen's left menu and launches the started activity. */
    private RadioActivity openRadio(MainActivity main) {
        tapMenu(openMenu(main, R.id.btnMenu), "Radio Online");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The menu tap only records the intent; building RadioActivity from it stands in for the
        // launch.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, intent).setup().get();
        host.settle();
        return radio;
    }

    private void pickCountry(Activity radio, String name) {
        radio.findViewById(R.id.btnCountry).performClick();
        // The country list is looked up in the window's decor view, and settling lets the new
        // station request finish.
        tapRow(radio.getWindow().getDecorView().findViewById(R.id.country_list), name);
        host.settle();
    }

    private static void tapRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched on String.valueOf of the adapter item, so a row matches when its
            // item's string form equals the name.
            if (name.equals(String.valueOf(adapter.getItem(i)))) {
                adapter.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private static SharedPreferences prefs() {
        // The app saves country_id, country_name and radio_id to this file; mode 0 is private
        // mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BCourse", 0);
    }
}
