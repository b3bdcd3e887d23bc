/*
 * Robolectric tests that open the activities screen for session 1 and drive its two tabs. The
 * audio tab is tested through the player held by BaseActivity.auService, and the video tab through
 * the shadowed CustomVideoView. The download button is tested through storage permission request
 * 99, the rule's executor and the remove confirmation dialog. Helpers open the screen, reach a
 * tab's fragment view, advance the main looper's clock, and read text or visibility.
 */
package com.norbelor.course;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.course.activity.ActivitiesActivity;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.views.CustomVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Activity audio, activity video, download / remove activity media. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMediaTest {
    /**
     * This is the only permission the download flow asks for; tests grant or deny it through the
     * shadow application.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @Rule public HostRule host = new HostRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Session 1 of unit 1, course 1 (the defaults), opened as SessionPage opens it. */
    static ActivitiesActivity open(HostRule host) {
        // session_id is the only extra; the asserted URLs show it resolving to course 1, unit 1,
        // session 1 file names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class)
                .putExtra("session_id", 1);
        ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class, intent).setup().get();
        host.settle();
        return activity;
    }

    /** The view of activity tab pos (0: the mp3 activity, 1: the mp4 activity). */
    static View page(FragmentActivity activity, int pos) {
        // Indexes the fragment manager's list, whose order the tests take to be tab order.
        return activity.getSupportFragmentManager().getFragments().get(pos).getView();
    }

    private static void idle(int seconds) {
        // Moves the paused main looper's clock forward by whole seconds, running every task that
        // falls due, so delayed posts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void listenToActivityAudio() {
        ActivitiesActivity activity = open(host);
        View page = page(activity, 0);
        View play = page.findViewById(R.id.activities_btn_play);
        // Read once; every later assertion checks this same player instance.
        MediaPlayer player = BaseActivity.auService.player;

        // The first tap shows the spinner and hides the button while the stream prepares; with no
        // local copy, the data source is the remote mp3 URL.
        play.performClick();
        assertEquals(VISIBLE, shown(page, R.id.activities_progress));
        assertEquals(INVISIBLE, play.getVisibility());
        assertEquals(DataSource.toDataSource("http://media.example/audio/coure1/coure1_u1_s1_a1.mp3"),
                shadowOf(player).getDataSource());

        // Thirty seconds of looper time let preparation finish, after which the seekbar and
        // duration text are shown.
        idle(30);
        assertTrue(player.isPlaying());
        assertEquals(GONE, shown(page, R.id.activities_progress));
        assertTrue(play.isSelected());
        assertEquals(VISIBLE, shown(page, R.id.activities_seekbar));
        assertEquals("00:29", text(page, R.id.activities_duration));
        assertEquals(49, ((SeekBar) page.findViewById(R.id.activities_seekbar)).getProgress());

        // Tapping while playing pauses and clears the selection; tapping again starts playback and
        // selects the button again.
        play.performClick();
        assertFalse(player.isPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        assertTrue(player.isPlaying());
        assertTrue(play.isSelected());
        idle(40); // the clip ends; the next tap plays it again
        assertFalse(play.isSelected());
        // After the clip has ended, a tap prepares the stream again, so the spinner returns before
        // playback.
        play.performClick();
        assertEquals(VISIBLE, shown(page, R.id.activities_progress)); // the stream starts again
        idle(2);
        assertTrue(player.isPlaying());

        // Back stops playback and resets the audio row as the activity finishes.
        activity.findViewById(R.id.btnBack).performClick();
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
        assertEquals(GONE, shown(page, R.id.activities_seekbar));
        assertFalse(play.isSelected());
    }

    @Test
    public void changingTabStopsAudioAndTheNextTapStartsAgain() {
        ActivitiesActivity activity = open(host);
        View page = page(activity, 0);
        View play = page.findViewById(R.id.activities_btn_play);
        MediaPlayer player = BaseActivity.auService.player;
        play.performClick();
        idle(2);
        assertTrue(player.isPlaying());

        // The tab strip's first child holds one view per tab, so child 1 is the video tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle(1);
        assertFalse(player.isPlaying());
        assertEquals(VISIBLE, play.getVisibility());
        assertFalse(play.isSelected());
        // Leaving the tab pauses audio, shows the play button unselected again and hides the
        // duration.
        assertEquals(GONE, shown(page, R.id.activities_duration));

        tabs.getChildAt(0).performClick();
        idle(1);
        play.performClick();
        idle(2);
        assertTrue(player.isPlaying());
    }

    @Test
    public void watchActivityVideo() {
        ActivitiesActivity activity = open(host);
        View page = page(activity, 1);
        CustomVideoView video = page.findViewById(R.id._videoview);
        // The video view stays hidden until play is tapped.
        assertEquals(GONE, video.getVisibility());

        page.findViewById(R.id.activities_btn_play).performClick();
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(VISIBLE, video.getVisibility());
        assertEquals("http://media.example/video/coure1/coure1_u1_s1_a2.mp4", shadow.getVideoURIString());
        assertEquals(VISIBLE, shown(page, R.id.activities_progress));

        // The test fires the view's stored prepared listener itself with a new MediaPlayer; the
        // screen then starts the video and sets an info listener on that player.
        MediaPlayer mp = new MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The rendering-start info hides the thumbnail and the spinner.
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(INVISIBLE, shown(page, R.id.thumb));
        assertEquals(GONE, shown(page, R.id.activities_progress));

        // Completion stops the video and brings back the thumbnail and the play overlay.
        shadow.getOnCompletionListener().onCompletion(mp);
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertEquals(VISIBLE, shown(page, R.id.thumb));
        assertEquals(VISIBLE, shown(page, R.id.layout_playactivities));
    }

    private File downloaded() {
        // Downloads go under the BCourse folder of external storage, named after the remote file.
        return new File(Environment.getExternalStorageDirectory(), "BCourse/coure1_u1_s1_a1.mp3");
    }

    /** Taps download; the permission request 99 is answered as Android delivers it. */
    private void download(ActivitiesActivity activity, boolean grant) {
        // The tap requests the permission; the test then does the system's part by calling
        // onRequestPermissionsResult itself.
        page(activity, 0).findViewById(R.id.btndownload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        if (grant) {
            // Granting on the shadow application first makes permission checks agree with the
            // granted result passed below.
            shadowOf(app).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {
                grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void downloadPlayAndRemoveActivityMedia() throws Exception {
        ActivitiesActivity activity = open(host);
        View page = page(activity, 0);
        View button = page.findViewById(R.id.btndownload);
        download(activity, true);
        // The download overlay and its progress bar appear as soon as permission is granted.
        assertEquals(VISIBLE, shown(activity.getWindow().getDecorView(), R.id.layout_download));
        assertEquals(VISIBLE, activity.findViewById(R.id.download_seekbar).getVisibility());

        // Order matters: idle runs what the tap posted, runAll runs the queued background
        // download, and one more main-looper task shows 100%.
        shadowOf(Looper.getMainLooper()).idle();
        host.executor.runAll();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("100%", text(activity.getWindow().getDecorView(), R.id.dowload_percel));
        // Only after the rule settles do the overlay close, the button turn selected and the
        // success toast appear.
        host.settle();
        assertEquals(GONE, activity.findViewById(R.id.layout_download).getVisibility());
        assertTrue(button.isSelected());
        assertEquals("Congratulations! You have download success file.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText());
        File file = downloaded();
        // The saved file must match the stub server's placeholder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/placeholder.mp3").toPath()),
                Files.readAllBytes(file.toPath()));

        // With a local copy present, the player is given the file path instead of the URL.
        page.findViewById(R.id.activities_btn_play).performClick();
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()),
                shadowOf(BaseActivity.auService.player).getDataSource());

        // Tapping the selected button asks to remove the file; OK deletes it and clears the
        // selection.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove!", text(dialog.getWindow().getDecorView(), R.id.dialog_message_title));
        dialog.findViewById(R.id.dialog_message_btn_ok).performClick();
        assertFalse(file.exists());
        assertFalse(button.isSelected());
    }

    @Test
    public void downloadedFileIsFoundAgainOnTheNextVisit() throws Exception {
        File file = downloaded();
        // Creates the folder and a one-byte file at the download path before the screen opens;
        // only the mp3 tab has a matching file name.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        ActivitiesActivity activity = open(host);
        assertTrue(page(activity, 0).findViewById(R.id.btndownload).isSelected());
        assertFalse(page(activity, 1).findViewById(R.id.btndownload).isSelected());
    }

    @Test
    public void deniedPermissionRationaleAndCancel() {
        ActivitiesActivity activity = open(host);
        download(activity, false);
        // A denial shows the message dialog and never opens the download overlay.
        Dialog denied = ShadowDialog.getLatestDialog();
        assertEquals("Permission Denied", text(denied.getWindow().getDecorView(), R.id.dialog_message_title));
        assertEquals(GONE, activity.findViewById(R.id.layout_download).getVisibility());

        // Once a rationale is called for, the next tap shows an alert first, and its positive
        // button sends request 99 again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        page(activity, 0).findViewById(R.id.btndownload).performClick();
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required", shadowOf(why).getTitle());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(99, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(VISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        // A running download holds a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancel closes the overlay, leaves no file behind and clears the button's selection.
        activity.findViewById(R.id.download_cancel).performClick();
        host.settle();
        assertEquals(GONE, activity.findViewById(R.id.layout_download).getVisibility());
        assertFalse(downloaded().exists());
        assertFalse(page(activity, 0).findViewById(R.id.btndownload).isSelected());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the cancelled download lets go of it
    }
}
