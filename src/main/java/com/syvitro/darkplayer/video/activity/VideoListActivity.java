/*
 * Lists the videos that sit directly in one folder, named by the FOLDER_PATH extra, and lets the
 * user play, inspect, rename or delete them. Every onResume runs init_phone_video_grid, which
 * queries MediaStore, keeps only rows in that folder and fills both a MatrixCursor and a
 * VideoModel list in the same order, so a list position indexes either one. Tapping a row reads
 * its path and duration from the cursor and opens VideoViewActivity; while online, every second
 * tap shows an interstitial ad first. A long press stores the chosen file in the shared fields
 * filename and fileDisplyName, which the popup's Properties, Rename and Delete actions then read.
 */
package com.syvitro.darkplayer.video.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.syvitro.darkplayer.Ads.AdService;
import com.syvitro.darkplayer.R;
import com.syvitro.darkplayer.video.data.PropertiesModel;
import com.syvitro.darkplayer.video.data.VideoModel;
import com.syvitro.darkplayer.video.dialogs.MediaFilePropertiesDialog;
import com.syvitro.darkplayer.video.helperClasses.FileDataHelper;
import com.syvitro.darkplayer.whatsapp.justtheirbecauserequired.GlideApp;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * UI for displaying list of videos
 */

public class VideoListActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView toolbar_title;
    /**
     * Rows shown by VideoAdapter, rebuilt by each init_phone_video_grid call in the same order as
     * videocursor.
     */
    public ArrayList<VideoModel> videoModels;
    public int video_column_index;
    int duration_column_index,pos;
    Bundle getBundle;
    int snowDensity;
    Dialog dialog;
    /**
     * Model for the long-press popup: one map per entry, keyed by TITLE. Its order (Properties,
     * Rename, Delete) must match the case numbers in showCustomPopUpMenu's switch.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    ListView videolist;
    ListPopupWindow popupWindow;
    /**
     * Key read by the SimpleAdapter in showCustomPopUpMenu to bind each menu entry's text to
     * item_text.
     */
    static final String TITLE = "item_title";
    String filename;
    /**
     * Filtered MatrixCursor built in init_phone_video_grid; the click listeners move it to the
     * clicked list position to read path, name and duration.
     */
    public Cursor videocursor;
    String folderPath = null;
    String fileDisplyName;
    /**
     * Long press records which file the popup acts on before showing the menu, because the menu
     * actions only read the shared fields.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            System.gc();
            // The cursor is a MatrixCursor with the same projection, so the DATA column holds the
            // full file path.
            video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.moveToPosition(position);
            filename = videocursor.getString(video_column_index);
            fileDisplyName=videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            // Remembered for the menu; the actions themselves go by filename and fileDisplyName.
            selectedItem = position;
            showCustomPopUpMenu(v);
            return true;
        }
    };
    String pos2;
    /**
     * First visible row, saved on pause, rename and delete, and restored by init_phone_video_grid
     * when it is still inside the new row count.
     */
    int resumePosition = 0;
    public InterstitialAd interstitialAd;
    int selectedItem = -1;
    private final String TAG = VideoListActivity.class.getSimpleName();
    /**
     * Ad counter loaded from and saved to shared preferences on each online tap; it toggles
     * between 0 and 1.
     */
    int videolistCount = 0 ;
    int count;

    AdService adService = new AdService();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // Hands both the native ad container and the fallback layout to AdService, which fills the
        // banner area at the top of the list.
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        AdService adService = new AdService();
        RelativeLayout google_frameLayout = findViewById(R.id.google_native_banner_ad_container);
        adService.nativeBannerAds(VideoListActivity.this, nativeAdLayout, google_frameLayout);

        toolbar = findViewById(R.id.main_tool_bar);
        toolbar_title = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_title.setText("Videos");
        // Builds the three popup entries in the order the popup switch expects: position 0
        // Properties, 1 Rename, 2 Delete.
        data.clear();
        HashMap<String, Object> item = new HashMap<>();
        item.put(TITLE, "Properties");
        data.add(item);
        item = new HashMap<>();
        item.put(TITLE, "Rename");
        data.add(item);

        item = new HashMap<>();
        item.put(TITLE, "Delete");
        data.add(item);

        SharedPreferences pref = getSharedPreferences("YOUR_PREF_NAME", MODE_PRIVATE);
        snowDensity = pref.getInt("SNOW_DENSITY", 0);

        getBundle = this.getIntent().getExtras();
        // Folder whose videos are listed; it limits the MediaStore query and is the parent
        // directory used by rename.
        folderPath = getBundle.getString("FOLDER_PATH", null);

    }

    /**
     * @desc : set data of the folder's videos to the list view
     */
    public void init_phone_video_grid() {
        // Starts a new list on each call, so a reload after rename or delete holds no stale rows.
        videoModels = new ArrayList<>();
        videoModels.clear();
        System.gc();
        String selectionQuery = null;
        String[] selectionArgs = null;
        // The LIKE pattern matches any path starting with the folder path, so subfolders and
        // sibling folders sharing the prefix also come back; the loop below narrows that.
        if (folderPath != null) {
            selectionQuery = MediaStore.Video.Media.DATA + " like?";
            selectionArgs = new String[] { folderPath + "%" };
        }

        String[] projection = { MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};


        // managedQuery leaves the cursor's lifecycle to the activity; the query has no sort order,
        // so rows come in the provider's default order.
        Cursor videoCursorTemp = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionQuery,
                selectionArgs, null);

        // Copy of the kept rows with the same columns, so later code can use getColumnIndexOrThrow
        // with the MediaStore names.
        MatrixCursor matrixCursor =new MatrixCursor(projection);

        if (videoCursorTemp.moveToFirst()) {
            do {
                // Keeps a row only when its path equals folder + "/" + display name, so only files
                // directly in the folder pass. With folderPath "/sdcard/Movies",
                // "/sdcard/Movies/a.mp4" is kept, while "/sdcard/Movies/Old/b.mp4" and
                // "/sdcard/MoviesX/c.mp4", both matched by LIKE, are dropped.
                if(videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.VideoColumns.DATA)).equals(folderPath + "/" + videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)))) {
                    // The cursor row and the VideoModel are added in the same branch, which keeps
                    // the two collections aligned by position.
                    matrixCursor.addRow(new Object[]{
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.VideoColumns._ID)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.SIZE)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.DURATION))});
                    videoModels.add(new VideoModel(videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.SIZE)),
                            videoCursorTemp.getString(videoCursorTemp.getColumnIndex(MediaStore.Video.Media.DURATION))));
                }
            } while (videoCursorTemp.moveToNext());
        }
        videocursor = matrixCursor;
        count = videocursor.getCount();
        videolist = findViewById(R.id.PhoneVideoList);
        // With no videos left, for example after deleting the last one, the activity reports
        // RESULT_OK and closes instead of showing an empty list.
        if (count <= 0) {
            this.setResult(RESULT_OK);
            VideoListActivity.this.onBackPressed();
            return;
        }
        videolist.setAdapter(new VideoAdapter());
        videolist.setOnItemClickListener(videogridlistener);
        videolist.setOnItemLongClickListener(onItemLongClickListener);
        // Restores the scroll spot only when it is still a valid index; after a delete that
        // shrinks the list, a saved position at or past the new count is ignored.
        if(resumePosition > 0 && resumePosition < count){
            videolist.setSelection(resumePosition);
        }
    }

    /**
     * Renders videoModels; its item ids are plain positions, which the listeners use to move
     * videocursor.
     */
    public class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videoModels.size();
        }

        @Override
        public Object getItem(int position) {
            return videoModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated for every call, so each ViewHolder is bound to a new
            // view.
            convertView =
                    LayoutInflater.from(VideoListActivity.this).inflate(R.layout.item_video, null);
            ViewHolder holder = new ViewHolder(convertView);
            // Glide loads a thumbnail straight from the video file path.
            GlideApp.with(VideoListActivity.this).load(new File(videoModels.get(position).getStrVideoPath())).into(holder.thumbImage);
            // Size comes from MediaStore as a byte-count string and is parsed to long before
            // FileDataHelper formats it; showProperties later strips this " Size: " prefix again.
            holder.txtSize.setText(" Size: " + FileDataHelper.getFileSize(Long.parseLong(videoModels.get(position).getStrSize())));
            // Duration is stored in milliseconds; dividing by 1000 gives seconds for
            // formatElapsedTime, so 125000 ms becomes 125 s and shows as "02:05".
            holder.txtduration.setText(DateUtils.formatElapsedTime(Long.parseLong(videoModels.get(position).getStrDuration()) / 1000));
            holder.txtTitle.setText(new File(videoModels.get(position).getStrVideoPath()).getName());

            return convertView;
        }
    }
    /**
     * Looks up the row's child views once; showProperties also builds one over a row to read back
     * its shown size and duration.
     */
    static class ViewHolder {
        RelativeLayout llVideoListItemContainer;
        ImageView thumbImage;
        TextView txtTitle;
        TextView txtduration;
        TextView txtSize;

        ViewHolder(View convertView) {

            txtTitle = convertView.findViewById(R.id.txtTitle);
            txtSize = convertView.findViewById(R.id.txtSize);
            txtduration = convertView.findViewById(R.id.txtduration);
            thumbImage = convertView.findViewById(R.id.imgIcon);
            llVideoListItemContainer = convertView.findViewById(R.id.llVideoListItemContainer);
        }
    }

    /**
     * Shows the Properties/Rename/Delete menu anchored to the long-pressed row; v is also passed
     * to showProperties so it can read that row's text.
     */
    public void showCustomPopUpMenu(View v) {
        popupWindow = new ListPopupWindow(VideoListActivity.this);
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.media_menu_item,
                new String[] {TITLE},
                new int[] {R.id.item_text});
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        // Converts 130 dp to pixels, rounding to nearest: at density 2.0 the width is (int)(260 +
        // 0.5) = 260 px.
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        popupWindow.setWidth((int) (130 * scale + 0.5f));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View convertView, int position,
                                    long id) {
                // Positions follow the order of data built in onCreate.
                switch (position) {
                    case 0:
                        showProperties(v);
                        break;
                    case 1:
                        renameDialog();
                        break;
                    case 2:
                        AlertDialog alertdialog = confirmDelete();
                        alertdialog.show();
                        break;
                }

                popupWindow.dismiss();
            }
        });

        // A negative or small offset moves the popup left so its right edge lines up with the
        // row's right edge: a 1080 px row and a 260 px popup give an offset of 820.
        popupWindow.setHorizontalOffset(v.getWidth() - popupWindow.getWidth());
        popupWindow.show();
    }
    /**
     * SneakyThrows lets checked exceptions from the metadata calls pass without a throws clause.
     */
    @SneakyThrows
    public void showProperties(View convertView) {
        // create instance of PropertiesModel and fill its value
        PropertiesModel properties = new PropertiesModel();
        // Resolution is read from the file itself as "width x height", such as "1920 x 1080"; the
        // retriever is released right after this one read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filename);
        properties.setResolution(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();
        // Duration and size are not read again from the file but taken from the text the adapter
        // put in the long-pressed row.
        ViewHolder holder = new ViewHolder(convertView);
        properties.setFileName(fileDisplyName);
        properties.setLocation(filename);
        properties.setDuration(holder.txtduration.getText().toString());
        // Removes the prefix added in getView so only the formatted size remains.
        properties.setSize(holder.txtSize.getText().toString().replace(" Size: ", ""));
        MediaFilePropertiesDialog dialog = new MediaFilePropertiesDialog(this, properties);
    }
    /**
     * Renames the long-pressed file while keeping its extension; the user edits only the part
     * before the last dot.
     */
    public void renameDialog(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Rename file");

        final EditText editText = new EditText(this);
        // Title is everything before the last '.', so "clip.final.mp4" shows "clip.final".
        final String oldFileTitle = fileDisplyName.substring(0, fileDisplyName.lastIndexOf('.'));
        editText.setText(oldFileTitle);
        alert.setView(editText);

        alert.setPositiveButton("Ok", null);
        alert.setNegativeButton("Cancel", null);

        // The OK handler is attached after show(), since getButton returns the button only once
        // the dialog is shown; this custom listener replaces the default one, so the dialog stays
        // open when input fails the checks.
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean dismiss = true;
                final String newFileTitle = editText.getText().toString().trim();

                // The file is found from the folder path plus the display name, which matches the
                // path kept by the filter in init_phone_video_grid.
                final File oldFile = new File(folderPath, fileDisplyName);
                oldFile.setWritable(true);
                // Appends the old extension to the new title: renaming "clip.mp4" to "holiday"
                // gives "holiday.mp4".
                final File newFile = new File(folderPath, newFileTitle + fileDisplyName.substring(oldFileTitle.length()));

                // Checks run in order: empty title keeps the dialog open, an unchanged title just
                // closes it, and an existing target keeps it open with an error.
                if (newFileTitle.isEmpty()) {
                    editText.setError("Invalid input");
                    dismiss = false;
                } else if (newFileTitle.equals(oldFileTitle)) {
                } else if (newFile.exists()) {
                    editText.setError("File name already exists");
                    dismiss = false;
                } else {
                    // renameTo returns false instead of throwing when the rename fails; that case
                    // is shown as an input error and the dialog stays open.
                    if (oldFile.renameTo(newFile)){
                        // Saved before the reload so the list returns to the same scroll spot.
                        resumePosition = videolist.getFirstVisiblePosition();
                        // Both paths are sent to the media scanner so MediaStore can drop the old
                        // entry and add the new one.
                        VideoListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                        VideoListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        // The reload waits 2000 ms so the scan has time to update MediaStore
                        // before init_phone_video_grid queries it again.
                        videolist.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                init_phone_video_grid();
                            }
                        },2000);
                    }else {
                        editText.setError("Invalid format");
                        dismiss = false;
                    }
                }

                if (dismiss) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds, without showing, a confirm dialog; the caller in the popup shows it. The delete goes
     * through the content resolver, matching the MediaStore row whose DATA equals filename.
     */
    public AlertDialog confirmDelete(){
        return new AlertDialog.Builder(VideoListActivity.this).setTitle("Delete").setMessage("Do you want to delete following video?\n "+fileDisplyName)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Scroll spot is saved first, since init_phone_video_grid replaces the
                        // adapter and would otherwise start at the top.
                        resumePosition = videolist.getFirstVisiblePosition();
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{filename});
                        Toast.makeText(VideoListActivity.this, "Deleted: " + fileDisplyName, Toast.LENGTH_SHORT).show();
                        // Reload runs right away; if it finds no videos left, the activity closes
                        // itself.
                        init_phone_video_grid();
                        dialog.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }


    /**
     * @desc : Launch selected video to its player
     */
    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        // Reads path and duration for the tapped position, then opens the player directly or
        // through the ad flow.
        public void onItemClick(AdapterView parent, View v, int position,
                                long id) {
            System.gc();
            video_column_index = videocursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.moveToPosition(position);
            selectedItem = pos;
            filename = videocursor.getString(video_column_index);
            duration_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int durationMillis = videocursor.getInt(duration_column_index);
            // Splits milliseconds into parts: 3725000 ms gives 3725000 % 3600000 = 125000, so 2
            // minutes and 5 seconds, and 3725000 / 3600000 = 1 hour.
            int milliseconds = durationMillis % (60 * 60 * 1000);

            int minutes = milliseconds / (60 * 1000);
            milliseconds = milliseconds % (60 * 1000);
            int seconds = milliseconds / 1000;

            int hours = durationMillis / (1000 * 60 * 60);
            final String durations;
            // Hours are shown only when at least one: 3725000 ms shows "01:02:05", while 125000 ms
            // shows "02:05".
            if (hours > 0) {
                durations = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }else{
                durations = String.format("%02d:%02d", minutes, seconds);
            }

            // Offline taps always play at once and leave the stored counter unchanged.
            if (isOnline()){
                videolistCount = showPreferences("videolistCount");
                // Counter 0 (or the default for a fresh install) plays at once and stores 1, so
                // the next online tap takes the ad branch.
                if(videolistCount <= 0){
                    videolistCount = videolistCount+1;
                    SavePreferences("videolistCount",videolistCount);
                    Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                    intent.putExtra("videofilename",filename);
                    intent.putExtra("VideoDisplayName",videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    intent.putExtra("durations",durations);
                    intent.putExtra("pos2",pos2);
                    startActivityForResult(intent,100);

                }else if(videolistCount == 1){
                    // Counter 1 resets to 0 and shows an interstitial first, so ads alternate with
                    // direct plays.
                    videolistCount = 0;
                    SavePreferences("videolistCount",videolistCount);

                    // The ad is created per tap with the placement id from resources; the player
                    // opens from the dismissed or error callback, not from here.
                    interstitialAd = new InterstitialAd(VideoListActivity.this, getResources().getString(R.string.interstitial_facebook));

                    // Playback begins only in onInterstitialDismissed or onError, so the video
                    // opens whether the ad was shown or failed to load.
                    InterstitialAdListener adListener = new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial displayed callback
                            Log.e(TAG, "Interstitial ad displayed.");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                            intent.putExtra("videofilename",filename);
                            intent.putExtra("VideoDisplayName",videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                            intent.putExtra("durations",durations);
                            intent.putExtra("pos2",pos2);
                            startActivityForResult(intent,100);
                            Log.e(TAG, "Interstitial ad dismissed.");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                            intent.putExtra("videofilename",filename);
                            intent.putExtra("VideoDisplayName",videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                            intent.putExtra("durations",durations);
                            intent.putExtra("pos2",pos2);
                            startActivityForResult(intent,100);
                            Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                        }

                        // Shows the ad as soon as it loads; closing it triggers
                        // onInterstitialDismissed, which opens the player.
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                            Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                            // Show the ad
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                            Log.d(TAG, "Interstitial ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                            Log.d(TAG, "Interstitial ad impression logged!");
                        }
                    };

                    // Loading is asynchronous; the listener above receives every outcome.
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(adListener)
                                    .build());

                    // Closes the loading dialog after 2000 ms; the runnable reads the dialog field
                    // when it runs, by which time the lines below have created and shown it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 2000);

                    // Non-cancelable spinner covering the wait while the ad loads.
                    dialog = new Dialog(VideoListActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_progressdialog);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout linear1 = dialog.findViewById(R.id.linear1);
                    linear1.setVisibility(View.VISIBLE);
                    AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
                    avi.smoothToShow();
                    dialog.show();
                }
            }else{
                // Offline path: same extras as the ad callbacks, started with request code 100 so
                // onActivityResult can react.
                Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
                intent.putExtra("videofilename",filename);
                intent.putExtra("VideoDisplayName",videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                intent.putExtra("durations",durations);
                intent.putExtra("pos2",pos2);
                startActivityForResult(intent,100);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the player started with code 100 returns RESULT_OK, the whole task goes to the
        // background instead of showing this list.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            moveTaskToBack(true);
        }
    }
    /**
     * The list is rebuilt on every resume, so changes made while away, such as files added or
     * removed, show up.
     */
    public void onResume() {
        super.onResume();
        init_phone_video_grid();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll spot that init_phone_video_grid restores on the next resume.
        resumePosition = videolist.getFirstVisiblePosition();
    }
    @Override
    public void onBackPressed() {
        // Finishes the activity before the default back handling; init_phone_video_grid also calls
        // this path to close when the folder is empty.
        finish();
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Returns true only when an active network exists and reports both connected and available;
     * this decides whether the ad counter is used.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Each key gets its own preferences file of the same name; commit writes synchronously, so the
     * new counter is stored before the next tap reads it.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Reads from the same per-key file that SavePreferences writes, defaulting to 0 when nothing
     * has been saved yet.
     */
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
}
