/*
 * Drives the convert flow one screen at a time against the in-memory media store. The MediaDirs
 * shadow points the app's media folder under the external storage root, so outputs are written to
 * a known place on the host. Helpers build real ffmpeg files and register their duration, audio
 * and size with the shadow metadata retriever and player, add picker and chooser rows, and feed
 * the system picker's result back to Home. The tests then check which videos reach the editor, the
 * editor's paging, trimming and mp3 naming, the resulting durations, and paging and playback in
 * the results viewer.
 */
package com.video.tomp3.activity;

import static android.media.MediaMetadataRetriever.*;
import static com.video.tomp3.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.*;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.TestDevice;
import com.video.tomp3.view.VideoSliceSeekBar;
import com.zipoapps.premiumhelper.PremiumHelper;

import fragments.AudioPlayerFragment;
import fragments.PlayerFragment;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Home -> choose videos -> audio editor -> results, each job as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConvertFlowTest.MediaDirs.class, qualifiers = "w360dp-h1400dp")
public class ConvertFlowTest {

    /** The media folder: under the host's stand-in for the user's storage, not under user 0's device path. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class MediaDirs extends ShadowContextImpl {
        /**
         * Returns a single directory, so StorageDirectoryHelper's API 30+ branch resolves to
         * <storage>/Android/media/com.video.tomp3.
         */
        @Implementation
        protected File[] getExternalMediaDirs() {
            return new File[]{new File(Environment.getExternalStorageDirectory(), "Android/media/com.video.tomp3")};
        }
    }

    @Before
    public void setUp() {
        // Each test starts from empty media tables with the datetaken counter reset.
        store("media");
    }

    static File ext() {
        return Environment.getExternalStorageDirectory();
    }

    /** A real video with sound (or without), seconds long. */
    static File video(String name, int seconds, boolean sound) throws Exception {
        // Always has a picture; sound decides whether the file has an audio stream.
        return TestDevice.media(new File(ext(), "DCIM/" + name), seconds, sound, true);
    }

    /** What the device's media framework reports for a file, under each key the code reads it by. */
    static void media(String path, int ms, boolean sound) {
        // The app may open the same file by plain path or by a Uri parsed from that path, so the
        // metadata is registered under both data sources.
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path))}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_DURATION, "" + ms);
            // HAS_AUDIO is "yes" or "no", and the editor filters videos on this value.
            ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_HAS_AUDIO, sound ? "yes" : "no");
        }
        playable(path, ms);
    }

    /** A MediaStore video row, the lower ids modified the later, with the metadata its content Uri answers. */
    static void row(long id, String path, int ms, String bucketId, String bucket, boolean sound, int w, int h) {
        // The row's Uri ends with id, so the update below touches only this row.
        Uri uri = addVideo(id, path, ms, bucketId, bucket);
        ContentValues modified = new ContentValues();
        // Negated ids reverse the order: id 1 gets -1 and id 2 gets -2, so lower ids count as
        // modified later.
        modified.put("date_modified", -id);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, modified, null, null);
        // Metadata is keyed by the row's content Uri, which is how the chooser reads it, not by
        // the file path.
        DataSource ds = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("content://media/external/video/media/" + id));
        int[] keys = {METADATA_KEY_HAS_VIDEO, METADATA_KEY_DURATION, METADATA_KEY_HAS_AUDIO, METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT};
        // Values line up with keys by index: HAS_VIDEO "yes", the duration in ms, HAS_AUDIO, then
        // width and height.
        String[] values = {"yes", "" + ms, sound ? "yes" : "no", "" + w, "" + h};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(ds, keys[i], values[i]);
        }
    }

    static final String PICKER = "content://media/picker/0/com.android.providers.media.photopicker/media/";

    /** The system picker's Uri of a video. */
    static Uri picked(long id, String path) {
        // The row makes the picker Uri's id resolvable through the store, since picker paths route
        // to the video table; its duration is 0.
        addVideo(id, path, 0, null, null);
        return Uri.parse(PICKER + id);
    }

    /** The device's one AVC decoder, for sizes up to 640x480. */
    static void decoder() {
        // Registers one non-encoder AVC codec whose format is 640x480, so videos of that size or
        // smaller count as decodable.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{21}).build()).build());
    }

    /**
     * Unlike performClick alone, this also runs the main looper, so page changes and posted
     * updates finish first.
     */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shows the named file as number current, with these arrows enabled and tinted. */
    static void shows(Activity a, androidx.fragment.app.Fragment page, String name, String current, boolean previous, boolean next) {
        assertEquals(name, text(page.getView(), R.id.tv_name));
        assertEquals(current, text(a, R.id.tv_current));
        // The arrows' enabled state and tint.
        boolean[] on = {previous, next};
        int[] ids = {R.id.iv_previous, R.id.iv_next};
        for (int i = 0; i < 2; i++) {
            ImageView arrow = a.findViewById(ids[i]);
            assertEquals(on[i], arrow.isEnabled());
            assertEquals(new PorterDuffColorFilter(a.getColor(on[i] ? R.color.textcolor_slice : R.color.lightgray1),
                    PorterDuff.Mode.SRC_ATOP), arrow.getColorFilter());
        }
    }

    /** Back asks the question: No stays, Yes leaves. */
    static void backAsks(Activity screen, String question) {
        // The order matters: No comes first while the screen is still open, then Yes must finish
        // it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            screen.onBackPressed();
            answer(question, button);
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, screen.isFinishing());
        }
    }

    static ChooseVideoActivity chooser(int videos) throws Exception {
        // visible() lets the RecyclerView lay out its children, so getChildCount reflects the
        // loaded videos.
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().visible().get();
        RecyclerView grid = chooser.findViewById(R.id.videoListRv);
        // Waits for both the expected number of grid cells and the loading dialog to be hidden.
        waitFor(() -> grid.getChildCount() == videos && !chooser.loadingDialog.isShowing());
        return chooser;
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** With the media permissions granted, picks these Uris from Home. */
    static HomeActivity pickFromHome(Uri... uris) {
        // Grants both the full and the user-selected video permissions, so Home goes straight to
        // the picker.
        grant("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        HomeActivity home = home();
        home.findViewById(R.id.button1).performClick();
        pick(home, uris);
        return home;
    }

    /** The system picker answers with these Uris. */
    static void pick(HomeActivity home, Uri... uris) {
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // The first Uri creates the ClipData and the rest are added as items, so at least one Uri
        // is required.
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers RESULT_OK with the clips to Home as the answer to the picker intent, then idles
        // so Home handles it.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePicksVideosAndOpensEditorWithThoseThatHaveSound() throws Exception {
        String withSound = video("a.mp4", 1, true).getPath(), silent = video("b.mp4", 1, false).getPath();
        media(withSound, 1000, true);
        media(silent, 1000, false);
        // Ids 101 and 102 become picker Uris whose rows carry the two files' paths.
        HomeActivity home = pickFromHome(picked(101, withSound), picked(102, silent));

        // The silent video is dropped and the editor receives only the file path of the one with
        // sound.
        assertEquals(Arrays.asList(withSound), started(home, AudioEditorActivity.class).getStringArrayListExtra("list"));
        assertEquals("Some videos are removed by reasons of unavailability of audio!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserSelectsAVideoAndAppliesIt() throws Exception {
        decoder();
        String path = new File(ext(), "DCIM/Camera/a.mp4").getPath();
        // The 160x120 size fits within the decoder's 640x480, and the video has sound.
        row(1, path, 3000, "11", "Camera", true, 160, 120);
        ChooseVideoActivity chooser = chooser(1);
        RecyclerView grid = chooser.findViewById(R.id.videoListRv);
        // 3,000 ms is shown as minutes and seconds, "00:03".
        assertEquals("00:03", text(grid.getChildAt(0), R.id.recycleview_text));

        grid.getChildAt(0).performClick();
        assertEquals("1", text(chooser, R.id.tvSelectCount));
        // Apply sends the selected path to the editor and closes the chooser.
        chooser.findViewById(R.id.btnApply).performClick();

        assertEquals(Arrays.asList(path), started(chooser, AudioEditorActivity.class).getStringArrayListExtra("list"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void editorCutsEachSelectionToMp3AndOpensTheResults() throws Exception {
        String a = video("a.mp4", 3, true).getPath(), b = video("b.mp4", 3, true).getPath();
        media(a, 3000, true);
        media(b, 3000, true);
        // This is the media directory from the shadow plus the app's VideotoMP3/music folder; it
        // must not exist beforehand, or mkdirs returns false.
        File music = new File(ext(), "Android/media/com.video.tomp3/VideotoMP3/music");
        assertTrue(music.mkdirs());
        assertTrue(new File(music, "mp3-000-a.mp3").createNewFile()); // taken: a gets 001
        AudioEditorActivity editor = Robolectric.buildActivity(AudioEditorActivity.class,
                listIntent(a, b)).setup().visible().get();
        // Waits until the first page's fragment has a view and the loading dialog is gone.
        waitFor(() -> editor.getFragment() != null && editor.getFragment().getView() != null && !editor.getLoadingDialog().isShowing());
        assertEquals("2", text(editor, R.id.tv_total));
        // On the first of two files, previous is disabled and next is enabled.
        shows(editor, editor.getFragment(), "a.mp4", "1", false, true);

        editor.getFragment().getView().findViewById(R.id.iv_playpause).performClick();
        assertTrue(editor.getFragment().mediaPlayer.isPlaying());
        click(editor.findViewById(R.id.iv_next));
        // After next, the editor's fragment is b's page, with previous enabled and next disabled.
        AudioPlayerFragment second = editor.getFragment();
        shows(editor, second, "b.mp4", "2", true, false);

        // Drag b's left thumb to 1 s.
        VideoSliceSeekBar bar = second.getView().findViewById(R.id.slice_seekbar);
        // One pixel past the 1,000 ms point and at the bar's vertical middle; a down and up there
        // moves the left thumb to it.
        float x = bar.progressToX(1000) + 1, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // audioPlayerStates is static, and index 1 is b; the start must be 1,000 ms within 20 ms.
        assertEquals(1000, AudioEditorActivity.audioPlayerStates.get(1).getStart(), 20);
        click(editor.findViewById(R.id.iv_previous));
        shows(editor, editor.getFragment(), "a.mp4", "1", false, true);

        // Done has no id, so it is found structurally: the first child of frameLayoutReplace's
        // parent, then that child's third child.
        TextView done = (TextView) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.frameLayoutReplace).getParent()).getChildAt(0)).getChildAt(2);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Conversion runs in the background; the next screen starting marks its end.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());
        // The progress message reached 2/2, one step for each file.
        assertEquals("Converting videos to mp3 (2/2)", shadowOf(progress).getMessage().toString());

        Intent next = started(editor, MultipleRingtoneViewerActivity.class);
        // a takes 001 because 000 already exists, while b gets 000; the list keeps editor order.
        File outA = new File(music, "mp3-001-a.mp3"), outB = new File(music, "mp3-000-b.mp3");
        assertEquals(Arrays.asList(outA.getPath(), outB.getPath()), next.getStringArrayListExtra("list"));
        // a was left untrimmed at 3 s, and b, starting at 1 s of 3, lasts 2 s.
        assertEquals(3.0, seconds(outA), 0.1);
        assertEquals(2.0, seconds(outB), 0.1);
        assertTrue(PremiumHelper.getInstance().getS().getH()); // an interstitial asked for on the next screen
        // The discard question appears on Back even after the conversion.
        backAsks(editor, "Are you sure to discard the changes?");
    }

    @Test
    public void resultsViewerPlaysAndPagesThroughTheFiles() throws Exception {
        // A one-second tone as x.mp3, and y.mp3 is a copy beside it.
        String x = TestDevice.media(new File(ext(), "DCIM/x.mp3"), 1, true, false).getPath(), y = x.replace("x.mp3", "y.mp3");
        java.nio.file.Files.copy(new File(x).toPath(), new File(y).toPath());
        media(x, 1000, true);
        media(y, 1000, true);
        ActivityController<MultipleRingtoneViewerActivity> controller =
                Robolectric.buildActivity(MultipleRingtoneViewerActivity.class, listIntent(x, y)).create();
        MultipleRingtoneViewerActivity viewer = controller.get();
        assertTrue(viewer.loadingDialog.isShowing());
        assertEquals("Preparing Audio...", viewer.loadingDialog.binding.messageView.getText().toString());
        // The rest of the lifecycle, and idling the main looper, lets the audio preparation finish
        // and dismisses the dialog.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.loadingDialog.isShowing());
        assertEquals("2", text(viewer, R.id.tv_total));
        // The first page's fragment, kept so its player can be checked after the page changes.
        PlayerFragment first = viewer.playerFragment;
        shows(viewer, first, "x.mp3", "1", false, true);
        first.playButton.performClick();
        assertTrue(first.mediaPlayer.isPlaying());

        // Moving to the next page stops playback on the first one.
        click(viewer.nextButton);
        assertFalse(first.isPlaying);
        assertNull(first.mediaPlayer); // paused, then released with its page
        shows(viewer, viewer.playerFragment, "y.mp3", "2", true, false);
        // Previous brings back x.mp3 as number 1, with previous disabled again.
        click(viewer.previousButton);
        shows(viewer, viewer.playerFragment, "x.mp3", "1", false, true);
    }
}
