/*
 * Runs the Video_Selection screen against a media store filled per test. The store is registered
 * and thumbnails are stubbed before each test; open builds the activity and waits for its progress
 * bar to go away, and tabs reads the folder tab titles. One test checks the folder grouping, the
 * ordering, the duration text and the path returned on tap; the other checks the empty store and
 * the Back button.
 */
package com.video.selections;

import static com.video.tomp3.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.tomp3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectionTest {

    @Before
    public void mediaStore() {
        // A new provider is registered under "media" and the datetaken counter restarts, so each
        // test starts with an empty video table.
        store("media");
        blueThumbnails();
    }

    private static Video_Selection open() throws Exception {
        Video_Selection a = Robolectric.buildActivity(Video_Selection.class).setup().get();
        // Loading finishes asynchronously; waitFor idles the looper until the progress bar is GONE
        // and fails after about 30 s of looper time.
        waitFor(() -> a.findViewById(R.id.pb_fetchingprogress).getVisibility() == View.GONE);
        return a;
    }

    private static List<String> tabs(Video_Selection a) {
        TabLayout tl = a.findViewById(R.id.tl_foldername);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tl.getTabCount(); i++) {
            titles.add(tl.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void oneTabPerFolderAndATapReturnsThePath() throws Exception {
        // addVideo sets datetaken in insertion order, so a gets 1 and d gets 4; video c has no
        // bucket name and is expected under a "Main" tab.
        addVideo(1L, "/sdcard/DCIM/Camera/a.mp4", 65000, null, "Camera");
        addVideo(2L, "/sdcard/Movies/b.mp4", 3000, null, "Movies");
        addVideo(3L, "/sdcard/c.mp4", 3000, null, null);
        addVideo(4L, "/sdcard/DCIM/Camera/d.mp4", 3000, null, "Camera");
        Video_Selection a = open();
        // Tab titles appear in alphabetical order: the two Camera videos share one tab, so four
        // videos give three tabs.
        assertEquals(Arrays.asList("Camera", "Main", "Movies"), tabs(a));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vp_videos)).getCurrentItem());

        // The first fragment is the Camera page, which the pager shows at item 0.
        RecyclerView rv = a.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.rv_videos);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The newer d (datetaken 4) comes first, so position 1 holds a, the 65,000 ms video.
        RecyclerView.ViewHolder older = rv.findViewHolderForAdapterPosition(1);
        assertEquals("00:00:03", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_duration)).getText().toString());
        // 65,000 ms is 1 minute 5 seconds, shown as "00:01:05"; d's 3,000 ms gives "00:00:03".
        assertEquals("00:01:05", ((TextView) older.itemView.findViewById(R.id.tv_duration)).getText().toString());
        // Tapping a row ends the screen with RESULT_OK and the row's _data path under the
        // "Video_Path" extra.
        older.itemView.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/a.mp4", shadowOf(a).getResultIntent().getStringExtra("Video_Path"));
    }

    @Test
    public void noVideosGiveNoTabsAndBackLeaves() throws Exception {
        Video_Selection a = open();
        assertEquals(0, tabs(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_videolist).getVisibility());
        // Back has no id, so it is reached through the layout tree: the list's grandparent, then
        // its first child's first child.
        ViewGroup screen = (ViewGroup) a.findViewById(R.id.ll_videolist).getParent().getParent();
        TextView back = (TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        assertTrue(a.isFinishing());
        // Leaving with Back returns RESULT_CANCELED and no path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
