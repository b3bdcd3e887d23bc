/*
 * Drives VideoListActivity as a user would: tapping views by id, typing searches and answering
 * permission prompts. It checks rows against counts read live from the course server, and against
 * the BCourse preferences and the Video table. Every activity is built through open, which settles
 * the HostRule, and tap and search settle after each action, so assertions see finished requests.
 * Rows are read from each ListView's on-screen children, which is why the tall screen qualifier
 * matters. Some tests clear a BaseActivity static and open again, so state must come back from
 * preferences.
 */
package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static com.norbelor.course.HostRule.rowsAfterEmptyFilterAndNewData;
import static com.norbelor.course.HostRule.tapMenu;
import static com.norbelor.course.HostRule.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.activeandroid.ActiveAndroid;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.activity.VideoListActivity;
import com.norbelor.course.models.VideoChannelAdapter;
import com.norbelor.course.models.VideoChannelObj;
import com.norbelor.course.models.VideoObj;
import com.norbelor.course.models.VideoObjAdapter;
import com.norbelor.course.models.VideoSmallAdapter;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The video library (VideoListActivity) with the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2400dp") // tall enough for every row to be on screen
public class VideoLibraryTest {
    /**
     * Before each test the rule resets the app's statics and binds the services; its executor
     * holds the activity's AsyncTasks until settle runs them.
     */
    @Rule public HostRule host = new HostRule();
    /**
     * Each call to open replaces this with a new activity, and every helper reads views from the
     * current one.
     */
    private VideoListActivity a;
    // titles of videos 11 and 12 (channel 1) and 21 (channel 2)
    private static final String V11 = "Greetings in English", V12 = "asking for directions",
            V21 = "Present perfect in English";
    /**
     * Ids of the channel's video list, the search results and the player's queue; helpers take one
     * of these to pick the ListView to read.
     */
    private static final int MAIN = R.id.listview, FOUND = R.id.search_listview, QUEUE = R.id.video_listview;

    @Test
    public void menuOpensLibraryWithFirstChannelsVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        tapMenu(openMenu(main, R.id.btnMenu), "Video Library");
        // The menu tap only records the intent, so the test takes it from the shadow and launches
        // it by hand through open.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        open(next);

