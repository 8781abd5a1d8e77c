/*
 * Lets the user pick videos from the device's media store, shown in a three-column grid and
 * filtered by a folder spinner. On start a background task gathers each distinct bucket that holds
 * videos of at least minDuration milliseconds. Its names are appended after the fixed "All Media"
 * entry, and the matching ids go to bucketIds. Each spinner selection starts a background load
 * that queries the store and probes each file's tracks and frame size against the device's
 * AVC/HEVC decoders. The rows that pass are swapped into videos for the adapter. Picked paths live
 * in selectedPaths, which the adapter receives and the back handler reads.
 */
package com.video.tomp3.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.model.VideoModel;

import listeners.ApplyClickListener;
import listeners.DiscardNoListener;
import listeners.DiscardYesListener;
import listeners.VideoPickerListener;

import com.video.tomp3.adapter.VideoListAdapter;

import utils.ActivityThemeHelper;
import utils.PathResolver;

import java.io.File;
import java.util.ArrayList;

public class ChooseVideoActivity extends AppCompatActivity {


    public RecyclerView videoRecycler;
    public AppCompatTextView emptyText, applyButton, selectCountText;
    /**
     * Shortest accepted length in milliseconds, the unit of the media store's DURATION column;
     * used in both queries' conditions where present and in the final per-row check.
     */
    public final int minDuration = 1000;
    public VideoListAdapter videoAdapter;
    /**
     * Rows for the grid, handed to the adapter at creation; being final it is always cleared and
     * refilled in place, each change followed by notifyDataSetChanged.
     */
    public final ArrayList<VideoModel> videos = new ArrayList<>();
    /**
     * Paths of the picked videos; passed to the adapter and read by the back handler, which asks
     * before discarding a non-empty selection.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();
    public AppCompatSpinner directorySpinner;
    /**
     * Bucket ids in the order their buckets were first met; entry i belongs to spinner position i
     * + 1, because position 0 is "All Media". Example: choosing position 2 loads bucketIds.get(1).
     */
    public final ArrayList<String> bucketIds = new ArrayList<>();
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Parent directory of the first file met in each bucket, kept in the same order as bucketIds.
     */
    public final ArrayList folderPaths = new ArrayList<>();
    /**
     * Spinner labels backing spinnerAdapter; index 0 is "All Media" and the folder names follow
     * it.
     */
    public final ArrayList bucketNames = new ArrayList<>();
    /**
     * Shown when a load starts and dismissed when that load posts its results; back presses and
     * outside taps do not close it.
     */
    public ProgressDialog loadingDialog;

