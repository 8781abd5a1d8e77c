/*
 * Lets the user choose one device video and returns its file path to the calling activity as the
 * result. A background task queries MediaStore for every external video, newest first, and builds
 * one model per video holding its content Uri, file path, folder name and formatted duration. The
 * videos are then grouped by folder name, with a null folder mapped to "Main", and the groups are
 * sorted by name. When the task finishes, a ViewpagerAdapter shows one tab per folder. Slections
 * ends the activity with the chosen path.
 */
package com.video.selections;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.selections.adapter.ViewpagerAdapter;
import com.video.selections.model.Model_AllListFile;
import com.video.selections.model.Model_VidList_Buketname;
import com.video.tomp3.R;
import com.video.tomp3.tabbar.EditingPreviewFragment;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Video_Selection extends AppCompatActivity implements ViewpagerAdapter.VideoClick {

    TabLayout tl_foldername;
    ViewPager vp_videos;
    ProgressBar pb_fetchingprogress;
    LinearLayout ll_videolist;
    /**
     * Static, so it outlives this activity instance; the fetch task clears and fills it on its
     * worker thread, and the UI thread reads it only after onPostExecute.
     */
    public static ArrayList<Model_VidList_Buketname> arl_finalvidlist = new ArrayList<>();
    DisplayMetrics matrix = new DisplayMetrics();
    ArrayList<Model_AllListFile> arl_videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video__selection);

        getWindowManager().getDefaultDisplay().getMetrics(matrix);

        init();
        // The progress spinner stays visible and the list hidden until the task's onPostExecute
        // runs.
        new Fetch_List().execute();
        
    }

    private void setupHandler() {

    }

    private void init() {
        vp_videos = findViewById(R.id.vp_videos);
        tl_foldername = findViewById(R.id.tl_foldername);
        // Tab titles come from the adapter's getPageTitle, so each tab is labelled with a folder
        // name once the adapter is set.
        tl_foldername.setupWithViewPager(vp_videos);
        pb_fetchingprogress = findViewById(R.id.pb_fetchingprogress);
        ll_videolist = findViewById(R.id.ll_videolist);


        pb_fetchingprogress.setIndeterminate(true);
        // Tints the indeterminate spinner with the black colour resource.
        pb_fetchingprogress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

    }

    public void Video_Path(String value)
    {

    }

    public void Back(View view) {
        onBackPressed();
    }

    public void Open_Camera(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void Slections(String path) {

        Intent i = new Intent();
        i.putExtra("Video_Path",path);
        setResult(RESULT_OK,i);
        finish();
    }


    // Loads the device videos in the background and groups them by folder
    class Fetch_List extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the list during loading so stale or empty tabs are not shown.
            ll_videolist.setVisibility(View.GONE);
            pb_fetchingprogress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Cleared first because the list is static, so a repeated fetch does not add duplicate
            // folder groups.
            arl_finalvidlist.clear();


            ArrayList<String> arl_folderList = new ArrayList<>();
            ArrayList<String> arl_alllist = new ArrayList<>();

            String searchstring = "%"+getResources().getString(R.string.app_name)+"%";

            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DURATION, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
            // Sorted by DATE_TAKEN descending; grouping keeps this scan order, so the videos in
            // each folder stay newest first.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");
            cursor.moveToFirst();

            // An empty result skips the loop, leaving no groups and an adapter with no pages.
            if (cursor.moveToFirst()) {

                do {

                    //get the uri for the video
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(cursor));

                    //get the folder name of the video
                    String folders_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));


                    // The duration is read in milliseconds and passed to formatTimeUnit to get the
                    // text shown on each thumbnail.
                    Long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));

                    Model_AllListFile P1 = null;
                    try {
                        // The file path comes from a second query on the video's own content Uri,
                        // done once per row.
                        P1 = new Model_AllListFile(uri.toString(), getRealPathFromURI(getApplicationContext(), uri), folders_name, EditingPreviewFragment.formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    arl_videoList.add(P1);

                } while (cursor.moveToNext());



            }

            // Grouping runs only after every row has been read into arl_videoList.
            Create_List_According_TO_Folder(arl_videoList);


            if (cursor != null)
            {
                cursor.close();
            }

            return null;
        }

        private String getLong(Cursor cursor)
        {

            // Concatenating onto an empty string turns the _ID long into a path segment; for
            // example, id 42 becomes the last segment of the external video Uri.
            return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
        }


        /**
         * Reads the DATA column of the single row behind the Uri; the finally block closes the
         * cursor whether the method returns normally or throws.
         */
        public String getRealPathFromURI(Context context, Uri contentUri) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Video.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        /**
         * Works in two passes: first it collects the distinct folder names in first-seen order,
         * then for each name it gathers every video whose folder matches.
         */
        private void Create_List_According_TO_Folder(ArrayList<Model_AllListFile> arl_videoList)
        {
            ArrayList<String> arl_Bucketname = new ArrayList<>();

            for (int i = 0; i <arl_videoList.size() ; i++)
            {
                String name_Buket = arl_videoList.get(i).getBucket_name();
                if (name_Buket == null)
                {
                    // Videos with no folder name are grouped under "Main"; the second pass applies
                    // the same mapping, so both passes agree.
                    name_Buket = "Main";

                }

                if (!arl_Bucketname.contains(name_Buket))
                {
                    arl_Bucketname.add(name_Buket);
                }
            }


            for (int i = 0; i <arl_Bucketname.size() ; i++)
            {

            }

            for (String strBukname:arl_Bucketname
                 ) {
                     ArrayList<Model_AllListFile> arl_vidlistBukname = new  ArrayList<>();

                for (int i = 0; i <arl_videoList.size() ; i++)
                {
                    String name_Buket = arl_videoList.get(i).getBucket_name();
                    // For example, videos in folders Camera, null and Camera give the groups
                    // Camera with the first and third video and Main with the second.
                    if (strBukname.equals(name_Buket == null ? "Main" : name_Buket))
                    {
                        arl_vidlistBukname.add(arl_videoList.get(i));
                    }
                }
                Model_VidList_Buketname modelVidListBukname = new Model_VidList_Buketname(strBukname,arl_vidlistBukname);
                arl_finalvidlist.add(modelVidListBukname);
            }

            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones;
            // "Main" comes before "camera".
            Collections.sort(arl_finalvidlist, new CustomComparator());

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the UI thread, which is where the views and adapter can be
            // touched.
            setUpViewPager();
        }

        public class CustomComparator implements Comparator<Model_VidList_Buketname>
        {
            @Override
            public int compare(Model_VidList_Buketname o1, Model_VidList_Buketname o2) {
                return o1.getBucket_name().compareTo(o2.getBucket_name());
            }
        }


    }

    /**
     * Shows the list, hides the spinner and gives the pager one page per folder group.
     */
    private void setUpViewPager() {
        ll_videolist.setVisibility(View.VISIBLE);
        pb_fetchingprogress.setVisibility(View.GONE);

        vp_videos.setAdapter(new ViewpagerAdapter(getSupportFragmentManager(),arl_finalvidlist));
    }
}
