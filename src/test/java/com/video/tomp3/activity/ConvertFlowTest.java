package com.video.tomp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.view.VideoSliceSeekBar;

import dialogs.LoadingDialog;
import fragments.AudioPlayerFragment;
import fragments.PlayerFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Home -> choose videos -> audio editor -> results, each job as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConvertFlowTest.MediaDirs.class, qualifiers = "w360dp-h1400dp")
public class ConvertFlowTest {

    /**
     * The device's media folders: [0] is the host folder standing for the primary one, [1] its
     * path on a device, so the editor's primary-storage check finds one.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class MediaDirs extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalMediaDirs() {
            return new File[]{new File(Environment.getExternalStorageDirectory(), "Android/media/com.video.tomp3"),
                    new File("/storage/emulated/0/Android/media/com.video.tomp3")};
        }
    }

    /** The `media` provider: rows of _id, _data, duration, bucket; an id Uri answers its row. */
    public static class MediaProvider extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (ContentValues row : rows) {
                boolean byId = last.matches("\\d+");
                if (byId ? !last.equals(row.getAsString("_id"))
                        : selection != null && (selection.contains("bucket_id") && !args[args.length - 1].equals(row.getAsString("bucket_id"))
                        || selection.contains("LIKE") && row.get("_data") == null)) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File ext() {
        return Environment.getExternalStorageDirectory();
    }

