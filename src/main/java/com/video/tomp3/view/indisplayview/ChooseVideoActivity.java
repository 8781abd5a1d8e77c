/*
 * Lets the user pick videos from device storage, folder by folder, and hands the chosen paths back
 * to the activity that started this one. On create, the spinner gets "All Media" plus one entry
 * per media folder, which the VideoSpinner task finds with a MediaStore query. Each spinner choice
 * starts a GetVideoPaths task that refills the grid with that folder's videos. The grid adapter
 * shares videoSelectedList with the activity and reports each change so the count label can
 * update. Apply returns that list as "SelectedVideos" with RESULT_OK.
 */
package com.video.tomp3.view.indisplayview;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.adapter.VideoListAdapter;
import com.video.tomp3.model.VideoModel;
import com.video.tomp3.util.GalleryVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseVideoActivity extends AppCompatActivity {


    RecyclerView videoListRv;
    AppCompatTextView tvEmpty, tvSelectCount, btnApply;
    VideoListAdapter videoListAdapter;
    AppCompatSpinner directory_list_spinner;
    ArrayAdapter<String> adapter;
    ProgressBar pbVideoLoad;
    /**
     * Kept in step with each other: spinnerArray entry i+1 names the folder whose directory is
     * spinnerArray_path entry i, because "All Media" holds spinner position 0.
     */
    ArrayList<String> bucketsID = new ArrayList<>();
    List<String> spinnerArray_path = new ArrayList<>();
    List<String> spinnerArray = new ArrayList<>();
    /**
     * Lower bound in milliseconds on a video's duration, sent both to the folder query and to
     * GalleryVideos when loading a folder.
     */
    int minDurationInMillis = 0;
    /**
     * The grid adapter holds this very list, so it is only cleared and refilled in place, never
     * replaced.
     */
    ArrayList<VideoModel> allVideoPath = new ArrayList<>();
    /**
     * Shared by reference with the adapter, which changes it; the activity only reads it for the
     * count label and the result.
     */
    ArrayList<String> videoSelectedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        init();
        // Added before the adapter is built so it is always position 0, which the selection
        // listener maps to the whole external storage directory.
        spinnerArray.add("All Media");

        adapter = new ArrayAdapter<>(this, R.layout.spinner_item_view, spinnerArray);
        // The lambda is the adapter's hook for selection changes; it shows the current size of the
        // shared selection list.
        videoListAdapter = new VideoListAdapter(this, allVideoPath, videoSelectedList, () -> {
            tvSelectCount.setText(String.valueOf(videoSelectedList.size()));
        });

        videoListRv.setLayoutManager(new GridLayoutManager(this, 3));
        videoListRv.setAdapter(videoListAdapter);

        // Folder names are gathered on a background thread. The spinner sees them only after
        // onPostExecute adds them to its list and notifies the adapter.
        new VideoSpinner().execute();

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directory_list_spinner.setAdapter(adapter);
        // Position 0 is selected once the spinner has its adapter, so this listener also starts
        // the first "All Media" load.
        directory_list_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                videoListRv.stopScroll();
                if (position == 0) {
                    String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                    new GetVideoPaths(directory).execute();
                } else {
                    // Shifted by one for "All Media": position 3 reads spinnerArray_path.get(2),
                    // the third folder found.
                    String directory = spinnerArray_path.get(position - 1);
                    new GetVideoPaths(directory).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnApply.setOnClickListener(v -> {
            if (!videoSelectedList.isEmpty()) {
                Intent intent = new Intent();
                // The result extra is the whole shared list of selected entries as an
                // ArrayList<String>.
                intent.putExtra("SelectedVideos", videoSelectedList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, "Please select at least one video", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Queries MediaStore for videos no shorter than minDurationInMillis, ordered by DATE_TAKEN,
     * and keeps the first row of each bucket id as one folder entry.
     */
    class VideoSpinner extends AsyncTask<String, String, String> {
        final List<String> names = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {android.provider.MediaStore.Video.VideoColumns.DATA, android.provider.MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            String selection = android.provider.MediaStore.Video.Media.DURATION +
                    " >= ?";
            // The bound is passed as a string selection argument that fills the "?" in the
            // selection.
            String minDuration = minDurationInMillis + "";
            String[] selectionArgs = {minDuration};
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN;
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int column_index_folder_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
            try {
                while (cursor.moveToNext()) {
                    // bucketsID is used to drop duplicates and grows in step with names and
                    // spinnerArray_path.
                    if (!bucketsID.contains(cursor.getString(column_index_folder_id))) {
                        // String.valueOf turns a null name into "null", which passes this check;
                        // the null test on the next line is what drops it.
                        if (!String.valueOf(cursor.getString(column_index_folder_name)).startsWith(".")) { //avoid hidden folders
                            if (cursor.getString(column_index_folder_name) != null) {
                                if (cursor.getString(column_index_data) != null && cursor.getString(column_index_folder_id) != null) {
                                    names.add(cursor.getString(column_index_folder_name));
                                    // Stores the parent directory of the first video seen in this
                                    // bucket; GetVideoPaths later scans that directory.
                                    spinnerArray_path.add(new File(cursor.getString(column_index_data)).getParent());
                                    bucketsID.add(cursor.getString(column_index_folder_id));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Reached after the loop ends or after an exception stops it early; in either case the
            // folders gathered so far are kept.
            cursor.close();


            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Appended after "All Media" in discovery order, which keeps the one-position offset
            // to spinnerArray_path.
            spinnerArray.addAll(names);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Loads the videos of one directory into the grid, showing the progress bar while the load
     * runs.
     */
    class GetVideoPaths extends AsyncTask<String, String, String> {

        String directory;
        final ArrayList<VideoModel> found = new ArrayList<>();

        /**
         * Runs on the thread that creates the task, here the UI thread in the spinner listener, so
         * the grid empties and the progress bar shows before any work starts.
         */
        public GetVideoPaths(String directory) {
            this.directory = directory;
            pbVideoLoad.setVisibility(View.VISIBLE);
            allVideoPath.clear();
            videoListAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Gathered on a background thread; onPostExecute puts them into the grid's list, so a
            // load that runs twice or ends late never mixes its rows into another one's.
            found.addAll(new GalleryVideos().getAllVideoPath(ChooseVideoActivity.this, directory, minDurationInMillis));

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pbVideoLoad.setVisibility(View.GONE);
            allVideoPath.clear();
            allVideoPath.addAll(found);
            // An empty folder hides the grid and shows the empty label instead; otherwise the
            // reverse.
            if (allVideoPath.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
                videoListRv.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                videoListRv.setVisibility(View.VISIBLE);
            }
            videoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after setContentView and before any view field is used, which is why onCreate calls
     * it first.
     */
    public void init() {
        videoListRv = findViewById(R.id.videoListRv);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        btnApply = findViewById(R.id.btnApply);
        pbVideoLoad = findViewById(R.id.pbVideoLoad);
        directory_list_spinner = findViewById(R.id.directory_list_spinner);
    }

    public void Back(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every grid cell on return, so the cells reflect the current contents of the
        // shared lists.
        if (videoListAdapter != null)
            videoListAdapter.notifyDataSetChanged();
    }
}
