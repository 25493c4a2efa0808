// Stand-in for the device's media provider and media scanner, which Robolectric lacks. The start and
// the tests register it for the authority "media"; the app's manifest does not. It keeps the videos
// in one SQLite table with MediaStore's column names, answers queries with the caller's projection,
// selection and arguments, deletes a row together with its file, and rescans a file sent to it with
// ACTION_MEDIA_SCANNER_SCAN_FILE: a file that is gone loses its row, a file that
// MediaMetadataRetriever gives a duration for gets a row.
package mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, duration INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    private void scan(File file) {
        db.delete("video", MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
        if (!file.isFile()) {
            return;
        }
        String duration;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getPath());
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception notMedia) {
            return;
        }
        if (duration == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, Long.parseLong(duration));
        db.insert("video", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri is ignored, so every uri reads this one table, whereas the real provider picks a
        // table per uri, such as video or audio.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{MediaStore.Video.Media.DATA}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The real MediaStore accepts inserts from apps; here any insert throws.
        throw new UnsupportedOperationException("the media scanner adds rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media scanner updates rows");
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, where the real provider names a MIME type.
        return null;
    }
}
