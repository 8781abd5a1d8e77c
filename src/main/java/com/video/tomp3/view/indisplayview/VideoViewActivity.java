/*
 * Plays one video file, whose path comes in the "videourl" extra, with a seek bar and elapsed and
 * total time labels that a Runnable refreshes every 200 ms while playback runs. The play button
 * and the whole video frame share one click listener that flips isPlay, and the share and delete
 * handlers and the completion listener also reset that flag. The screen can share the file through
 * a FileProvider, delete it and return to MyCreationActivity, or pass its path to
 * RingEditorActivity. A thumbnail shows a saved jpg named after the video, or a bundled drawable
 * when there is none. The banner ad, once loaded, is paused, resumed and destroyed along with the
 * activity.
 */
package com.video.tomp3.view.indisplayview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.util.AppRater;

import java.io.File;

/**
 * Implements the seek bar listener itself, so a drag on the bar moves the video through
 * onProgressChanged.
 */
public class VideoViewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    TextView txt_path;
    VideoView videoview;
    /**
     * Holds the state the user asked for rather than the VideoView's own state; the play listener
     * flips it, and the share, delete and completion paths set it back to false.
     */
    boolean isPlay = false;
    Button btnPlayVideo;
    SeekBar seekVideo;
    TextView tvStartVideo, tvEndVideo;
    /**
     * Runs seekrunnable and the delete runnable on the thread that created the activity, so both
     * may touch views.
     */
    Handler handler = new Handler();
    /**
     * Length in milliseconds, set once the video is prepared; until then it is 0, and the seek bar
     * and labels read from it.
     */
    int duration = 0;
    ImageView btnShareVideo, btnDeleteVideo;
    String videoPath = "";
    /**
     * Reposts itself every 200 ms while the video plays, which keeps the bar and label in step.
     * For example, at 1500 ms it sets progress 1500 and the label "00:00:01". Once playback is no
     * longer running it stops posting.
     */
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {

            if (videoview.isPlaying()) {
                int currentduration = videoview.getCurrentPosition();
                seekVideo.setProgress(currentduration);
                tvStartVideo.setText(getTimeForTrackFormat(currentduration, true));
                // Compares against the exact length; the completion listener also rewinds the bar
                // when the video ends.
                if (currentduration == duration) {
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 200);
                }
            } else {
                // Reached when a poll finds the player stopped; the bar and label then show the
                // full length.
                seekVideo.setProgress(duration);
                tvStartVideo.setText(getTimeForTrackFormat(duration, true));
                handler.removeCallbacks(seekrunnable);
            }
        }
    };
    Bitmap myBitmap;
    /**
     * Starting resumes from the seek bar's position, so a drag made while paused sets where
     * playback begins. The first poll is delayed 200 ms.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isPlay) {
                videoview.seekTo(seekVideo.getProgress());
                videoview.start();
                handler.postDelayed(seekrunnable, 200);
                videoview.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.pause);
            } else {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                ivScreen.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.play);
            }
            // Flipped after either branch, so the next tap does the opposite action.
            isPlay = !isPlay;

        }
    };
    /**
     * Pauses first so the video does not keep running behind the chooser. The file goes out as a
     * content URI from the "com.video.tomp3.provider" authority, and the read grant lets the
     * receiving app open it.
     */
    View.OnClickListener onclicksharevideo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (videoview.isPlaying()) {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setBackgroundResource(R.drawable.play);
                isPlay = false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video To MP3");
            intent.setType("video/*");
            File shareFile = new File(videoPath);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoViewActivity.this, "com.video.tomp3.provider", shareFile));
            intent.putExtra(Intent.EXTRA_TEXT, "video");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Where to Share?"));
        }
    };
    LinearLayout rl_toolbar;
    ProgressDialog pd = null;
    /**
     * Posted only by the delete path, after pd has been created. It dismisses the dialog, then
     * opens MyCreationActivity; CLEAR_TOP brings an existing instance forward and drops the
     * screens above it. Finally it closes this screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pd.dismiss();
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(VideoViewActivity.this, MyCreationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            finish();
        }
    };
    ImageView btnBack;
    Button btn_makering;
    RelativeLayout flVideoView;
    File mFileTemp;
    /**
     * Pauses playback, then asks for confirmation. Only the positive button deletes anything, and
     * "No" just closes the dialog.
     */
    View.OnClickListener onclickdeletevideo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (videoview.isPlaying()) {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setBackgroundResource(R.drawable.play);
                isPlay = false;
            }
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The file is removed before the progress dialog appears; the dialog only
                        // covers the 100 ms delay before leaving this screen. A file that can't be
                        // removed keeps the screen open.
                        deleteTmpFile(videoPath);
                        if (new File(videoPath).exists()) {
                            Toast.makeText(VideoViewActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        pd = new ProgressDialog(VideoViewActivity.this);
                        pd.setMessage("Deleting...");
                        pd.show();
                        handler.postDelayed(runnable, 100);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            };
            AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
                    .setMessage("Delete this MP3?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
            // button1 and button2 are the positive and negative buttons. Their views exist only
            // after show(), which is why they are coloured here.
            TextView yes = alertDialog.findViewById(android.R.id.button1);
            yes.setTextColor(getResources().getColor(R.color.app_color));
            TextView no = alertDialog.findViewById(android.R.id.button2);
            no.setTextColor(getResources().getColor(R.color.app_color));
        }
    };
    private FrameLayout adContainerView;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    ImageView ivScreen;

    /**
     * adView stays null unless loadBanner has run, hence the null checks here and in onResume and
     * onDestroy.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Playback pauses with the screen, as a tap would pause it, so a tap after returning
        // resumes from the same place.
        if (isPlay) {
            onclickplayvideo.onClick(btnPlayVideo);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Replaces whatever is in the container with a new adaptive banner. Once an ad loads, it hides
     * the tv_navads placeholder.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_preview));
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
     * The adaptive size API takes a width in dp, so the pixel width is divided by density. For
     * example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Keeps the screen on while this activity is shown; onBackPressed and onDestroy clear the flag
     * again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_video_view);
        adContainerView = findViewById(R.id.ad_view_container);
        videoPath = getIntent().getStringExtra("videourl");
        boolean single = getIntent().getBooleanExtra("single", false);
        rl_toolbar = findViewById(R.id.rl_toolbar);
        // The toolbar shows only when the caller passes "single" as true. It is hidden when the
        // extra is missing.
        if (single) {
            rl_toolbar.setVisibility(View.VISIBLE);
        } else {
            rl_toolbar.setVisibility(View.GONE);
        }
        videoview = findViewById(R.id.vvScreen);
        seekVideo = findViewById(R.id.sbVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvStartVideo = findViewById(R.id.tvStartVideo);
        tvEndVideo = findViewById(R.id.tvEndVideo);
        btnShareVideo = findViewById(R.id.btnShareVideo);
        btnShareVideo.setOnClickListener(onclicksharevideo);

        btnDeleteVideo = findViewById(R.id.btnDeleteVideo);
        btnDeleteVideo.setOnClickListener(onclickdeletevideo);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> onBackPressed());

        videoview.setVideoPath(videoPath);
        // Positions the player at 100 ms before any tap. The seek bar still reads 0, so the first
        // tap seeks back to 0.
        videoview.seekTo(100);
        // Reduces the path to its bare file name, for example "/x/clip_1.mp4" to "clip_1", to find
        // the thumbnail. The name must contain a '.', since substring(0, -1) would throw.
        String imagePath = videoPath;
        imagePath = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        imagePath = imagePath.substring(0, imagePath.lastIndexOf("."));
        ivScreen = findViewById(R.id.ivScreen);
        // Returning true marks the error handled, so VideoView shows no dialog of its own and does
        // not call the completion listener.
        videoview.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT)
                    .show();
            return true;
        });
        // The length is known only after preparation. Setting the bar's max to it makes progress a
        // position in milliseconds, which is what seekTo and the formatter take.
        videoview.setOnPreparedListener(mp -> {
            duration = videoview.getDuration();
            seekVideo.setMax(duration);
            tvStartVideo.setText("00:00:00");
            tvEndVideo.setText(getTimeForTrackFormat(duration, true));
        });
        videoview.setOnCompletionListener(mp -> {
            videoview.setVisibility(View.INVISIBLE);
            ivScreen.setVisibility(View.VISIBLE);
            btnPlayVideo.setBackgroundResource(R.drawable.play);
            btnPlayVideo.setVisibility(View.VISIBLE);
            videoview.seekTo(0);
            seekVideo.setProgress(0);
            tvStartVideo.setText("00:00:00");
            handler.removeCallbacks(seekrunnable);
        });
        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        // Resets the screen at the end: it hides the video behind the thumbnail, rewinds to 0 and
        // clears isPlay, so the next tap starts from the beginning.
        videoview.setOnCompletionListener(mp -> {
            videoview.setVisibility(View.INVISIBLE);
            ivScreen.setVisibility(View.VISIBLE);

            btnPlayVideo.setBackgroundResource(R.drawable.play);


            videoview.seekTo(0);
            seekVideo.setProgress(0);
            tvStartVideo.setText("00:00:00");
            handler.removeCallbacks(seekrunnable);
            isPlay = false;
        });
        flVideoView = findViewById(R.id.flVideoView);
        btnPlayVideo.setOnClickListener(onclickplayvideo);
        // A tap anywhere on the frame acts like the play button.
        flVideoView.setOnClickListener(onclickplayvideo);
        btn_makering = findViewById(R.id.btn_makering);
        btn_makering.setOnClickListener(v -> startRingEditor());
        txt_path = findViewById(R.id.txt_path);
        String name = new File(videoPath).getName();
        // Shows the same extensionless name as the title.
        name = name.substring(0, name.lastIndexOf("."));
        txt_path.setText(name);
        try {


            // Looks for the thumbnail in the app's folder on external storage when it is mounted,
            // and in internal files otherwise. A missing file, a failed decode or any exception
            // falls back to the bundled drawable.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), imagePath + ".jpg");
            } else {
                mFileTemp = new File(getFilesDir(), imagePath + ".jpg");
            }

            if (mFileTemp.exists()) {

                myBitmap = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
                if (myBitmap != null) {
                    ivScreen.setImageBitmap(myBitmap);
                } else {

                    ivScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(this).
                            load(R.drawable.audio_thumb_2).
                            fitCenter().
                            into(ivScreen);
                }
            } else {
                ivScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(this).
                        load(R.drawable.audio_thumb_2).
                        fitCenter().
                        into(ivScreen);
            }
        } catch (Exception e) {

            ivScreen.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).
                    load(R.drawable.audio_thumb_2).
                    fitCenter().
                    into(ivScreen);
        }
        // Whenever the thumbnail lays out, the video view takes the same layout params, so the
        // video fills the thumbnail's box.
        ivScreen.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> videoview.setLayoutParams(ivScreen.getLayoutParams()));
    }

    /**
     * For a plain path, Uri.parse(...).toString() gives back the same text.
     * "was_get_content_intent" is sent as the string "true", not a boolean. If starting the editor
     * throws, the error is ignored and this screen stays open.
     */
    private void startRingEditor() {
        try {
            Intent intent = new Intent(getApplicationContext(), RingEditorActivity.class);
            intent.putExtra("filename", Uri.parse(videoPath).toString());
            intent.putExtra("was_get_content_intent", "true");
            startActivity(intent);
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Does not report whether deletion succeeded; the delete handler checks exists() afterwards
     * instead.
     */
    public void deleteTmpFile(String path) {
        File tmpFile = new File(path);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    /**
     * Pauses playback and drops keep-screen-on. When AppRater.app_launched returns true, super is
     * not called, so the screen stays open.
     */
    @Override
    public void onBackPressed() {

        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boolean appLaunched = AppRater.app_launched(this, R.layout.dialog_rateus, R.id.tv_never, R.id.tv_later, R.id.tv_ratenow);
        if (appLaunched == false) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags seek. The runnable's own setProgress calls arrive with fromUser false,
        // so they never send the player back to where it already was.
        if (fromUser) {
            videoview.seekTo(progress);
            tvStartVideo.setText(getTimeForTrackFormat(progress, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Formats milliseconds as h:m:ss; showMilis pads hours and minutes to two digits
    public String getTimeForTrackFormat(int timeInMilis, boolean showMilis) {
        String finalTimerString = "";
        String hoursString = "";
        int hours, minutes, seconds;
        // Minutes are counted in total and reduced modulo 60 when printed, and seconds come from
        // what remains after whole minutes. For example, 3725000 ms gives hours 1, minutes 62 and
        // seconds 5, shown as "01:02:05".
        hours = (timeInMilis / (1000 * 60 * 60));
        minutes = (timeInMilis / (1000 * 60));
        seconds = ((timeInMilis - (minutes * (1000 * 60))) / 1000);

        if (showMilis && hours < 10) {
            hoursString = "0";
        }
        finalTimerString += hoursString + hours + ":";
        if (showMilis && minutes % 60 < 10) {
            finalTimerString += "0";
        }
        finalTimerString += minutes % 60 + ":";
        // Timer String Seconds
        if (seconds < 10) {
            finalTimerString += "0" + seconds;
        } else {
            finalTimerString += seconds;
        }
        return finalTimerString;
    }
}
