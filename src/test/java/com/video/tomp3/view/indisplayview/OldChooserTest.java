package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.view.indisplayview.OldFlowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OldChooserTest {

    static ChooseVideoActivity chooser() throws Exception {
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().visible().get();
        waitUntil(() -> activity.findViewById(R.id.pbVideoLoad).getVisibility() != View.VISIBLE
                && ((Spinner) activity.findViewById(R.id.directory_list_spinner)).getCount() > 1);
        return activity;
    }

    static List<String> spinner(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.directory_list_spinner);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return entries;
    }

    /** The row on screen, once the grid has laid it out. */
    static View row(RecyclerView grid, int position) throws InterruptedException {
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView grid, int position) throws InterruptedException {
        row(grid, position).performClick();
    }

    @Test
    public void chooserListsFoldersAndReturnsTheSelectedVideos() throws Exception {
        MediaStoreProvider.install();
        File a = video("DCIM/Cam", "a.mp4", 2, true), b = video("DCIM/Cam", "b.mp4", 2, true), c = video("Movies/Trip", "c.mp4", 2, true);
        for (File f : new File[]{a, b, c}) {
            MediaStoreProvider.add(f, 2000);
        }
        ChooseVideoActivity activity = chooser();
        RecyclerView grid = activity.findViewById(R.id.videoListRv);
        assertEquals(Arrays.asList("All Media", "Cam", "Trip"), spinner(activity));
        assertEquals(3, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.btnApply).performClick();
        assertEquals("Please select at least one video", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((Spinner) activity.findViewById(R.id.directory_list_spinner)).setSelection(1);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("00:02", ((TextView) row(grid, 0).findViewById(R.id.recycleview_text)).getText().toString());
        click(grid, 0);
        click(grid, 1);
        click(grid, 0);
        assertEquals("1", count(activity));
        assertEquals(activity.getColor(R.color.app_color), ((ColorDrawable) row(grid, 1).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.white), ((ColorDrawable) row(grid, 0).getBackground()).getColor());
        activity.findViewById(R.id.btnApply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Newest first: b, then a.
        assertEquals(Arrays.asList(a.getAbsolutePath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("SelectedVideos"));
    }

    static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvSelectCount)).getText().toString();
    }

    @Test
    public void gridSelectsAtMostFifteenAndRefusesUnreadableVideos() throws Exception {
        MediaStoreProvider.install();
        File one = video("Many", "v0.mp4", 1, true);
        MediaStoreProvider.add(video("Many/Sub", "unreadable.mp4", 1, true), 0);
        for (int i = 1; i <= 16; i++) {
            File copy = new File(one.getParentFile(), "v" + i + ".mp4");
            Files.copy(one.toPath(), copy.toPath());
            MediaStoreProvider.add(copy, 1000);
        }
        ChooseVideoActivity activity = chooser();
        RecyclerView grid = activity.findViewById(R.id.videoListRv);
        assertEquals(Arrays.asList("All Media", "Sub", "Many"), spinner(activity));
        assertEquals(17, grid.getAdapter().getItemCount());
        for (int i = 0; i < 15; i++) {
            click(grid, i);
        }
        assertEquals("15", count(activity));
        click(grid, 15);
        assertEquals("Can select maximum of 15 videos.", ShadowToast.getTextOfLatestToast());
        assertEquals("15", count(activity));
        click(grid, 16);
        assertEquals("Video can't be import", ShadowToast.getTextOfLatestToast());
        click(grid, 0);
        click(grid, 15);
        assertEquals("15", count(activity));

        // A folder lists its own videos, not its subfolder's.
        ((Spinner) activity.findViewById(R.id.directory_list_spinner)).setSelection(2);
        waitUntil(() -> grid.getAdapter().getItemCount() == 16);
    }
}
