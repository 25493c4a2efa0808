/*
 * Runs the real list screen against a folder on disk. It registers the media provider, gives
 * MediaMetadataRetriever's shadow the duration, width and height that ffprobe reads from each
 * file, and broadcasts every file to the scanner. Only then does it open the activity, so the
 * first load sees all rows. VideoListActivityTest reuses decodes, scan and open.
 */
package com.syvitro.darkplayer.video.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitro.darkplayer.R;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The start: hosts VideoListActivity as Android would, on a real folder, with the MediaStore
 * stand-in. Debian's ffprobe plays the phone's decoder for MediaMetadataRetriever; every file under
 * the folder goes to the media scanner. It prints the rows shown and saves target/screenshot.png.
 * Run: mvn -q test -Dtest=StartVideoList -Dfolder=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartVideoList {
    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("folder")).getCanonicalFile();
        // This must come before any scan, because the provider registers its scanner receiver in
        // onCreate and earlier broadcasts would reach nobody.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (File file : Files.walk(folder.toPath()).map(java.nio.file.Path::toFile).filter(File::isFile)
                .collect(Collectors.toList())) {
            Map<String, String> probe = ffprobe(file);
            // Only files with a video stream width and a plain decimal duration get metadata; the
            // rest are scanned without any.
            if (probe.containsKey("width") && probe.get("duration").matches("[0-9.]+")) {
                // This converts seconds to milliseconds, so 12.345 becomes 12345.
                decodes(file, Math.round(Double.parseDouble(probe.get("duration")) * 1000),
                        probe.get("width"), probe.get("height"));
            }
            scan(file);
        }

        VideoListActivity activity = open(folder.getPath()).get();
        // A folder without videos makes the activity finish during startup, so nothing is listed.
        if (activity.isFinishing()) {
            System.out.println("No videos: the screen closed with result " + shadowOf(activity).getResultCode());
            return;
        }
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        // getChildCount counts only the rows laid out on screen, so a long list prints just the
        // visible ones.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(text(list.getChildAt(i), R.id.txtTitle) + " |" + text(list.getChildAt(i), R.id.txtSize)
                    + " | " + text(list.getChildAt(i), R.id.txtduration));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** Plays the phone's decoder: MediaMetadataRetriever reads these values from the file. */
    static void decodes(File file, long durationMs, String width, String height) {
        // Entries are keyed by the same path string the provider passes to setDataSource, and
        // duration is given in decimal milliseconds because the provider parses it as a long.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
    }

    /** Sends the file to the media scanner, as the phone does when a file is added. */
    static void scan(File file) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // The broadcast is only queued; idling the main looper runs the provider's receiver before
        // scan returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts VideoListActivity on the folder, as the Android host does. */
    static ActivityController<VideoListActivity> open(String folderPath) {
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("FOLDER_PATH", folderPath)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** width, height and duration of the file's first video stream, as ffprobe reads them. */
    private static Map<String, String> ffprobe(File file) throws Exception {
        // This needs ffprobe on the PATH. v:0 picks the first video stream, and default=nw=1
        // prints bare lines such as width=1280.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", file.getPath()).start();
        Map<String, String> values = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            reader.lines().map(line -> line.split("=", 2)).filter(kv -> kv.length == 2)
                    .forEach(kv -> values.put(kv[0], kv[1]));
        }
        // The exit code is not checked, so a file ffprobe cannot read simply yields an empty map.
        process.waitFor();
        return values;
    }
}
