/*
 * Loads the device's videos from the MediaStore, leaving out files whose path contains the app's
 * own folder name, and shows them in a two-column grid where the user picks some and sends their
 * paths to the video editor. onCreate sets up the toolbar, wake lock and image loader, then starts
 * loadVideo, whose background step fills both video lists and whose result step builds the
 * adapter. The adapter shares arl_videlist, and the search bar rewrites that list in place from
 * arl_allvideos. The wake lock is taken in onResume and released in onPause.
 */
package com.video.tomp3.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.video.tomp3.R;
import com.video.tomp3.adapter.videoSelectionAdapter;
import com.video.tomp3.model.VideoData;
import com.video.tomp3.util.ContentUtill;
import com.video.tomp3.view.indisplayview.StartHomeActivity;
import com.video.tomp3.view.indisplayview.videoEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SelectVideoActivity extends AppCompatActivity {
    final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    final String _ID = MediaStore.MediaColumns._ID,
            MEDIA_DATA = MediaStore.MediaColumns.DATA,
            _NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    Cursor videocursor;
    videoSelectionAdapter adp_videoselection;
    private MenuItem mSearchAction;
    RecyclerView rv_videos;
    /**
     * Shared with the adapter by reference, so filtering clears and refills this same list rather
     * than replacing it.
     */
    ArrayList<VideoData> arl_videlist = new ArrayList();
    // Every video the load found; arl_videlist holds the ones the search shows.
    ArrayList<VideoData> arl_allvideos = new ArrayList();
    private EditText edtSeach;
    private boolean isSearchOpened = false;
    ImageLoader imgLoader;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    String aorb = "a";
    Toolbar mToolbar;

    public SelectVideoActivity() {
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Drops the keep-screen-on flag and empties the memory and disc caches of the shared
     * ImageLoader instance set up in initImageLoader.
     */
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (this.imgLoader != null) {
            this.imgLoader.clearDiscCache();
            this.imgLoader.clearMemoryCache();
        }

    }

    /**
     * With the search bar open, Back only closes it; otherwise the activity finishes and returns
     * to the home screen, where CLEAR_TOP removes activities stacked above it.
     */
    public void onBackPressed() {
        if (this.isSearchOpened) {
            this.handleMenuSearch();
        } else {
            finish();
            Intent in = new Intent(this, StartHomeActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    }

    /**
     * Paired with the acquire in onResume, so the lock is held exactly while the activity is in
     * the foreground.
     */
    protected void onPause() {
        this.wl.release();
        super.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectvideo);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held; it is only
        // created here and acquired later in onResume.
        this.wl = this.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // rv_videos must be assigned before loadVideo's result step calls setUpRecyclerview.
        this.findViewById();
        this.initImageLoader();
        (new loadVideo()).execute();
    }

    /**
     * A no-argument overload, separate from the framework's findViewById(int).
     */
    void findViewById() {
        this.rv_videos = (RecyclerView) this.findViewById(R.id.rv_videos);
    }

    protected void onResume() {
        this.wl.acquire();
        super.onResume();
    }

    private void initImageLoader() {
        // RGB_565 stores two bytes per pixel with no alpha, and thumbnails fade in over 400 ms.
        DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        // The disc cache limit is 104857600 bytes, which is 100 × 1024 × 1024, that is 100 MiB;
        // the weak memory cache lets the garbage collector reclaim bitmaps.
        ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this.getApplicationContext())).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).discCacheSize(104857600).build();
        this.imgLoader = ImageLoader.getInstance();
        this.imgLoader.init(config);
    }

    /**
     * Runs on loadVideo's background thread and appends each row to both lists. It returns true in
     * both branches, so the grid is built whenever the query finishes.
     */
    private boolean getArl_videlist() {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String path = this.getResources().getString(R.string.folder_name);
        String[] projection = new String[]{MEDIA_DATA, _ID, _NAME, MediaStore.Video.VideoColumns.DURATION};
        // skip videos stored in the app's own folder
        String selection = "_data NOT LIKE ? ";
        // The folder name is wrapped in % wildcards, so with a name like "MyFolder",
        // "/sdcard/MyFolder/a.mp4" matches the pattern and is left out.
        String[] selectionArgs = new String[]{"%" + path + "%"};
        String sortOrder = " _id DESC";
        // managedQuery ties the cursor's lifecycle to this activity instead of closing it here.
        Cursor cur = this.managedQuery(videoUri, projection, selection, selectionArgs, sortOrder);
        int total_videos = cur.getCount();
        if (total_videos > 0) {
            cur.moveToFirst();

            // Walks the rows by count, moving to the next row after each entry is built.
            for (int i = 0; i < total_videos; ++i) {
                Uri mVUri = Uri.withAppendedPath(MEDIA_EXTERNAL_CONTENT_URI, ContentUtill.getLong(cur));
                String videoName = cur.getString(cur.getColumnIndexOrThrow(_NAME));
                String videoPath = cur.getString(cur.getColumnIndex(MEDIA_DATA));
                String videoDuration = ContentUtill.getTime(cur, MediaStore.Video.VideoColumns.DURATION);
                cur.getLong(cur.getColumnIndexOrThrow(_ID));
                String path1 = cur.getString(cur.getColumnIndex(MEDIA_DATA));

                // The same VideoData object goes into both lists, so a filtered entry and its
                // full-list entry are one object.
                VideoData mVideoData = new VideoData(videoName, mVUri, videoPath, videoDuration, path1);
                this.arl_videlist.add(mVideoData);
                this.arl_allvideos.add(mVideoData);
                cur.moveToNext();
            }

            return true;
        } else {
            return true;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_video, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Caches the search item for handleMenuSearch, which changes its icon and listener.
        this.mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are independent ifs, and every id also reaches the superclass handler.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }

        if (id == R.id.action_search) {
            this.handleMenuSearch();
        }

        if (id == R.id.done) {
            sendVideos();
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendVideos() {
        // adp_videoselection stays null when the query found no videos, because setUpRecyclerview
        // only builds it for a non-empty list: then nothing is selected.
        ArrayList<VideoData> videos = adp_videoselection == null ? new ArrayList<>() : adp_videoselection.getSelectedVideos();
        ArrayList<String> videoPaths = new ArrayList<>();
        ArrayList<String> finalVideoPaths = new ArrayList<>();
        for (VideoData v :videos) {
            videoPaths.add(v.videoPath);
        }
        // total counts the selected videos before the disk check. For example, with 3 selected and
        // 1 deleted from storage, the toast reports 1 and only 2 paths go to the editor.
        int total = videoPaths.size();
        for (String s:videoPaths) {
            if (new File(s).exists()){
                finalVideoPaths.add(s);
            }
        }
        if (total!=finalVideoPaths.size())
            Toast.makeText(this, (total-finalVideoPaths.size()+" video are removed because they not exists !"), Toast.LENGTH_SHORT).show();
        // The editor needs at least one video.
        if (finalVideoPaths.isEmpty()) {
            return;
        }
        Intent videoEditor=new Intent(this,videoEditorActivity.class);
        // The editor reads the paths under the "list" key.
        videoEditor.putStringArrayListExtra("list",finalVideoPaths);
        startActivity(videoEditor);
    }

    /**
     * Toggles the search bar. Closing hides the keyboard, restores the title and search icon, and
     * leaves the list filtered as it was. Opening puts in a new search view and text watcher.
     */
    protected void handleMenuSearch() {
        ActionBar action = this.getSupportActionBar();
        if (this.isSearchOpened) {
            action.setDisplayShowCustomEnabled(false);
            action.setDisplayShowTitleEnabled(true);
            // With an empty list the keyboard is hidden through the search field's window token;
            // otherwise through the focused view's token, falling back to the search field.
            if (this.arl_videlist.size() == 0) {
                InputMethodManager imm1 = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(this.edtSeach.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                InputMethodManager imm1 = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (this.getCurrentFocus() != null) {
                    imm1.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                } else {
                    imm1.hideSoftInputFromWindow(this.edtSeach.getWindowToken(), 0);
                }
            }

            this.mSearchAction.setIcon(this.getResources().getDrawable(R.drawable.search_unpress));
            // Returning false leaves the click unhandled, so it still reaches
            // onOptionsItemSelected and toggles the search again.
            this.mSearchAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem arg0) {
                    return false;
                }
            });
            this.isSearchOpened = false;
        } else {
            action.setDisplayShowCustomEnabled(true);
            action.setCustomView(R.layout.search_bar);
            action.setDisplayShowTitleEnabled(false);
            // Each opening inflates a fresh search view, so the watcher below is attached to a new
            // field every time.
            this.edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch);
            this.edtSeach.requestFocus();
            InputMethodManager imm2 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.showSoftInput(this.edtSeach, InputMethodManager.SHOW_IMPLICIT);
            this.edtSeach.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Rebuilds the shown list by a case-insensitive substring match on the name; for
                // example "Cat" matches "my_cat.mp4", and empty text matches every video, which
                // restores the full list.
                public void afterTextChanged(Editable s) {
                    String text = SelectVideoActivity.this.edtSeach.getText().toString().toLowerCase(Locale.getDefault());
                    arl_videlist.clear();
                    for (VideoData video : arl_allvideos) {
                        if (video.videoName.toLowerCase(Locale.getDefault()).contains(text)) {
                            arl_videlist.add(video);
                        }
                    }
                    // No adapter is made when the load found no videos.
                    if (adp_videoselection != null) {
                        adp_videoselection.notifyDataSetChanged();
                    }
                }
            });
            this.mSearchAction.setIcon(this.getResources().getDrawable(R.drawable.ic_close_search));
            this.isSearchOpened = true;
        }

    }

    /**
     * Multiplies by screen density and rounds; at density 2.0, 8 dp gives 16 px, and at 1.5, 5 dp
     * gives 7.5, which rounds to 8.
     */
    public int dpToPx(int dp) {
        float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Finishes this screen before opening ViewVideo with the path and isfrommain set to false.
     */
    public void callVideo(String path) {
        this.finish();
        Intent in = new Intent(this, ViewVideo.class);
        in.putExtra("videofilename", path);
        Log.d("TAG", "callVideo: " + path);
        in.putExtra("isfrommain", false);
        this.startActivity(in);
    }

    /**
     * With no videos the adapter stays null, which sendVideos and the search watcher check for.
     */
    private void setUpRecyclerview() {
        if (!this.arl_videlist.isEmpty()) {
            adp_videoselection = new videoSelectionAdapter(this.arl_videlist);
            this.rv_videos.setAdapter(adp_videoselection);
            this.rv_videos.setLayoutManager(new GridLayoutManager(this, 2));
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled while the MediaStore query runs, then
     * builds the grid on the UI thread.
     */
    private class loadVideo extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd = null;

        private loadVideo() {
        }

        protected void onPreExecute() {
            this.pd = new ProgressDialog(SelectVideoActivity.this);
            this.pd.setMessage("Loading...");
            this.pd.setCancelable(false);
            this.pd.show();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread, so only list filling happens here; no views are touched.
         */
        protected Boolean doInBackground(Void... params) {
            return SelectVideoActivity.this.getArl_videlist();
        }

        protected void onPostExecute(Boolean result) {
            // Dismissed only if still showing.
            if (this.pd != null && this.pd.isShowing()) {
                this.pd.dismiss();
            }
            Log.e("","Select Video "+result);
            if (result) {
                SelectVideoActivity.this.setUpRecyclerview();
            }
            super.onPostExecute(result);
        }
    }
}
