/*
 * Trims an audio file passed in the "filename" extra, previews the chosen range, and saves it as a
 * new .m4a file through FFmpeg, then offers to make it the default ringtone or give it to a
 * contact. onCreate finds the views, creates the MediaPlayer and wires the listeners; the slice
 * seek bar writes mMusicStartPosition and mMusicEndPosition, which playback, Reset and the save
 * command all read. Saving goes from FileSaveDialog to makeRingtoneFilename, then to
 * createRingtone, whose FFmpeg callback shows AfterSaveActionDialog. The chosen action reaches
 * setRingTone or chooseContactForRingtone. These may detour through the system write-settings
 * screen, keep ringtoneUri across it and resume in onActivityResult.
 */
package com.video.tomp3.view.indisplayview;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.example.callcounterdemo.PreferenceManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.weldavex.view.AfterSaveActionDialog;
import com.weldavex.view.FileSaveDialog;
import com.utils.StorageUtils;
import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.SelectContactActivity;
import com.video.tomp3.permissions.PermissionHandler;
import com.video.tomp3.permissions.Permissions;
import com.video.tomp3.util.Utils;
import com.video.tomp3.view.VideoSliceSeekBar;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

public class RingEditorActivity extends AppCompatActivity {
    ImageView image_screen;
    TextView tv_current, tv_end, tv_leftpointer, tv_rightpointer,tv_musicName,tv_cutterduration;

    /**
     * isMp3Playing drives the play/pause toggle and tells lifecycle callbacks whether a pause is
     * needed. isMycreation comes from the "ismycreation" extra and picks the back-navigation path.
     */
    boolean isMp3Playing = false,isMycreation= false;
    MediaPlayer mMediaPlayer;
    Handler mHandelr = new Handler();
    /**
     * Selection bounds in milliseconds. They are set when the player is prepared, when a seek bar
     * thumb moves, and by Reset. Playback stops once it passes the end and returns to the start on
     * every pause, and the save command cuts exactly this range.
     */
    int mMusicEndPosition,mMusicStartPosition;
    VideoSliceSeekBar sb_mp3cutter;
    ImageView image_playpause;
    Animation anim_rotate;
    String mMusicPath;
    /**
     * arg1 from FileSaveDialog. A value of 1 saves under the ringtones folder and any other value
     * under music. Only 0 marks the media store row as music.
     */
    private int mNewFileKind;
    /**
     * Kept in a field because the write-settings round trip leaves this method and resumes in
     * onActivityResult, which needs the same Uri.
     */
    Uri ringtoneUri;
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * The hour field is not wrapped, but minutes and seconds are. For example, 3723456 ms gives
     * hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3 and 456 ms, so the result is
     * "01:02:03.456", or "01:02:03" without milliseconds. The millisecond form is the one passed
     * to FFmpeg.
     */
    public static String FormatTimeFomDuration(long duration, boolean isWantMilliSec) {
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long mins = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        long milliSec = TimeUnit.MILLISECONDS.toMillis(duration) % 1000;

        if (isWantMilliSec) {
            return String.format("%02d:%02d:%02d.%03d", hours, mins, sec, milliSec);
        } else {
            return String.format("%02d:%02d:%02d", hours, mins, sec);
        }

    }

