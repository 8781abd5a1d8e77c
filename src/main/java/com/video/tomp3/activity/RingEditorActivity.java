/*
 * Lets the user trim an audio file between two markers, play the selection, and save it as music
 * or as a ringtone. onCreate takes the path from the "filename" extra, prepares a MediaPlayer and
 * wires the play button and the slice bar to listeners that receive this activity. onSaves opens
 * SaveFileDialog and hands it a Message. The Message's handler picks an output folder and a free
 * file name, then starts RingtoneConvertTask, which cuts startPosition to endPosition with
 * FFmpegKit. updateProgress and pausePlayback drive the play marker through handler and
 * progressRunnable. setAsRingtone and requestWriteSettings depend on the system write-settings
 * permission; onActivityResult resumes them under request codes 2525 and 4545.
 */
package com.video.tomp3.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.video.tomp3.R;
import com.video.tomp3.view.VideoSliceSeekBar;
import listeners.ProgressUpdateRunnable;

import androidx.activity.EdgeToEdge;

import dialogs.CancelClickListener;
import dialogs.FilenameFocusListener;
import dialogs.SaveClickListener;
import dialogs.SaveFileDialog;
import dialogs.SaveTypeSelectListener;

import listeners.RingtoneProgressCallback;
import listeners.RingtoneSaveCompleteCallback;
import listeners.SliceBarChangeListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import listeners.MediaCompletionListener;
import listeners.MediaPreparedListener;
import listeners.PlayPauseClickListener;
import listeners.RingEditorBackPressedCallback;

import permissions.PermissionRequester;

import utils.ActivityThemeHelper;
import utils.AdDisplayHelper;
import utils.StorageDirectoryHelper;

