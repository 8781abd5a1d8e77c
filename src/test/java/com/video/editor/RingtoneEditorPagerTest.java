/*
 * Checks the multiple-ringtone editor as it opens with no input: its pager exists with swiping off
 * and a large offscreen limit, and the current and total counters read 1. Clicking next and
 * previous with no pages leaves the current counter unchanged.
 */
package com.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.video.tomp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditorPagerTest {

    @Test
    public void opensWithItsPagerCounterAndButtons() {
        // setup() runs create, start, resume and visible, so the views and the pager configuration
        // are in place before the assertions.
        MultipleRingtoneEditorActivity a = Robolectric.buildActivity(MultipleRingtoneEditorActivity.class).setup().get();
        ViewPager2 pager = a.findViewById(R.id.vp_videoditor);
        assertNotNull(pager);
        // Swiping is disabled, so pages can only change through the arrow buttons.
        assertFalse(pager.isUserInputEnabled());
        assertEquals(15, pager.getOffscreenPageLimit());
        TextView current = a.findViewById(R.id.tv_current);
        assertEquals("1", current.getText().toString());
        a.findViewById(R.id.iv_next).performClick(); // no pages: the counter stays
        assertEquals("1", current.getText().toString());
        a.findViewById(R.id.iv_previous).performClick(); // on the first page it stays at 1
        assertEquals("1", current.getText().toString());
        // The total reads 1 even though no files were passed in.
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
    }
}