        assertEquals("Everyday English", text(screen(), R.id.video_title));
        assertEquals(List.of(V11, V12), titles(MAIN));
        View r = row(MAIN, 1);
        assertEquals("02:10", text(r, R.id.video_duration));
        // Expected counts come from the server rather than fixed numbers; count parses the trimmed
        // counter text.
        assertEquals(server.views(12), count(r, R.id.item_video_btnView));
        assertEquals(server.likes(12), count(r, R.id.item_video_btnLike));
        assertNotNull(thumb(row(MAIN, 0)));
        assertNotNull(thumb(r));
        // Different bitmaps show that each row got its own thumbnail, not one shared image.
        assertNotSame(thumb(row(MAIN, 0)), thumb(r));
    }

    @Test
    public void channelPickerShowsAnotherChannelsVideos() {
        open(null);
        tap(R.id.btnCombobox);
        ListView channels = view(R.id.videochannel_listview);
        assertTrue(channels.isShown());
        assertEquals("Grammar Tips", text(channels.getChildAt(1), R.id.channel_name));
        // performItemClick goes through the list's item click listener as a tap would; position 1
        // is the second channel.
        channels.performItemClick(channels.getChildAt(1), 1, channels.getAdapter().getItemId(1));
        host.settle();
        assertFalse(view(R.id.model_videochannel).isShown());
        assertEquals("Grammar Tips", text(screen(), R.id.video_title));
        assertEquals(List.of(V21), titles(MAIN));
    }

    @Test
    public void sortReordersTheList() {
        open(null);
        // The view and like sorts expect the video with the larger server count first, computed at
        // run time. The name sort expects "asking for directions" before "Greetings in English",
        // which case-sensitive ordering would not give, because uppercase letters sort before
        // lowercase.
        List<String> byId = List.of(V11, V12), reversed = List.of(V12, V11);
        sort(R.id.btnNewest, reversed);
        sort(R.id.btnNumview, server.views(11) > server.views(12) ? byId : reversed);
        sort(R.id.btnNumlike, server.likes(11) > server.likes(12) ? byId : reversed);
        sort(R.id.btnOldest, byId);
        sort(R.id.btnName, reversed);
    }

    @Test
    public void offlineStartPickerStaysShutAndSortLeavesTheEmptyList() {
        // With both networks off from the start, the picker stays shut, and sorting the empty list
        // still closes the overlay and leaves nothing shown.
        HostRule.network(false);
        open(null);
        tap(R.id.btnCombobox);
        assertFalse(view(R.id.model_videochannel).isShown());
        sort(R.id.btnOldest, List.of());
    }

    /**
     * Opens the sort overlay, picks one option, checks that the overlay closed and compares the
     * main list's on-screen titles with the expected order.
     */
    private void sort(int choice, List<String> expected) {
        tap(R.id.btnSort);
        assertTrue(view(R.id.model_sort).isShown());
        tap(choice);
        assertFalse(view(R.id.model_sort).isShown());
        assertEquals(expected, titles(MAIN));
    }

    @Test
    public void searchFindsVideosOfAllChannels() {
        open(null);
        tap(R.id.btnSearch);
        // "english" matches 11 and 21 from two channels but not 12, so matching ignores case and
        // spans channels.
        search("english");
        assertEquals(List.of(V11, V21), titles(FOUND));
    }

    @Test
    public void searchWithoutResultsOrWithoutText() {
        open(null);
        tap(R.id.btnSearch);
        search("zebra");
        assertEquals("No results for \"zebra\"", text(screen(), R.id.search_notfound));
        assertTrue(view(R.id.search_notfound).isShown());
        assertFalse(view(FOUND).isShown());
        EditText edt = view(R.id.edtSearch);
        edt.setText("   ");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No settle has run since the action, so an empty queue means the whitespace-only text was
        // treated as empty and sent nothing; a toast asks for input instead.
        assertFalse(host.executor.hasQueuedTasks()); // no request
        assertEquals("Please input search content.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void likeAndUnlikeInEveryListAreSentSavedAndRestored() {
        open(null);
        // Like counts are read before each tap so that expectations are relative: one more after a
        // like, back again after an unlike.
        int likes11 = server.likes(11);
        tap(row(MAIN, 0), R.id.item_video_btnLike);
        assertLike(row(MAIN, 0), likes11 + 1, true);
        assertEquals(likes11 + 1, server.likes(11));
        // Liked ids are stored as a comma-separated string in the BCourse preferences; after one
        // like it is just "11".
        assertEquals("11", prefs("video_liked"));

        // Clearing the static list makes the new activity reload likes from preferences.
        BaseActivity.arrVideoIDLiked = null; // the app starts again
        open(null);
        assertLike(row(MAIN, 0), likes11 + 1, true);

        tap(R.id.btnSearch);
        // "in" occurs in all three titles; result row 0 is 11, already liked, so tapping it
        // unlikes.
        search("in"); // 11, 12 and 21
        tap(row(FOUND, 0), R.id.item_video_btnLike);
        assertLike(row(FOUND, 0), likes11, false);
        assertEquals(likes11, server.likes(11));
        // Removing the only id leaves the empty string, the same value an absent key reads as.
        assertEquals("", prefs("video_liked"));

        // Tapping 11 plays it with the queue 11, 12, 21: the selected video, then newer ones, then
        // older ones.
        row(FOUND, 0).performClick(); // the player, queue 11, 12, 21
        host.settle();
        int likes12 = server.likes(12);
        tap(row(QUEUE, 1), R.id.item_video_btnLike);
        assertLike(row(QUEUE, 1), likes12 + 1, true);
        // Row 0 is the playing video, whose like control is like0 rather than the item button;
        // liking 11 again appends it after 12.
        tap(row(QUEUE, 0), R.id.like0);
        assertTrue(row(QUEUE, 0).findViewById(R.id.like0).isSelected());
        assertEquals(likes12 + 1, server.likes(12));
        assertEquals("12,11", prefs("video_liked"));
    }

    @Test
    public void likeInTheQueueAfterAnOfflineStart() {
        HostRule.network(false);
        open(null);
        // The startup loads ran offline; coming back online before searching checks that liking in
        // the queue still reaches the server.
        HostRule.network(true); // back online: search, play, then like in the queue
        tap(R.id.btnSearch);
        search("in");
        row(FOUND, 0).performClick();
        host.settle();
        int likes12 = server.likes(12);
        tap(row(QUEUE, 1), R.id.item_video_btnLike);
        assertLike(row(QUEUE, 1), likes12 + 1, true);
    }

    /**
     * Checks both the row's like counter and whether its like button is in the selected state.
     */
    private static void assertLike(View row, int count, boolean marked) {
        assertEquals(count, count(row, R.id.item_video_btnLike));
        assertEquals(marked, row.findViewById(R.id.item_video_btnLike).isSelected());
    }

    @Test
    public void tapPlaysWithQueueThenTheNextPlaysAndIsRecordedCompleted() {
        open(null);
        tap(R.id.btnSearch);
        search("in"); // 11, 12 and 21, from both channels
        int views12 = server.views(12), views21 = server.views(21);
        row(FOUND, 1).performClick();
        host.settle();
        View r = row(FOUND, 1);
        // Starting 12 adds one view on the server and in the tapped row, shows its completed mark
        // and records 12 as completed before playback ends.
        assertEquals(views12 + 1, server.views(12));
        assertEquals(views12 + 1, count(r, R.id.item_video_btnView));
        assertTrue(r.findViewById(R.id.video_completed).isShown());
        assertEquals("12", prefs("video_completed"));

        assertTrue(view(R.id.model_playvideo).isShown());
        // The queue rotates with the selection first: tapping 12 gives 12, 21, 11.
        assertEquals(List.of(V12, V21, V11), titles(QUEUE)); // selected, newer, older
        ShadowVideoView player = player();
        assertEquals("http://media.example/video/12.mp4", player.getVideoURIString());
        // Robolectric never prepares media itself, so the test fires the prepared listener; the
        // START state shows that the app's listener started playback.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Completing 12 advances to 21, which counts a view and is appended to the completed list;
        // the queue rotates so 12 moves to the end.
        player.getOnCompletionListener().onCompletion(null);
        host.settle();
        assertEquals("http://media.example/video/21.mp4", player.getVideoURIString());
        assertEquals("12,21", prefs("video_completed"));
        assertEquals(views21 + 1, server.views(21));
        assertEquals(List.of(V21, V11, V12), titles(QUEUE));

        tap(R.id.btnclose);
        assertFalse(view(R.id.model_playvideo).isShown());
        // Closing the player hides its overlay and stops the video.
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }

    @Test
    public void lastVideoStopsOnCompletionAndCompletedMarksAreRestored() {
        open(null);
        tap(R.id.btnSearch);
        // Only 11 matches "greetings", so the queue has one video and its completion has nothing
        // to advance to.
        search("greetings");
        row(FOUND, 0).performClick();
        host.settle();
        ShadowVideoView player = player();
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        player.getOnCompletionListener().onCompletion(null);
        host.settle();
        // Playback stops, the thumbnail shows again, and the URI stays that of 11.
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(view(R.id.thumb).isShown());
        assertEquals("http://media.example/video/11.mp4", player.getVideoURIString());

        // After the restart, only 11's row shows the completed mark, since 12 was never played.
        BaseActivity.arrVideoIDCompleted = null; // the app starts again
        open(null);
        assertTrue(row(MAIN, 0).findViewById(R.id.video_completed).isShown());
        assertFalse(row(MAIN, 1).findViewById(R.id.video_completed).isShown());
    }

    @Test
    public void downloadMarksAndPlaysTheFileThenRemoveDeletesIt() throws Exception {
        open(null);
        tap(row(MAIN, 0), R.id.video_btnDown);
        // The download button asks for storage permission first; the answer comes through
        // answerStoragePrompt.
        answerStoragePrompt(true);
        assertTrue(view(R.id.layout_download).isShown());
        // Progress updates are posted to the main looper. Running them one at a time, at most 20,
        // lets the 100% label be read before settle finishes the download and hides the panel.
        host.executor.runAll(); // the download, then its progress reaches the screen
        for (int i = 0; i < 20 && text(view(R.id.layout_download), R.id.dowload_percel).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("100%", text(view(R.id.layout_download), R.id.dowload_percel));
        host.settle();
        assertFalse(view(R.id.layout_download).isShown());
        // The file is saved as BCourse/esl_<id>.mp4 under external storage and must match the
        // sample file byte for byte.
        File file = new File(Environment.getExternalStorageDirectory(), "BCourse/esl_11.mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/placeholder.mp4").toPath()),
                Files.readAllBytes(file.toPath()));
        assertTrue(row(MAIN, 0).findViewById(R.id.video_btnDown).isSelected());
        // A downloaded video is also saved to the Video table, looked up here by id.
        assertEquals(V11, savedTitle(11));

        row(MAIN, 0).performClick();
        host.settle();
        // Once downloaded, the video plays from the local file path.
        assertEquals(file.getPath(), player().getVideoURIString());
        tap(R.id.btnclose);

        // On a downloaded video the same button asks to remove it. Confirming deletes the file and
        // clears both the row's mark and the saved row.
        tap(row(MAIN, 0), R.id.video_btnDown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove file!", text(dialog.getWindow().getDecorView(), R.id.dialog_message_title));
        tap(dialog.getWindow().getDecorView(), R.id.dialog_message_btn_ok);
        assertFalse(file.exists());
        assertFalse(row(MAIN, 0).findViewById(R.id.video_btnDown).isSelected());
        assertNull(savedTitle(11));
    }

    @Test
    public void deniedOrCancelledDownloadLeavesNoFile() {
        open(null);
        tap(row(MAIN, 1), R.id.video_btnDown);
        answerStoragePrompt(false);
        // A denied prompt shows the Permission Denied dialog and never opens the download panel.
        assertEquals("Permission Denied",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_title));
        assertFalse(view(R.id.layout_download).isShown());

        tap(row(MAIN, 1), R.id.video_btnDown);
        answerStoragePrompt(true);
        assertTrue(view(R.id.layout_download).isShown());
        // The prompt's answer only idled the main looper, so the download task is still queued on
        // the executor when cancel is tapped.
        tap(R.id.download_cancel);
        assertFalse(view(R.id.layout_download).isShown());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BCourse/esl_12.mp4").exists());
        assertFalse(row(MAIN, 1).findViewById(R.id.video_btnDown).isSelected());
    }

    @Test
    public void emptyFilterThenNewDataListsEachVideoAndChannelOnce() throws Exception {
        open(null);
        List<VideoObj> videos = List.of(item(MAIN, 0), item(MAIN, 1));
        VideoSmallAdapter queue = new VideoSmallAdapter(a, R.layout.item_video_small, new ArrayList<>(videos), null);
        // Each adapter is filtered empty, given the same two items and filtered again; a count of
        // two shows the new data replaced the rows rather than adding to them.
        assertEquals(2, rowsAfterEmptyFilterAndNewData(queue, queue::setListData, videos));
        VideoObjAdapter list = new VideoObjAdapter(a, R.layout.item_video, new ArrayList<>(videos), null);
        assertEquals(2, rowsAfterEmptyFilterAndNewData(list, list::setListData, videos));
        // Opening the picker fills the channel list, whose first two channels become the data.
        tap(R.id.btnCombobox);
        List<VideoChannelObj> channels = List.of(item(R.id.videochannel_listview, 0), item(R.id.videochannel_listview, 1));
        VideoChannelAdapter picker = new VideoChannelAdapter(a, R.layout.item_videochannel, new ArrayList<>(channels));
        assertEquals(2, rowsAfterEmptyFilterAndNewData(picker, picker::setListData, channels));
    }

    @Test
    public void recycledRowShowsNoOtherVideosThumbnail() {
        open(null);
        assertNotNull(thumb(row(MAIN, 0)));
        VideoObj second = item(MAIN, 1);
        // Clearing the field simulates a thumbnail that has not loaded yet.
        second.videoThumb = null; // not loaded yet
        ListView list = view(MAIN);
        // Passing row 0's view for reuse as row 1 checks that the image is cleared rather than
        // left showing video 11's thumbnail.
        assertNull(thumb(list.getAdapter().getView(1, row(MAIN, 0), list)));
    }

    @Test
    public void savedVideosKeepTheirPermission() {
        open(null);
        VideoObj video = item(MAIN, 0);
        // Reading the column back with raw SQL shows that addVideo stores the given permission.
        video.permission = 1;
        VideoObj.addVideo(List.of(video));
        try (Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT permission FROM Video WHERE Id = 11", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) == 1);
        }
    }

    /** Android's permission prompt for request 99, answered by the user. */
    private void answerStoragePrompt(boolean allow) {
        // The storage request uses request code 99; this fails if a different prompt came last.
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (allow) {
            // Granting in the shadow application makes later permission checks pass; a denial
            // leaves it ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Robolectric delivers a permission answer as the result of the activity that the request
        // started, carrying the names and results in these extras.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, answer);
        // Runs what the permission callback posted, without touching the executor, so a started
        // download stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the screen as a user sees it ----

    private void open(Intent intent) {
        // setup runs the create-to-visible lifecycle; a null intent opens the library without
        // extras.
        a = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        host.settle();
    }

    private View screen() {
        return a.getWindow().getDecorView();
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) {
        tap(screen(), id);
    }

    private void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        host.settle();
    }

    /** The on-screen row at pos of a list. */
    private View row(int list, int pos) {
        ListView l = view(list);
        // getChildAt counts only on-screen children, so the position is shifted by the first
        // visible one; a row off screen gives null.
        return l.getChildAt(pos - l.getFirstVisiblePosition());
    }

    @SuppressWarnings("unchecked")
    private <T> T item(int list, int pos) {
        return (T) ((ListView) view(list)).getAdapter().getItem(pos);
    }

    /** The titles of a list's rows; row 0 of the player's queue shows its title in name0. */
    private List<String> titles(int list) {
        ListView l = view(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            View name0 = l.getChildAt(i).findViewById(R.id.name0);
            out.add(text(l.getChildAt(i), name0 != null && name0.isShown() ? R.id.name0 : R.id.item_video_name));
        }
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count(View row, int id) {
        // trim allows counter texts with surrounding spaces.
        return Integer.parseInt(text(row, id).trim());
    }

    private static Bitmap thumb(View row) {
        ImageView img = row.findViewById(R.id.item_video_imgthumb);
        // No drawable means no thumbnail; any drawable present is cast to BitmapDrawable.
        return img.getDrawable() == null ? null : ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    private void search(String q) {
        EditText edt = view(R.id.edtSearch);
        edt.setText(q);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    private ShadowVideoView player() {
        return shadowOf((VideoView) view(R.id.video_view));
    }

    private String prefs(String key) {
        // Mode 0 is MODE_PRIVATE; a missing key reads as the empty string.
        return a.getSharedPreferences("BCourse", 0).getString(key, "");
    }

    private static String savedTitle(int id) {
        try (Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT title FROM Video WHERE Id = ?",
                new String[] {String.valueOf(id)})) {
            // Returns null when the Video table has no row with that id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