    @Override
    public void onBackPressed() {
        Utils.isAdOpenShow = true;
        // Pausing also stops the polling runnable, so it cannot touch the player after the
        // activity leaves.
        if (isMp3Playing) {
            pauseMp3();
        }
        // When opened from the creations list, a normal back is enough. Otherwise the creations
        // screen is started with CLEAR_TOP and this activity finishes.
        if(isMycreation){
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MyCreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Runs through adContainerView.post, after layout, so getAdSize can read the container's real
     * width. The new AdView replaces whatever the container held.
     */
    private void loadBanner() {
        this.adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_edit_ringtone));
        adContainerView.removeAllViews();
        adContainerView.addView(this.adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        // Start loading the ad in the background.
        this.adView.loadAd(adRequest);

    }
    /**
     * Converts the available width from pixels to density-independent units for the adaptive
     * banner. For example, 1080 px at density 2.625 gives (int) 411.4 = 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_editor);
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers the banner until the container has been measured.
        adContainerView.post(this::loadBanner);
        mMusicPath = getIntent().getStringExtra("filename");
        isMycreation = getIntent().getBooleanExtra("ismycreation",false);
        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        // The order matters. init must run first because initMediaplayer writes to tv_musicName
        // and the seek bar, and clickListners dereferences mMediaPlayer in its seek callback.
        init();
        initMediaplayer();
        clickListners();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        if (isMp3Playing) {
            pauseMp3();
        }
    }

    private void init() {
        image_screen = (ImageView) findViewById(R.id.image_screen);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_leftpointer = (TextView) findViewById(R.id.left_pointer);
        tv_rightpointer = (TextView) findViewById(R.id.right_pointer);
        sb_mp3cutter = (VideoSliceSeekBar) findViewById(R.id.sb_mp3cutter);
        image_playpause = (ImageView) findViewById(R.id.image_playpause);
        tv_musicName = (TextView) findViewById(R.id.tv_mp3name);
        tv_cutterduration = (TextView) findViewById(R.id.tv_cutterduration);
    }

    private void initMediaplayer() {
        // MediaPlayer.create returns null when the source cannot be opened. That branch shows a
        // toast and finishes instead of continuing with no player.
        mMediaPlayer = MediaPlayer.create(this, Uri.parse(mMusicPath));
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mMediaPlayer.pause();
            //set music name

            String fileName = new File(mMusicPath).getName();
            // Drops the extension for the title label, so "song.mp3" becomes "song".
            fileName = fileName.substring(0,fileName.lastIndexOf("."));
            tv_musicName.setText(fileName);
            // Resets the selection to the whole track and fills every time label from the
            // duration, with the left pointer at the current position.
            mMediaPlayer.setOnPreparedListener(mp -> {
                sb_mp3cutter.setMaxValue(mMediaPlayer.getDuration());
                sb_mp3cutter.setLeftProgress(0);
                sb_mp3cutter.setRightProgress(mMediaPlayer.getDuration());
                mMusicStartPosition = 0;
                mMusicEndPosition = mMediaPlayer.getDuration();
                tv_leftpointer.setText("" + FormatTimeFomDuration(mMediaPlayer.getCurrentPosition(), false));
                tv_rightpointer.setText("" + FormatTimeFomDuration(mMediaPlayer.getDuration(), false));
                tv_current.setText(FormatTimeFomDuration(mMediaPlayer.getCurrentPosition(), false));
                tv_end.setText(FormatTimeFomDuration(mMediaPlayer.getDuration(), false));
                tv_cutterduration.setText(FormatTimeFomDuration(mMediaPlayer.getDuration(), false));
            });
            // Finishing the track goes through pauseMp3, so the player rewinds to the selection
            // start.
            mMediaPlayer.setOnCompletionListener(mp -> pauseMp3());
            // Returning false makes MediaPlayer also call the completion listener, which then
            // pauses and rewinds.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(RingEditorActivity.this, "Can not play this file!", Toast.LENGTH_SHORT).show();
                return false;
            });
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void clickListners() {
        image_playpause.setOnClickListener(v -> {
            if (!isMp3Playing) {
                playMp3();
            } else {
                pauseMp3();
            }
        });
        sb_mp3cutter.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Any thumb move seeks to the left thumb, so the next preview starts at the
                // selection start. For example, left 15000 and right 45000 make the duration label
                // read 00:00:30.
                mMediaPlayer.seekTo(leftThumb);
                mMusicStartPosition = leftThumb;
                mMusicEndPosition = rightThumb;
                tv_leftpointer.setText("" + FormatTimeFomDuration(leftThumb, false));
                tv_rightpointer.setText("" + FormatTimeFomDuration(rightThumb, false));

                int selectedDuration = mMusicEndPosition-mMusicStartPosition;
                tv_cutterduration.setText(FormatTimeFomDuration(selectedDuration,false));
            }
        });
    }

    private void playMp3() {
        // Starting the poll here pairs with removeCallbacks in pauseMp3, so only one polling chain
        // runs at a time.
        image_screen.startAnimation(anim_rotate);
        mMediaPlayer.start();
        isMp3Playing = true;
        image_playpause.setImageResource(R.drawable.ic_pause_editor);
        observePlaying();
    }

    /**
     * Rewinds to mMusicStartPosition rather than stopping in place, so each play previews the
     * selection from its start.
     */
    private void pauseMp3() {
        image_screen.clearAnimation();
        mMediaPlayer.pause();
        sb_mp3cutter.removeVideoStatusThumb();
        isMp3Playing = false;
        image_playpause.setImageResource(R.drawable.ic_play_editor);
        mMediaPlayer.seekTo(mMusicStartPosition);
        tv_current.setText(FormatTimeFomDuration(mMusicStartPosition, false));
        // Cancels the pending poll so observePlaying does not run again after a pause.
        mHandelr.removeCallbacks(mObserverRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen opened for the default ringtone
        if (requestCode == 2525) {
            // Sets the shared flag back to true half a second later, after the return from the
            // settings screen.
            new Handler().postDelayed(() -> Utils.isAdOpenShow = true, 500);
            if (Settings.System.canWrite(this)) {
                // Write access was granted on the settings screen, so the saved ringtoneUri can
                // now be applied.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Intent intent = new Intent(RingEditorActivity.this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning from the write-settings screen opened for a contact ringtone
        if (requestCode == 4545) {
            // Same handling as the request above, except a grant goes on to the contact picker.
            new Handler().postDelayed(() -> Utils.isAdOpenShow = true, 500);
            if (Settings.System.canWrite(this)) {
                openContact();
            } else {
                Intent intent = new Intent(RingEditorActivity.this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The same Runnable instance is both posted and removed, so removeCallbacks in pauseMp3
     * matches what was queued.
     */
    Runnable mObserverRunnable = this::observePlaying;

    /**
     * Polls every 100 ms, moving the playing-position thumb. It pauses, and stops polling, once
     * playback passes the selection end.
     */
    public void observePlaying() {
        // Each tick updates the current-time label and the playing-position thumb before the end
        // check.
        tv_current.setText(FormatTimeFomDuration(mMediaPlayer.getCurrentPosition(), false));
        sb_mp3cutter.videoPlayingProgress(mMediaPlayer.getCurrentPosition());
        // The comparison is strictly greater than, so playback may run up to one 100 ms tick past
        // the end before pausing.
        if (mMediaPlayer.getCurrentPosition() > mMusicEndPosition) {
            pauseMp3();
            return;
        }
        mHandelr.postDelayed(mObserverRunnable, 100);
    }

    public void Back(View view) {
        onBackPressed();
    }

    /**
     * Restores the full-track selection and rewinds. Both thumbs and the pointer labels move to 0
     * and the duration.
     */
    public void Reset(View view) {
        mMusicStartPosition = 0;
        mMusicEndPosition = mMediaPlayer.getDuration();
        mMediaPlayer.seekTo(mMusicStartPosition);
        sb_mp3cutter.setLeftProgress(mMusicStartPosition);
        sb_mp3cutter.setRightProgress(mMusicEndPosition);
        tv_current.setText(FormatTimeFomDuration(mMusicStartPosition, false));
        tv_end.setText(FormatTimeFomDuration(mMusicEndPosition, false));
        tv_leftpointer.setText(FormatTimeFomDuration(mMusicStartPosition, false));
        tv_rightpointer.setText(FormatTimeFomDuration(mMusicEndPosition, false));
    }

    public void onSaves(View view) {
        if (isMp3Playing) {
            pauseMp3();
        }
        // The source file name without its extension is offered as the default title in the save
        // dialog.
        String fileName = new File(mMusicPath).getName();
        fileName = fileName.substring(0,fileName.lastIndexOf("."));
        // FileSaveDialog reports back through this Message: obj holds the entered title and arg1
        // the file kind.
        Message response = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CharSequence title = (CharSequence) msg.obj;
                mNewFileKind = msg.arg1;
                // The kind is also copied into the static HomeActivity.requestCode.
                HomeActivity.requestCode = mNewFileKind;
                String ext = ".m4a";
                String outputPath = makeRingtoneFilename(title, ext);
                // No free name is left for this title.
                if (outputPath == null) {
                    Toast.makeText(RingEditorActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bounds are passed in HH:MM:SS.mmm form for the FFmpeg -ss and -to options.
                new createRingtone(FormatTimeFomDuration(mMusicStartPosition, true), FormatTimeFomDuration(mMusicEndPosition, true), outputPath, title.toString()).execute();
            }
        });
        new FileSaveDialog(this, getResources(), fileName, response).show();
    }

    /**
     * Builds a free output path or returns null. The folder depends on mNewFileKind, and the title
     * keeps only its letters and digits, so "My Song!" becomes "MySong". The method then tries
     * MySong.m4a, MySong1.m4a and so on up to MySong99.m4a, and takes the first one that cannot be
     * opened for reading.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        String externalRootDir = null;
        if (mNewFileKind != 1) {
            externalRootDir = getResources().getString(R.string.folder_name) + "/music/";
        } else {
            externalRootDir = getResources().getString(R.string.folder_name) + "/ringtones/";
        }

        // Create the parent directory
        StorageUtils storageUtils = new StorageUtils(this);
        // StorageUtils turns the relative folder into a File, and mkdirs creates any missing
        // levels.
        File parentDir = storageUtils.getCreateStorageDirectoryPath(externalRootDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        String filename;
        // Turn the title into a filename
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                sb.append(title.charAt(i));
            }
        }
        filename = sb.toString();

        // Try to make the filename unique
        String path = null;

        final int MAX_FILE_COUNT = 100;

        // Index 0 gives the bare name and indexes 1 to 99 append the number, so at most 100 names
        // are tried.
        for (int i = 0; i < MAX_FILE_COUNT; i++) {
            String testName;
            if (i > 0) {
                testName = parentDir.getAbsolutePath() + "/" + filename + i + extension;
            } else {
                testName = parentDir.getAbsolutePath() + "/" + filename + extension;
            }

            try {
                // Any exception while opening counts as "free", and the first such name ends the
                // search.
                new RandomAccessFile(new File(testName), "r").close();
            } catch (Exception e) {
                // Good, the file didn't exist
                path = testName;
                break;
            }
        }

        return path;
    }

    /**
     * Writing the default ringtone needs the write-settings special access on Android M and later.
     * Without it, the user is sent to the system screen with request code 2525 and the flow
     * continues in onActivityResult. With it, or on older versions, the ringtone is set at once
     * and the creations screen opens with CLEAR_TASK.
     */
    public void setRingTone(Uri newUri) {
        ringtoneUri = newUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Utils.isAdOpenShow = false;
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2525);
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(RingEditorActivity.this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

        } else {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(RingEditorActivity.this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(RingEditorActivity.this, MyCreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Two gates run in order. First the contact read/write runtime permissions through
     * Permissions.check, then the same write-settings check as setRingTone using request code
     * 4545. openContact is reached directly or from onActivityResult.
     */
    private void chooseContactForRingtone(final Uri newUri) {
        ringtoneUri = newUri;
        Permissions.check(RingEditorActivity.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(RingEditorActivity.this)) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 4545);
                    } else {
                        openContact();
                    }
                } else {
                    openContact();
                }
            }
        });

    }

    /**
     * Passes the ringtone Uri as the "mp3Uri" string extra to the contact picker and finishes this
     * activity.
     */
    public void openContact() {

        try {
            Intent intent = new Intent(getApplicationContext(), SelectContactActivity.class);
            intent.putExtra("mp3Uri", ringtoneUri.toString());
            startActivity(intent);
            finish();
        } catch (Exception e) {

        }

    }

    /**
     * Runs the FFmpeg trim. It is constructed on the main thread from the save handler, so the
     * constructor can show the progress dialog. cutDuration is the thumb span in ms, which drives
     * the percentage and the DURATION column.
     */
    class createRingtone extends AsyncTask {
        String startTime, endTime, title, outputPath;
        ProgressDialog pd;
        int cutDuration;

        createRingtone(String startTime, String endTime, String outputPath, String title) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.outputPath = outputPath;
            this.title = title;
            // Read from the seek bar thumbs, so it matches the range passed as startTime and
            // endTime.
            cutDuration = sb_mp3cutter.getRightProgress() - sb_mp3cutter.getLeftProgress();
            pd = new ProgressDialog(RingEditorActivity.this);
            pd.setMessage("Creating Ringtone... 0%");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // -y overwrites the output, -ss and -to placed before -i trim the input, -c:a aac
            // encodes the audio and -vn drops any video stream such as embedded cover art.
            String[] complexCommand = {"-y", "-ss", startTime, "-to", endTime, "-i", mMusicPath, "-c:a", "aac", "-vn", outputPath};
            // Clears statistics left from an earlier run so the reported time starts at zero.
            Config.resetStatistics();
            // executeAsync returns at once, so doInBackground ends and onPostExecute would run
            // before encoding finishes. Completion is signalled only from this callback: success
            // goes on to the options, any other return code closes the dialog and says so.
            FFmpeg.executeAsync(complexCommand, (executionId, returnCode) -> {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    runOnUiThread(() -> executionDone());
                } else {
                    runOnUiThread(() -> {
                        pd.dismiss();
                        Toast.makeText(RingEditorActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    });
                }
                // After the run ends, an empty callback replaces the progress updater, so stray
                // statistics no longer touch the dismissed dialog.
                Config.enableStatisticsCallback(statistics -> {
                });
            });
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics newStatistics) {
                    // Statistics time is the encoded position in ms and is compared against the
                    // selection length.
                    runOnUiThread(() -> pd.setMessage("Creating Ringtone... " + getPercentage(cutDuration, newStatistics.getTime()) + "%"));
                }

            });

            return null;
        }

        private void executionDone() {
            pd.dismiss();
            showOptionDialog();

        }

        /**
         * Registers the saved file in the media store (before Android Q) and shows the after-save options.
         */
        private void showOptionDialog() {
            Uri newUri = null;


            File outputFile = new File(outputPath);
            long fileSize = outputFile.length();

            // The MIME type follows the extension. Output here is always .m4a, so audio/mp4a-latm
            // is used.
            String mimeType = "audio/mpeg";
            if (outputPath.endsWith(".m4a")) {
                mimeType = "audio/mp4a-latm";
            } else if (outputPath.endsWith(".wav")) {
                mimeType = "audio/wav";
            }

            String artist = "" + RingEditorActivity.this.getResources().getText(R.string.artist_name);

            // Before Android Q, the file is registered with its DATA path so it gets a content
            // Uri. From Q onward newUri stays null, and the option handler uses a file Uri
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, outputPath);
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, fileSize);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Audio.Media.ARTIST, artist);
                values.put(MediaStore.Audio.Media.DURATION, cutDuration);

                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                // Every saved file is flagged as a ringtone, while only kind 0 is flagged as
                // music.
                values.put(MediaStore.Audio.Media.IS_MUSIC, mNewFileKind == 0);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
                if (uri != null) {
                    newUri = RingEditorActivity.this.getContentResolver().insert(uri, values);
                }
            }

            // An effectively final copy that the anonymous handler below can capture.
            Uri insertedUri = newUri;

            Message response = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message response) {
                    // arg1 carries the id of the button pressed in AfterSaveActionDialog. Before
                    // Q, a failed media store insert makes the first two actions do nothing.
                    int action = response.arg1;
                    if (action == R.id.button_make_default) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            setRingTone(Uri.fromFile(new File(outputPath)));
                        } else {
                            if (insertedUri != null) {
                                setRingTone(insertedUri);
                            }
                        }
                    } else if (action == R.id.button_choose_contact) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            chooseContactForRingtone(Uri.fromFile(new File(outputPath)));
                        } else {
                            if (insertedUri != null) {
                                chooseContactForRingtone(insertedUri);
                            }
                        }
                    } else if (action == R.id.button_do_nothing) {
                        Intent intent = new Intent(RingEditorActivity.this, MyCreationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            /***************
             * show options
             * ****/
            new AfterSaveActionDialog(RingEditorActivity.this, response).show();

        }


        /**
         * Percentage of the selection already encoded, capped at 100. For example, end 30000 and
         * position 12000 give 40. With end 0, the float division gives infinity, which casts to
         * Integer.MAX_VALUE and is capped to 100, or NaN when the position is also 0, which casts
         * to 0.
         */
        private int getPercentage(int end, int currentPosition) {
            int per = (int) (((float) currentPosition / (float) end) * 100.0f);
            if (per > 100) {
                return 100;
            }
            return per;
        }
    }


}
