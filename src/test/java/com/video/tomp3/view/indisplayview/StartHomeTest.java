package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.view.indisplayview.OldFlowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.video.tomp3.R;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.MyCreationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    @Test
    public void homeShowsAdsPlaceholderPicksVideosOpensCreationsAndMoreMenu() throws Exception {
        MediaStoreProvider.install();
        Uri withSound = MediaStoreProvider.add(video("DCIM/Cam", "a.mp4", 2, true), 2000);
        Uri silent = MediaStoreProvider.add(video("DCIM/Cam", "b.mp4", 2, false), 2000);
        StartHomeActivity activity = Robolectric.buildActivity(StartHomeActivity.class).setup().visible().get();
        ShadowActivity screen = shadowOf(activity);
        TextView ads = activity.findViewById(R.id.tv_navads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("ads", ads.getText().toString());

        // Pick: the system picker, then the editor with the videos that have sound.
        activity.findViewById(R.id.button1).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri(null, withSound));
        picked.getClipData().addItem(new ClipData.Item(silent));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent editor = screen.getNextStartedActivity();
        assertEquals(videoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "DCIM/Cam/a.mp4").getAbsolutePath()),
                editor.getStringArrayListExtra("list"));
        assertEquals("Some videos are removed by reasons of unavailability of audio!", ShadowToast.getTextOfLatestToast());

        // My Creations: the app folders, then the music tab.
        HomeActivity.requestCode = 1;
        activity.findViewById(R.id.button2).performClick();
        assertEquals(MyCreationActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, HomeActivity.requestCode);
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "VideotoMP3/music").isDirectory());
        assertTrue(new File(root, "VideotoMP3/ringtones").isDirectory());
        assertTrue(new File(root, "Android/data/com.video.tomp3").isDirectory());

        // The more button's popup.
        activity.findViewById(R.id.btn_more).performClick();
        clickPopupItem("Share");
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this awesome application Video to MP3 .click the link"));

        activity.findViewById(R.id.btn_more).performClick();
        clickPopupItem("Rate Us");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.tv_ratenow).performClick();
        Intent store = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.video.tomp3", store.getDataString());
        assertFalse(rate.isShowing());
        screen.clearNextStartedActivities();
        activity.findViewById(R.id.btn_more).performClick();
        clickPopupItem("Rate Us");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(screen.getNextStartedActivity());

        activity.findViewById(R.id.btn_more).performClick();
        clickPopupItem("Privacy Policy");
        assertEquals(PrivacyPolicyActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        assertTrue(screen.isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
