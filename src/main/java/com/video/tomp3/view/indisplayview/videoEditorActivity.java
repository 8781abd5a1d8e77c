/*
 * Shows the video paths from the launching intent as a pager with one editor page per video. The
 * user moves through the pages only with the previous and next arrows, and a counter shows the
 * position. Tapping Done collects each page's editing details and runs an AsyncTask. For each
 * video, the task saves a thumbnail named after the output and starts one FFmpeg audio extraction.
 * It then polls until every run has reported back and opens the result screen with the output
 * paths. CURRENT (1-based) and TOTAL drive the counter and arrow states and must stay in step with
 * the pager's current item. Back asks before discarding. Answering yes shows any loaded
 * interstitial and finishes.
 */
package com.video.tomp3.view.indisplayview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.video.tomp3.R;
import com.video.tomp3.model.model_EditingData;
import com.video.tomp3.tabbar.videoEditorFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class videoEditorActivity extends FragmentActivity implements Serializable {

    /**
     * The pager holding one editor page per video. Swiping is turned off in setupViewPager, so
     * only the arrows move it.
     */
    ViewPager2 vp_videoeditor;

    /**
     * Each call to createFragment appends here, so a page that is created again is listed again.
     */
    ArrayList<Fragment> arl_editableFragment = new ArrayList<Fragment>();

    TextView tv_current, tv_total;
    /**
     * Video paths from the intent extra "list". Their count sets TOTAL and the page count, and
     * init needs the list to be non-null.
     */
    ArrayList<String> arl_videos;
    ImageView iv_previous;
    ImageView iv_next;
    /**
     * TOTAL is the number of videos. CURRENT is the 1-based position shown in tv_current, kept
     * equal to the pager index + 1.
     */
    int TOTAL = 0, CURRENT = 0;
    /**
     * One entry per video, filled in pager order by getEditingData and read by ConverVideoToMP3.
     */
    ArrayList<model_EditingData> arl_editingdata = new ArrayList<>();

    /*AD*/
    private AdView adView;
    /**
     * Set when an interstitial finishes loading. It is cleared on load failure and once the ad has
     * shown, so each loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;
    private FrameLayout adContainerView;

    /**
     * Counts finished FFmpeg runs plus one. onPreExecute resets it to 1, and setConverterDone
     * compares it against the number of entries.
     */
    int TOTAL_CONVERSION = 1;
    String TAG = "adsLog";

    @Override
    public void onPause() {
        // adView exists only after loadBanner, so the lifecycle calls here and below are skipped
        // when no banner was built.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a new banner inside the container, replacing any view already there, and sizes it to
     * the container width. Once an ad arrives, the placeholder label tv_navads is hidden.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_trim_video));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.tv_navads).setVisibility(View.INVISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for the adaptive anchored banner. Before
     * layout the width reads 0, so the full screen width is used instead. For example, 1080 px at
     * density 2.75 gives 392 dp after the int cast.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // Stops playback on the current page before the dialog appears.
        pauseVideo();
        // Yes shows any loaded interstitial and then finishes. No only closes the dialog and keeps
        // the edits.
        AlertDialog alertDialog = new AlertDialog.Builder(videoEditorActivity.this).setMessage("Are you sure to discard the changes?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    showInterstitialAd();
                    finish();
                }).setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).show();
        ((TextView) alertDialog.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.app_color));
        ((TextView) alertDialog.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(R.color.app_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        // This must run before init, which reads the list size.
        arl_videos = getIntent().getStringArrayListExtra("list");
        // The order matters: init looks up the views and sets TOTAL, clickListner needs the arrow
        // views, and setupViewPager needs the pager.
        init();
        clickListner();
        setupViewPager();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a recreation the pager is back on its page only now: the counter and the
        // arrows follow it.
        CURRENT = vp_videoeditor.getCurrentItem() + 1;
        tv_current.setText(String.valueOf(CURRENT));
        // Same rule as the arrow listeners: previous is enabled past page 1 and next before page
        // TOTAL. For example, CURRENT 2 of 3 enables both.
        iv_previous.setEnabled(CURRENT > 1);
        iv_next.setEnabled(CURRENT < TOTAL);
        iv_previous.setColorFilter(getResources().getColor(CURRENT > 1 ? R.color.textcolor_slice : R.color.lightgray1));
        iv_next.setColorFilter(getResources().getColor(CURRENT < TOTAL ? R.color.textcolor_slice : R.color.lightgray1));
    }

    private void setupViewPager() {
        vp_videoeditor.setAdapter(new viewPagerAdapter(this));
        // Users can move only through the arrows, which keeps CURRENT and tv_current in step with
        // the page.
        vp_videoeditor.setUserInputEnabled(false);
        // Lets the pager keep every page at once, so getEditingData can look up each page by its
        // tag.
        vp_videoeditor.setOffscreenPageLimit(arl_videos.size());
        // A fresh pager starts at item 0, so CURRENT begins at 1. After a recreation,
        // onRestoreInstanceState corrects it.
        CURRENT = vp_videoeditor.getCurrentItem() + 1;
    }

    /**
     * Loads the interstitial asynchronously. mInterstitialAd is filled only when the load
     * succeeds.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_trim_video_done), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    void showInterstitialAd() {
        // Without a loaded ad nothing is shown, and the caller carries on.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // The callback is attached right after show. Its onAdShowedFullScreenContent clears
            // the reference.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    mInterstitialAd = null;
                }
            });
        }
    }

    private void init() {
        vp_videoeditor = findViewById(R.id.vp_videoditor);
        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);
        tv_current = findViewById(R.id.tv_current);
        tv_total = findViewById(R.id.tv_total);
        tv_total.setText(String.valueOf(arl_videos.size()));
        TOTAL = arl_videos.size();

        // The pager starts on the first page, so previous starts off.
        iv_previous.setEnabled(false);

        adContainerView = findViewById(R.id.ad_view_container);

        // A single video leaves both arrows disabled and grey. Otherwise only next is active.
        if (TOTAL == 1) {
            iv_previous.setEnabled(false);
            iv_next.setEnabled(false);
            iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
            iv_next.setColorFilter(getResources().getColor(R.color.lightgray1));
        } else {
            iv_previous.setEnabled(false);
            iv_next.setEnabled(true);
            iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
            iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
        }
    }

    private void clickListner() {
        iv_next.setOnClickListener(v -> {
            // Advances only when not on the last page. The pager index and CURRENT each move by
            // one together.
            if (CURRENT < TOTAL) {
                pauseVideo();
                vp_videoeditor.setCurrentItem(vp_videoeditor.getCurrentItem() + 1);
                tv_current.setText(String.valueOf(CURRENT + 1));
                CURRENT++;
            }
            // Arrow state then follows the pager's new index: the first page disables previous,
            // index TOTAL - 1 disables next, and any other page enables both. For example, with
            // TOTAL 3, moving to the third page gives index 2, so next greys out.
            if (vp_videoeditor.getCurrentItem() == 0) {
                iv_previous.setEnabled(false);
                iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setEnabled(true);
            } else if (vp_videoeditor.getCurrentItem() == TOTAL - 1) {
                iv_previous.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.lightgray1));
                iv_next.setEnabled(false);
            } else {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            }
        });

        iv_previous.setOnClickListener(v -> {
            // On page 1 the counter is rewritten as 1 and CURRENT stays put. Otherwise CURRENT and
            // the label drop by one along with the pager.
            if (CURRENT >= 1) {
                pauseVideo();
                vp_videoeditor.setCurrentItem(vp_videoeditor.getCurrentItem() - 1);
                if (CURRENT == 1) {
                    tv_current.setText(String.valueOf(CURRENT));

                } else {
                    tv_current.setText(String.valueOf(CURRENT - 1));
                    CURRENT--;
                }


            }
            // Same three-way arrow update as the next listener, keyed on the pager index after the
            // move.
            if (vp_videoeditor.getCurrentItem() == 0) {
                iv_previous.setEnabled(false);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            } else if (vp_videoeditor.getCurrentItem() == TOTAL - 1) {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(false);
                iv_previous.setColorFilter(getResources().getColor(R.color.black));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            } else {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            }
        });
    }

    /**
     * Pauses the visible page's video only if it is playing. The page is found through the pager's
     * fragment tag for the current index.
     */
    private void pauseVideo() {
        try {
            // The pager adds each page under the tag "f" + position. Fails if the page at the
            // current position was not created. The catch shows a toast instead of crashing.
            videoEditorFragment videoEditorFragment = (videoEditorFragment) getSupportFragmentManager().findFragmentByTag("f" + vp_videoeditor.getCurrentItem());
            if (videoEditorFragment.isVideoPlaying()) {
                videoEditorFragment.pauseVideo();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler for the on-screen back control. It takes the same confirm-and-finish path as
     * the system back button.
     */
    public void Back(View view) {
        onBackPressed();
    }

    /**
     * The conversion task reads arl_editingdata, so the edits must be collected before execute.
     */
    public void Done(View view) {
        pauseVideo();
        getEditingData();
        new ConverVideoToMP3().execute();
    }

    private void getEditingData() {
        // Only this Done tap's pages are converted. Pages are found by their pager tag, so those
        // restored after a recreation count too.
        arl_editingdata.clear();
        for (int i = 0; i < arl_videos.size(); i++) {
            // Each page must already exist under the tag "f" + i. The offscreen limit from
            // setupViewPager keeps every page alive for this lookup.
            videoEditorFragment videoEditorFragment = (videoEditorFragment) getSupportFragmentManager().findFragmentByTag("f" + i);
            arl_editingdata.add(videoEditorFragment.getEditingDetails());
        }
    }

    /**
     * Creates one editor page per video path, in the same order as arl_videos.
     */
    class viewPagerAdapter extends FragmentStateAdapter {
        public viewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            videoEditorFragment videoEditorFragment = new videoEditorFragment(arl_videos.get(position));
            // Fragments are stored in creation order.
            arl_editableFragment.add(videoEditorFragment);
            return videoEditorFragment;
        }

        @Override
        public int getItemCount() {
            return arl_videos.size();
        }
    }

    class ConverVideoToMP3 extends AsyncTask {

        /**
         * The dialog cannot be cancelled by touch or back, so it stays until setConverterDone
         * dismisses it.
         */
        ProgressDialog pd = new ProgressDialog(videoEditorActivity.this);
        /**
         * This Handler binds to the thread that builds the task, which is the UI thread in Done.
         * The polling runnable therefore runs there and may dismiss the dialog and start an
         * activity.
         */
        Handler h = new Handler();
        Runnable r = () -> setConverterDone();
        File mFileTemp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so that a later Done tap counts from 1 again.
            TOTAL_CONVERSION = 1;
            pd.setMessage("Converting videos to mp3 (0/" + arl_editingdata.size() + ")");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            for (model_EditingData data : arl_editingdata) {

                // -y overwrites an existing output. -ss and -t before -i seek the input to the
                // start time and limit the length. -vn drops the video stream, and the audio
                // format follows from the output path.
                String[] command = new String[]{
                        "-y",
                        "-ss",
                        data.getStartTime(),
                        "-t",
                        data.getDuration(),
                        "-i",
                        data.getFilePath(),
                        "-vn",
                        "-vcodec",
                        "copy",
                        data.getOutputPath()

                };
                try {
                    // The thumbnail name is the output file name without its extension, so
                    // "song.mp3" gives "song". A name without a dot makes substring throw, the
                    // empty catch swallows it, and no thumbnail is saved.
                    File f = new File(data.getOutputPath());
                    String audioName = f.getName();
                    audioName = audioName.substring(0, audioName.lastIndexOf("."));
                    SearchVideo(getApplicationContext(), data.getFilePath(), audioName);
                } catch (Exception unused) {
                }

                // executeAsync returns at once. The loop therefore only starts the runs, and
                // doInBackground can end before they finish, so completion is tracked through
                // TOTAL_CONVERSION.
                FFmpeg.executeAsync(command, (c, returnCode) -> {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        // The count is read before the increment below, so the first successful
                        // run of three shows (1/3).
                        pd.setMessage("Converting video to mp3 (" + (TOTAL_CONVERSION) + "/" + arl_editingdata.size() + ")");
                    }
                    // A failed run counts as finished too, so the polling below ends.
                    TOTAL_CONVERSION++;
                });
                Config.enableStatisticsCallback(newStatistics -> Log.d("TAG", "apply: " + newStatistics));
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // This is the first completion check after all runs have been started. If some are
            // still going, setConverterDone reposts itself.
            setConverterDone();
        }

        /**
         * Polls until every conversion has finished. TOTAL_CONVERSION starts at 1 and each FFmpeg
         * run adds one, so for 3 videos it reaches 4 and 4 > 3 opens the result screen. Every
         * planned output is listed. Until then it checks again every 100 ms.
         */
        private void setConverterDone() {
            if (TOTAL_CONVERSION > arl_editingdata.size()) {
                pd.dismiss();
                ArrayList<String> outputpath = new ArrayList<>();
                for (model_EditingData data : arl_editingdata) {
                    outputpath.add(data.getOutputPath());
                }
                Intent intent = new Intent(videoEditorActivity.this, MultipleRingtoneViewerActivity.class);
                intent.putStringArrayListExtra("list", outputpath);
                startActivity(intent);
                // Drops any repost still pending on the handler.
                h.removeCallbacks(r);
            } else {
                h.postDelayed(r, 100);
            }
        }

        /**
         * Queries the media store for videos whose stored path contains videoPath, newest id
         * first. It saves a mini thumbnail for each match under audioName. Every match writes the
         * same file name, so the image left at the end comes from the lowest id.
         */
        public void SearchVideo(Context context, String videoPath, String audioName) {
            Bitmap bitmap;
            // Wrapping the path in % lets any stored _data that contains it match, not only an
            // exact path.
            Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, "_data  like ?", new String[]{"%" + videoPath + "%"}, " _id DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (true) {
                    if (i >= cursor.getCount()) {
                        break;
                    }
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(videoEditorActivity.this.getContentResolver(), cursor.getLong(cursor.getColumnIndexOrThrow("_id")), MediaStore.Video.Thumbnails.MINI_KIND, null);
                    SaveImage(bitmap, audioName);
                    cursor.moveToNext();
                    i++;
                }

            }
        }

        private void SaveImage(Bitmap finalBitmap, String name) {
            String media_state = Environment.getExternalStorageState();
            // Mounted external storage gives <external dir>/Android/data/<package>/name.jpg.
            String fileName = name + ".jpg";
            // Without external storage the image goes to internal app storage.
            if (Environment.MEDIA_MOUNTED.equals(media_state)) {
                this.mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), fileName);
            } else {
                this.mFileTemp = new File(getFilesDir(), fileName);
            }
            // Any earlier image with the same name is removed before writing.
            if (this.mFileTemp.exists()) {
                this.mFileTemp.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(this.mFileTemp)) {
                // Writes JPEG at quality 90. Any exception while writing is swallowed by the empty
                // catch, so a failed save leaves no image and raises no error.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception unused) {
            }
        }
    }
}
