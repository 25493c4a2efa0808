/*
 * Exercises VideoListActivity end to end under Robolectric, with MediaStoreProvider registered
 * under "media". Each test writes zero-filled files into a fresh Movies folder, gives them decoder
 * metadata and scans them through StartVideoList's helpers before opening the screen. It then
 * checks rows, taps, long-press popups, dialogs, the tap counter in SharedPreferences and finish
 * results. Files have to be scanned before start so that the first load finds them.
 */
package com.syvitro.darkplayer.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvitro.darkplayer.R;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    /**
     * start sets this, so a test can drive the lifecycle of the screen it opened last.
     */
    private ActivityController<VideoListActivity> controller;

    @Before
    public void setUp() throws IOException {
        // The provider is registered again for each test, because Robolectric gives every test a
        // new application.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The folder is named Movies so a test can add a sibling Movies2 whose path begins with
        // the same text.
        folder = tmp.newFolder("Movies");
    }

    /** Writes a video of the given size and sends it to the media scanner. */
    private static File video(File dir, String name, int bytes, long durationMs) throws IOException {
        File file = new File(dir, name);
        // The contents are zeros; only the length matters, because the scanner stores
        // file.length() and the metadata comes from decodes.
        Files.write(file.toPath(), new byte[bytes]);
        StartVideoList.decodes(file, durationMs, "320", "240");
        StartVideoList.scan(file);
        return file;
    }

    private VideoListActivity start(String folderPath) {
        controller = StartVideoList.open(folderPath);
        return controller.get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.PhoneVideoList);
    }

    private static String text(Activity activity, int row, int id) {
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int row) {
        // Passes the row index as both position and id.
        list(activity).performItemClick(list(activity).getChildAt(row), row, row);
    }

    /** Long-presses a row and picks an item of its popup: 0 Properties, 1 Rename, 2 Delete. */
    private static void longPressAndPick(VideoListActivity activity, int row, int item) {
        ListView list = list(activity);
        // Calls the listener directly instead of simulating a gesture, and it must open the popup
        // that the next line picks from.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        activity.popupWindow.performItemClick(item);
        // Idling lets any work posted by the pick run before the caller looks for dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences counter(Context context) {
        // The preference file and the key inside it both have the name videolistCount.
        return context.getSharedPreferences("videolistCount", Context.MODE_PRIVATE);
    }

    @Test
    public void listsOnlyTheVideosDirectlyInTheFolder() throws IOException {
        // 1536 bytes is 1.5 KB and 65000 ms is 1 min 5 s, shown as 01:05. 2097152 bytes is 2 MB
        // and 3725000 ms is 1 h 2 min 5 s, shown as 1:02:05.
        video(folder, "a.mp4", 1536, 65000);
        video(folder, "b.mp4", 2 * 1024 * 1024, 3725000);
        // c.mp4 sits one level down and d.mp4 sits in Movies2, whose path shares the Movies
        // prefix, so neither may appear.
        video(tmp.newFolder("Movies", "sub"), "c.mp4", 10, 1000);
        video(tmp.newFolder("Movies2"), "d.mp4", 10, 1000);

        VideoListActivity activity = start(folder.getPath());

        assertEquals(2, list(activity).getChildCount());
        assertEquals("a.mp4", text(activity, 0, R.id.txtTitle));
        assertEquals(" Size: 1.5 KB", text(activity, 0, R.id.txtSize));
        assertEquals("01:05", text(activity, 0, R.id.txtduration));
        assertEquals("b.mp4", text(activity, 1, R.id.txtTitle));
        assertEquals(" Size: 2 MB", text(activity, 1, R.id.txtSize));
        assertEquals("1:02:05", text(activity, 1, R.id.txtduration));
    }

    @Test
    public void theScrollPositionComesBackAfterAReload() throws IOException {
        // Twelve rows give the list room to scroll, so the restored position 5 can be observed.
        for (int i = 0; i < 12; i++) {
            video(folder, i + ".mp4", 10, 1000);
        }
        VideoListActivity activity = start(folder.getPath());
        list(activity).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing and resuming reloads the list, and the position selected before must come back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, list(activity).getFirstVisiblePosition());
    }

    @Test
    public void anEmptyFolderOrNoFolderPathClosesWithResultOk() throws IOException {
        VideoListActivity empty = start(folder.getPath());
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        // Tears the first screen down before start replaces controller with the second one.
        controller.pause().stop().destroy();

        video(folder, "a.mp4", 10, 1000);
        // A video now exists, yet a null FOLDER_PATH still ends with RESULT_OK.
        VideoListActivity noPath = start(null);
        assertTrue(noPath.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noPath).getResultCode());
        controller.pause();
    }

    @Test
    public void anOfflineTapPlaysAtOnceAndKeepsTheCounter() throws IOException {
        File a = video(folder, "a.mp4", 10, 65000);
        video(folder, "b.mp4", 10, 3725000);
        VideoListActivity activity = start(folder.getPath());
        // With no active network, taps take the offline branch.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Presetting 1, which online would send the next tap through the ad, shows that offline
        // taps play at once and leave the count untouched.
        counter(activity).edit().putInt("videolistCount", 1).commit();

        tap(activity, 1);
        // For 3725000 ms the durations extra reads 01:02:05 with two-digit hours, unlike the row's
        // 1:02:05; for 65000 ms both read 01:05.
        assertEquals("01:02:05", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("durations"));
        tap(activity, 0);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(VideoViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(a.getPath(), started.intent.getStringExtra("videofilename"));
        assertEquals("a.mp4", started.intent.getStringExtra("VideoDisplayName"));
        assertEquals("01:05", started.intent.getStringExtra("durations"));
        assertEquals(1, counter(activity).getInt("videolistCount", -1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlineTapsAlternateBetweenPlayingAtOnceAndThroughTheAd() throws IOException {
        File a = video(folder, "a.mp4", 10, 65000);
        VideoListActivity activity = start(folder.getPath());

        // Robolectric reports an active network by default, so this is the online branch: with no
        // stored count, the first tap plays at once and stores 1.
        tap(activity, 0);
        assertEquals(a.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("videofilename"));
        assertEquals(1, counter(activity).getInt("videolistCount", -1));

        // With the count at 1, the second tap resets it to 0 and shows a progress dialog with the
        // loading indicator instead of starting the player.
        tap(activity, 0);
        assertEquals(0, counter(activity).getInt("videolistCount", -1));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.avi).getVisibility());
        // Idling runs the failed ad load's callback, and only then is the player started with the
        // same request code, 100.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(a.getPath(), started.intent.getStringExtra("videofilename"));
        // The progress dialog stays up for a short delay after the player starts and is gone
        // within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
    }

    @Test
    public void onlyAnOkFromThePlayerSendsTheTaskToTheBack() throws IOException {
        video(folder, "a.mp4", 10, 1000);
        VideoListActivity activity = start(folder.getPath());
        // A wrong result code and a wrong request code each leave the task in place; only 100
        // together with RESULT_OK moves it back.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(99, Activity.RESULT_OK, null);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void thePlayerPlaysTheFileItIsGiven() {
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("videofilename", "/sdcard/Movies/a.mp4")).setup().get();
        // The player has no layout file, so the content view holds the VideoView as its only
        // child.
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/Movies/a.mp4", shadowOf(videoView).getVideoPath());
        // START shows that start was called right after the path was set.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void propertiesShowTheLongPressedVideo() throws IOException {
        video(folder, "a.mp4", 1536, 65000);
        File b = video(folder, "b.mp4", 2048, 3725000);
        // This is registered after the scan, whose table keeps no resolution, so the 1280 x 720
        // expected below has to come from the retriever.
        StartVideoList.decodes(b, 3725000, "1280", "720");
        VideoListActivity activity = start(folder.getPath());

        // Row 1 is b.mp4 and popup item 0 is Properties; 2048 bytes shows as 2 KB.
        longPressAndPick(activity, 1, 0);

        assertEquals("Name: b.mp4\nLocation: " + b.getPath() + "\nResolution: 1280 x 720\nDuration: 1:02:05\nSize: 2 KB",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void renameKeepsTheExtensionAndTheListShowsTheNewName() throws IOException {
        File m = video(folder, "m.mp4", 10, 1000);
        video(folder, "b.mp4", 10, 1000);
        // Metadata for the new name is given before the rename, so the rescan of holiday.mp4 finds
        // a duration and gives it a row.
        StartVideoList.decodes(new File(folder, "holiday.mp4"), 1000, "320", "240");
        VideoListActivity activity = start(folder.getPath());

        longPressAndPick(activity, 0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(m.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        // The list refreshes after a delay, so the looper is run two seconds ahead before the rows
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, list(activity).getChildCount());
        assertEquals("b.mp4", text(activity, 0, R.id.txtTitle));
        // Rows are in name order, so the renamed video moves below b.mp4.
        assertEquals("holiday.mp4", text(activity, 1, R.id.txtTitle));
    }

    @Test
    public void renameRejectsAnEmptyTakenOrImpossibleNameAndClosesOnTheSameName() throws IOException {
        File a = video(folder, "a.mp4", 10, 1000);
        video(folder, "b.mp4", 10, 1000);
        VideoListActivity activity = start(folder.getPath());
        longPressAndPick(activity, 0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The field starts out holding the current name without its extension.
        assertEquals("a", name.getText().toString());

        // Each pair is an input and its expected error: blank text, a name already used by b.mp4,
        // and a name with a slash that cannot be renamed to. The dialog stays open each time.
        String[][] rejected = {{"  ", "Invalid input"}, {"b", "File name already exists"}, {"no/such", "Invalid format"}};
        for (String[] input : rejected) {
            name.setText(input[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(input[1], name.getError().toString());
            assertTrue(dialog.isShowing());
        }
        // Submitting the unchanged name closes the dialog without touching the files, and the
        // folder still holds two.
        name.setText("a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.exists());
        assertEquals(2, folder.list().length);
    }

    @Test
    public void deleteRemovesTheConfirmedVideoOnly() throws IOException {
        File a = video(folder, "a.mp4", 10, 1000);
        File b = video(folder, "b.mp4", 10, 1000);
        VideoListActivity activity = start(folder.getPath());

        longPressAndPick(activity, 0, 2);
        // Cancel leaves both the file and its row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(a.exists());
        assertEquals(2, list(activity).getChildCount());

        longPressAndPick(activity, 0, 2);
        // Confirming deletes through the provider, which removes the file along with its row;
        // idling lets the list and the toast update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals("Deleted: a.mp4", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getChildCount());
        assertEquals("b.mp4", text(activity, 0, R.id.txtTitle));
    }

    @Test
    public void deletingTheLastVideoClosesWithResultOk() throws IOException {
        video(folder, "a.mp4", 10, 1000);
        VideoListActivity activity = start(folder.getPath());

        // Removing the only video ends the screen with RESULT_OK, just like opening an empty
        // folder.
        longPressAndPick(activity, 0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void upClosesTheScreen() throws IOException {
        video(folder, "a.mp4", 10, 1000);
        VideoListActivity activity = start(folder.getPath());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