    @Before
    public void setUp() {
        MediaProvider.rows.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    // ---- shared helpers ----

    static File ffmpeg(String name, String... input) throws Exception {
        File out = new File(ext(), "DCIM/" + name);
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** A real video with sound (or without), seconds long. */
    static File video(String name, int seconds, boolean sound) throws Exception {
        String color = "color=c=blue:s=160x120:d=" + seconds;
        return sound ? ffmpeg(name, "-f", "lavfi", "-i", "sine=d=" + seconds, "-f", "lavfi", "-i", color, "-shortest")
                : ffmpeg(name, "-f", "lavfi", "-i", color);
    }

    static double probe(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return Double.parseDouble(line.trim());
    }

    /** What the device's media framework reports for a file, under each key the code reads it by. */
    static void media(String path, int ms, boolean sound) {
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path))}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, sound ? "yes" : "no");
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** A MediaStore video row, with the metadata its content Uri answers. */
    static Uri row(long id, String path, int ms, String bucketId, String bucket, boolean sound, int w, int h) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        v.put("_display_name", path == null ? "x.mp4" : new File(path).getName());
        v.put("duration", ms);
        v.put("_size", 1000);
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        MediaProvider.rows.add(v);
        Uri uri = Uri.parse("content://media/external/video/media/" + id);
        DataSource ds = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, sound ? "yes" : "no");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        return uri;
    }

    /** The device's one AVC decoder, for sizes up to 640x480. */
    static void decoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{21}).build()).build());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Enabled state and tint of the previous/next arrows. */
    static void arrows(Activity a, boolean previous, boolean next) {
        ImageView p = a.findViewById(R.id.iv_previous), n = a.findViewById(R.id.iv_next);
        assertEquals(previous, p.isEnabled());
        assertEquals(next, n.isEnabled());
        assertEquals(tint(a, previous), p.getColorFilter());
        assertEquals(tint(a, next), n.getColorFilter());
    }

    static PorterDuffColorFilter tint(Activity a, boolean on) {
        return new PorterDuffColorFilter(a.getColor(on ? R.color.textcolor_slice : R.color.lightgray1), PorterDuff.Mode.SRC_ATOP);
    }

    static View withText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Intent intent(Class<?> c, String... list) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(list)));
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The system picker answers with these Uris. */
    static void pick(HomeActivity home, Uri... uris) {
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Uri picked(long id, String path) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        MediaProvider.rows.add(v);
        return Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/" + id);
    }

    // ---- the jobs ----

    @Test
    public void homePicksVideosAndOpensEditorWithThoseThatHaveSound() throws Exception {
        String withSound = video("a.mp4", 1, true).getPath(), silent = video("b.mp4", 1, false).getPath();
        media(withSound, 1000, true);
        media(silent, 1000, false);
        grant("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        pick(home, picked(101, withSound), picked(102, silent));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(withSound), next.getStringArrayListExtra("list"));
        assertEquals("Some videos are removed by reasons of unavailability of audio!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserSelectsAVideoAndAppliesIt() throws Exception {
        decoder();
        String path = new File(ext(), "DCIM/Camera/a.mp4").getPath();
        row(1, path, 3000, "11", "Camera", true, 160, 120);
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().visible().get();
        RecyclerView grid = chooser.findViewById(R.id.videoListRv);
        await(() -> grid.getChildCount() == 1 && !chooser.loadingDialog.isShowing());
        assertEquals(Arrays.asList("All Media", "Camera"), chooser.bucketNames);
        assertEquals("00:03", text(grid.getChildAt(0), R.id.recycleview_text));

        grid.getChildAt(0).performClick();
        assertEquals("1", text(chooser, R.id.tvSelectCount));
        chooser.findViewById(R.id.btnApply).performClick();

        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(path), next.getStringArrayListExtra("list"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void editorCutsEachSelectionToMp3AndOpensTheResults() throws Exception {
        String a = video("a.mp4", 3, true).getPath(), b = video("b.mp4", 3, true).getPath();
        media(a, 3000, true);
        media(b, 3000, true);
        File music = new File(ext(), "Android/media/com.video.tomp3/VideotoMP3/music");
        music.mkdirs();
        assertTrue(new File(music, "mp3-000-a.mp3").createNewFile()); // taken: a gets 001
        AudioEditorActivity editor = Robolectric.buildActivity(AudioEditorActivity.class,
                intent(AudioEditorActivity.class, a, b)).setup().visible().get();
        await(() -> editor.getFragment() != null && editor.getFragment().getView() != null && !editor.getLoadingDialog().isShowing());
        assertEquals("a.mp4", text(editor.getFragment().getView(), R.id.tv_name));
        assertEquals("2", text(editor, R.id.tv_total));
        arrows(editor, false, true);

        editor.getFragment().getView().findViewById(R.id.iv_playpause).performClick();
        assertTrue(editor.getFragment().mediaPlayer.isPlaying());
        editor.findViewById(R.id.iv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioPlayerFragment second = editor.getFragment();
        assertEquals("b.mp4", text(second.getView(), R.id.tv_name));
        assertEquals("2", text(editor, R.id.tv_current));
        arrows(editor, true, false);

        // Drag b's left thumb to 1 s.
        VideoSliceSeekBar bar = second.getView().findViewById(R.id.slice_seekbar);
        float x = bar.progressToX(1000) + 1, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1000, AudioEditorActivity.audioPlayerStates.get(1).getStart(), 20);
        assertEquals(3000, AudioEditorActivity.audioPlayerStates.get(1).getStop());

        withText(editor.getWindow().getDecorView(), "Done").performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());
        assertEquals("Converting videos to mp3 (2/2)", shadowOf(progress).getMessage().toString());

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MultipleRingtoneViewerActivity.class.getName(), next.getComponent().getClassName());
        File outA = new File(music, "mp3-001-a.mp3"), outB = new File(music, "mp3-000-b.mp3");
        assertEquals(Arrays.asList(outA.getPath(), outB.getPath()), next.getStringArrayListExtra("list"));
        assertEquals(3.0, probe(outA), 0.1);
        assertEquals(2.0, probe(outB), 0.1);
    }

    @Test
    public void resultsViewerPlaysAndPagesThroughTheFiles() throws Exception {
        String x = ffmpeg("x.mp3", "-f", "lavfi", "-i", "sine=d=1").getPath(), y = ffmpeg("y.mp3", "-f", "lavfi", "-i", "sine=d=1").getPath();
        media(x, 1000, true);
        media(y, 1000, true);
        org.robolectric.android.controller.ActivityController<MultipleRingtoneViewerActivity> controller =
                Robolectric.buildActivity(MultipleRingtoneViewerActivity.class, intent(MultipleRingtoneViewerActivity.class, x, y)).create();
        MultipleRingtoneViewerActivity viewer = controller.get();
        LoadingDialog loading = viewer.loadingDialog;
        assertTrue(loading.isShowing());
        assertEquals("Preparing Audio...", loading.binding.messageView.getText().toString());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals("1", text(viewer, R.id.tv_current));
        assertEquals("2", text(viewer, R.id.tv_total));
        arrows(viewer, false, true);

        PlayerFragment first = viewer.playerFragment;
        assertEquals("x.mp3", text(first.getView(), R.id.tv_name));
        first.playButton.performClick();
        assertTrue(first.mediaPlayer.isPlaying());
        first.playButton.performClick();
        assertFalse(first.mediaPlayer.isPlaying());
        first.playButton.performClick();

        viewer.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isPlaying);
        assertNull(first.mediaPlayer); // paused, then released with its page
        assertEquals("y.mp3", text(viewer.playerFragment.getView(), R.id.tv_name));
        assertEquals("2", text(viewer, R.id.tv_current));
        arrows(viewer, true, false);

        viewer.previousButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x.mp3", text(viewer.playerFragment.getView(), R.id.tv_name));
        assertEquals("1", text(viewer, R.id.tv_current));
        arrows(viewer, false, true);
    }
}