public class RingEditorActivity extends AppCompatActivity {
    public TextView currentTimeText;
    public TextView endTimeText;
    /**
     * Taken from the "ismycreation" extra; false when the extra is absent.
     */
    public boolean fromMyCreation = false;
    /**
     * Created with the activity on the main thread. progressRunnable is posted to it, so progress
     * updates run on the UI thread.
     */
    public final Handler handler = new Handler();
    public TextView leftPointerText;
    public TextView rightPointerText;
    public ImageView screenImage;
    public Animation rotateAnimation;
    public ImageView playPauseButton;
    public final ProgressUpdateRunnable progressRunnable = new ProgressUpdateRunnable(this);
    public TextView cutterDurationText;
    public TextView fileNameText;
    public MediaPlayer mediaPlayer;
    /**
     * Set by setAsRingtone. onActivityResult and openContactSelect read it, and it is null until
     * then.
     */
    public Uri ringUri;
    /**
     * 1 saves into the ringtones folder; any other value saves into the music folder.
     */
    public int saveType;
    public boolean isPlaying = false;
    public PermissionRequester permissionRequester;
    /**
     * Selection bounds in milliseconds. They are read by Reset, updateProgress and pausePlayback,
     * and, through formatTime, by the FFmpeg cut.
     */
    public int startPosition;
    public int endPosition;
    public String filePath;
    public VideoSliceSeekBar sliceSeekBar;
    @Override
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_ring_editor);
        ActivityThemeHelper.apply(this);
        permissionRequester = new PermissionRequester(this, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS});
        this.filePath = getIntent().getStringExtra("filename");
        this.fromMyCreation = getIntent().getBooleanExtra("ismycreation", false);
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        this.screenImage = this.findViewById(R.id.image_screen);
        this.currentTimeText = this.findViewById(R.id.tv_current);
        this.endTimeText = this.findViewById(R.id.tv_end);
        this.leftPointerText = this.findViewById(R.id.left_pointer);
        this.rightPointerText = this.findViewById(R.id.right_pointer);
        this.sliceSeekBar = this.findViewById(R.id.sb_mp3cutter);
        this.playPauseButton = this.findViewById(R.id.image_playpause);
        this.fileNameText = this.findViewById(R.id.tv_mp3name);
        this.cutterDurationText = this.findViewById(R.id.tv_cutterduration);

        // MediaPlayer.create returns null when the file cannot be opened or prepared, which the
        // next branch handles.
        this.mediaPlayer = MediaPlayer.create(this, Uri.parse(this.filePath));

        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.mediaPlayer.pause();

            String filename = new File(this.filePath).getName();
            // Drops the extension, so "song.mp3" shows as "song". A name with no dot is kept whole.
            if (filename.contains(".")) filename = filename.substring(0, filename.lastIndexOf("."));
            this.fileNameText.setText(filename);
            this.mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
            this.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
        } else {
            // finish only schedules the close; the rest of onCreate still runs.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            this.finish();
        }


        this.getOnBackPressedDispatcher().addCallback(new RingEditorBackPressedCallback(this));

        this.playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        this.sliceSeekBar.setSeekBarChangeListener(new SliceBarChangeListener(this));
    }

    /**
     * Goes through the dispatcher so RingEditorBackPressedCallback handles this button exactly
     * like the system back key.
     */
    public void Back(View view){
        this.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Pauses playback, then builds the save dialog and gives it a Message whose handler does the
     * actual save. The handler reads the chosen name from obj and the save type from arg1.
     */
    public void onSaves(final View view){
        if (this.isPlaying) {
            this.pausePlayback();
        }
        String filename = new File(this.filePath).getName();
        // Message.obtain binds the Message to this anonymous Handler. That Handler is created on
        // the main thread, so handleMessage also runs there.
        Message message = Message.obtain(new Handler(){
            @Override
            public final void handleMessage(Message message){
                CharSequence filename = (CharSequence)message.obj;
                saveType = message.arg1;
                HomeActivity.requestCode = saveType;
                // Type 1 gives "<folder_name>/ringtones/"; any other type gives
                // "<folder_name>/music/".
                String path = saveType != 1 ? getResources().getString(R.string.folder_name) + "/music/" : getResources().getString(R.string.folder_name) + "/ringtones/";
                File dir = new StorageDirectoryHelper(RingEditorActivity.this).getDirectory(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Only letters and digits are kept, so "My Song-1!" becomes "MySong1". A name made
                // only of symbols leaves an empty base, giving ".m4a".
                StringBuilder formattedName = new StringBuilder();
                int i = 0;
                while (i < filename.length()) {
                    if (Character.isLetterOrDigit(filename.charAt(i))) {
                        formattedName.append(filename.charAt(i));
                    }
                    i++;
                }

                // Pick the first output name that does not exist yet, giving up after 100 tries
                String outputPath = null;
                boolean exists = true;
                int index = 0;
                while (exists) {
                    if (!(index < 100)) {
                        outputPath = null;
                        break;
                    }
                    // Index 0 adds no number; later tries append it, as in "MySong12.m4a".
                    if (index > 0) {
                        outputPath = dir.getAbsolutePath() + "/" + formattedName + index + ".m4a";
                    } else {
                        outputPath = dir.getAbsolutePath() + "/" + formattedName + ".m4a";
                    }
                    try {
                        File file = new File(outputPath);
                        // Opening for reading succeeds only for an existing, readable file, and
                        // any exception counts as a free name. The loop tries "x.m4a", then
                        // "x1.m4a", up to "x99.m4a". When all are taken, outputPath stays null.
                        new RandomAccessFile(file, "r").close();
                        index++;
                    } catch (Exception e) {
                        exists = false;
                    }
                }
                // Reached only when 100 names were taken. The save stops with a toast and nothing
                // is converted.
                if (outputPath == null) {
                    Toast.makeText(RingEditorActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Times are formatted with milliseconds, e.g. startPosition 65250 becomes
                // "00:01:05.250". The title is the name as typed, without the letter-and-digit
                // filtering.
                new RingtoneConvertTask(formatTime(startPosition, true), formatTime(endPosition, true), outputPath, filename.toString()).execute();
            }
        });
        Resources resources = this.getResources();
        SaveFileDialog saveFileDialog = new SaveFileDialog(this);
        // Window features must be requested before setContentView.
        saveFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveFileDialog.setContentView(R.layout.file_save);
        Window window = saveFileDialog.getWindow();
        // Throws NullPointerException if the dialog has no window, rather than failing later in
        // setBackgroundDrawable.
        Objects.requireNonNull(window);
        // Only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 85% of the screen width, e.g. 918 px on a 1080 px display; the height wraps its content.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.85);
        saveFileDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView dialogTitle = saveFileDialog.findViewById(R.id.txt_display_title);
        dialogTitle.setText(R.string.file_save_title);

        ArrayList<String> typeList = new ArrayList<>();
        // The list order sets the spinner positions: 0 is music and 1 is ringtone, the same
        // meaning saveType uses.
        saveFileDialog.typeList = typeList;
        typeList.add(resources.getString(R.string.type_music));
        typeList.add(resources.getString(R.string.type_ringtone));

        saveFileDialog.filenameText = saveFileDialog.findViewById(R.id.filename);
        saveFileDialog.filenameText.requestFocus();
        saveFileDialog.filenameText.selectAll();
        saveFileDialog.filenameText.setOnFocusChangeListener(new FilenameFocusListener());
        // Same extension stripping as in onCreate, so "song.mp3" gives "song".
        saveFileDialog.originalName = filename.contains(".") ? filename.substring(0, filename.lastIndexOf(".")) : filename;

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_custom, typeList);
        typeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        saveFileDialog.typeSpinner = saveFileDialog.findViewById(R.id.ringtone_type);
        saveFileDialog.typeSpinner.setAdapter(typeAdapter);
        // The spinner and the dialog's selectedType both start at 1, ringtone, so they agree
        // before refreshFilename and before the listener is attached.
        saveFileDialog.typeSpinner.setSelection(1);
        saveFileDialog.selectedType = 1;
        saveFileDialog.refreshFilename(false);
        saveFileDialog.typeSpinner.setOnItemSelectedListener(new SaveTypeSelectListener(saveFileDialog));

        ((Button)saveFileDialog.findViewById(R.id.save)).setOnClickListener(new SaveClickListener(saveFileDialog));
        ((Button)saveFileDialog.findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener(saveFileDialog));

        // Handed over so the dialog can send back the chosen name and type when saving.
        saveFileDialog.responseMessage = message;
        saveFileDialog.show();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.isPlaying) {
            this.pausePlayback();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // mediaPlayer is null when creation failed in onCreate.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen opened by setAsRingtone. If permission is granted
        // now, the stored ringUri becomes the default ringtone; otherwise the user is sent to
        // MyCreationActivity.
        if (requestCode == 2525) {
            if (Settings.System.canWrite(this)) {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, this.ringUri);
                Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                Intent intent = new Intent(this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
        // Return from the write-settings screen opened by requestWriteSettings. If permission is
        // granted now, contact selection continues.
        if (requestCode == 4545) {
            if (Settings.System.canWrite(this)) {
                this.openContactSelect();
            } else {
                Intent intent = new Intent(this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Widens the selection to the whole track, from 0 to getDuration(). It rewinds the player and
     * updates the bar and all four time labels to match.
     */
    public void Reset(View view){
        this.startPosition = 0;
        this.endPosition = this.mediaPlayer.getDuration();

        this.mediaPlayer.seekTo(this.startPosition);

        this.sliceSeekBar.setLeftProgress(this.startPosition);
        this.sliceSeekBar.setRightProgress(this.endPosition);

        this.currentTimeText.setText(formatTime(this.startPosition,false));
        this.endTimeText.setText(formatTime(this.endPosition,false));
        this.leftPointerText.setText(formatTime(this.startPosition,false));
        this.rightPointerText.setText(formatTime(this.endPosition,false));
    }

    /**
     * Moves the play marker to the current position and pauses, ending the updates, once it
     * passes the selection end. Else schedules progressRunnable again in 100 ms.
     */
    public final void updateProgress(){
        this.currentTimeText.setText(formatTime(this.mediaPlayer.getCurrentPosition(),false));
        VideoSliceSeekBar seekBar = this.sliceSeekBar;
        int currentPosition = this.mediaPlayer.getCurrentPosition();
        seekBar.playing = true;
        seekBar.playPositionX = seekBar.progressToX(currentPosition);
        seekBar.invalidate();
        if (this.mediaPlayer.getCurrentPosition() > this.endPosition){
            this.pausePlayback();
            return;
        }
        // A 100 ms delay moves the marker about ten times a second while playing.
        this.handler.postDelayed(this.progressRunnable,100);
    }

    /**
     * Splits milliseconds into fields. For example, 3725042 gives hours 1, minutes 62 % 60 = 2,
     * seconds 3725 % 60 = 5 and ms 42, so "01:02:05.042", or "01:02:05" without milliseconds.
     * Hours are not wrapped, so they can exceed two digits.
     */
    public static String formatTime(long millis, boolean showMilliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long ms = millis % 1000L;
        return showMilliseconds ? String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, ms)
                : String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Passes ringUri as a string in the "mp3Uri" extra, which SelectContactActivity parses, then
     * closes the editor. If anything throws, for example while ringUri is still null, the editor
     * stays open and nothing is shown.
     */
    public final void openContactSelect(){
        try {
            Intent intent = new Intent(getApplicationContext(), SelectContactActivity.class);
            intent.putExtra("mp3Uri", this.ringUri.toString());
            this.startActivity(intent);
            this.finish();
        } catch (Exception e){

        }
    }

    /**
     * Stops playback and resets the display: the animation stops, the player pauses, the marker is
     * hidden and the icon shows play. The player then rewinds to startPosition so the next play
     * starts at the selection. Removing progressRunnable last stops any further updateProgress
     * calls.
     */
    public final void pausePlayback(){
        this.screenImage.clearAnimation();
        this.mediaPlayer.pause();
        VideoSliceSeekBar seekBar = this.sliceSeekBar;
        seekBar.playing = false;
        seekBar.invalidate();
        this.isPlaying = false;
        this.playPauseButton.setImageResource(R.drawable.ic_play_editor);
        this.mediaPlayer.seekTo(this.startPosition);
        this.currentTimeText.setText(formatTime(this.startPosition,false));
        this.handler.removeCallbacks(this.progressRunnable);
    }

    /**
     * ringUri is stored first so onActivityResult can still apply it after a trip through the
     * settings screen.
     */
    public final void setAsRingtone(Uri uri) {
        this.ringUri = uri;
        if (Settings.System.canWrite(this)) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MyCreationActivity.class);
            // CLEAR_TASK empties the task, so MyCreationActivity becomes its only activity. The
            // permission-denied paths in onActivityResult use CLEAR_TOP instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            // Opens this app's page in the system "modify system settings" screen. The answer
            // arrives in onActivityResult under 2525.
            this.startActivityForResult(intent, 2525);
            AdDisplayHelper.markExternalLaunch();
        }
    }

    /**
     * Contact selection needs write-settings permission first. When it is missing, the settings
     * page opens and onActivityResult continues under 4545.
     */
    public final void requestWriteSettings() {
        if (Settings.System.canWrite(this)) {
            this.openContactSelect();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 4545);
            AdDisplayHelper.markExternalLaunch();
        }
    }

    /**
     * Created on the main thread from the save handler. The constructor shows a non-cancelable
     * progress dialog. doInBackground only starts an asynchronous FFmpegKit session and returns at
     * once, so progress and completion arrive later through RingtoneProgressCallback and
     * RingtoneSaveCompleteCallback, which both receive this task.
     */
    public final class RingtoneConvertTask extends AsyncTask<Object, Object, Object> {
        public final String startTime;
        public final String endTime;
        public final String outputPath;
        public final String title;
        /**
         * Selection length in milliseconds, taken from the slice bar rather than from
         * startPosition and endPosition. For example, a right value of 45000 and a left value of
         * 15000 give 30000.
         */
        public final int durationMs;
        public final ProgressDialog progressDialog;

        public RingtoneConvertTask(String startTime, String endTime, String outputPath, String title) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.outputPath = outputPath;
            this.title = title;
            this.durationMs = sliceSeekBar.getRightProgress() - sliceSeekBar.getLeftProgress();

            this.progressDialog = new ProgressDialog(RingEditorActivity.this);
            this.progressDialog.setMessage("Creating Ringtone... 0%");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // -y overwrites an existing output. -ss and -to placed before -i bound the input
            // range. -c:a aac encodes the audio and -vn drops any video stream, matching the .m4a
            // name.
            String[] arguments = new String[]{
                    "-y",
                    "-ss", startTime,
                    "-to", endTime,
                    "-i", filePath,
                    "-c:a", "aac",
                    "-vn",
                    outputPath};
            // The statistics callback is set globally on FFmpegKitConfig, so it replaces any
            // callback registered earlier.
            FFmpegKitConfig.enableStatisticsCallback(new RingtoneProgressCallback(this, 2));
            RingtoneSaveCompleteCallback completeCallback = new RingtoneSaveCompleteCallback(this);
            // Start the trim session on FFmpegKit's async executor
            FFmpegSession session = FFmpegSession.create(arguments, completeCallback);
            // asyncFFmpegExecute returns immediately, so this method finishes before the cut does.
            FFmpegKitConfig.asyncFFmpegExecute(session);
            return null;
        }
    }
}