    /**
     * Goes through the dispatcher rather than calling finish() so the callback registered in
     * onCreate decides between closing and asking to discard.
     */
    public void Back(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        ActivityThemeHelper.apply(this);

        videoRecycler = findViewById(R.id.videoListRv);
        emptyText = findViewById(R.id.tvEmpty);
        selectCountText = findViewById(R.id.tvSelectCount);
        applyButton = findViewById(R.id.btnApply);
        directorySpinner = findViewById(R.id.directory_list_spinner);

        loadingDialog = new ProgressDialog(ChooseVideoActivity.this);
        loadingDialog.setMessage("Loading Videos...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Added before the adapter is built so "All Media" is position 0 and folder names fetched
        // later land after it.
        bucketNames.add("All Media");
        spinnerAdapter = new ArrayAdapter<>(ChooseVideoActivity.this, R.layout.spinner_item_view, bucketNames);
        VideoPickerListener pickerListener = new VideoPickerListener(ChooseVideoActivity.this);
        videoAdapter = new VideoListAdapter(this, videos, selectedPaths, pickerListener);
        videoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        videoRecycler.setAdapter(videoAdapter);

        // Finds the folders in the background; onPostExecute adds their names to bucketNames and
        // refreshes the spinner.
        new LoadFoldersTask().execute();

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directorySpinner.setAdapter(spinnerAdapter);
        directorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stops any fling so the grid is not scrolling while its list is emptied under it.
                videoRecycler.stopScroll();
                // The position also serves as the task's mode: 0 queries every video under
                // external storage with an empty bucket id, any other value queries
                // bucketIds.get(position - 1). Positions above 0 exist only after LoadFoldersTask
                // has appended both ids and names, so this index is in range.
                new LoadVideosTask(position == 0 ? "" : bucketIds.get(position - 1), position).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        applyButton.setOnClickListener(new ApplyClickListener(ChooseVideoActivity.this, 0));

        // Intercepts back presses, including those sent by Back(View).
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Nothing picked: close at once with no prompt.
                if (selectedPaths.isEmpty()) {
                    finish();
                } else {
                    // Inside this anonymous callback, this is the OnBackPressedCallback, not the
                    // activity. The buttons are recolored after show(), since AlertDialog creates
                    // its button views only when shown.
                    AlertDialog dialog = new AlertDialog.Builder(ChooseVideoActivity.this)
                            .setMessage("All selected videos will be discard.")
                            .setPositiveButton("Yes", new DiscardYesListener(this))
                            .setNegativeButton("No", new DiscardNoListener())
                            .show();
                    TextView positiveButton = dialog.findViewById(android.R.id.button1);
                    positiveButton.setTextColor(getResources().getColor(R.color.app_color, getTheme()));

                    TextView negativeButton = dialog.findViewById(android.R.id.button2);
                    negativeButton.setTextColor(getResources().getColor(R.color.app_color, getTheme()));
                }
            }
        });
    }

    /**
     * Scans the media store off the main thread for videos of at least minDuration and records
     * each distinct bucket; as a raw AsyncTask its parameters and result are plain Objects, and
     * the result is not used.
     */
    public final class LoadFoldersTask extends AsyncTask {
        // The spinner's names are gathered here and put into bucketNames by onPostExecute.
        public final ArrayList<String> names = new ArrayList<>();

        @Override
        public final Object doInBackground(Object[] objects) {

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // DATA supplies a file path for the folder path; rows are ordered by DATE_TAKEN with
            // no direction, so ascending, and that order fixes the order of folders in the
            // spinner.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            String selection = MediaStore.Video.Media.DURATION + " >= ?";
            String[] selectionArgs = {String.valueOf(minDuration)};
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + "";
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            final int bucket_Col = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            final int bucket_display_Col = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            final int bucketIDColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
            try {
                while (cursor.moveToNext()) {
                    // A bucket is kept once, for its first row; later rows with the same id are
                    // skipped. Ids that are null or begin with a dot are left out.
                    if (!bucketIds.contains(cursor.getString(bucketIDColumn))) {
                        if (cursor.getString(bucketIDColumn) != null && !cursor.getString(bucketIDColumn).startsWith(".")) {
                            String name = cursor.getString(bucket_display_Col);
                            // A missing display name becomes the label "0" so the names stay
                            // aligned one-to-one with bucketIds.
                            if (name == null)
                                name = "0";
                            names.add(name);
                            // Written from the background thread; bucketIds gets its entry here,
                            // while the name only reaches bucketNames in onPostExecute.
                            folderPaths.add(new File(cursor.getString(bucket_Col)).getParent());
                            bucketIds.add(cursor.getString(bucketIDColumn));
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Reached after the loop ends or after any exception inside it, so buckets found
            // before a failure are still kept.
            cursor.close();

            return "";
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread, so the spinner's backing list only changes there.
            bucketNames.addAll(names);
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the grid for one spinner choice: the constructor resets the UI on the caller's thread,
     * doInBackground builds the filtered list in found, and onPostExecute publishes it.
     */
    public final class LoadVideosTask extends AsyncTask {

        public final String bucketId;
        /**
         * The spinner position that created the task; only zero versus non-zero is tested.
         */
        public final int mode;
        // Filled in the background and put into videos by onPostExecute, so a load that runs
        // twice or ends late never mixes its rows into another one's.
        public final ArrayList<VideoModel> found = new ArrayList<>();

        public LoadVideosTask(String bucketId, int mode) {
            this.bucketId = bucketId;
            this.mode = mode;

            // Runs on the thread that constructs the task, the main thread in the spinner
            // listener, so the dialog shows and the grid empties before any background work.
            loadingDialog.show();
            videos.clear();
            videoAdapter.notifyDataSetChanged();
        }

        @Override
        public final Object doInBackground(Object[] objects) {

            // Both branches build and filter rows the same way and differ only in the query: mode
            // 0 covers every video under external storage, other modes one bucket.
            if (mode == 0) {

                // Used inside a LIKE pattern below, so only rows whose DATA path contains this
                // root match.
                String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

                ArrayList<VideoModel> videoList = new ArrayList<>();
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED,
                };

                // Three conditions: the path contains the storage root, the length is at least
                // minDuration, and the path does not contain the app's package name.
                String selection = MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DURATION + " >= ? AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?";
                String[] selectionArgs = new String[]{
                        "%" + storageRoot + "%",
                        String.valueOf(minDuration),
                        "%com.video.tomp3%" // exclude the app's own files
                };

                String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                // try-with-resources closes the cursor even when a row throws.
                try (Cursor cursor = getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder)) {
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            // The row id appended to the video collection Uri gives the content
                            // Uri used for metadata reads and stored in the VideoModel.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            String name = cursor.getString(nameColumn);
                            int duration = cursor.getInt(durationColumn);
                            long size = cursor.getLong(sizeColumn);
                            String path = PathResolver.resolvePath(ChooseVideoActivity.this, uri);
                            boolean hasVideo = false;
                            boolean hasAudio = false;
                            long videoDuration = 0;
                            // Stay -1 when the width or height key is absent.
                            int width = -1;
                            int height = -1;
                            // stays 3 whenever the metadata cannot be read completely
                            int con = 3;

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(ChooseVideoActivity.this, uri);

                                String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                                hasVideo = "yes".equals(mime);

                                // parseLong throws when the duration is missing, so the audio,
                                // width and height reads are skipped too and hasAudio stays false.
                                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                                String audioMime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                                hasAudio = "yes".equals(audioMime);

                                String wStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String hStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                                if (wStr != null && hStr != null) {
                                    width = Integer.parseInt(wStr);
                                    height = Integer.parseInt(hStr);
                                }

                                // Classification: 0 means a video track with positive length plus
                                // audio, 1 video without audio, 2 audio only. Example: a silent
                                // clip with hasVideo "yes" and 5000 ms gets con 1 and is dropped
                                // by the check further down, which keeps only 0.
                                if (hasVideo && videoDuration > 0 && hasAudio)
                                    con = 0;
                                else if (hasVideo && videoDuration > 0)
                                    con = 1;
                                else if (hasAudio)
                                    con = 2;

                            } catch (Exception e) {
                            } finally {
                                // Released on every path, after success or failure.
                                retriever.release();
                            }

                            // Lists every codec on the device, rebuilt for each row; only decoders
                            // are examined.
                            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                            MediaCodecInfo[] infos = codecList.getCodecInfos();

                            boolean isDeviceSupported = false;

                            for (MediaCodecInfo info : infos) {
                                if (info.isEncoder()) continue;

                                for (String type : info.getSupportedTypes()) {
                                    // Any AVC or HEVC decoder that accepts width by height marks
                                    // the row supported, regardless of which codec the file itself
                                    // uses.
                                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) ||
                                            type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {

                                        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                                        MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();

                                        // Called with the raw width and height, which are still -1
                                        // when those keys were missing.
                                        if (videoCaps.isSizeSupported(width, height)) {
                                            isDeviceSupported = true;
                                            // This break leaves the type loop; the check after it
                                            // leaves the codec loop, so scanning ends at the first
                                            // match.
                                            break;
                                        }
                                    }
                                }

                                if (isDeviceSupported) break;
                            }

                            if (!isDeviceSupported) {
                                Log.d("CHECK_PATH", "" + path);
                            }

                            // A row is kept only if all three hold; in mode 0 the query already
                            // applied the duration bound, so here it repeats it.
                            if (duration >= minDuration && con == 0 && isDeviceSupported) {
                                VideoModel videoModel = new VideoModel(uri, name, duration, size, path);
                                videoList.add(videoModel);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Rows accepted before the failure remain in videoList and are still
                    // published.
                    Log.e("CHECK_ERROR", "" + e.getMessage());
                }

                // found, not videos, is filled here so the shared list is only changed on the main
                // thread.
                found.addAll(videoList);
            } else {
                ArrayList<VideoModel> videoList = new ArrayList<>();

                // The files collection is queried with a MEDIA_TYPE filter so rows can be matched
                // by BUCKET_ID.
                Uri uri = MediaStore.Files.getContentUri("external");

                // Columns we want to retrieve
                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED
                };

                // Selection: filter by bucket ID and media type
                String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " +
                        MediaStore.Video.Media.BUCKET_ID + "=?";
                // Unlike mode 0 there is no duration or path condition here, so the per-row check
                // below is the only duration filter.
                String[] selectionArgs = new String[]{
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                        bucketId
                };

                // Sort by newest first
                String sortOrder = MediaStore.Video.Media._ID + " DESC";

                try (Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            // The files-table id is appended to the video collection Uri, as in
                            // mode 0.
                            Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            String name = cursor.getString(nameColumn);
                            int duration = cursor.getInt(durationColumn);
                            long size = cursor.getLong(sizeColumn);
                            String path = PathResolver.resolvePath(ChooseVideoActivity.this, videoUri);
                            boolean hasVideo = false;
                            boolean hasAudio = false;
                            long videoDuration = 0;
                            int width = -1;
                            int height = -1;
                            // stays 3 whenever the metadata cannot be read completely
                            int con = 3;

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(ChooseVideoActivity.this, videoUri);

                                String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                                hasVideo = "yes".equals(mime);

                                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                                String audioMime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                                hasAudio = "yes".equals(audioMime);

                                String wStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String hStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                                if (wStr != null && hStr != null) {
                                    width = Integer.parseInt(wStr);
                                    height = Integer.parseInt(hStr);
                                }

                                if (hasVideo && videoDuration > 0 && hasAudio)
                                    con = 0;
                                else if (hasVideo && videoDuration > 0)
                                    con = 1;
                                else if (hasAudio)
                                    con = 2;

                            } catch (Exception e) {
                            } finally {
                                retriever.release();
                            }

                            // Debug output of path, store duration and classification for every
                            // row.
                            Log.d("CHECK_VIDEO_FOLDER", "##########");
                            Log.d("CHECK_VIDEO_FOLDER", "" + path);
                            Log.d("CHECK_VIDEO_FOLDER", "" + duration);
                            Log.d("CHECK_VIDEO_FOLDER", "" + con);

                            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                            MediaCodecInfo[] infos = codecList.getCodecInfos();

                            boolean isDeviceSupported = false;

                            for (MediaCodecInfo info : infos) {
                                if (info.isEncoder()) continue;

                                for (String type : info.getSupportedTypes()) {
                                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) ||
                                            type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {

                                        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                                        MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();

                                        if (videoCaps.isSizeSupported(width, height)) {
                                            isDeviceSupported = true;
                                            break;
                                        }
                                    }
                                }

                                if (isDeviceSupported) break;
                            }

                            if (!isDeviceSupported) {
                                Log.d("CHECK_PATH", "" + path);
                            }

                            // Same three-part check as mode 0; here it is the only place short
                            // videos are removed.
                            if (duration >= minDuration && con == 0 && isDeviceSupported) {
                                VideoModel videoModel = new VideoModel(videoUri, name, duration, size, path);
                                videoList.add(videoModel);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("CHECK_ERROR", "" + e.getMessage());
                }

                found.addAll(videoList);
            }

            return "";
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed on the main thread before the list is swapped.
            loadingDialog.dismiss();
            videos.clear();
            videos.addAll(found);
            // An empty result hides the grid and shows the empty text; otherwise the reverse.
            if (videos.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                videoRecycler.setVisibility(View.VISIBLE);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }
}
